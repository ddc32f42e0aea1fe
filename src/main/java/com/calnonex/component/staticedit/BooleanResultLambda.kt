/*
 * Adapts a nullable Boolean callback into a plain (Boolean) -> Unit function.
 */
package com.calnonex.component.staticedit

/**
 * 将布尔结果转发给完成回调
 */
private class BooleanResultLambda(
    private val finishBlock: ((Boolean) -> Unit)?
) : (Boolean) -> Unit {
    override operator fun invoke(value: Boolean) {
        // A null callback drops the result.
        finishBlock?.invoke(value)
    }
}
