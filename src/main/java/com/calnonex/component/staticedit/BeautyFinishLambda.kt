/*
 * Function object that runs the optional finish callback and does nothing when it is null.
 */
package com.calnonex.component.staticedit

internal class BeautyFinishLambda(
    private val finishBlock: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        finishBlock?.invoke()
    }
}
