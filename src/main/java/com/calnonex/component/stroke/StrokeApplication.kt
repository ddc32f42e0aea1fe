/*
 * The stroke module named in EnumComponentType: registers StrokeComponentImpl with the shared
 * ComponentFactory during module init; it loads no module data.
 */
package com.calnonex.component.stroke

import android.app.Application
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ComponentModule

class StrokeApplication : Application(), ComponentModule {

    override fun initModuleApp(application: Application) {
        ComponentFactory.instance.setStrokeComponent(StrokeComponentImpl())
    }

    override fun initModuleData(application: Application) {
    }
}
