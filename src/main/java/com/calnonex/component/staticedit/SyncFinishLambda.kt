package com.calnonex.component.staticedit

/**
 * Function object that runs the non-null finish callback on each invocation.
 */
class SyncFinishLambda(private val finishBlock: () -> Unit) : () -> Unit {
    override fun invoke() {
        finishBlock()
    }
}
