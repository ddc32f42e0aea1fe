/*
 * Module entry point that registers a BlurComponent with the shared ComponentFactory during module
 * init; it loads no module data.
 */
package com.calnonex.component.blur

import android.app.Application
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ComponentModule

class BlurApplication : Application(), ComponentModule {

    override fun initModuleApp(application: Application) {
        ComponentFactory.instance.setAnimationComponent(BlurComponent())
    }

    override fun initModuleData(application: Application) {
    }
}
