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

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
