package com.renvatro.android.smartpanicsNG.application

import callbacks.ApiCallback
import settings.EmptySettings
import models.AlertCounts
import org.greenrobot.eventbus.EventBus
import preferences.AppPreferences

class HomeAlarmUrlCallback : ApiCallback<AlertCounts>() {
    override fun onComplete() {
    }

    /**
     * Clears both the in-memory and the stored URL so no stale value survives a failed request.
     * EmptySettings is posted either way.
     */
    override fun onError(e: Throwable) {
        RenvaTroApplication.mAppConfigData.homeAlarmUrl = null
        AppPreferences.saveHomeAlarmUrl(null)
        EventBus.getDefault().post(EmptySettings())
    }

    override fun onSuccess(urlBtnHomeAlarm: AlertCounts) {
        RenvaTroApplication.mAppConfigData.homeAlarmUrl = urlBtnHomeAlarm
        AppPreferences.saveHomeAlarmUrl(RenvaTroApplication.mAppConfigData.homeAlarmUrl)
        EventBus.getDefault().post(EmptySettings())
    }
}
