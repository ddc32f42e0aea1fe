/*
 * Builds a compose bean from the story config's root path rather than the edit config's, while the
 * decrypt flag still comes from the edit config.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig

internal suspend fun ComposeBeanFromRootPathJob (
    component: StaticEditComponent,
    staticEditConfig: IStoryConfig?,
    config: IStaticEditConfig
) : ComposeBean? {
    // Throws NullPointerException if the story config or its rootPath is null.
    return component.buildComposeBean(rootPath = staticEditConfig!!.rootPath!!, decrypt = config.isDecryt)
}
