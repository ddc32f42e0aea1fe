/*
 * Starts the config apply step without suspending the caller by launching a coroutine that runs
 * ApplyConfigOnMainCoroutine.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun LaunchApplyConfigBlock(
    component: StaticEditComponent,
    config: IStaticEditConfig,
    isNew: Boolean,
    composeBean: ComposeBean?
) {
    // GlobalScope jobs belong to no caller scope, so cancelling a caller does not cancel them.
    GlobalScope.launch {
        ApplyConfigOnMainCoroutine(component, config, isNew, composeBean)
    }
}
