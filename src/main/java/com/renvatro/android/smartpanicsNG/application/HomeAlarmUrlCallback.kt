package com.renvatro.android.smartpanicsNG.application

import callbacks.ApiCallback
import settings.EmptySettings
import model.AlertCounts
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import preferences.AppPreferences

class HomeAlarmUrlCallback : ApiCallback<AlertCounts>() {
    override fun onComplete() {
    }

    /**
     * Clears both the in-memory and the stored URL so no stale value survives a failed request.
     * EmptySettings is posted either way. The in-memory value becomes an empty AlertCounts (no
     * addresses: packaged images), since the widget and the alarm list read it without a check.
     */
    override fun onError(e: Throwable) {
        RenvaTroApplication.mAppConfigData.alertCounts = AlertCounts()
        AppPreferences.saveHomeAlarmUrl(null)
        EventBus.getDefault().post(EmptySettings())
    }

    override fun onSuccess(urlBtnHomeAlarm: AlertCounts) {
        RenvaTroApplication.mAppConfigData.alertCounts = urlBtnHomeAlarm
        AppPreferences.saveHomeAlarmUrl(Gson().toJson(RenvaTroApplication.mAppConfigData.alertCounts))
        EventBus.getDefault().post(EmptySettings())
    }
}
