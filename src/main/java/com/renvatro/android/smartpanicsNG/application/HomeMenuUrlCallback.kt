/*
 * On success, stores the home menu response in memory and as Gson JSON in preferences. On error it
 * clears both, so no stale value survives. Either way an EmptySettings event is posted.
 */
package com.renvatro.android.smartpanicsNG.application

import callbacks.ApiCallback
import settings.EmptySettings
import model.AccountResponse
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import preferences.AppPreferences

class HomeMenuUrlCallback : ApiCallback<AccountResponse>() {
    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        RenvaTroApplication.mAppConfigData.homeMenuUrl = null
        AppPreferences.saveHomeMenuUrl(null)
        EventBus.getDefault().post(EmptySettings())
    }

    override fun onSuccess(urlBtnHomeMenu: AccountResponse) {
        RenvaTroApplication.mAppConfigData.homeMenuUrl = urlBtnHomeMenu
        AppPreferences.saveHomeMenuUrl(Gson().toJson(RenvaTroApplication.mAppConfigData.homeMenuUrl))
        EventBus.getDefault().post(EmptySettings())
    }
}
