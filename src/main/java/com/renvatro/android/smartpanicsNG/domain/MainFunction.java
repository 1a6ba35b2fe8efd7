/*
 * Immutable side-menu entry; the title, icon resource id and enabled flag are fixed in the
 * constructor.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * An extra function offered in the side menu: its title (the label of the function screen), its
 * menu icon and whether the account may use it.
 */
public class MainFunction {

    private final String title;
    private final int menuIcon;
    /**
     * enabled is decided by whoever builds the entry, and this class never recomputes it.
     */
    private final boolean enabled;

    public MainFunction(String title, int menuIcon, boolean enabled) {
        this.title = title;
        this.menuIcon = menuIcon;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
