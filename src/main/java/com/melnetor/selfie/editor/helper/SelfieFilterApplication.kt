/*
 * Installs a FilterRenderHelper as the dynamic component in the shared ComponentFactory when the
 * application process starts. It then runs the data-module step, which only writes a debug log.
 */
package com.melnetor.selfie.editor.helper

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ComponentModule

class SelfieFilterApplication : Application(), ComponentModule {


    val TAG = "SelfieFilterApplication"

    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    /**
     * 初始化component App module
     * @param application Application
     */
    override fun initModuleApp(application: Application) {
        // The helper starts with no render view or engine. Its setup or setFilterConfig must run
        // before it can filter anything.
        ComponentFactory.getInstance().setDynamicComponent(FilterRenderHelper())
    }

    /**
     * 初始化component data module
     * @param application Application
     */
    override fun initModuleData(application: Application) {
        Log.d(TAG, "init Filter data")
    }
}
