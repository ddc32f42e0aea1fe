/*
 * Applies an edit config and an optional ComposeBean to the component's model root view and
 * current layout, then fires onEditComplete. It returns early unless both the root view and the
 * current layout exist. Layout reset and re-registering each cell's local image path run only for
 * a config reset or a requested layer update.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.staticedit.bean.Layout

internal fun applyInitConditionLayers(
    ctx: StaticEditComponentImpl,
    config: IStaticEditConfig,
    isUpdateLayers: Boolean,
    composeBean: ComposeBean?
) {
    val rootView = ctx.getModelRootView()
    val currentLayout = ctx.getCurrentLayout()
    val newLayout = rootView != null && currentLayout != null
    if (!newLayout) {
        return
    }
    val applyImageMatchModel = config.isResetStaticRootView
    if (applyImageMatchModel || isUpdateLayers) {
        ctx.getModelRootView()?.resetLayout(ctx.getCurrentLayout(), composeBean, config)
        // 重新应用本地媒体资源
        ctx.getModelRootView()?.modelCells?.forEach {
            ctx.getEditParam().setLocalPath(it.getLayerId(), it.staticElement.localImageTargetPath ?: "")
        }
    }

    // A null ComposeBean gives a duration of 0.
    ctx.setDuration(if (composeBean == null) 0L else composeBean.lifetime)
    ctx.applyConfig(config, composeBean)
    val currentLayoutNonNull: Layout = ctx.getCurrentLayout()!!
    ctx.applyComposeBean(composeBean, currentLayoutNonNull.layers)
    val callback = ctx.getCallback()
    callback?.onEditComplete()
}
