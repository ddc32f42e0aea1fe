/*
 * On creation, registers a new MultiexpComponent as the double exposure and the filter component with the
 * ComponentFactory manager, and then runs the data step, which only logs.
 */
package com.calnonex.multiexp.component

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ComponentModule

class MultiexpApplication : Application(), ComponentModule {
    val TAG = "MultiexpApplication"
    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        val component = MultiexpComponent()
        ComponentFactory.getManager().setMultiExpComponent(component)
        ComponentFactory.getManager().setFilterComponent(component)
    }

    override fun initModuleData(application: Application) {
        Log.d(TAG, "init Multiexp data")
    }
}
