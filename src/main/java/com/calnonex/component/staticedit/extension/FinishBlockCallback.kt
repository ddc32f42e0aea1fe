/*
 * Wraps a three-argument finish block together with the action, task uid and cloud result captured
 * at construction, so it can be run later as a no-argument callback.
 */
package com.calnonex.component.staticedit.extension

import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.icellview.IAction

class FinishBlockCallback(private val finishBlock: (IAction,String,CloudResult) -> Unit,
                          private val action: IAction, private val taskUid:String, private val result:CloudResult) :
    () -> Unit {
    override fun invoke() {
        finishBlock(action, taskUid, result)
    }
}
