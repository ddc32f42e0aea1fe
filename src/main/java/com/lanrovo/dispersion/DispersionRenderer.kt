/*
 * Drives a dispersion effect on an EditRenderView placed inside the current layer's content view
 * group, turning each ImageEditor call into changes on a single DispersionParam. addLayer discards
 * the previous layer's views, creates the render view and registers the effect, and the param is
 * then fetched once from the engine by that effect's id. Each setter changes fields on the param,
 * then pushes it with updateParam and refreshRender. Most methods use !! on renderView and
 * renderParam, so they need a prior addLayer with non-null content and will throw once refresh has
 * cleared them.
 */
package com.lanrovo.dispersion

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.view.ViewGroup
import com.cydelor.render.param.DispersionParam
import com.cydelor.render.view.EditRenderView
import com.calnonex.component.base.component.edit.EditListener
import com.calnonex.component.base.component.edit.ImageEditor
import com.calnonex.component.base.component.edit.LayerInfo
import com.calnonex.component.base.utils.BitmapRecycler
import kotlin.math.roundToInt

class DispersionRenderer : ImageEditor {

    /**
     * Receives layer-added, render-prepared and frame-size events; while it is null, these events
     * are dropped through safe calls.
     */
    private var callback: EditListener? = null

    private var renderView: EditRenderView? = null
    private var viewConfig: LayerInfo? = null
    /**
     * Id returned by addEffect; every updateParam call passes it so the engine applies the param
     * to this effect.
     */
    private var textureId: Int = 0
    private var renderParam: DispersionParam? = null

    private fun attachRenderView() {
        viewConfig?.apply {
            // Without a content view group no render view is created, yet onLayerAdded is still
            // reported below.
            if (getContent() == null) return@apply
            renderView = null
            renderView = EditRenderView(getContent()?.context)
            renderView!!.setRenderPreparedCallback {
                onRenderPrepared()
            }
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Index 0 places the render view beneath any other children of the content.
            getContent()?.addView(renderView, 0, layoutParams)
            renderView!!.setFrameSizeCallback { width, height ->
                onFrameSizeChanged(width, height)
            }
            // Must come after the view is created, since the effect is registered on this new
            // view.
            bindRenderParam()
        }
        callback?.onLayerAdded()
    }

    private fun updateRenderArea() {
        // Render size is rounded to whole pixels, so a render area width of 719.6 becomes 720.
        renderParam!!.renderWidth = renderView!!.renderArea!!.width().roundToInt()
        renderParam!!.renderHeight = renderView!!.renderArea!!.height().roundToInt()
        renderView!!.run {
            engine!!.updateParam(textureId)
            refreshRender()
        }
    }

    private fun setResultImage(bitmap: Bitmap) {
        renderView!!.apply {
            setImage(bitmap)
            // Runs as a queued render task after setImage rather than immediately.
            queueRenderTask {
                updateRenderArea()
            }
        }
    }

    private fun bindRenderParam() {
         renderView?.apply {
             // register the effect and keep its id for later parameter updates
             textureId = addEffect(149, 0)
             // The cast is nullable, so a null param leaves renderParam null and the zoom setup is
             // skipped.
             renderParam = engine!!.getParam(textureId) as DispersionParam?
             renderParam?.let {
                 viewConfig?.apply {
                     it.zoomFactor = getZoomFactor()
                 }
             }
             applyEffects()
        }
    }

    override fun setListener(listener: EditListener?) {
        callback = listener
    }

    override fun clear() {
        renderView?.clear()
    }

    override fun addLayer(config: LayerInfo) {
        // Empties the previous layer's content and detaches it, so the old render view does not
        // stay on screen.
        viewConfig?.apply {
            getContent()?.removeAllViews()
            setContent(null)
        }
        viewConfig = null
        viewConfig = config
        attachRenderView()
    }

    override fun updateLayer(
        sourceImage: Bitmap?,
        focalImage: Bitmap?,
        featherImage: Bitmap?,
        resultImage: Bitmap?,
        imageScale: Float,
        offsetX: Float,
        offsetY: Float,
        outlineCount: Int,
        anchor: PointF?,
        isLiveModeEnable: Boolean
    ) {
        renderParam?.let {
            // Zoom is re-read from the current layer info on every update, so viewConfig must
            // already be set.
            it.zoomFactor = viewConfig!!.getZoomFactor()
        }
        if (sourceImage != null) {
            // New bitmaps are set only when source, focal and result images are all given;
            // otherwise these fields keep their old values.
            if (focalImage != null && resultImage != null) {
                // show the source image on the ui thread
                renderView!!.post {
                    setResultImage(sourceImage)
                }

                renderParam!!.run {
                    srcBitmap = sourceImage
                    focalBitmap = focalImage
                    resultBitmap = resultImage
                    bitmapChanged = true
                }
            }
        }
        // A feather image clears the source, focal and result bitmaps, so it overrides any images
        // set above in the same call.
        if (featherImage != null) {
            renderParam!!.run {
                srcBitmap = null
                focalBitmap = null
                resultBitmap = null
                featherBitmap = featherImage
                bitmapChanged = true
            }
        }
        // Transform, live mode and outline count are applied on every call, whatever images were
        // passed.
        renderParam!!.run {
            scale = imageScale
            translateX = offsetX
            translateY = offsetY
            liveMode = isLiveModeEnable
            outlineNum = outlineCount
        }
        // A null anchor keeps the previous anchor point.
        anchor?.let {
            renderParam!!.anchorPoint = it
        }

        renderView!!.run {
            engine!!.updateParam(textureId)
            refreshRender()
        }
    }

    override fun moveTo(anchor: PointF) {
        renderParam!!.anchorPoint = anchor
        renderView!!.run {
            engine!!.updateParam(textureId)
            refreshRender()
        }
    }

    override fun applyLayers(sourceImage: Bitmap?, focalImage: Bitmap?, resultImage: Bitmap?) {
        renderParam!!.run {
            srcBitmap = sourceImage
            focalBitmap = focalImage
            resultBitmap = resultImage
            bitmapChanged = true
        }
        renderView!!.run {
            engine!!.updateParam(textureId)
            refreshRender()
        }
    }

    override fun setEditable(isLiveModeEnable: Boolean) {
        renderParam!!.liveMode = isLiveModeEnable
        renderView!!.run {
            engine!!.updateParam(textureId)
            refreshRender()
        }
    }

    override fun setScale(imageScale: Float) {
        renderParam!!.scale = imageScale
        renderView!!.run {
            engine!!.updateParam(textureId)
            refreshRender()
        }
    }

    override fun undo() {
        renderView?.undo()
    }

    override fun redo() {
        renderView?.redo()
    }

    private fun onRenderPrepared() {
        callback?.onRenderPrepared()
    }

    private fun onFrameSizeChanged(width: Int, height: Int) {
        callback?.onFrameSizeChanged(Point(width, height))
    }

    private fun invokeFinishBlock(
        finishBlock: (resultBitmap: Bitmap?) -> Unit,
        resultBitmap: Bitmap, isSuccess: Boolean
    ) {
        // The finish block receives the bitmap only when the capture succeeded, otherwise null.
        finishBlock.invoke(if (isSuccess) resultBitmap else null)
    }

    override fun fetchResultImage(finishBlock: (resultBitmap: Bitmap?) -> Unit) {
        renderView!!.run {
            // The bitmap matches the view's image size at 4 bytes per pixel, so 1080x1920 takes
            // about 8.3 MB.
            val resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
            captureImage(resultBitmap) { isSuccess ->
                invokeFinishBlock(finishBlock, resultBitmap, isSuccess)
            }
        }
    }

    override fun refresh() {
        // Clears every reference, recycles the layer's bitmap and empties its content, so addLayer
        // must run again before any other call.
        callback = null
        renderParam = null
        renderView = null
        viewConfig?.apply {
            getContent()?.removeAllViews()
            setContent(null)
            BitmapRecycler.recycle(getBitmap())
            setBitmap(null)
        }
    }

}
