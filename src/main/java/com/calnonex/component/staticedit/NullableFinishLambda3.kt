package com.calnonex.component.staticedit

/**
 * Runs the callback if present; a null callback makes invoke do nothing.
 */
class NullableFinishLambda3(private val finishBlock: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        finishBlock?.invoke()
    }

}
