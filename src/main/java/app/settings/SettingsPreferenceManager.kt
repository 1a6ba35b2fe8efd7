/*
 * Keeps one process-wide SharedPrefs instance backed by the preference file named SETTINGS.
 * getInstance(context) creates it on the first call from the application context, so no Activity
 * is retained, and returns the same object afterwards. instanceOrThrow is for callers without a
 * context and throws IllegalArgumentException until that first call.
 */
package app.settings

import android.content.Context
import storage.SharedPrefs

class SettingsPreferenceManager(context: Context, prefName: String):SharedPrefs(context, prefName) {

    companion object {
        private var currentInstance: SettingsPreferenceManager? = null
        private fun setInstance(p: SettingsPreferenceManager) {
            currentInstance = p
        }

        private fun getInstance(): SettingsPreferenceManager? {
            return currentInstance
        }

        val instanceOrThrow: SharedPrefs
            get() {
                require(getInstance() != null) { "Should use getInstance(Context) at least once before using this method." }
                return getInstance() as SettingsPreferenceManager
            }

        /**
         * Later calls ignore the context passed in.
         */
        fun getInstance(context: Context): SharedPrefs {
            if (getInstance() == null) {
                val appContext = context.applicationContext
                setInstance(SettingsPreferenceManager(appContext, "SETTINGS"))
            }
            return getInstance() as SettingsPreferenceManager
        }
    }
}
