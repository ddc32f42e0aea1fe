package com.cydelor.facebook

import android.app.Application
import com.facebook.FacebookSdk

/** Starts the Facebook SDK for the app with its Facebook app id. */
class FacebookHelper {
    companion object {
        var appId: String? = null
            private set

        fun initialize(application: Application, facebookAppId: String) {
            appId = facebookAppId
            FacebookSdk.sdkInitialize(application)
        }
    }
}
