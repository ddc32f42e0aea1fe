/*
 * Builds a TransformComponent from the application and registers it as the manager's extra
 * component at module init; module data init does nothing.
 */
package com.calnonex.transform.component

import android.app.Application
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ComponentModule

class TransformApplication : Application(), ComponentModule {


    override fun initModuleApp(application: Application) {
        val extraComponent = TransformComponent(application)
        ComponentFactory.getInstance().setTransformComponent(extraComponent)
    }

    override fun initModuleData(application: Application) {

    }
}
