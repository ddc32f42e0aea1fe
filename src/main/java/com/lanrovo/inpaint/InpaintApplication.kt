/*
 * Registers a new InpaintComponent with the shared ComponentFactory when the application starts.
 * It then runs the module's data initialisation, which only writes a log line.
 */
package com.lanrovo.inpaint

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ModuleInitializer

class InpaintApplication : Application(), ModuleInitializer{
    private val TAG = "InpaintApplication"

    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setInpaintComponent(InpaintComponent())
    }

    override fun initModuleData(application: Application) {
        Log.d(TAG, "init Inpaint data")
    }

}
