/*
 * Pairs a camera with its checked state for a selection list. The camera is fixed and only the
 * check can change.
 */
package com.renvatro.android.smartpanicsNG.domain.video;

/**
 * A camera in the selection list of a group, with whether it is checked.
 */
public class VideoForAdapter {

    private final VideoItem video;
    private boolean selected;

    public VideoForAdapter(VideoItem video, boolean selected) {
        this.video = video;
        this.selected = selected;
    }

    public VideoItem getVideo() {
        return video;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
