/*
 * Application entry point that registers the dispersion component with the shared ComponentFactory
 * and gives renderlite's ResProvider the application context.
 */
package com.lanrovo.dispersion

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ModuleInitializer
import com.lanrovo.renderlite.ResProvider

class DispersionApplication : Application(), ModuleInitializer {
    private val TAG = "DispersionApplication"

    override fun onCreate() {
        super.onCreate()
        // App setup runs before data setup, so the background component is registered before
        // ResProvider gets its context.
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.instance().setBackgroundComponent(DispersionComponent())
    }

    override fun initModuleData(application: Application) {
        Log.d(TAG, "init Dispersion data")
        // the editor reads the shapes' shard images from the assets through renderlite's ResProvider
        ResProvider.setContext(application)
    }

}
