/*
 * Binds taskUid so a one-argument finish callback can run without arguments.
 */
package com.calnonex.component.staticedit

class TaskFinishCallbackB (
    private val finishBlock: Function1<String, Unit>,
    private val taskUid: String
) : Function0<Unit> {
    override fun invoke() {
        finishBlock.invoke(taskUid)
    }
}
