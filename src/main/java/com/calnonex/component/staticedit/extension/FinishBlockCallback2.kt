package com.calnonex.component.staticedit.extension

import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.icellview.IAction

/**
 * Same deferral as FinishBlockCallback: holds the finish block and its arguments until invoked.
 */
class FinishBlockCallback2(private val finishBlock: (IAction,String,CloudResult) -> Unit,
                          private val action: IAction, private val taskUid:String, private val result:CloudResult) :
    () -> Unit {
    override fun invoke() {
        finishBlock(action, taskUid, result)
    }
}
