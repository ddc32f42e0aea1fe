/*
 * Handles the mask stage of a bokeh run and ignores results whose task uid no longer matches the
 * cell layer's current uid. When both result bitmaps are present, it applies bokeh with the shared
 * mask and source bitmaps and chains a BokehCompletionCallback for the final report. If either
 * result bitmap is missing, it reports a failed ActionResult instead.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl
import kotlin.jvm.internal.Ref

class BokehMaskCallback(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: IAction,
    private val maskBitmap: Ref.ObjectRef<Bitmap?>,
    private val sourceBitmap: Ref.ObjectRef<Bitmap?>,
): (Bitmap?, Bitmap?, String?, CloudResult?) -> Unit {
    override fun invoke(
        maskResult: Bitmap?,
        sourceResult: Bitmap?,
        taskUid: String?,
        result: CloudResult?
    ) {
        if (taskUid == editComponent.getTaskUid(cellView.getLayerId())) {
            if (maskResult != null && sourceResult != null) {
                // Only the nullness of maskResult and sourceResult is checked; the bitmaps passed
                // on come from the shared Ref holders. Nothing runs when the mask holder is empty.
                maskBitmap.element?.let {
                    editComponent.applyBokehWithMask(
                        editComponent.getTaskUid(
                            cellView.getLayerId()
                        ), cellView, actions, action, it, sourceBitmap.element,
                        BokehCompletionCallback(editComponent, cellView, actions, action, result)
                    )
                }
            } else {
                checkAutoActionsWithResult(
                    editComponent,
                    cellView,
                    actions,
                    ActionResult(false, action, result)
                )
            }
        }
    }
}
