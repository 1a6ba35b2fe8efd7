package http;

import android.content.Context;

import com.squareup.picasso.Picasso;

import cache.PicassoDownloader;
import okhttp3.OkHttpClient;

/** The app's one OkHttp client, shared by HttpRequest and the image loaders. */
public final class HttpClientProvider {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static Picasso picasso;

    private HttpClientProvider() {
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    /** The one image loader that downloads through this client, built on first use. */
    public static synchronized Picasso getPicasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).downloader(new PicassoDownloader(CLIENT)).build();
        }
        return picasso;
    }
}
