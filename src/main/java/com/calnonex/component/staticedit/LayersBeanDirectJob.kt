/*
 * Loads the layout from the edit config itself, logging the current thread name first.
 */
package com.calnonex.component.staticedit

import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.staticedit.bean.Layout

internal suspend fun LayersBeanDirectJob (
    component: StaticEditComponentImpl,
    config: IStaticEditConfig
) : Layout {
    Logger.d("edit_param", "Thread :${Thread.currentThread().name}")
    // A null layout throws NullPointerException instead of being returned.
    return component.loadLayout(config)!!

}
