/*
 * Suspends the caller while the component applies a config on the main dispatcher, with the new
 * flag and optional compose bean passed through as given.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ApplyConfigOnMainCoroutine(
    component: StaticEditComponent,
    config: IStaticEditConfig,
    isNew: Boolean,
    composeBean: ComposeBean?
){
    // Callers on background dispatchers reach the component's main-block apply step through this
    // switch.
    withContext(Dispatchers.Main){
        component.applyConfigOnMainBlock(config, isNew, composeBean)
    }
}
