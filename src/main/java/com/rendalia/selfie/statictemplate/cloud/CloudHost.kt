/*
 * Lets a host report start and stop, supply its activity and report whether it is available.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.app.Activity

interface CloudHost {
    fun onStart()
    fun onStop()

    fun getHostActivity(): Activity?
    fun isAvailable(): Boolean
}
