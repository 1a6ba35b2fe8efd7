/*
 * Static load and save over a private preferences file. Every read parses the stored JSON with
 * Gson into a fresh list, so edits to a returned list are kept only after the matching save call.
 * Writes use apply, which updates the in-memory preferences at once and writes to disk in the
 * background.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.domain.video.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's camera groups and the account's cameras (the last list loaded), kept on the phone as
 * JSON in the "VIDEO_GROUPS" preferences file.
 */
public final class VideoGroupStore {

    private static final String FILE = "VIDEO_GROUPS";
    private static final String KEY_GROUPS = "groups";
    private static final String KEY_CAMERAS = "cameras";

    private VideoGroupStore() {
    }

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The saved groups in their saved order; empty when there are none. */
    public static ArrayList<VideoGroup> getGroups() {
        // The "[]" default yields an empty list, and the null check also covers a stored JSON
        // null.
        ArrayList<VideoGroup> groups = new Gson().fromJson(prefs().getString(KEY_GROUPS, "[]"),
                new TypeToken<ArrayList<VideoGroup>>() { }.getType());
        return groups != null ? groups : new ArrayList<>();
    }

    public static void saveGroups(List<VideoGroup> groups) {
        prefs().edit().putString(KEY_GROUPS, new Gson().toJson(groups)).apply();
    }

    /** The account's cameras, or null before any list was loaded. */
    public static List<VideoItem> getCameras() {
        // The "null" default is what keeps a never-loaded list apart from an empty one. Saving
        // null writes "null", which reads back as null again.
        return new Gson().fromJson(prefs().getString(KEY_CAMERAS, "null"),
                new TypeToken<ArrayList<VideoItem>>() { }.getType());
    }

    public static void saveCameras(List<VideoItem> cameras) {
        prefs().edit().putString(KEY_CAMERAS, new Gson().toJson(cameras)).apply();
    }
}
