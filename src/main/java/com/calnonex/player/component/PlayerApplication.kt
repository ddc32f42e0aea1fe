/*
 * Startup registers the player component provider with ComponentFactory, then initializes the
 * slide player SDK, in that order from onCreate.
 */
package com.calnonex.player.component

import android.app.Application
import com.cydelor.slideplayersdk.SdkInit
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ModuleInitializer

class PlayerApplication : Application(), ModuleInitializer {
    override fun onCreate() {
        super.onCreate()
        this.initModuleApp(this)
        this.initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setPlayerComponent(PlayerComponentProvider())
    }

    override fun initModuleData(application: Application) {
        // Any exception from SdkInit.init is printed and swallowed, so app startup continues even
        // if the SDK failed to initialize.
        try {
            SdkInit.init(application)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
