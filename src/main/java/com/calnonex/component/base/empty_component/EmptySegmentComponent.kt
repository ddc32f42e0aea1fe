package com.calnonex.component.base.empty_component

import android.content.Context
import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.facesegment.SpliteView
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.segment.SegmentComponent
import com.calnonex.component.base.component.segment.SegmentConfig2
import com.calnonex.component.base.component.segment.SegmentListener

class EmptySegmentComponent : SegmentComponent {
    override fun setConfig(config: SegmentConfig2) {
        TODO("Not yet implemented")
    }

    override fun setThreshold(threshold: Float) {
        TODO("Not yet implemented")
    }

    override fun setSourceAndMasks(sourceBitmap: Bitmap, maskBitmap: Bitmap, orgmaskBitmap: Bitmap) {
        TODO("Not yet implemented")
    }

    override fun setReverseMask(reverse: Boolean) {
        TODO("Not yet implemented")
    }

    override fun startSegment() {
        TODO("Not yet implemented")
    }

    override fun stopSegment() {
        TODO("Not yet implemented")
    }

    override fun cancelSegment() {
        TODO("Not yet implemented")
    }

    override fun clearCache() {
        TODO("Not yet implemented")
    }

    override fun getResultBitmaps(): Array<Bitmap> {
        TODO("Not yet implemented")
    }

    override fun getSpliteView(): SpliteView {
        TODO("Not yet implemented")
    }

    override fun setAutoRefresh(isAutoRefresh: Boolean) {
        TODO("Not yet implemented")
    }

    override fun setListener(listener: SegmentListener?) {
        TODO("Not yet implemented")
    }

    override fun isRunning(): Boolean {
        TODO("Not yet implemented")
    }

    override fun reset() {
        TODO("Not yet implemented")
    }

    /**
     * segmentImage and segmentImageBackground have the same parameters. resultBlock takes three
     * nullable bitmaps and a nullable CloudResult, and it is never invoked here.
     */
    override fun segmentImage(
        context: Context,
        sourceBitmap: Bitmap,
        ksizeLevel: Int,
        level: KSizeLevel,
        resultBlock: (
            Bitmap?,
            Bitmap?,
            Bitmap?,
            CloudResult?,
        ) -> Unit,
    ) {
        TODO("Not yet implemented")
    }

    override fun segmentImageBackground(
        context: Context,
        sourceBitmap: Bitmap,
        ksizeLevel: Int,
        level: KSizeLevel,
        resultBlock: (
            Bitmap?,
            Bitmap?,
            Bitmap?,
            CloudResult?,
        ) -> Unit,
    ) {
        TODO("Not yet implemented")
    }

    /**
     * The simple and flag variants take a resultSize Int instead of a KSizeLevel. Their callback
     * has two bitmaps instead of three.
     */
    override fun segmentImageSimple(
        context: Context,
        sourceBitmap: Bitmap,
        resultSize: Int,
        resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit,
    ) {
        TODO("Not yet implemented")
    }

    override fun segmentImageWithFlag(
        context: Context,
        sourceBitmap: Bitmap,
        resultSize: Int,
        useIcnet: Boolean,
        resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit,
    ) {
        TODO("Not yet implemented")
    }

    override fun segmentImageWithFlagBackground(
        context: Context,
        sourceBitmap: Bitmap,
        resultSize: Int,
        useIcnet: Boolean,
        resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit,
    ) {
        TODO("Not yet implemented")
    }

    override fun isReady(): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * getSampleSize has a non-null Int return, so it throws rather than yielding any sample size.
     */
    override fun getSampleSize(sourceBitmap: Bitmap, level: KSizeLevel): Int {
        TODO("Not yet implemented")
    }
}
