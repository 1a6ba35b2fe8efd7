package featureflags

import network.RequestMode
import preferences.AppPreferences

/**
 * Whether the modules of a request mode may be used: the user modules (USER, the alarm accounts)
 * are off in the device-only app mode; the others are always on.
 */
object FeatureManager {
    fun isAvailable(mode: RequestMode): Boolean {
        return mode != RequestMode.USER || AppPreferences.getAppMode() != 1
    }
}
