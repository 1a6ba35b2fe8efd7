/*
 * Holds its flags in static fields shared by the whole process; each reads 0 until its setter
 * runs. A check made before the modules answer arrives therefore sees nothing available.
 */
package awcc;

/**
 * Which server modules this account may use, as the last /Rest/Security/Modules answer said
 * (ModulesTask): AWCC (alarm accounts and vehicles), Video and TrackGuard; 1 available, 0 not.
 */
public class AlarmAvailability {
    private static int awcc;
    private static int video;
    private static int trackGuard;

    /**
     * status, getAvailability and isFixesEnabled all return the same AWCC flag.
     */
    public static int status() {
        return awcc;
    }

    public static int getAvailability() {
        return awcc;
    }

    /** The request-service menu's account types: fixed (AWCC), mobile (TrackGuard) and video. */
    public static int isFixesEnabled() {
        return awcc;
    }

    public static int isMobilesEnabled() {
        return trackGuard;
    }

    public static int isVideoEnabled() {
        return video;
    }

    public static void setAwcc(int value) {
        awcc = value;
    }

    public static void setVideo(int value) {
        video = value;
    }

    public static void setTrackGuard(int value) {
        trackGuard = value;
    }
}
