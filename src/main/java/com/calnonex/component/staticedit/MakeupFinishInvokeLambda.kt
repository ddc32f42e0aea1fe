/*
 * Function object that calls its non-null finish callback each time it is invoked.
 */
package com.calnonex.component.staticedit

internal class MakeupFinishInvokeLambda(
    private val finishBlock: () -> Unit
) : () -> Unit {
    override fun invoke() {
        finishBlock.invoke()
    }
}
