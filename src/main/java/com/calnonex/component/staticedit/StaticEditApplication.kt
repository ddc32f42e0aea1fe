/*
 * At application start, onCreate first installs a StaticEditComponentImpl into the shared
 * ComponentFactory singleton and then runs the data hook, which only writes a debug log, so the
 * component is registered before the data setup step runs.
 */
package com.calnonex.component.staticedit

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ModuleInitializer

class StaticEditApplication : Application(), ModuleInitializer {

    private val TAG = "StaticEditApplication"
    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setStaticEditComponent(StaticEditComponentImpl())
    }

    override fun initModuleData(application: Application) {
        Log.d(TAG, "init StaticEdit data")
    }
}
