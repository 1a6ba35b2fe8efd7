/*
 * Fetches one image over HTTP on the AsyncTask background thread and hands the decoded bitmap, or
 * null, to a listener on the main thread.
 */
package permissions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image off the main thread; the listener gets the bitmap, or null when the image
 * can't be loaded.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    public interface Listener {
        void onImageLoaded(Bitmap bitmap);
    }

    private final Listener listener;

    public ImageLoadTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first URL is used; an empty argument array throws, and the catch turns that
            // into null.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream itself returns null when the bytes are not an image.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns, so the connection is always
                // released.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread, so the listener may touch views; it must also handle a null
        // bitmap.
        listener.onImageLoaded(bitmap);
    }
}
