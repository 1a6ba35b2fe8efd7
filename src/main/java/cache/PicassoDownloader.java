/*
 * Adapts an OkHttp client to Picasso's Downloader: load runs each request synchronously on the
 * calling thread, and shutdown closes the client's disk cache.
 */
package cache;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.squareup.picasso.Downloader;

import java.io.IOException;

public final class PicassoDownloader implements Downloader {
  private final Call.Factory client;
  private final Cache cache;

  public PicassoDownloader(OkHttpClient client) {
    this.client = client;
    // Null when the client was built without a cache, which is why shutdown checks it.
    this.cache = client.cache();
  }

  @Override public Response load(Request request) throws IOException {
    return client.newCall(request).execute();
  }

  @Override public void shutdown() {
    if (cache != null) {
      try {
        cache.close();
      } catch (IOException ignored) {
      }
    }
  }
}
