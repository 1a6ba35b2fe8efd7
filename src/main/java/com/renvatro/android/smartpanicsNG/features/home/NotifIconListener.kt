/*
 * Switches two HomeActivity icons between their normal and "without circle" drawables depending on
 * the flag passed to onResult.
 */
package com.renvatro.android.smartpanicsNG.features.home

import com.renvatro.android.smartpanicsNG.R
import ui.viewextensions.setImageFromRes

class NotifIconListener(private val activity: HomeActivity) : HomeActivity.FlagCallback {
    override fun onResult(state: Boolean) {
        // true shows the circled variants and false shows the plain ones.
        if (state) {
            activity.imgNotifCenter.setImageFromRes(R.drawable.ic_notification_icon)
            activity.buttonNavView.setImageFromRes(R.drawable.ic_nav_alerta)

        } else {
            activity.imgNotifCenter.setImageFromRes(R.drawable.ic_notification_icon_without_circle)
            activity.buttonNavView.setImageFromRes(R.drawable.ic_nav_alerta_without_circle)
        }
    }
}
