package com.cydelor.firebase.core

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics

/** Starts Firebase for the app: its analytics instance is created for the application. */
class LayerInfo {
    companion object {
        fun init(application: Application) {
            FirebaseAnalytics.getInstance(application)
        }
    }
}
