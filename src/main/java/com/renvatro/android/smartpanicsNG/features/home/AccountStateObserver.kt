/*
 * Logs each emitted LoginResponse under the StateKey's text form ("key:value"). A response without
 * a user is logged as an error, otherwise its status is logged. A stream error is logged with its
 * message, and completion does nothing.
 */
package com.renvatro.android.smartpanicsNG.features.home

import eventlog.EventLog
import io.reactivex.observers.DisposableObserver
import login.LoginResponse

/**
 * Receives the account state the home screen asks for after a login (AccountStateUseCase) and
 * writes it to the event log: the login status, or the error.
 */
class AccountStateObserver(
    private val stateKey: StateKey,
) : DisposableObserver<LoginResponse>() {
    override fun onNext(response: LoginResponse) {
        if (response.user() == null) {
            EventLog().error("Account state $stateKey: no user")
        } else {
            EventLog().send("Account state $stateKey: " + response.status)
        }
    }

    override fun onError(e: Throwable) {
        EventLog().error("Account state $stateKey: " + e.message)
    }

    override fun onComplete() {
    }
}
