/*
 * Wraps a private-mode SharedPreferences file, opened once in the constructor, and forwards typed
 * reads with defaults the caller gives. Each write opens its own editor and calls apply, which
 * updates memory at once and saves to disk in the background. A read right after a put sees the
 * new value, but a process crash before the save can lose it.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file. Subclasses keep a single instance and add typed accessors;
 * every put is applied at once.
 */
public class SharedPrefs {

    private final SharedPreferences preferences;

    public SharedPrefs(Context context, String file) {
        preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Gives callers the raw preferences for anything the typed methods don't cover.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Removes all keys of the file; every read then returns the caller's default.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
