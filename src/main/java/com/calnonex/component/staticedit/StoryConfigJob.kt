/*
 * Parses a story config from the edit config; a null result makes the FromRootPath jobs throw if
 * it is passed to them.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.staticedit.extension.parseMyStoryConfig

internal suspend fun StoryConfigJob (
    component: StaticEditComponentImpl,
    config: IStaticEditConfig
) : IStoryConfig?{
    return component.parseMyStoryConfig(config)
}
