package cache;

import H9.c_2;
import H9.e_2;
import H9.x_2;

import com.squareup.picasso.Downloader;

import java.io.IOException;

public final class PicassoDownloader implements Downloader {
  private final e_2.a_2 client;
  private final c_2 cache;

  /**
   * The cache comes from the client and may be null, in which case shutdown does nothing.
   */
  public PicassoDownloader(x_2 client) {
    this.client = client;
    this.cache = client.c();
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
