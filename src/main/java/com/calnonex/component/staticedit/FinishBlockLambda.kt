/*
 * Wraps a non-null finish callback as a function object that runs it.
 */
package com.calnonex.component.staticedit

class FinishBlockLambda(private val finishBlock: () -> Unit) : () -> Unit {
    override fun invoke() {
        finishBlock()
    }

}
