/*
 * Builds a compose bean from the edit config's own root path and decrypt flag, and returns it as
 * given, which may be null.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig

internal suspend fun ComposeBeanDirectJob (
    component: StaticEditComponent,
    config: IStaticEditConfig
) : ComposeBean? {
    return component.buildComposeBean(rootPath = config.rootPath, decrypt = config.isDecryt)
}
