package helpers;

/**
 * Told when ImageDownloadTask has finished and the app holds the new images.
 */
public interface ImageDownloadListener {

    void onImagesDownloaded();
}
