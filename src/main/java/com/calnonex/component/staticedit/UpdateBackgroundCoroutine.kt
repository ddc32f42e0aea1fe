/*
 * Adapts an optional completion callback into a suspend (CoroutineScope) -> Unit function.
 */
package com.calnonex.component.staticedit

import kotlinx.coroutines.CoroutineScope

/**
 * 更新背景时在协程中调用完成回调
 */
internal class UpdateBackgroundCoroutine(
    private val finishBlock: (() -> Unit)?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope is ignored, and a null callback does nothing.
        finishBlock?.invoke()
    }
}
