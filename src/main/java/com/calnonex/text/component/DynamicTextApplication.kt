/*
 * On app start, registers a new TextWidget as the text component in the shared ComponentFactory,
 * then runs module data setup, whose body is empty.
 */
package com.calnonex.text.component

import android.app.Application
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ModuleInitializer
import com.calnonex.text.component.widget.TextWidget

class DynamicTextApplication : Application(), ModuleInitializer {

    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setTextComponent(TextWidget())
    }

    override fun initModuleData(application: Application) {
    }
}
