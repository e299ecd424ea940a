package it.taldalor.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtility {

	private static OkHttpClient client;

	public static void setClientbuilder(OkHttpClient.Builder builder) {
		client = builder.build();
	}

	// the body of a GET on url with params in the query, null when the call fails
	public static String get(String url, HashMap<String, String> params) {
		HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, String> param : params.entrySet())
			httpUrl.addQueryParameter(param.getKey(), param.getValue());
		try (Response response = client.newCall(new Request.Builder().url(httpUrl.build()).build()).execute()) {
			return response.isSuccessful() ? response.body().string() : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// downloads url into tmp, then renames it to dest; false when the server does not answer with the file
	public static boolean downloadFile(String tmp, String url, String dest) throws IOException {
		try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful())
				return false;
			try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
			}
		}
		return new File(tmp).renameTo(new File(dest));
	}
}
