/*
 * Adapts an optional finish callback to a one-String function and ignores the string.
 */
package com.calnonex.component.staticedit

class StringFinishLambda(private val finishBlock: (() -> Unit)?) : (String) -> Unit {
    override fun invoke(it: String) {
        finishBlock?.invoke()
    }
}
