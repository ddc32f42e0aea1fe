/*
 * The brush view gets its colours, sizes and server from the SegmentConfig passed to initSegment,
 * and reports through the SegmentListener set with setListener. The calls that need no view return
 * through resultBlock, where every bitmap and the CloudResult are nullable.
 */
package com.calnonex.component.base.component.segment

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.SpliteView
import com.lanrovo.compoent.cloudalgo.common.CloudResult

/**
 * Cuts a subject out of a photo: the brush view for manual cut-out, and person, sky and face
 * segmentation without a view.
 */
interface SegmentComponent {
    fun initSegment(config: SegmentConfig)
    fun setPaintWidth(width: Float)
    fun showMask(sourceBitmap: Bitmap, maskBitmap: Bitmap, orgmaskBitmap: Bitmap)
    fun setMode(mode: Boolean)
    fun redo()
    fun undo()
    fun clear()
    fun save()
    fun getBitmaps(): Array<Bitmap?>
    fun getSplitView(): SpliteView?
    fun showPaintSize(show: Boolean)
    fun setListener(listener: SegmentListener?)
    fun isRedoEnabled(): Boolean
    fun isUndoEnabled(): Boolean
    fun getSmoothBlurKsize(sourceBitmap: Bitmap, level: KSizeLevel): Int
    fun release()
    fun simpleSkySegmentWithoutUI(context: Context, sourceBitmap: Bitmap, maskColor: Int, resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit)
    fun segmentFace(context: Context, sourceBitmap: Bitmap, maskColor: Int, isNeedFaceDetect: Boolean, resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit)
    fun segmentFaceRoi(context: Context, sourceBitmap: Bitmap, maskColor: Int, isNeedFaceDetect: Boolean, resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit)
    /**
     * Unlike the face and sky calls, this one and the ROI variant take a KSizeLevel for edge
     * smoothing, and they hand three bitmaps before the CloudResult instead of two.
     */
    fun simpleSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, maskColor: Int, level: KSizeLevel, resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit)
    fun simpleSegmentRoi(context: Context, sourceBitmap: Bitmap, maskColor: Int, level: KSizeLevel, resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit)
}

/** The same interface under the name the segment module implements. */
typealias SegmentComponentApi = SegmentComponent
