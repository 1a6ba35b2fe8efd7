/*
 * Immutable description of one home tab, plus static helpers that turn a tab list into parallel
 * arrays of titles and icons for the tab widgets. The helpers keep list order and do not filter on
 * visible or enabled, so callers pass only the tabs they want shown.
 */
package com.renvatro.android.smartpanicsNG.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One home tab: its title, its icon (and the white variant), whether it is shown at all, whether
 * it is enabled (a shown but disabled tab is greyed and takes no clicks), its module order and the
 * URL of a downloaded icon (null or empty keeps the bundled one).
 */
public class TabOption {
    private final String title;
    private final int icon;
    private final int iconWhite;
    private final boolean visible;
    private final boolean enabled;
    private final int order;
    private final String url;

    public TabOption(String title, int icon, int iconWhite, boolean visible, boolean enabled, int order, String url) {
        this.title = title;
        this.icon = icon;
        this.iconWhite = iconWhite;
        this.visible = visible;
        this.enabled = enabled;
        this.order = order;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconWhite() {
        return iconWhite;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getOrder() {
        return order;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Titles are taken in list order, so index i matches tab i; an empty list gives an empty
     * array.
     */
    public static String[] getTitlesArray(List<TabOption> tabs) {
        String[] titles = new String[tabs.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.get(i).title;
        }
        return titles;
    }

    /**
     * Delegates to getIconArrayList and copies the result; toArray with a zero-length array
     * allocates an Integer[] of the right size.
     */
    public static Integer[] getIconArray(List<TabOption> tabs) {
        return getIconArrayList(tabs).toArray(new Integer[0]);
    }

    /**
     * Only icon is collected, never iconWhite, and each resource id is boxed; for example tabs
     * with icons 10 and 20 give [10, 20].
     */
    public static ArrayList<Integer> getIconArrayList(List<TabOption> tabs) {
        ArrayList<Integer> icons = new ArrayList<>();
        for (TabOption tab : tabs) {
            icons.add(tab.icon);
        }
        return icons;
    }
}
