package com.calnonex.res.component

import android.app.Application
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ModuleInitializer

/**
 * The resource module (EnumComponentType.RES): registers ResComponentImpl and points it at the
 * resource server, whose address the setting component.res.host may replace.
 */
class ResApplication : Application(), ModuleInitializer {
    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setResComponent(ResComponentImpl())
    }

    override fun initModuleData(application: Application) {
        ComponentFactory.getInstance().getResComponent()
            ?.init(application, System.getProperty("component.res.host", "https://res.example")!!)
    }
}
