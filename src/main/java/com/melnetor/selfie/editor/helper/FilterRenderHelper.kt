/*
 * Filters bitmaps off screen by putting an EditRenderView inside the caller's one-pixel layout and
 * driving a render engine on that view's render thread. setup or setFilterConfig stores the
 * config, then builds the view, the engine and a single filter effect. The effect's param object
 * is reused for every request. renderBitmaps filters a batch, keeps the results for getBitmaps and
 * reports progress to the FilterEventListener. renderFilter filters one bitmap and hands the
 * result to a lambda on the UI thread. Both paths share the engine and the effect param under one
 * lock, and release pauses and destroys the engine before clearing references and listeners.
 */
package com.melnetor.selfie.editor.helper

import android.graphics.Bitmap
import android.graphics.Point
import android.view.ViewGroup
import com.cydelor.common.utils.LogUtil
import com.cydelor.mediabridgelib.bean.Filter
import com.cydelor.render.engine.RenderEngine
import com.cydelor.render.engine.RenderEngineFactory
import com.cydelor.render.input.TextureInput
import com.cydelor.render.param.FilterParam
import com.cydelor.render.util.TextureUtil
import com.cydelor.render.view.EditRenderView
import com.cydelor.render.view.RenderViewBase
import com.calnonex.component.base.component.filter.DynamicComponent
import com.calnonex.component.base.component.filter.FilterEventListener
import com.calnonex.component.base.component.filter.IFilterConfig
import com.calnonex.filter.component.FilterConfig

class FilterRenderHelper : DynamicComponent {

    /**
     * Holds the output of the last renderBitmaps call. It is filled on the render thread and
     * cleared at the start of every call and on reset.
     */
    private val bitmapList = mutableListOf<Bitmap>()
    private var filterConfig: IFilterConfig? = null

    private var renderView: EditRenderView? = null
    /**
     * Set true by the render view's prepared callback. renderFilter defers its work until this is
     * true.
     */
    private var surfacePrepared = false
    private var renderEngine: RenderEngine? = null
    /**
     * Effect handle from createEffect, passed to updateEffectParam so that parameter changes reach
     * the engine.
     */
    private var renderId = 0
    private var filterParam: FilterParam? = null

    private var renderCallback: FilterEventListener? = null

    /**
     * Serializes the two render paths, because both mutate the shared filterParam and drive the
     * same engine.
     */
    private val lock = Object()

    /**
     * Rebuilds only when the config has a one-pixel view. It drops the old engine and view, adds a
     * new full-size EditRenderView to that layout, creates an engine from its context and creates
     * the effect. onRenderInit fires whenever a config exists, even one without a view.
     */
    private fun setupRenderView(
    ) {
        filterConfig?.let {
            if (it.onePixelView != null) {
                renderView?.let { oldView ->
                    pauseRender()
                    destroyRender()
                    (oldView.parent as? ViewGroup)?.removeView(oldView)
                }
                renderEngine = null
                renderView = null
                surfacePrepared = false
                renderView = EditRenderView(it.onePixelView?.context).apply {
                    this.setRenderPreparedCallback(object : RenderViewBase.RenderPreparedCallback {
                        override fun onRenderPrepared() {
                            surfacePrepared = true
                        }
                    })

                    // -1 is MATCH_PARENT for both width and height, so the render view fills the
                    // one-pixel layout.
                    it.onePixelView?.addView(this, ViewGroup.LayoutParams(-1, -1))
                    renderEngine = RenderEngineFactory.create(it.onePixelView!!.context, 0)
                }
                initRenderParam()
            }

            renderCallback?.onRenderInit()
        }
    }

    /**
     * Creates the filter effect once per engine, keeps its param object and copies needDecrypt
     * from the config onto it.
     */
    private fun initRenderParam() {
        renderEngine?.let { engine ->
            renderId = engine.createEffect(107, 0)
            filterParam = engine.getEffectParam(renderId) as FilterParam?
            filterConfig?.let { filterParam?.needDecrypt = it.needDecrypt }
        }
    }

    override fun setup(
        onePixelLayout: ViewGroup,
        useSurface: Boolean
    ) {
        filterConfig = FilterConfig(onePixelLayout, useSurface)
        setupRenderView()
    }

    override fun setRenderCallback(
        callback: FilterEventListener?
    ) {
        renderCallback = callback
    }

    override fun setFilterConfig(config: IFilterConfig) {
        // Removes the render view from the previous layout before switching, so no old view stays
        // attached there.
        filterConfig?.apply {
            onePixelView?.removeAllViews()
            onePixelView = null
        }
        filterConfig = null
        filterConfig = config
        setupRenderView()
    }

    override fun renderBitmaps(
        bitmaps: List<Bitmap>,
        filter: Any?,
        intensity: Float
    ) {
        LogUtil.log("edit_param", "Being filter for ${bitmaps.size} bmps")
        // Results of the previous batch are dropped even when this call returns early, so
        // getBitmaps then returns an empty array.
        synchronized(bitmapList) { bitmapList.clear() }
        if (bitmaps.isEmpty() || filter == null) { // Nothing to filter.
            renderCallback?.onRenderFinish()
            return
        }
        renderCallback?.onRenderStart()
        // The filter must be a Filter; any other non-null type throws ClassCastException here.
        val selectedFilter = filter as Filter
        renderView?.runOnRenderThread(
            Runnable {
                synchronized(lock) {

                    filterParam?.apply {
                        paramFilter = selectedFilter.path
                        renderFilter = true
                        this.intensity = intensity
                    }
                    renderEngine?.updateEffectParam(renderId)

                    // Each bitmap is uploaded as a texture, drawn, read back into a new ARGB_8888
                    // bitmap of the same size, and then its texture is deleted. For example, three
                    // 100x100 inputs yield three 100x100 outputs in input order.
                    bitmaps.forEach {
                        val textureId = TextureUtil.loadTexture(it)

                        val textureInput = TextureInput().apply {
                            this.textureId = textureId
                            this.textureSize = Point(it.width, it.height)
                            this.is3D = true
                        }
                        renderEngine?.setTextureInput(textureInput)
                        renderEngine?.drawFrame()
                        renderEngine?.flush()
                        val bitmapOut = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                        renderEngine?.readPixels(bitmapOut)
                        TextureUtil.deleteTexture(textureId)
                        synchronized(bitmapList) { bitmapList.add(bitmapOut) }

                        renderEngine?.finishFrame()
                    }
                    // Posting moves onRenderFinish onto the UI thread, and it runs only after the
                    // whole batch has been read back.
                    this.renderView?.post {
                        renderCallback?.onRenderFinish()
                    }
                }
            }
        )
    }

    /**
     * If the surface is not ready, this replaces the prepared callback with one that marks the
     * surface ready and calls this method again with the same arguments, so the request runs once
     * the surface exists. A recycled source bitmap yields null without rendering. Otherwise a
     * FilterRenderTask is posted to the UI thread, and that task hops to the render thread.
     */
    override fun renderFilter(
        forceRender: Boolean,
        filter: Filter,
        sourceBitmap: Bitmap,
        strength: Float,
        finishBlock: (Bitmap?) -> Unit
    ) {
        renderView?.also {
            LogUtil.log("edit_param", "surface prepared? $surfacePrepared")
            if (!surfacePrepared) {
                renderView?.setRenderPreparedCallback(object : RenderViewBase.RenderPreparedCallback {
                    override fun onRenderPrepared() {
                        LogUtil.log("edit_param", "surface prepared done.")
                        surfacePrepared = true
                        renderFilter(forceRender, filter, sourceBitmap, strength, finishBlock)
                    }
                })
                return
            }

            renderCallback?.onRenderStart()

            renderView?.also {
                if (sourceBitmap.isRecycled) {
                    finishBlock(null)
                } else {
                    it.post(FilterRenderTask(it, this, sourceBitmap, finishBlock, filter, strength))
                }
            }
        }
    }

    /**
     * Returns a copy, so later clears of bitmapList do not empty the returned array.
     */
    override fun getBitmaps(): Array<Bitmap> {
        return synchronized(bitmapList) { bitmapList.toTypedArray() }
    }

    /**
     * The engine and view are paused and destroyed first, because reset then drops the references
     * to them.
     */
    override fun release() {
        pauseRender()
        destroyRender()
        reset()

        renderCallback?.onRelease()
    }

    /**
     * Clears the listener, results, view and config, and detaches the render view from the layout.
     * renderEngine, renderId and filterParam are kept.
     */
    override fun reset() {
        renderCallback = null
        bitmapList?.clear()
        renderView?.setRenderPreparedCallback(null)
        renderView = null
        surfacePrepared = false

        filterConfig?.apply {
            onePixelView?.removeAllViews()
            onePixelView = null
        }
        filterConfig = null
    }

    override fun pauseView() {
        renderView?.onViewPause()
    }

    override fun pauseRender() {
        renderEngine?.pause()
        renderView?.onRenderPause()
    }

    /**
     * Tears down the engine first, then the view's renderer and its video overlay manager.
     */
    override fun destroyRender() {
        renderEngine?.destroy()
        renderEngine?.release()
        renderView?.onRenderDestroy()
        renderView?.videoOverlayStateManager?.release()
    }

    /**
     * Carries one renderFilter request. run executes on the UI thread and forwards the work to the
     * render thread, and the result comes back to the UI thread through BitmapCallbackRunnable.
     */
    internal class FilterRenderTask(
        private val view: EditRenderView,
        private val helper: FilterRenderHelper,
        private val sourceBitmap: Bitmap,
        private val finishBlock: (Bitmap?) -> Unit,
        private val filter: Filter,
        private val strength: Float
    ) : Runnable {
        override fun run() {
            view.runOnRenderThread(FilterRenderStep())
        }

        inner class FilterRenderStep : Runnable {
            override fun run() {
                // Uses the same lock as renderBitmaps, so a single request cannot interleave its
                // param changes with a batch.
                synchronized(helper.lock) {

                    helper.filterParam?.apply {
                        paramFilter = filter.path
                        renderFilter = true
                        intensity = strength
                    }
                    helper.renderEngine?.updateEffectParam(helper.renderId)

                    val textureId = TextureUtil.loadTexture(sourceBitmap)

                    val textureInput = TextureInput().apply {
                        this.textureId = textureId
                        this.textureSize = Point(sourceBitmap.width, sourceBitmap.height)
                        this.is3D = true
                    }
                    helper.renderEngine?.setTextureInput(textureInput)
                    helper.renderEngine?.drawFrame()
                    helper.renderEngine?.flush()
                    // The output has the source's size in ARGB_8888; for example, a 720x1280
                    // source gives a 720x1280 result.
                    val bitmapOut = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)
                    helper.renderEngine?.readPixels(bitmapOut)

                    TextureUtil.deleteTexture(textureId)

                    helper.renderEngine?.finishFrame()
                    // Posts the result through the helper's current render view, so finishBlock
                    // runs on the UI thread.
                    helper.renderView?.post(BitmapCallbackRunnable(bitmapOut))
                }
            }

            /**
             * Hands the filtered bitmap to the caller's finishBlock on the UI thread.
             */
            inner class BitmapCallbackRunnable(private val bitmap: Bitmap) : Runnable {
                override fun run() {
                    finishBlock(bitmap)
                }
            }
        }
    }
}
