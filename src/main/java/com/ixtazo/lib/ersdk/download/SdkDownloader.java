/*
 * Singleton that fetches ersdk.js and then index.html from one base URL into the SDK folder.
 * downloadSdk works on its own thread and stops at the first file not answered with 200. It posts
 * either one onFailure or one onSuccess to the main thread. Each file is streamed into a .part
 * file and renamed into place.
 */
package com.ixtazo.lib.ersdk.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixtazo.lib.ersdk.common.Logger;
import com.ixtazo.lib.ersdk.common.SdkFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the JavaScript SDK and the survey page into SdkFiles' folder.
 */
public class SdkDownloader {

    private static final String TAG = "ErSDK.Downloader";
    private static final String REMOTE_URL = "https://cdn.ixtazo.com/ersdk/";
    private static SdkDownloader instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SdkDownloader(Context context) {
        this.context = context;
    }

    public static synchronized SdkDownloader getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so later calls ignore the context they pass.
            instance = new SdkDownloader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the downloaded SDK as a file URL, or its remote URL while it has not been downloaded.
     */
    public String getSdkUrl() {
        File file = SdkFiles.getSdkFile(context);
        // Only existence is checked, so any ersdk.js present, from any earlier download, is
        // preferred to the remote one.
        return file.exists() ? Uri.fromFile(file).toString() : REMOTE_URL + file.getName();
    }

    /**
     * Downloads the files on a background thread; the listener is told on the main thread.
     */
    public void downloadSdk(final DownloadListener listener) {
        new Thread("ErSdkDownloader") {
            @Override
            public void run() {
                File[] files = {SdkFiles.getSdkFile(context), SdkFiles.getIndexFile(context)};
                for (final File file : files) {
                    // Stays -1 when download threw before a response, matching DownloadListener's
                    // no-answer status; error then holds the exception.
                    int status = -1;
                    Throwable error = null;
                    try {
                        status = download(file);
                    } catch (IOException e) {
                        error = e;
                    }
                    // A failure on ersdk.js ends the run before index.html is tried; success is
                    // posted only after both returned 200.
                    if (status != HttpURLConnection.HTTP_OK) {
                        final int statusCode = status;
                        final Throwable failure = error;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(statusCode, failure, file);
                            }
                        });
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }
        }.start();
    }

    private int download(File file) throws IOException {
        Logger.debug(TAG, "download " + file.getName());
        HttpURLConnection connection = (HttpURLConnection) new URL(REMOTE_URL + file.getName()).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                file.getParentFile().mkdirs();
                // The real file is replaced only by a complete copy, so a broken transfer never
                // leaves a half-written SDK at the path getSdkUrl checks.
                File part = new File(file.getPath() + ".part");
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // A failed rename throws, which downloadSdk reports as status -1 with this
                // exception.
                if (!part.renameTo(file)) {
                    throw new IOException("Cannot write " + file);
                }
            }
            // Other statuses are returned without reading the body, and downloadSdk reports them
            // with a null error.
            return status;
        } finally {
            // Releases the connection on every path, including when an exception is thrown.
            connection.disconnect();
        }
    }
}
