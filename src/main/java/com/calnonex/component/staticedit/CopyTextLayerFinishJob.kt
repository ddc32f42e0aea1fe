/*
 * Reports success to the optional completion callback.
 */
package com.calnonex.component.staticedit

/**
 * 复制文字图层完成二级任务
 */
internal suspend fun copyTextLayerFinishJob(finishBlock: ((Boolean) -> Unit)?) {
    // Does nothing when no callback was given.
    finishBlock?.invoke(true)
}
