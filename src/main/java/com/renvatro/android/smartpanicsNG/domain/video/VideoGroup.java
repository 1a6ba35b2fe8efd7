/*
 * Holds one camera group: its name, its list of cameras and a layout number. It is a plain holder
 * with no logic.
 */
package com.renvatro.android.smartpanicsNG.domain.video;

import java.util.ArrayList;

/**
 * A user-made group of cameras: its name, its cameras and how they are shown (viewType, the grid
 * layout).
 */
public class VideoGroup {

    private String groupName = "";
    /**
     * setGroup stores the list it is given, and getGroup returns that same list, so changes a
     * caller makes to it change the group.
     */
    private ArrayList<VideoItem> group = new ArrayList<>();
    /**
     * Defaults to 0 when a group is built or read without it.
     */
    private int viewType;

    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public ArrayList<VideoItem> getGroup() { return group; }
    public void setGroup(ArrayList<VideoItem> group) { this.group = group; }
    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
}
