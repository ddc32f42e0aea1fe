/*
 * Loads the layout from the story config's root path, with the decrypt flag taken from the edit
 * config.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.staticedit.bean.Layout

internal suspend fun LayersBeanFromRootPathJob (
    component: StaticEditComponent,
    staticEditConfig: IStoryConfig?,
    config: IStaticEditConfig
) : Layout {
    // Throws NullPointerException if the story config or its rootPath is null.
    return component.loadLayout(rootPath = staticEditConfig!!.rootPath!!,decrypt = config.isDecryt)
}
