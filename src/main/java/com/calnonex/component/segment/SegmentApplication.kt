/*
 * Registers a SegmentComponent with the shared ComponentFactory when the application starts, then
 * runs the data hook, which only writes a debug log; onCreate calls the two ModuleInitializer
 * hooks in that order.
 */
package com.calnonex.component.segment

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ModuleInitializer

class SegmentApplication : Application(), ModuleInitializer {

    private val TAG = "SegmentApplication"

    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setSegmentComponent(SegmentComponent())
    }

    override fun initModuleData(application: Application) {
        Log.d(TAG, "init Segment data")
    }
}
