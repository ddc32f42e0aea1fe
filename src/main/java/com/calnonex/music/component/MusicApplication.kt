/*
 * On process start, registers a new MusicComponent with the ComponentFactory instance, then runs
 * the data step, which does nothing. onCreate runs both ModuleInitializer steps itself, in that
 * order.
 */
package com.calnonex.music.component

import android.app.Application
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.ModuleInitializer

/** The music module (EnumComponentType.MUSIC): registers MusicComponent with the factory. */
class MusicApplication : Application(), ModuleInitializer {
    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setMusicComponent(MusicComponent())
    }

    override fun initModuleData(application: Application) {
    }
}
