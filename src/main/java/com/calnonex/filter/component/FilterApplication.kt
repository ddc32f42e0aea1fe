/*
 * On creation, registers a new FilterProcessor as the dynamic component and a FilterComponent as the
 * decoration (one-pixel filter) component with the ComponentFactory manager,
 * and then runs the data step, which only logs.
 */
package com.calnonex.filter.component

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ComponentModule

class FilterApplication : Application(), ComponentModule {
    val TAG = "FilterApplication"
    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getManager().setDynamicComponent(FilterProcessor())
        ComponentFactory.getManager().setDecorationComponent(FilterComponent())
    }

    override fun initModuleData(application: Application) {
        Log.d(TAG, "init Filter data")
    }
}
