/*
 * Callback that receives the segmentation bitmaps, reports them to finishBlock and applies them to
 * the cell view if they are still current. It first compares its taskUid with the static edit
 * component's current UID for the cell's layer. On a mismatch, finishBlock receives null images.
 * Otherwise, and only when all three bitmaps are present, it reports skyResultImg and segImg and
 * then hands them to runSegmentOnView.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlin.jvm.internal.Ref

internal class SegmentSaveCallback(
    private val taskUid: String,
    private val cellView: IStaticCellView,
    private val finishBlock: ((
        orgCloudSegImg: Bitmap?,
        combineImg: Bitmap?,
        cropPath: String?,
        eventLabel: CloudResult?
    ) -> Unit)?,
    private val segmentor: StaticEditSegmentor,
    private val sourceBitmap: Ref.ObjectRef<Bitmap?>,
    private val kSizeLevel: KSizeLevel
) : (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit {
    override fun invoke(
        segImg: Bitmap?,
        skyResultImg: Bitmap?,
        maskImg: Bitmap?,
        eventLabel: CloudResult?
    ) {
        Logger.info("edit_param", "start save Segment result")
        // A newer task on this layer supersedes this result.
        if (taskUid != ComponentFactory.instance.getStaticEditComponent()!!
                .getTaskUid(cellView.getLayerId())
        ) {
            finishBlock?.invoke(null, null, taskUid, eventLabel)
            return
        }
        // If any bitmap is missing, nothing is applied to the view and finishBlock receives null
        // images.
        if (segImg != null && skyResultImg != null && maskImg != null) {
            finishBlock?.invoke(skyResultImg, segImg, taskUid, eventLabel)
            // combineImg is null here, and the current sourceBitmap element is used.
            segmentor.runSegmentOnView(
                cellView = cellView,
                orgCloudSegImg = skyResultImg,
                combineImg = null,
                orgImg = sourceBitmap.element,
                cloudImg = segImg,
                kSizeLevel = kSizeLevel,
                finishCallback = SegmentFinishCallback
            )
        } else {
            finishBlock?.invoke(null, null, taskUid, eventLabel)
        }
    }
}
