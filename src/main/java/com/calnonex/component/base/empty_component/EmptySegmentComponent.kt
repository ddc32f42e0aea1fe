/*
 * Accepts segmentation and mask-editing calls without keeping state or drawing anything. The five
 * segmentation requests return without invoking resultBlock. A caller that waits on that block for
 * its bitmaps or CloudResult is therefore never called back, not even with null values.
 */
package com.calnonex.component.base.empty_component

import com.calnonex.component.base.component.segment.*
import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.SpliteView
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.segment.SegmentComponent

/**
 * Placeholder that ComponentFactory installs while no module has registered a SegmentComponent:
 * calls that return nothing are ignored, the others throw NotImplementedError.
 */
class EmptySegmentComponent : SegmentComponent {
    override fun initSegment(config: SegmentConfig) {
    }

    override fun setPaintWidth(width: Float) {
    }

    override fun showMask(sourceBitmap: Bitmap, maskBitmap: Bitmap, orgmaskBitmap: Bitmap) {
    }

    override fun setMode(mode: Boolean) {
    }

    override fun redo() {
    }

    override fun undo() {
    }

    override fun clear() {
    }

    override fun save() {
    }

    override fun getBitmaps(): Array<Bitmap?> {
        TODO("Not yet implemented")
    }

    override fun getSplitView(): SpliteView? {
        TODO("Not yet implemented")
    }

    override fun showPaintSize(show: Boolean) {
    }

    /**
     * The listener is dropped, so it receives no events from this class.
     */
    override fun setListener(listener: SegmentListener?) {
    }

    /**
     * The query throws rather than reporting false. Code that enables undo or redo controls from
     * isRedoEnabled or isUndoEnabled gets the exception instead of a state.
     */
    override fun isRedoEnabled(): Boolean {
        TODO("Not yet implemented")
    }

    override fun isUndoEnabled(): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * No kernel size is computed for any sourceBitmap or level. The call throws instead.
     */
    override fun getSmoothBlurKsize(sourceBitmap: Bitmap, level: KSizeLevel): Int {
        TODO("Not yet implemented")
    }

    override fun release() {
    }

    override fun simpleSkySegmentWithoutUI(context: Context, sourceBitmap: Bitmap, maskColor: Int, resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit) {
    }

    override fun segmentFace(context: Context, sourceBitmap: Bitmap, maskColor: Int, isNeedFaceDetect: Boolean, resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit) {
    }

    override fun segmentFaceRoi(context: Context, sourceBitmap: Bitmap, maskColor: Int, isNeedFaceDetect: Boolean, resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit) {
    }

    /**
     * This call and simpleSegmentRoi take a four-argument resultBlock, unlike the three-argument
     * sky and face calls. Neither form is ever invoked here.
     */
    override fun simpleSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, maskColor: Int, level: KSizeLevel, resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit) {
    }

    override fun simpleSegmentRoi(context: Context, sourceBitmap: Bitmap, maskColor: Int, level: KSizeLevel, resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit) {
    }

}
