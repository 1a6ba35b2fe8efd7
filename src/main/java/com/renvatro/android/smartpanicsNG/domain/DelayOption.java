/*
 * Holds one spinner entry as an immutable label and delay pair; the spinner displays it through
 * toString, and the chosen entry's delay is read back with getDelay.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * One entry of the alarm delay spinner: its label and its delay (0 sends at once).
 */
public class DelayOption {

    private final String name;
    private final int delay;

    public DelayOption(String name, int delay) {
        this.name = name;
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    /** The label the spinner shows. */
    @Override
    public String toString() {
        return name;
    }
}
