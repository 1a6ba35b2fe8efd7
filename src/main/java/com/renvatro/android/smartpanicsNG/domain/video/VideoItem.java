/*
 * Holds one camera entry as Gson reads it. The same type also serves as a header row carrying an
 * account name, told apart by isHeader.
 */
package com.renvatro.android.smartpanicsNG.domain.video;

/**
 * A camera of the account (read by Gson; stored inside camera groups as JSON): its id, name,
 * description and stream URL.
 */
public class VideoItem {

    private String id;
    private String name;
    private String description;
    private String url;
    /** A header row (an account name above its cameras), not a camera. */
    private boolean header;

    /**
     * The no-argument constructor is there for Gson; the other builds entries, headers included,
     * in code.
     */
    public VideoItem() {
    }

    public VideoItem(String id, String name, String description, String url, boolean header) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.url = url;
        this.header = header;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHeader() {
        return header;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
