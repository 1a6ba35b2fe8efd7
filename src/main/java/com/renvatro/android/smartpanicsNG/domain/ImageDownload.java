/*
 * Immutable description of one file transfer; all four values are fixed in the constructor, so a
 * different target needs a new instance.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * One file to download: a name, the local path it is saved to, the URL it comes from, and its
 * type.
 */
public class ImageDownload {

    private final String name;
    private final String path;
    private final String url;
    private final int type;

    /**
     * The values are stored exactly as given, with no check on the path, the URL or the range of
     * type.
     */
    public ImageDownload(String name, String path, String url, int type) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
