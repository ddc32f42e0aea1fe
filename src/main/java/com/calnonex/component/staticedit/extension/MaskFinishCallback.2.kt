package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.icellview.IAction
import kotlin.jvm.internal.Ref

/**
 * Adapts a five-argument finish block into a no-argument callback, binding its arguments when
 * constructed.
 */
class MaskFinishCallback(
    private val finishBlock: (Bitmap?, Bitmap?, IAction, String, CloudResult?) -> Unit,
    private val maskBitmap: Bitmap?,
    private val sourceBitmap: Ref.ObjectRef<Bitmap?>,
    private val action: IAction,
    private val taskUid: String,
    private val result: CloudResult?,
) : () -> Unit {
    override fun invoke() {
        // The source bitmap is read from the Ref only now, so a value set after construction is
        // passed.
        finishBlock.invoke(
            maskBitmap,
            sourceBitmap.element,
            action,
            taskUid,
            result
        )
    }
}
