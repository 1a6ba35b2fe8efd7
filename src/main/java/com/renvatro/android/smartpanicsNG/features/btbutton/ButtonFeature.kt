/*
 * Holds the log tag shared by the Bluetooth button feature.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton

/** The Bluetooth panic-button feature: its log tag. */
object ButtonFeature {
    const val TAG = "ButtonFeature"
}
