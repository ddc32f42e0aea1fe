/*
 * The sticker module named in EnumComponentType: registers StickerComponentImpl with ComponentFactory.
 */
package com.calnonex.sticker.component

import android.app.Application
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ModuleInitializer

class StickerApplication : Application(), ModuleInitializer {
    /**
     * Runs both module steps itself, app step first, so the component is registered before the
     * data step.
     */
    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setStickerComponent(StickerComponentImpl())
    }

    /**
     * There is no sticker data to load.
     */
    override fun initModuleData(application: Application) {
    }
}
