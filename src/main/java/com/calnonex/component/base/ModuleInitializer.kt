package com.calnonex.component.base

import android.app.Application

/**
 * A component module's entry: initModuleApp registers its component in ComponentFactory,
 * initModuleData loads its data. The class names are listed in EnumComponentType.
 */
interface ModuleInitializer {
    fun initModuleApp(application: Application)

    fun initModuleData(application: Application)
}

/** The same entry under the name the blur, filter and transform modules use. */
typealias ComponentModule = ModuleInitializer
