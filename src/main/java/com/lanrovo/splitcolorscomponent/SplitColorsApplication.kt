package com.lanrovo.splitcolorscomponent

import android.app.Application
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ModuleInitializer

/**
 * The split colours module (EnumComponentType.SPLITCOLORS): registers SplitColorsComponent in the
 * factory's graphic slot, which the static editor's SplitColorEditInterface reads.
 */
class SplitColorsApplication : Application(), ModuleInitializer {
    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().graphicComponent = SplitColorsComponent()
    }

    override fun initModuleData(application: Application) {
    }
}
