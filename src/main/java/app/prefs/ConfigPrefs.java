/*
 * Holds one lazily created preferences store backed by the "CONFIG" file, built from the
 * application context rather than the caller's context.
 */
package app.prefs;

import android.content.Context;

import storage.SharedPrefs;

public class ConfigPrefs extends SharedPrefs {

    private static ConfigPrefs instance;

    private ConfigPrefs(Context context, String file) {
        super(context, file);
    }

    /**
     * Throws IllegalArgumentException until getInstance has created the store at least once.
     */
    public static SharedPrefs requireInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return instance;
    }

    public static SharedPrefs getInstance(Context context) {
        if (instance == null)
            instance = new ConfigPrefs(context.getApplicationContext(), "CONFIG");
        return instance;
    }
}
