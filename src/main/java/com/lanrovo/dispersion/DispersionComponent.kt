/*
 * Drives a dispersion effect inside an EditRenderView. setFilterParam must come first: it puts a
 * new render view in the config's container and registers one effect. Every later call then writes
 * fields on that effect's parameter object and redraws with updateEffect and requestRender. Undo,
 * redo and completion go to the view, and setCallback returns the engine bitmap on the main
 * thread.
 */
package com.lanrovo.dispersion

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.view.ViewGroup
import com.cydelor.render.param.ParamSpirit
import com.calnonex.component.base.component.control.EffectCallback
import com.calnonex.component.base.component.control.FilterParam
import com.calnonex.component.base.component.control.PointListener
import com.calnonex.component.base.edit.EditRenderView
import com.calnonex.component.base.utils.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class DispersionComponent : EffectCallback {
    /**
     * Holds the current host configuration; its container holds the render view, and its encrypted
     * flag is copied onto renderParam.
     */
    private var viewConfig: FilterParam? = null
    private var listener: PointListener? = null

    private var renderView: EditRenderView? = null
    /**
     * Holds the id returned by addEffect; it stays 0 until configureEngine runs and is passed to
     * every updateEffect call.
     */
    private var textureId: Int = 0
    private var renderParam: ParamSpirit? = null

    private var scope: CoroutineScope = MainScope()

    override fun setFilterParam(config: FilterParam) {
        // The old container is emptied and detached from the old config before replacement, so the
        // previous render view leaves the screen.
        viewConfig?.apply {

            container?.removeAllViews()
            container = null
        }
        viewConfig = null

        viewConfig = config
        createRenderView()
    }

    private fun createRenderView() {
        viewConfig?.apply {
            // Without a container no view or effect is created, yet onViewReady below still fires.
            if (container != null) {
                renderView = null
                renderView = EditRenderView(container!!.context)
                renderView!!.setEditRenderPreparedCallback(object : EditRenderView.PreparedCallback {
                    override fun onPrepared() {
                        listener?.reset()
                    }

                    // The frame size reaches the listener as a Point, e.g. a 1080 x 1920 frame
                    // gives x=1080, y=1920.
                    override fun onFrameSizeChanged(width: Int, height: Int) {
                        listener?.setPoint(Point(width, height))
                    }
                })

                val param = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Index 0 puts the render view beneath any other children of the container.
                container?.addView(renderView, 0, param)

                configureEngine()
            }
        }

        listener?.onViewReady()
    }

    private fun configureEngine() {
        renderView?.let { renderView ->
            // 43521: dispersion effect type
            textureId = renderView.engine!!.addEffect(43521, 0)
            // The parameter object fetched here is what every setter below changes before calling
            // updateEffect with the same id.
            renderParam = renderView.engine!!.getEffect<ParamSpirit>(textureId)
            if (renderParam != null && viewConfig != null) {
                renderParam?.encrypted = viewConfig!!.encrypted
            }
            renderView.engine!!.persistEffects()
        }
    }

    override fun setCallback(finishBlock: (Bitmap) -> Unit) {
        // The engine bitmap is read only after layout, then finishBlock runs on the main thread
        // through MainScope.
        renderView!!.runAfterLayout {
            val bitmap = renderView!!.engine!!.bitmap
            scope.launch {
                finishBlock(bitmap!!)
            }
        }
    }

    override fun onComplete() {
        renderView?.complete()
    }

    override fun undo() {
        renderView?.undo()
    }

    override fun redo() {
        renderView?.redo()
    }

    override fun setPointListener(pointListener: PointListener) {
        listener = pointListener
    }

    override fun release() {
        // Drops all references, empties the container and recycles the config's bitmap; the
        // setters need setFilterParam again before use.
        listener = null

        renderParam = null
        renderView = null
        viewConfig?.apply {
            container?.removeAllViews()
            container = null
            BitmapUtil.recycleBitmaps(bitmap)
            bitmap = null
        }
    }

    /**
     * @param originalPic   原图
     * @param maskPic       蒙层图
     * @param spiritPic     粒子图
     * @param backgroundPic 背景图
     * @param strength      强度
     * @param alpha         透明度
     * @param pointSize     粒子图大小
     * @param spiritDivide  粒子采样点个数
     * @param anchor        中心点坐标
     */
    override fun applyEffect(
        originalPic: Bitmap?,
        maskPic: Bitmap?,
        spiritPic: Bitmap?,
        backgroundPic: Bitmap?,
        strength: Float,
        alpha: Float,
        pointSize: Float,
        spiritDivide: Int,
        anchor: PointF?,
        reverse: Boolean
    ) {
        // The encrypted flag is re-read from the config on each call, so a changed config reaches
        // the effect.
        renderParam?.apply {
            encrypted = viewConfig!!.encrypted
        }
        // The source path runs only when the original, mask and background images are all present.
        if (originalPic != null && maskPic != null && backgroundPic != null) {
            renderView!!.apply {
                // post defers the source swap to the view's queue, so the parameter writes below
                // take effect first.
                post {
                    renderView!!.setSrcBitmap(originalPic)
                    renderView!!.runAfterLayout {
                        // mode and level take the render area size, rounded: a 1079.6 x 1920.4
                        // area gives mode 1080 and level 1920.
                        renderParam!!.mode = renderView!!.renderArea!!.width().roundToInt()
                        renderParam!!.level = renderView!!.renderArea!!.height().roundToInt()
                        renderView!!.engine!!.updateEffect(textureId)
                        renderView!!.requestRender()
                    }
                }
            }

            renderParam!!.apply {
                this.originalPic = originalPic
                this.maskPic = maskPic
                this.backgroundPic = backgroundPic
                this.resUpdated = true
            }
        }

        // A spirit image clears the three source images on the parameters, even ones set just
        // above.
        if (spiritPic != null) {
            renderParam!!.apply {
                this.originalPic = null
                this.maskPic = null
                this.backgroundPic = null
                this.spiritPic = spiritPic
                this.resUpdated = true
            }
        }

        renderParam!!.apply {
            this.strength = strength
            this.alpha = alpha
            this.pointSize = pointSize
            this.reverse = reverse
            this.spiritDivide = spiritDivide
            if (anchor != null) {
                this.anchor = anchor
            }
        }

        renderView!!.engine!!.updateEffect(textureId)
        renderView!!.requestRender()
    }

    override fun onMasksReady(originalPic: Bitmap?, maskPic: Bitmap?, backgroundPic: Bitmap?) {
        // Unlike applyEffect, null images are stored as given, and the view's source bitmap is
        // left unchanged.
        renderParam!!.apply {
            this.originalPic = originalPic
            this.maskPic = maskPic
            this.backgroundPic = backgroundPic
            this.resUpdated = true
        }
        renderView!!.engine!!.updateEffect(textureId)
        renderView!!.requestRender()
    }

    override fun setLevel(level: Float) {
        // The level argument sets strength; renderParam.level holds the render height set in
        // applyEffect instead.
        renderParam!!.strength = level
        renderView!!.engine!!.updateEffect(textureId)
        renderView!!.requestRender()
    }

    override fun setCenter(anchor: PointF) {
        renderParam!!.anchor = anchor
        renderView!!.engine!!.updateEffect(textureId)
        renderView!!.requestRender()
    }

    override fun setEnabled(enabled: Boolean) {
        renderParam!!.reverse = enabled
        renderView!!.engine!!.updateEffect(textureId)
        renderView!!.requestRender()
    }
}
