/*
 * Downloads an image in the background and shows it in an ImageView. doInBackground opens the URL
 * passed as its first argument through a Firebase Performance-instrumented connection and decodes
 * the stream into a bitmap. onPostExecute, on the UI thread, sets that bitmap on the view given to
 * the constructor. Any failure produces null, which leaves the view unchanged.
 */
package it.taldalor.flipper.models.legacy.pagine.arricchimenti;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class GetImage extends AsyncTask<Object, Object, Object> {

    private InputStream is;
    private HttpURLConnection connection;
    private Bitmap bitmap;
    ImageView iv;

    @Override
    protected Object doInBackground(Object... arg0) {
        try {
            // connessione
            URL url = new URL((String) arg0[0]);
            // A non-HTTP URL fails the HttpURLConnection cast; the general catch below absorbs it,
            // and the task returns null.
            connection = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            // risposta del server
            is = connection.getInputStream();

            try {
                // Running out of memory while decoding is swallowed, and bitmap stays null.
                bitmap = BitmapFactory.decodeStream(is);
            } catch (OutOfMemoryError e) {}

            is.close();

        } catch (Exception e) {
        } finally {
            // Runs on every path, so the stream is closed and the connection dropped even after an
            // exception.
            try {
                if (is != null)
                    is.close();
                if (connection != null)
                    connection.disconnect();
            } catch (IOException ex) {
            }
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (result != null)
            iv.setImageBitmap((Bitmap) result);
    }
    public GetImage(ImageView iv) {
        this.iv = iv;
    }
}
