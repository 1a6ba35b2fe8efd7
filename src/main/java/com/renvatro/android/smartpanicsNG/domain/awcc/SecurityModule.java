/*
 * Holds one module permission of the security answer.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

/**
 * One entry of the server's /Rest/Security/Modules answer (read by Gson): the module's key
 * ("AWCC", "Video", "TrackGuard", "TrackGuardMonitoreo") and whether this user may use it.
 */
public class SecurityModule {

    private String keyReference = "";
    /**
     * Stays false when the row leaves it out, so a missing key reads as not available.
     */
    private boolean available;

    public String getKeyReference() { return keyReference; }
    public boolean getAvailable() { return available; }
}
