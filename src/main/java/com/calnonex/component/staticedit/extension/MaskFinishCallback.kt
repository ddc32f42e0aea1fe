/*
 * Puts a five-argument finish block behind a no-argument callback, binding the nullable mask
 * bitmap, the action, the task uid and the possibly null cloud result at construction.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.icellview.IAction
import kotlin.jvm.internal.Ref

class MaskFinishCallback(private val finishBlock: (Bitmap?,Bitmap?,IAction,String,CloudResult?) -> Unit,
                         private val maskBitmap: Bitmap?, private val sourceBitmap: Ref.ObjectRef<Bitmap?>, private val action: IAction, private val taskUid:String, private val result:CloudResult?) :
    () -> Unit {
    override fun invoke() {
        // The source bitmap is read from the Ref only now, so whatever was assigned to it after
        // construction is what gets passed on.
        finishBlock(maskBitmap, sourceBitmap.element,action, taskUid, result)
    }
}
