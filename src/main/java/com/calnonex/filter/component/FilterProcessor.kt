/*
 * Runs LUT filters on bitmaps off-screen, using a render engine and an EditRenderView added to the
 * configured onePixelView. Setting a config builds the view and engine and creates one filter
 * effect, whose ParamTextureRes each request then rewrites. applyFilterToBitmaps filters a batch into
 * bitmapCache, which getFilteredBitmaps reads afterwards; applyFilter filters one bitmap and hands
 * the result to a block. Rendering runs on the render thread under lock, and results are posted
 * back through the view. release stops and destroys rendering, then clears all state.
 */
package com.calnonex.filter.component

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.common.utils.LogUtil
import com.cydelor.mediabridgelib.bean.Filter
import com.cydelor.opengllib.util.TextureUtils
import com.lanrovo.renderlite.effect.RenderEngine
import com.lanrovo.renderlite.effect.RenderEngineFactory
import com.lanrovo.renderlite.frame.IndexElement
import com.lanrovo.renderlite.param.ParamTextureRes
import com.lanrovo.renderlite.view.EditRenderView
import com.calnonex.component.base.component.filter.DynamicComponent
import com.calnonex.component.base.component.filter.FilterConfigurable
import com.calnonex.component.base.component.filter.FilterEventListener

class FilterProcessor : DynamicComponent {
    private var config: FilterConfigurable? = null
    private var callback: FilterEventListener? = null

    private var renderView: EditRenderView? = null
    /**
     * Holds the effect handle from createEffect in bindRenderParams, which is activated before
     * every render.
     */
    private var renderTarget: Int = 0
    private var params: ParamTextureRes? = null
    private var renderer: RenderEngine? = null

    /**
     * Holds only the latest batch, because it is cleared at the start of every
     * applyFilterToBitmaps call and on reset.
     */
    private val bitmapCache = mutableListOf<Bitmap>()
    private val lock = Object()

    // one pixel settings
    override fun setOnePixelLayout(onePixelLayout: ViewGroup, needDecrypt: Boolean) {
        config = FilterConfig(onePixelLayout, needDecrypt)
        setupRenderView()
    }

    override fun notifyFilterFinished(listener: FilterEventListener?) {
        callback = listener
    }

    override fun setConfig(config: FilterConfigurable) {
        // Empties and unlinks the old host before the new config builds a fresh render view inside
        // its own host.
        this.config?.onePixelView?.removeAllViews()
        this.config?.onePixelView = null
        this.config = null
        this.config = config
        setupRenderView()
    }

    // filter bitmaps with the given strength
    override fun applyFilterToBitmaps(bitmapList: List<Bitmap>, lutInfo: Any?, strength: Float) {
        LogUtil.logD("edit_param", "Being filter for ${bitmapList.size} bmps")
        // Clearing first means a call with an empty list or a null lutInfo leaves
        // getFilteredBitmaps empty and fires onFinish without onStart.
        synchronized(lock) { bitmapCache.clear() }
        if (bitmapList.isEmpty() || lutInfo == null) {
            callback?.onFinish()
            return
        }
        callback?.onStart()
        // lutInfo must be a Filter, because any other type throws ClassCastException here.
        val lutFilter = lutInfo as Filter
        renderView?.runOnRenderThread {
            synchronized(lock) {
                params?.apply {
                    path = lutFilter.path
                    resUpdated = true
                    ratio = strength
                }
                renderer?.updateEffectParam(renderTarget)
                bitmapCache.clear()
                // Each bitmap is uploaded to a texture, rendered, read back into a new ARGB_8888
                // bitmap of the same size, and then has its texture deleted, so results keep the
                // order of bitmapList.
                for (bmp in bitmapList) {
                    val texId = TextureUtils.createBitmapTexture(bmp)
                    val renderInfo = IndexElement().apply {
                        texIndex = texId
                        size.set(bmp.width, bmp.height)
                    }
                    renderer?.setInputFrame(renderInfo)
                    renderer?.renderFrame()
                                        val resultBmp = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
                    renderer?.readPixels(resultBmp)
                    TextureUtils.deleteTexture(texId)
                    bitmapCache.add(resultBmp)
                                    }
                // onFinish is posted only after the whole batch has been added, so a listener can
                // read getFilteredBitmaps from it.
                renderView?.post { callback?.onFinish() }
            }
        }
    }

    override fun applyFilter(
        retry: Boolean,
        lutFilter: Filter,
        sourceBitmap: Bitmap,
        strength: Float,
        finishBlock: (Bitmap?) -> Unit)
    {
        val view = renderView ?: return
        // Until the render view's prepared callback fires, the call re-posts itself every 50 ms;
        // if there is no render view, it returns earlier without calling finishBlock.
        if (!prepared) {
            LogUtil.logD("handleFilterWithoutUI", "waitting")
            renderView?.postDelayed({ applyFilter(retry, lutFilter, sourceBitmap, strength, finishBlock) }, 50L)
            return
        }
        if (sourceBitmap.isRecycled) {
            finishBlock(null)
            return
        }
        LogUtil.logD("handleFilterWithoutUI","doFilter")
        // Renders from an independent mutable copy, so later changes to sourceBitmap do not affect
        // the queued work.
        val bmp = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        callback?.onStart()
        view.post {
            view.runOnRenderThread {
                synchronized(lock) {
                    params?.apply {
                        path = lutFilter.path
                        resUpdated = true
                        ratio = strength
                    }
                    renderer?.updateEffectParam(renderTarget)
                    val texId = TextureUtils.createBitmapTexture(bmp)
                    val renderInfo = IndexElement().apply {
                        texIndex = texId
                        size.set(bmp.width, bmp.height)
                    }
                    renderer?.setInputFrame(renderInfo)
                    renderer?.renderFrame()
                                        val resultBmp = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
                    renderer?.readPixels(resultBmp)
                    TextureUtils.deleteTexture(texId)
                                        renderView?.post {
                        finishBlock(resultBmp)
                    }
                }
            }
        }
    }

    override fun getFilteredBitmaps(): Array<Bitmap> = bitmapCache.toTypedArray()

    /**
     * Stop and destroy run before reset because reset nulls renderView, and both calls reach it
     * through that field.
     */
    override fun release() {
        stopRender()
        destroyRender()
        callback?.onRelease()
        reset()
    }

    // clears the state and detaches the render view
    override fun reset() {
        // Clearing prepared means a rebuilt render view must report ready again before applyFilter
        // proceeds.
        prepared = false
        callback = null
        bitmapCache.clear()

        renderView = null
        config?.onePixelView?.removeAllViews()
        config?.onePixelView = null
        config = null
    }

    override fun pauseRender() {
        renderView?.pause()
    }

    override fun resume() {
        renderView?.start()
    }

    override fun stopRender() {
        renderer?.onPause()
        renderView?.stop()
    }
    override fun destroyRender() {
        renderer?.releaseEffects()
        renderer?.destroyEngine()
        renderView?.release()
    }

    // ====================== inner methods ======================
    private var prepared = false
    /**
     * Replaces the renderer and render view only when the config has a host view; onInit fires
     * whenever a config is present.
     */
    private fun setupRenderView() {
        val configuration = config
        if (configuration != null) {
            if (configuration.onePixelView != null) {
                stopRender()
                destroyRender()
                prepared = false
                (renderView?.parent as? ViewGroup)?.removeView(renderView)
                renderer = null;
                renderView = null
                // The new view fills its host, since -1 is MATCH_PARENT, and sets prepared from
                // its ready callback.
                renderView = EditRenderView(configuration.onePixelView?.context)
                renderView?.setRenderPreparedCallback {
                    prepared = true
                }
                configuration.onePixelView?.addView(renderView, ViewGroup.LayoutParams(-1, -1))
                renderer = RenderEngineFactory.create(configuration.onePixelView!!.context, 0)
                bindRenderParams()
            }
            callback?.onInit()
        }
    }

    private fun bindRenderParams() {
        renderer?.apply {
            // Keeps the effect handle and its ParamTextureRes, so each request rewrites path,
            // ratio and resUpdated on the same params object; needDecrypt is copied from the
            // config only here.
            renderTarget = addEffect(107, 0)
            params = getEffect(renderTarget) as ParamTextureRes?
            config?.apply {
                params?.encrypted = this.needDecrypt
            }
        }
    }
}
