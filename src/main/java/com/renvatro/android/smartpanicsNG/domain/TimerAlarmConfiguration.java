/*
 * Immutable settings for one timed alarm countdown, fixed at construction and read through
 * getters.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * The countdown before a timed alarm: its length in seconds, the sound played and the background
 * shown.
 */
public class TimerAlarmConfiguration {

    /**
     * secons holds the countdown length in seconds; nothing here stops it from being zero or
     * negative.
     */
    private final int secons;
    private final String sound;
    private final int background;

    public TimerAlarmConfiguration(int secons, String sound, int background) {
        this.secons = secons;
        this.sound = sound;
        this.background = background;
    }

    public int getSecons() {
        return secons;
    }

    public String getSound() {
        return sound;
    }

    public int getBackground() {
        return background;
    }
}
