/*
 * Works like the nullable mask callback, except that the finish block needs a non-null mask bitmap
 * and cloud result, both fixed at construction.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.icellview.IAction
import kotlin.jvm.internal.Ref

class NonNullMaskFinishCallback(private val finishBlock: (Bitmap,Bitmap?,IAction,String,CloudResult) -> Unit,
                         private val maskBitmap: Bitmap, private val sourceBitmap: Ref.ObjectRef<Bitmap?>, private val action: IAction, private val taskUid:String, private val result:CloudResult) :
    () -> Unit {
    override fun invoke() {
        // The source bitmap can still be null here, because it is read from the Ref only when the
        // callback runs.
        finishBlock(maskBitmap, sourceBitmap.element,action, taskUid, result)
    }
}
