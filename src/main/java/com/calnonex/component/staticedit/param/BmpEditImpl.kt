/*
 * Applies image edits for a layer editor by taking a layer parameter object, running segmentation,
 * pixel filters, cloud filters or combinations, video or image mask segmentation, bokeh, stroke or
 * media filtering on its bitmap, and returning the result to a caller-supplied finish block. Five
 * of the seven process methods first check that the input bitmap is not recycled. When it is, they
 * report SOURCE_BITMAP_ERROR through errorCallback and return without calling the block.
 * Components come lazily from ComponentFactory and are cached in fields for reuse. Results reach
 * the block on the main thread, through either the MainScope or Dispatchers.Main, often after the
 * component has been released, reset or stopped.
 */
package com.calnonex.component.staticedit.param

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.lanrovo.cloudalgo.combination.CombinationFilter
import com.lanrovo.cloudalgo.combination.CombinationResult
import com.lanrovo.cloudalgo_face_cartoon_pic.CloudFaceCartoonPic
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.lanrovo.component.cloudalgo.filter.CloudFilter
import com.lanrovo.videobase.util.isImageSuffix
import com.lanrovo.videosegment.video.codec.SegmentResult
import com.lanrovo.videosegment.video.codec.VideoSegment
import com.cydelor.facesegment.FaceSegmentApiManager
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.animation.AnimationComponent
import com.calnonex.component.base.component.effect.EffectProcessor
import com.calnonex.component.base.component.effect.layer.BokehLayerParam
import com.calnonex.component.base.component.effect.layer.FilterLayerParam
import com.calnonex.component.base.component.effect.layer.LayerSettings
import com.calnonex.component.base.component.effect.layer.SegmentLayerParam
import com.calnonex.component.base.component.effect.layer.StrokeLayerParam
import com.calnonex.component.base.component.effect.layer.TextureLayerParam
import com.calnonex.component.base.component.effect.layer.ViewLayerParam
import com.calnonex.component.base.component.segment.SegmentConfig
import com.calnonex.component.base.component.segment.SegmentComponent
import com.calnonex.component.base.component.pixel.PixelComponent
import com.calnonex.component.base.component.filter.FilterComponent
import com.calnonex.component.base.component.stroke.StrokeComponent
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.VideoCompressUtil
import com.calnonex.component.staticedit.StaticEditOps
import com.calnonex.component.staticedit.extension.buildActionParams
import com.calnonex.component.staticedit.extension.toAction
import com.calnonex.component.staticedit.extension.toActionType
import com.calnonex.component.staticedit.view.StaticModelRootView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class BmpEditImpl : EffectProcessor() {

    /**
     * Reassigned by every findCellView call, so it holds the root view from the most recent lookup
     * rather than one fixed at construction.
     */
    private var staticModelRootView: StaticModelRootView? = null
    private var segmentComponent: SegmentComponent? = null
    /**
     * Obtained from getDecorationComponent on the first processView, then torn down after each
     * result but kept in the field for the next call.
     */
    protected var pixelComponent: PixelComponent? = null
        private set
    /**
     * Created on the first processBokeh and released after each bokeh result, yet the same field
     * is reused afterwards.
     */
    protected var animationComponent: AnimationComponent? = null
        private set
    private var strokeComponent: StrokeComponent? = null
    protected var filterComponent: FilterComponent? = null
        private set
    /**
     * Receives early-exit error codes; while it is null the error is dropped, and the caller's
     * block is still not invoked.
     */
    private var errorCallback: EditErrorListener? = null

    /**
     * Completion callbacks are posted here so that each finish block runs on the main thread,
     * whatever thread the component called back on.
     */
    private val scope = MainScope()


    override fun processSegment(
        cutoutEditParam: SegmentLayerParam,
        finisBlock: (watermarkBmp: Bitmap?, srcBmp: Bitmap?, flippedMaskBmp: Bitmap?, re: CloudResult?) -> Unit
    ) {
        if (null == segmentComponent) {
            segmentComponent = ComponentFactory.instance.getSegmentComponent()
        }
        val context = cutoutEditParam.context
        val inputBmp = cutoutEditParam.inputBitmap
        if (inputBmp.isRecycled) {
            errorCallback?.onError(EditErrorState.SOURCE_BITMAP_ERROR)
            return
        }
        // The config and initSegment go through this factory instance, while the segmentation
        // itself runs through the cached segmentComponent field.
        val segmentCom = ComponentFactory.instance.getSegmentComponent()!!
        val size = cutoutEditParam.size
        val sizeLevel = cutoutEditParam.sizeLevel

        val segmentUrl = FaceSegmentApiManager.getInstance().segmentHost
        // The single size value fills all three size arguments, and the blur kernel size is
        // derived from the bitmap together with sizeLevel.
        var config = SegmentConfig(
            context, size, size, size, 31.25f, segmentUrl, segmentCom.getSmoothBlurKsize(
                inputBmp, sizeLevel
            )
        )
        config.setRoute(1)
        segmentCom.initSegment(config)
        // The component's callback thread is not assumed, so the result is re-posted through scope
        // before finisBlock sees it.
        segmentComponent?.simpleSegmentWithoutUI(
            context, inputBmp, size, sizeLevel
        ) { watermarkBmp, srcBmp, flippedMaskBmp, re ->
            scope.launch {
                finisBlock(watermarkBmp, srcBmp, flippedMaskBmp, re)
            }
        }
    }

    override fun processView(filterEditParam: ViewLayerParam, finisBlock: (Bitmap?, String?) -> Unit) {
        if (null == pixelComponent) {
            pixelComponent = ComponentFactory.instance.getDecorationComponent()
        }
        val context = filterEditParam.context
        val inputBmp = filterEditParam.inputBitmap
        if (inputBmp.isRecycled) {
            errorCallback?.onError(EditErrorState.SOURCE_BITMAP_ERROR)
            return
        }
        val oneViewGroup = filterEditParam.container
        // A container that exists but is not attached to a window is rejected with the same error
        // as a missing one.
        if (oneViewGroup == null || !oneViewGroup.isAttachedToWindow) {
            errorCallback?.onError(EditErrorState.ONE_PIXEL_VIEW_GROUP_NULL)
            return
        }
        val isVisible = filterEditParam.visible
        val filter = Filter(context, filterEditParam.viewId, false)
        pixelComponent?.applyFilter(
            isVisible, filter, inputBmp, filterEditParam.opacity
        ) { re ->
            scope.launch {
                // Teardown happens before the block runs, so the next processView works on this
                // same object after reset, finish and stop.
                pixelComponent?.reset()
                pixelComponent?.finish()
                pixelComponent?.stop()

                finisBlock(re, filterEditParam.name)
            }
        }
    }

    override fun processLayerSettings(
        stEditParam: LayerSettings,
        finisBlock: (action: Bitmap?, bgAction: Bitmap?) -> Unit
    ) {
        val context = stEditParam.context
        val inputBmp: Bitmap = stEditParam.inputBitmap
        if (inputBmp.isRecycled) {
            errorCallback?.onError(EditErrorState.SOURCE_BITMAP_ERROR)
            return
        }
        // The copy is made on the calling thread after the recycled check, so the IO coroutine
        // never receives the caller's bitmap itself.
        val inputCopyBmp = inputBmp.copy(Bitmap.Config.ARGB_8888, true)

        CoroutineScope(Dispatchers.IO).launch {
            val actionType = toAction(stEditParam).type
            // Only AI_AND_SEGMENT takes the combination path, which yields a background bitmap as
            // well; every other type passes null as bgAction.
            if (actionType != ActionType.AI_AND_SEGMENT.type) {
                // If the filter returns null, the !! throws inside the coroutine and finisBlock is
                // never called.
                val filterResult = runFilterAction(context, inputCopyBmp, stEditParam)!!
                val resultBitmap = filterResult.bitmap
                withContext(Dispatchers.Main) {
                    finisBlock(resultBitmap, null)
                }
            } else {
                val combinationResult = runCombination(context, inputCopyBmp, stEditParam)!!
                val resultBitmap = combinationResult.bitmap
                val bgBitmap = combinationResult.extraBitmap
                withContext(Dispatchers.Main) {
                    finisBlock(resultBitmap, bgBitmap)
                }
            }
        }
    }

    /**
     * Re-derives the action from the settings, resolves its ActionType and destructures the id,
     * map and value that buildActionParams returns.
     */
    private fun runFilterAction(
        context: Context,
        inputBmp: Bitmap,
        stEditParam: LayerSettings,
    ): CloudResult? {
        val action = toAction(stEditParam)
        val actionType = action.toActionType()!!
        val (aiId, aiMap, aiValue) = action.buildActionParams(actionType)
        return if (actionType == ActionType.FACE_CARTOON_PIC) {
            // An aiId that converts to 0 passes true; any other number, or a null aiId, passes
            // false.
            CloudFaceCartoonPic.doFilter(
                context,
                inputBmp,
                aiId?.toInt() == 0,
                false,
            )
        } else {
            // Every non-cartoon type goes to the cloud filter with the id, map, value and the
            // settings' blend mode.
            CloudFilter.applyFilter(
                context,
                inputBmp,
                aiId,
                aiMap,
                aiValue,
                stEditParam.blendMode,
            )
        }
    }

    private fun runCombination(
        context: Context,
        inputBmp: Bitmap,
        stEditParam: LayerSettings,
    ): CombinationResult? {
        val action = toAction(stEditParam)
        val actionType = action.toActionType()!!
        val (aiId, aiMap, aiValue) = action.buildActionParams(actionType)
        // A null or empty params string gives a null paramJson, and a malformed one throws
        // JSONException inside the calling coroutine.
        val paramJson = if (action.params.isNullOrEmpty()) {
            null
        } else {
            JSONObject(action.params)
        }
        // The combiner receives a further mutable copy of the bitmap, which is already a copy,
        // with zOrder as its first argument.
        return CombinationFilter.combine(
            stEditParam.zOrder,
            context,
            inputBmp.copy(Bitmap.Config.ARGB_8888, true),
            aiId,
            paramJson,
        )
    }

    /**
     * The source is the cell's local file path, looked up by layerId, rather than the bitmap,
     * which is only checked for recycling.
     */
    override fun processTexture(videosegment: TextureLayerParam, finisBlock: (SegmentResult) -> Unit) {
        val context = videosegment.context
        val inputBmp = videosegment.inputBitmap
        if (inputBmp.isRecycled) {
            errorCallback?.onError(EditErrorState.SOURCE_BITMAP_ERROR)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            // If there is no cell, no static element or no local path, nothing runs and finisBlock
            // is never called.
            findCellView(videosegment.layerId)?.staticElement?.localImageSrcPath?.let {
                // Videos are compressed first; images are segmented from their own path
                val compressPath =
                    if (isImageSuffix(it)) it else VideoCompressUtil.compressVideo(
                        context, it, 540
                    )
                // The pair holds the path to segment and the original path, and for images both
                // entries are the same string.
                val videoSegment = VideoSegment(context, listOf(Pair(compressPath, it)))
                // Only the first result is inspected, and the block fires only when its path
                // equals the path that was segmented.
                videoSegment.segmentMask { results ->
                    if (results[0].path == compressPath) {
                        CoroutineScope(Dispatchers.Main).launch {
                            finisBlock(results[0])
                            // The segmenter is destroyed after the block has consumed the result,
                            // on the main thread.
                            videoSegment.destroy()
                        }
                    }
                }
            }
        }
    }

    override fun processBokeh(
        bokehEditParam: BokehLayerParam,
        finisBlock: (bitmap: Bitmap, action: String?) -> Unit,
    ) {
        val context = bokehEditParam.context
        val inputBitmap = bokehEditParam.inputBitmap
        if (inputBitmap.isRecycled) {
            errorCallback?.onError(EditErrorState.SOURCE_BITMAP_ERROR)
            return
        }
        // Bokeh runs on a mutable ARGB_8888 copy, but the mask bitmap is passed as given after its
        // own recycled check.
        val copyBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val bokehType = bokehEditParam.bokehType
        val maskBitmap = bokehEditParam.maskBitmap
        if (maskBitmap.isRecycled) {
            errorCallback?.onError(EditErrorState.SOURCE_BITMAP_ERROR)
            return
        }

        if (animationComponent == null) {
            animationComponent = ComponentFactory.instance.getAnimationComponent()
        }
        // The call is started from an IO coroutine, and its callback is moved back to the main
        // scope, where the component is released before the block runs.
        CoroutineScope(Dispatchers.IO).launch {
            animationComponent?.applyBokeh(
                context,
                bokehType,
                maskBitmap,
                copyBitmap,
                bokehEditParam.bokehLevel,
            ) { resultBmp ->
                scope.launch {
                    animationComponent?.release()
                    finisBlock(resultBmp, bokehEditParam.name)
                }
            }
        }
    }

    /**
     * No recycled check is made here; the whole parameter object goes to editStroke, and the layer
     * name is returned as the action.
     */
    override fun processStroke(strokeEditParam: StrokeLayerParam, finisBlock: (bitmap: Bitmap, action: String?) -> Unit) {
        if (null == strokeComponent) {
            strokeComponent = ComponentFactory.instance.getStrokeComponent()
        }
        strokeComponent?.editStroke(strokeEditParam) { bitmap ->
            scope.launch {
                finisBlock(bitmap, strokeEditParam.name)
            }
        }
    }


    override fun processFilter(
        doubleExposureParam: FilterLayerParam,
        finishBlock: (bitmap: Bitmap, action: String?) -> Unit,
    ) {
        val context = doubleExposureParam.context
        val template = doubleExposureParam.filterId
        // This Filter is built from filterId alone, unlike the three-argument form used in
        // processView.
        val mediaFilter = Filter(context, template)
        val inputBitmap: Bitmap = doubleExposureParam.inputBitmap
        val alpha = doubleExposureParam.alpha
        // The optional colour matrix and mask are each wrapped with a label, "mat" or "mask", and
        // become null when absent.
        val colorMat = doubleExposureParam.colorMatrix?.let { Pair("mat", it) }
        val maskBitmap = doubleExposureParam.resultBitmap?.let { Pair("mask", it) }

        if (null == filterComponent) {
            filterComponent = ComponentFactory.instance.getFilterComponent()
        }
        // A null alpha makes the !! throw before the component is called, so the block is never
        // reached.
        filterComponent?.applyFilter(
            mediaFilter,
            inputBitmap,
            alpha!!,
            colorMat,
            maskBitmap
        ) { bitmap ->
            scope.launch {
                // The component is released, paused and reset in this order before the result is
                // handed on, and the field keeps the object for the next call.
                filterComponent?.release()
                filterComponent?.pause()
                filterComponent?.reset()

                finishBlock(bitmap, doubleExposureParam.name)
            }
        }
    }

    protected fun findCellView(layerId: String): IStaticCellView? {
        // This returns null when the static editor has no root view or no cell has this layerId.
        staticModelRootView = (ComponentFactory.instance.getStaticEditComponent() as? StaticEditOps)?.modelRootView
        return staticModelRootView?.getCellByLayerId(layerId)
    }
}
