/*
 * Pairs a media type with a URL for one file.
 */
package mediamodel;

/** A media file of an event: its type (JPG, MP4 or MP3, from the file name) and its download URL. */
public class MediaFile {
    private final String type;
    private final String url;

    public MediaFile(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() { return type; }
    public String getUrl() { return url; }
    /**
     * Returns the same URL as getUrl. There is no separate local path.
     */
    public String getPath() { return url; }
}
