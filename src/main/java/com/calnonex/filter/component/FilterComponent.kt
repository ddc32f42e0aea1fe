/*
 * Runs filter effects on bitmaps through an EditRenderView placed inside a holder's onePixelView,
 * and reports progress through a PixelCallback. setHolder or attachPixelView installs a holder and
 * calls initRenderView, which rebuilds the render view, registers the filter effect via
 * bindRenderParam and arms the prepared callback that sets ready. setSourceData renders a whole
 * list in one render-thread pass into resultBitmaps, which getBitmaps reads back, while
 * applyFilter renders one bitmap and waits until the view is ready. renderView, renderParam,
 * renderMode, ready and listener are shared mutable state; stop clears them, so a holder must be
 * set again before rendering resumes.
 */
package com.calnonex.filter.component

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.common.utils.Logger
import com.cydelor.mediabridgelib.bean.Filter
import com.cydelor.render.param.FilterParam
import com.calnonex.component.base.component.pixel.PixelCallback
import com.calnonex.component.base.component.pixel.PixelComponent
import com.calnonex.component.base.component.pixel.PixelViewHolder
import com.calnonex.component.base.edit.EditRenderView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FilterComponent : PixelComponent{
    private var renderView: EditRenderView? = null
    private var renderParam: FilterParam ?= null
    private var listener : PixelCallback?=null
    private var config : PixelViewHolder ?= null
    private val resultBitmaps : MutableList<Bitmap> = mutableListOf()
    private var renderMode = 0
    /**
     * Only the prepared callback sets this to true; initRenderView and stop set it back to false,
     * and applyFilter renders only while it is true.
     */
    private var ready : Boolean? = false
    /**
     * MainScope dispatches on the main thread, so the blocks launched here run there.
     */
    private var scope = MainScope()

    override fun setHolder(config: PixelViewHolder) {
        // The old holder's views are cleared first so the previous render view is detached before
        // the new holder takes over.
        this.config?.let {
            it.onePixelView?.removeAllViews()
            it.onePixelView= null
        }
        this.config = null
        this.config = config
        initRenderView()
    }

    override fun attachPixelView(onePixelLayout: ViewGroup, needEncrype: Boolean) {
        // Builds a new holder from the layout and the flag, then rebuilds the render view inside
        // it.
        config = FilterConfig(onePixelLayout,needEncrype)
        initRenderView()
    }

    override fun setSourceData(bitmapList: List<Bitmap>, params: Any?,strength:Float) {
        Logger.log("edit_param", "Being filter for ${bitmapList?.size} bmps")
        resultBitmaps.clear()
        // With no bitmaps or null params, start is called without begin and resultBitmaps stays
        // empty, so getBitmaps returns an empty array.
        if (bitmapList.isNullOrEmpty() || params == null) {
            listener?.start()
            return
        }

        listener?.begin()
        var count = 0
        // All bitmaps are rendered one after another in a single render-thread task, so
        // resultBitmaps keeps the input order.
        renderView?.runOnRenderThread {
            bitmapList?.forEach {
                renderView?.setSrcBitmap(it)
                // If params is not a Filter, the path is set to null.
                renderParam?.path = (params as? com.cydelor.mediabridgelib.bean.Filter)?.path
                renderParam?.resUpdated = true
                renderParam?.strength = strength
                renderView?.engine?.updateEffect(renderMode)
                renderView?.requestRender()
                Logger.log("Filter handler", "requestRender1")
                renderView!!.engine.flushCache()
                val bmp = renderView!!.engine.bitmap
                resultBitmaps.add(bmp)
                Logger.log("Filter handler", "requestRender2")
                count++
                if (count == bitmapList.size) {
                    scope.launch {
                        withContext(Dispatchers.Main) {
                            renderView?.post {
                                listener?.start()
                            }
                        }
                    }

                }
            }
        }


    }

    override fun getBitmaps(): Array<Bitmap> = resultBitmaps.toTypedArray()

    override fun start() {
        // Order: stop rendering, stop the engine, then stop drops the listener, the render view
        // and the holder.
        reset();
        finish()
        // stop() clears the listener, so keep a reference for the final notification
        val callback = listener
        stop()
        callback?.apply()
    }

    override fun setCallback(action: PixelCallback?) {
        listener = action
    }

    override fun applyFilter(
        needEncrypt: Boolean,
        filter: Filter,
        sourceBitmap: Bitmap,
        strength: Float,
        finishBlock: (Bitmap?) -> Unit
    ) {
        renderView?.apply {
            if (ready == true) {
                if (sourceBitmap.isRecycled) {
                    finishBlock(null)
                }
                else {
                    Logger.log("handleFilterWithoutUI", "doFilter")
                    // The engine gets a mutable ARGB_8888 copy rather than the caller's bitmap.
                    val processBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
                    renderView?.setSrcBitmap(processBitmap)
                    listener?.begin()
                    renderParam?.path = filter.path
                    renderParam?.resUpdated = true
                    renderParam?.strength = strength
                    renderView?.engine?.updateEffect(renderMode)
                    requestRender()
                    // The readback is queued on the render thread after requestRender, and
                    // finishBlock is then delivered through the main scope.
                    runOnRenderThread {
                        renderView!!.engine.flushCache()
                        val bmp = renderView!!.engine.bitmap
                        scope.launch {
                            finishBlock(bmp)
                        }
                    }
                }
            }
            else {
                // Render view is not prepared yet; retry shortly.
                Logger.log("handleFilterWithoutUI", "waitting")
                // Retries in 50 ms steps until onPrepared sets ready; if renderView has become
                // null, no retry is posted.
                renderView?.postDelayed({
                    applyFilter(needEncrypt, filter, sourceBitmap, strength, finishBlock)
                }, 50
                )
        }
        }
    }

    override fun stop() {
        ready = false
        listener = null
        // Clearing here empties anything getBitmaps would return until the next setSourceData.
        resultBitmaps.clear()
        renderView = null
        config?.let {
            it.onePixelView?.removeAllViews()
            it.onePixelView = null
        }
        config = null
    }


    override fun release() {
        renderView?.onPause()
    }
    override fun reset() {
        renderView?.stopRender()
    }
    override fun finish() {
        renderView?.stopEngine()
    }


    private fun initRenderView() {
        config?.let {
            // Without an onePixelView nothing is rebuilt, but the callback below is still set on
            // any existing render view and initialized still fires.
            if (it.onePixelView != null) {
                ready = false
                reset()
                finish()
                (renderView?.parent as? ViewGroup)?.removeView(renderView)
                renderView = null
                renderView = EditRenderView(it.onePixelView?.context!!)
                renderView!!.setRenderSrcType(3)
                val params = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                it.onePixelView?.addView(renderView,params)

                bindRenderParam()

            }

            // Registered on every call, so a rebuilt view reports readiness through the same ready
            // flag.
            renderView?.setEditRenderPreparedCallback(object :EditRenderView.PreparedCallback{
                override fun onPrepared() {
                    ready = true
                }
                override fun onFrameSizeChanged(width: Int, height: Int) {
                }

            })
            listener?.initialized()
        }
    }

    private fun bindRenderParam() {
        val engine = renderView?.engine
        engine?.apply {
            // addEffect returns an id that is kept in renderMode and reused by getEffect here and
            // by updateEffect when rendering.
            renderMode = engine.addEffect(4096, 0)
            renderParam = engine.getEffect(renderMode) as FilterParam?
            config?.let {
                // The effect's encrypted flag follows the holder's needDecrypt.
                renderParam?.encrypted = it.needDecrypt
            }
        }

    }

}
