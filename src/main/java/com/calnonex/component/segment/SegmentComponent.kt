/*
 * Wraps a SpliteView editor and a FaceSegmentEngine to produce segmentation masks, either
 * interactively or through one-shot calls with no UI. The interactive path needs initSegment
 * first, which builds the view on the main thread and reports onInitialized. After that, showMask,
 * undo, redo, save and getBitmaps work on that view, and canUndo and canRedo mirror its enable(1)
 * and enable(2) state after each stroke or history step. Each one-shot call builds its own engine
 * and fills a source-sized bitmap with maskColor for the engine to segment into. It then
 * composites the source through that mask with DST_IN on an IO worker, may crop to the mask
 * bounds, delivers results on the main thread and destroys the engine. release resets all shared
 * state, and clear runs it too.
 */
package com.calnonex.component.segment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import com.cydelor.common.utils.Logger
import com.cydelor.facesegment.FaceSegmentApiManager
import com.cydelor.facesegment.FaceSegmentEngine
import com.cydelor.facesegment.FaceSegmentView
import com.cydelor.facesegment.SpliteView
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.segment.SegmentComponentApi
import com.calnonex.component.base.component.segment.SegmentConfig
import com.calnonex.component.base.component.segment.SegmentListener
import com.calnonex.component.base.utils.BitmapUtil
import com.calnonex.component.base.utils.NetworkUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Acts as the ActionUpListener of the SpliteView it creates, so each finished stroke comes back
 * through onActionUp.
 */
class SegmentComponent: FaceSegmentView.ActionUpListener, SegmentComponentApi {

    private var config: SegmentConfig? = null
    private var splitView: SpliteView? = null
    private var listener: SegmentListener? = null
    /**
     * Cached history flags that the listener reads through isUndoEnabled and isRedoEnabled; they
     * change only in undo, redo, onActionUp and release.
     */
    private var canUndo = false
    private var canRedo = false
    /**
     * Kept so that undo and redo can reapply the current mode after revert or drive; release
     * resets it to true.
     */
    private var mode = true
    /**
     * Filled by save; release returns resultBitmap to the bitmap pool and recycles the two masks.
     */
    private var resultBitmap: Bitmap? = null
    private var maskBitmap: Bitmap? = null
    private var orgMaskBitmap: Bitmap? = null
    /**
     * Last kernel size picked by getSmoothBlurKsize in the no-UI segmentation path.
     */
    private var ksize = 0
    /**
     * A MainScope, so every launch here resumes on the main thread, and only async blocks move
     * work to Default or IO.
     */
    private val scope: CoroutineScope = MainScope()
    /**
     * History cap used by undo to decide when undo must become unavailable.
     */
    private val MAX_ACTION = 99
    /**
     * Cloud processing is requested only when this is true and the network is also available at
     * call time.
     */
    private var useCloud = true
    private var logTag = "SegmentComponent"


    /**
     * Both the cloud algorithm config and the face segment API manager get the same host before
     * the view is created.
     */
    override fun initSegment(config: SegmentConfig) {
        this.config = config
        CloudAlgoConfig.getInstance().setHost(config.segmentHost)
        FaceSegmentApiManager.getInstance().setSegmentHost(config.segmentHost)
        // The view is created asynchronously, so splitView stays null, and view calls do nothing,
        // until onInitialized fires.
        initSegmentView()
    }

    override fun setPaintWidth(width: Float) {
        splitView?.let {
            it.setPaintWidth(width)
        }
    }

    /**
     * Runs on the main thread; it returns at once with no callbacks if the view is not yet
     * created.
     */
    override fun showMask(sourceBitmap: Bitmap, maskBitmap: Bitmap, orgmaskBitmap: Bitmap) {
        scope.launch {
            val spliteView = splitView ?: return@launch
            listener?.onMaskShowStart()
            spliteView.setImage(sourceBitmap)
            spliteView.setOptionMode(true)
            // With no config, the mask itself is never handed to the view, but onMaskShowStart and
            // onMaskShowEnd still both fire.
            config?.let {
                // The heavy showMask call runs on Default while the main thread schedules a
                // redraw; awaiting keeps onMaskShowEnd after the mask is applied.
                val showMaskJob = async(Dispatchers.Default) {
                    spliteView.showMask(orgmaskBitmap, maskBitmap)
                }
                spliteView.postInvalidate()
                showMaskJob.await()
            }
            listener?.onMaskShowEnd()
        }
    }

    override fun setMode(mode: Boolean) {
        this.mode = mode
        splitView?.setMode(mode)
    }

    /**
     * Redo happens only while enable(2) holds. Afterwards canRedo ends up equal to enable(2) and
     * canUndo to enable(1), and onStateChanged fires even when nothing was redone.
     */
    override fun redo() {
        val splitView = splitView ?: return
        if (splitView.enable(2)) {
            splitView.drive()
            splitView.setMode(mode)
            canRedo = true
            if (!splitView.enable(2)) {
                canRedo = false
            }
            canUndo = splitView.enable(1)
        }
        listener?.onStateChanged()
    }

    /**
     * Undo is blocked at the cap only in one exact split. For example, with counts 98 and 1 the
     * sum is 99 and 1 equals 99 - 99 + 1, so exceedMax stays true and canUndo becomes false after
     * this revert. With counts 60 and 40 the check fails and canUndo follows enable(1).
     */
    override fun undo() {
        val splitView = splitView ?: return
        val m1Count = splitView.getActionCount(0)
        val m2Count = splitView.getActionCount(1)
        val sumCount = m1Count + m2Count
        var exceedMax = sumCount >= MAX_ACTION
        if (m2Count != sumCount - MAX_ACTION + 1) {
            exceedMax = false
        }

        if (splitView.enable(1)) {
            splitView.revert()
            splitView.setMode(mode)
            if (exceedMax) {
                canUndo = false
            } else {
                canUndo = true
                if (!splitView.enable(1)) {
                    canUndo = false
                }
            }
            canRedo = splitView.enable(2)
        }
        listener?.onStateChanged()
    }

    override fun clear() {
        // release() drops the listener, so keep it for the notification
        val listener = listener
        release()
        listener?.onCleared()
    }


    /**
     * The three bitmaps are read in parallel on Default. The fields are assigned on the main
     * thread in a fixed order, and only then does onSaved fire, so getBitmaps should wait for that
     * callback.
     */
    override fun save() {
        scope.launch {
            val saveResultJob = async(Dispatchers.Default) {
                splitView?.saveBitmap()
            }
            val maskResultJob = async(Dispatchers.Default) {
                splitView?.getMaskResultImg()
            }
            val orgMaskJob = async(Dispatchers.Default) {
                splitView?.getMaskImg()
            }
            this@SegmentComponent.resultBitmap = saveResultJob.await()
            this@SegmentComponent.maskBitmap = maskResultJob.await()
            this@SegmentComponent.orgMaskBitmap = orgMaskJob.await()
            listener?.onSaved()
        }
    }

    /**
     * Returns mutable ARGB_8888 copies in the order result, mask, original mask, so the caller
     * owns them apart from the cached ones. An entry is null when its source was never saved, and
     * result and mask are also null once recycled.
     */
    override fun getBitmaps(): Array<Bitmap?> {
        var result: Bitmap? = null
        var mask: Bitmap? = null
        var orgMask: Bitmap? = null
        resultBitmap?.let {
            if (!it.isRecycled) {
                result = it.copy(Bitmap.Config.ARGB_8888, true)
            }
        }
        maskBitmap?.let {
            if (!it.isRecycled) {
                mask = it.copy(Bitmap.Config.ARGB_8888, true)
            }
        }
        orgMaskBitmap?.let {
            orgMask = it.copy(Bitmap.Config.ARGB_8888, true)
        }
        return arrayOf(result, mask, orgMask)
    }

    override fun getSplitView(): SpliteView? {
        return splitView
    }

    /**
     * invalidate runs directly on the calling thread, so this is meant to be called from the main
     * thread.
     */
    override fun showPaintSize(show: Boolean) {
        splitView?.let {
            it.showPaintSize(show)
            it.invalidate()
        }
    }

    override fun setListener(listener: SegmentListener?) {
        this.listener = listener
    }

    override fun isRedoEnabled(): Boolean {
        return canRedo
    }

    override fun isUndoEnabled(): Boolean {
        return canUndo
    }

    /**
     * Picks a larger kernel for larger images, with the pixel count as width times height. For
     * example, 1000x600 is 600000 pixels, which is at most 691200, so MIDDLE gives 11. Any level
     * not matched in a branch leaves 0, and NONE returns 0 without logging.
     */
    override fun getSmoothBlurKsize(sourceBitmap: Bitmap, level: KSizeLevel): Int {
        var kSize = 0
        if (level == KSizeLevel.NONE) {
            //不磨皮，ksize = 0
            return 0
        } else if (sourceBitmap.height * sourceBitmap.width <= 691200)  {
            when (level) {
                KSizeLevel.LOW -> {
                    kSize = 5
                }
                KSizeLevel.MIDDLE -> {
                    kSize = 11
                }
                KSizeLevel.HIGH -> {
                    kSize = 15
                }
                else -> {

                }
            }
        } else if (sourceBitmap.height * sourceBitmap.width > 691200 && sourceBitmap.height * sourceBitmap.width <= 1228800) {
            when (level) {
                KSizeLevel.LOW -> {
                    kSize = 11
                }
                KSizeLevel.MIDDLE -> {
                    kSize = 15
                }
                KSizeLevel.HIGH -> {
                    kSize = 25
                }
                else -> {

                }
            }
        } else if (sourceBitmap.height * sourceBitmap.width > 1228800) {
            when (level) {
                KSizeLevel.LOW -> {
                    kSize = 15
                }
                KSizeLevel.MIDDLE -> {
                    kSize = 25
                }
                KSizeLevel.HIGH -> {
                    kSize = 35
                }
                else -> {

                }
            }
        }
        Logger.log(logTag, "getSmoothBlurKsize:level:" + level + ", width:" + sourceBitmap.width + ",height:" + sourceBitmap.height + ",ksize:" + kSize)
        return kSize
    }

    /**
     * Called back by the view after a stroke ends. It copies the view's undo and redo availability
     * into the flags before onEdited, so the listener reads current values.
     */
    override fun onActionUp() {
        val spliteView = splitView ?: return
        canUndo = spliteView.enable(1)
        canRedo = spliteView.enable(2)
        listener?.onEdited()
    }

    /**
     * The listener is read inside the coroutine. Because MainScope dispatches the launch later, a
     * listener set on the main thread right after initSegment still gets onInitialized.
     */
    private fun initSegmentView() {
        val config = config ?: return
        scope.launch {
            splitView = SpliteView(config.context)
            splitView?.let {
                it.enableMagnifier(false)
                it.showPaintSize(false)
                it.setPaintColor(config.paintColor)
                it.setCoverColor(config.coverColor)
                it.setMaskColor(config.maskColor)
                it.setActionUpListener(this@SegmentComponent)
                it.setPaintWidth(config.paintSize)
                it.setKsize(config.ksize)
                listener?.onInitialized()
            }
        }
    }

    /**
     * After this, config and splitView are null, so the interactive API does nothing until
     * initSegment runs again. The result bitmap goes back to the pool, while the masks are
     * recycled directly.
     */
    override fun release() {
        resultBitmap?.let {
            if (!it.isRecycled) {
                ComponentFactory.getInstance().getBitmapPool().recycle(it)
            }
        }
        resultBitmap = null
        maskBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        maskBitmap = null
        orgMaskBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        orgMaskBitmap = null
        splitView?.onDestory()
        splitView = null
        listener = null
        canUndo = false
        canRedo = false
        mode = true
        config = null
    }

    /**
     * If the source is already recycled, the callback gets three nulls synchronously. Otherwise it
     * fires later on the main thread with the cut-out, the engine-filled mask, and a null
     * CloudResult.
     */
    override fun simpleSkySegmentWithoutUI(context : Context, sourceBitmap : Bitmap, maskColor : Int, resultBlock: (Bitmap? , Bitmap?, CloudResult?) -> Unit) {
        val appContext = context.applicationContext
        val engine = FaceSegmentEngine(appContext)
        // A solid maskColor bitmap the size of the source; doSkyFilter receives it as the target
        // mask.
        var maskBitmap = createColorBitmap(maskColor, sourceBitmap)
        if (null == maskBitmap) {
            resultBlock(null, null, null)
            // 关闭算法
            engine.destroy()
            maskBitmap?.recycle()
            maskBitmap = null
        } else {
            // The engine is destroyed only after resultBlock returns, so the callback runs while
            // the engine still exists.
            MainScope().launch {
                val result = async(Dispatchers.IO) {
                    val networkAvailable = NetworkUtil.isNetworkAvailable(appContext)
                    engine.useCloudAlgorithm(useCloud && networkAvailable)
                    engine.doSkyFilter(sourceBitmap, maskBitmap)
                    //应用背景
                    val resultMaskBitmap = maskBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    val otherBitmap = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(otherBitmap)
                    canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    canvas.drawBitmap(sourceBitmap, 0f, 0f, paint)
                    // DST_IN keeps the source pixels already drawn, scaled by the mask's alpha, so
                    // only the masked region stays visible.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                    canvas.drawBitmap(resultMaskBitmap, 0f, 0f, paint)
                    otherBitmap
                }.await()
                resultBlock(result, maskBitmap, null)
                // 关闭算法
                engine.destroy()
            }
        }
    }

    /**
     * Drops the first value from the private overload; the caller gets the composited bitmap, then
     * the engine mask, then a null CloudResult.
     */
    override fun segmentFace(context: Context, sourceBitmap: Bitmap, maskColor: Int, isNeedFaceDetect: Boolean, resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit) {
        segmentFace(context, sourceBitmap, maskColor, isNeedFaceDetect, false, resultBlock = { _, mask, orgMask, cloudResult ->
            resultBlock(mask, orgMask, cloudResult)
        })
    }

    /**
     * Recycles the full-size engine mask here. The caller gets the cropped source, the cropped
     * composite and a null CloudResult.
     */
    override fun segmentFaceRoi(context: Context, sourceBitmap: Bitmap, maskColor: Int, isNeedFaceDetect: Boolean, resultBlock: (Bitmap?, Bitmap?, CloudResult?) -> Unit) {
        segmentFace(context, sourceBitmap, maskColor, isNeedFaceDetect, true, resultBlock = { resultBitmap, mask, orgMask, cloudResult ->
            orgMask?.recycle()
            resultBlock(resultBitmap, mask, cloudResult)
        })
    }

    /**
     * With roi false, finalSourceBitmap is the caller's own srcBitmap. With roi true and an empty
     * bounds rect, finalSourceBitmap stays null and the composite slot holds srcBitmap itself.
     */
    private fun segmentFace(context: Context, srcBitmap: Bitmap, maskColor: Int, isNeedFaceDetect: Boolean, roi :Boolean, resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit) {
        val appContext = context.applicationContext
        val engine = FaceSegmentEngine(appContext)
        // 新建模结果，用于计算使用
        var maskBitmap = createColorBitmap(maskColor, srcBitmap)
        if (null == maskBitmap) {
            resultBlock(null,  null, null, null)
            // 关闭算法
            engine.destroy()
            maskBitmap?.recycle()
            maskBitmap = null
        } else {
            MainScope().launch {
                var finalSourceBitmap: Bitmap? = null
                val result = async(Dispatchers.IO) {
                    val networkAvailable = NetworkUtil.isNetworkAvailable(appContext)
                    engine.useCloudAlgorithm(useCloud && networkAvailable)
                    // The engine writes the face mask into maskBitmap; the copy below is only used
                    // for compositing and bounds.
                    engine.doFaceFilter(srcBitmap, maskBitmap, isNeedFaceDetect)
                    // 保存结果，用于显示
                    val reR = maskBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    var otherBitmap = Bitmap.createBitmap(srcBitmap.width, srcBitmap.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(otherBitmap)
                    canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    canvas.drawBitmap(srcBitmap, 0f, 0f, paint)
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                    canvas.drawBitmap(reR, 0f, 0f, paint)
                    if (roi) {
                        // Bounds come from the mask copy, grown by 10% per side, clamped and
                        // snapped to multiples of 8. The same rect crops both the composite and
                        // the source, so they line up.
                        val roiRect = BitmapUtil.getMaskBounds(reR)
                        expandRect(reR.width, reR.height, roiRect!!)
                        if (roiRect.width() > 0 && roiRect.height() > 0) {
                            val newMaskBitmap = Bitmap.createBitmap(otherBitmap,roiRect.left,roiRect.top,roiRect.width(),roiRect.height())
                            // The full-size composite is recycled once the crop exists, since
                            // createBitmap with a sub-rect returns a separate bitmap here.
                            otherBitmap.recycle()
                            finalSourceBitmap = Bitmap.createBitmap(srcBitmap, roiRect.left, roiRect.top,roiRect.width(),roiRect.height())
                            otherBitmap = newMaskBitmap
                        } else {
                            otherBitmap = srcBitmap
                        }
                    } else {
                        finalSourceBitmap = srcBitmap
                    }

                    otherBitmap
                }.await()
                resultBlock(finalSourceBitmap, result, maskBitmap, null)
                // 关闭算法
                engine.destroy()
            }
        }
    }


    /**
     * Same as the ROI variant but without cropping. The callback gets the full composite, the
     * smoothed mask, the raw engine mask and the engine's CloudResult.
     */
    override fun simpleSegmentWithoutUI(context: Context, sourceBitmap: Bitmap, maskColor: Int, level: KSizeLevel, resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit) {
        simpleSegmentWithoutUI(context, sourceBitmap, maskColor, level, false) { result, mask, orgMask, _, cloudResult ->
            resultBlock(result, mask, orgMask, cloudResult)
        }
    }

    /**
     * The fourth callback value is the source cropped to the expanded ROI. It falls back to the
     * uncropped source when no usable rect comes back.
     */
    override fun simpleSegmentRoi(context: Context, sourceBitmap: Bitmap, maskColor: Int, level: KSizeLevel, resultBlock: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit) {
        simpleSegmentWithoutUI(context, sourceBitmap, maskColor, level, true) { result, resultMask, resultOrgMask, resultSrc, cloudResult ->
            if (resultSrc != null && sourceBitmap.width > 0 && sourceBitmap.height > 0 && resultSrc.width() > 0 && resultSrc.height() > 0) {
                val srcResource = Bitmap.createBitmap(sourceBitmap,resultSrc.left,resultSrc.top,resultSrc.width(),resultSrc.height())
                resultBlock(result, resultMask, srcResource, cloudResult)
            } else {
                resultBlock(result, resultMask, sourceBitmap, cloudResult)
            }
        }
    }


    /**
     * The callback gets the composite (possibly cropped), the smoothed or copied mask, the raw
     * engine mask, the expanded ROI rect when roi is true, and the engine's CloudResult. If either
     * colour bitmap cannot be made, it gets five nulls synchronously.
     */
    private fun simpleSegmentWithoutUI(context: Context, srcBitmap: Bitmap, maskColor: Int, ksizeLevel: KSizeLevel, roi :Boolean, resultBlock: (Bitmap?, Bitmap?, Bitmap?, Rect?, CloudResult?) -> Unit) {
        val appContext = context.applicationContext
        val engine = FaceSegmentEngine(appContext)
        // 新建模结果，用于计算使用
        var maskBitmap = createColorBitmap(maskColor, srcBitmap)
        // 保存结果，用于显示
        var reR = createColorBitmap(maskColor, srcBitmap)
        if (null == maskBitmap || null == reR) {
            resultBlock(null, null,null, null, null)
            // 关闭算法
            engine.destroy()
            maskBitmap?.recycle()
            maskBitmap = null
            reR?.recycle()
            reR = null
        } else {
            MainScope().launch {
                var reRect:Rect? = null
                var cloudResult:CloudResult? = null
                val result = async(Dispatchers.IO) {
                    val networkAvailable = NetworkUtil.isNetworkAvailable(appContext)
                    engine.useCloudAlgorithm(useCloud && networkAvailable)
                    // Without a config, route 1 is used; after initSegment, the route comes from
                    // SegmentConfig.
                    if (config == null) {
                        cloudResult = engine.doIt(srcBitmap, maskBitmap, 1)
                    } else {
                        cloudResult = engine.doIt(srcBitmap, maskBitmap, config?.route!!)
                    }

                    // Smoothing replaces reR with the blurred mask, using the kernel size for this
                    // image size. With NONE, reR is a plain copy of the engine mask.
                    if(ksizeLevel != KSizeLevel.NONE){
                        ksize = getSmoothBlurKsize(srcBitmap,ksizeLevel)
                        reR = engine.processSmoothBlur(maskBitmap, maskColor, 2, ksize)
                    } else {
                        reR = maskBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
                    }

                    //应用背景
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    var otherBitmap = Bitmap.createBitmap(srcBitmap.width, srcBitmap.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(otherBitmap)
                    canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    canvas.drawBitmap(srcBitmap, 0f, 0f, paint)
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                    canvas.drawBitmap(reR!!, 0f, 0f, paint)
                    if (roi) {
                        // Bounds here come from the composite itself. reRect is the same Rect
                        // object that expandRect mutates, so the caller receives the expanded,
                        // snapped rect.
                        val roiRect = BitmapUtil.getMaskBounds(otherBitmap)
                        reRect = roiRect
                        expandRect(reR!!.width, reR!!.height, roiRect!!)
                        if (roiRect.width() > 0 && roiRect.height() > 0) {
                            val newMaskBitmap = Bitmap.createBitmap(otherBitmap,roiRect.left,roiRect.top,roiRect.width(),roiRect.height())
                            otherBitmap.recycle()
                            otherBitmap = newMaskBitmap
                        } else {
                            // With an empty rect, the result is the caller's srcBitmap itself and
                            // not a new bitmap.
                            otherBitmap = srcBitmap
                        }
                    }

                    otherBitmap
                }.await()
                resultBlock(result, reR, maskBitmap,reRect,cloudResult)
                // 关闭算法
                engine.destroy()
            }
        }
    }

    /**
     * Grows each side by 10% of the box size, truncating toward zero. For example,
     * (100,200,300,400) becomes (80,180,320,420) before clamping.
     */
    private fun expandRect(imgW: Int, imgH: Int, roi: Rect) {
        var offsetX = roi.width() * 0.1
        var offsetY = roi.height() * 0.1
        roi.set(
            (roi.left - offsetX).toInt(),
            (roi.top - offsetY).toInt(),
            (roi.right + offsetX).toInt(),
            (roi.bottom + offsetY).toInt()
        )
        clampRect(imgW, imgH, roi)
    }

    /**
     * Clamps to the image and then rounds every edge down to a multiple of 8. For a 1000x400
     * image, (80,180,320,420) becomes (80,176,320,400).
     */
    private fun clampRect(imgW: Int, imgH: Int, roi: Rect) {
        roi.left = if (roi.left < 0) 0 else roi.left
        roi.top = if (roi.top < 0) 0 else roi.top
        roi.right = if (roi.right < imgW) roi.right else imgW
        roi.bottom = if (roi.bottom < imgH) roi.bottom else imgH

        roi.left = roi.left / 8 * 8
        roi.top = roi.top / 8 * 8
        roi.right = roi.right / 8 * 8
        roi.bottom = roi.bottom / 8 * 8
    }

    /**
     * Returns null only for a recycled source; otherwise the result is a mutable ARGB_8888 bitmap
     * of the same size, filled with colorValue.
     */
    private fun createColorBitmap(colorValue: Int, sourceBitmap: Bitmap) : Bitmap? {
        if (sourceBitmap.isRecycled) {
            return  null
        }
        val bitmap = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawColor(colorValue)
        return bitmap
    }

}
