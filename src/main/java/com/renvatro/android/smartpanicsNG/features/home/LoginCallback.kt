/*
 * Handles the login response by storing a new server connection. It works only when the response
 * has both credentials and serverData and the user and password are non-empty. The url and port
 * come from the ServerUrl given at construction. Errors and completion are ignored.
 */
package com.renvatro.android.smartpanicsNG.features.home

import login.LoginResponse
import callbacks.ApiCallback
import app.alert.ServerUrl
import app.api.RequestFactories
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication

class LoginCallback constructor(private val serverUrl: ServerUrl) : ApiCallback<LoginResponse>() {
    override fun onSuccess(response: LoginResponse) {
        val credentials = response.credentials

        if (credentials != null && response.serverData != null) {
            val user = credentials.user
            val password = credentials.password

            if (!user.isNullOrEmpty() && !password.isNullOrEmpty()) {
                val application = RenvaTroApplication.instance
                // Clears the old server before saving the new one, then resets the request
                // factories so later requests are built from the saved values.
                application.clearServer()

                application.saveServer(
                    serverUrl.url,
                    serverUrl.port,
                    user,
                    password
                )

                RequestFactories.resetFactories()
            }
        }
    }

    override fun onError(e: Throwable) {}
    override fun onComplete() {}
}
