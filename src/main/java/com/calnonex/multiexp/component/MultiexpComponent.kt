/*
 * Renders a picture through two filter effects, both on screen and off screen. initRender puts an
 * EditRenderView and a gesture layer into the configured view group, tracks faces and hair in the
 * source picture, and registers the effects; setSourceData then fills them with paths, strengths
 * and extras. Touch gestures become a normalized inverse matrix held in matrixValues and sent to
 * the main effect under "mat". Face tracking fills paramFace and trackResult, which logFaceInfo
 * reduces to faceRectNorm, the largest face as fractions of the picture, sent by both paths as
 * "faceRect". Only setConfig builds the views, and the off-screen path needs a config whose view
 * group is set.
 */
package com.calnonex.multiexp.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.lanrovo.facedetect.FaceDetectEngine
import com.cydelor.colorspacelib.YuvConverter
import com.cydelor.common.utils.Logger
import com.cydelor.mediabridgelib.bean.Filter
import com.cydelor.render.param.FilterParam
import com.cydelor.render.param.ParamFace
import com.cydelor.render.param.ParamHair
import com.cydelor.rttracker.FaceHairTracker
import com.cydelor.rttracker.FrameInput
import com.cydelor.rttracker.RTResultFace
import com.calnonex.component.base.component.filter.FilterCallback
import com.calnonex.component.base.component.filter.FilterComponent
import com.calnonex.component.base.component.filter.FilterViewHolder
import com.calnonex.component.base.component.multiexp.MultiExpCallback
import com.calnonex.component.base.component.multiexp.MultiExpComponent
import com.calnonex.component.base.edit.EditRenderView
import com.calnonex.component.base.edit.ImageRenderer
import com.calnonex.component.base.utils.BitmapUtil
import com.calnonex.component.base.view.TouchViewLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The double exposure view, and the static editor's filter component (`getFilterComponent`): a
 * template's multiexp action and the layer's double exposure are blended off screen by
 * [applyFilter].
 */
class MultiexpComponent : MultiExpComponent, FilterComponent {
    /**
     * Created by initRender and cleared by clearRes; most calls use ?. and do nothing while it is
     * null, but detectFaces and getResultBitmap's posted block use !!.
     */
    private var editRenderView: EditRenderView? = null
    private var bitmapList = mutableListOf<Bitmap>()
    /**
     * Effect ids in the on-screen engine, set by initFilters; they stay 0 until then.
     */
    private var mainFilterId = 0
    private var subFilterId = 0
    /**
     * Parameter objects fetched from the on-screen engine. Later changes only reach the renderer
     * after updateEffect is called with the matching id.
     */
    private var mainFilterParam: FilterParam? = null
    private var subFilterParam: FilterParam? = null
    /**
     * Holds the view group, orientation, source bitmap and isEnabled flag; its view group supplies
     * the Context for every view, renderer and tracker created here.
     */
    private var config: MultiExpViewConfig? = null
    private var listener: MultiExpCallback? = null
    private var faceTracker: FaceHairTracker? = null
    /**
     * Id of the effect added with option disabled in initRender; it is kept but not used again in
     * the shown code.
     */
    private var renderHandle = 0
    /**
     * Reused for every tracking pass: each pass overwrites its fields, and detectFaces hands this
     * same object to the render thread.
     */
    private var paramFace = ParamFace()
    /**
     * MainScope runs on the main dispatcher, so finishBlock callbacks launched here reach the
     * caller on the main thread.
     */
    private var coroutineScope: CoroutineScope = MainScope()
    private var paramHair = ParamHair()
    /**
     * Row-major 3x3 matrix in the order of android.graphics.Matrix.getValues, starting as
     * identity. The gesture listener writes into this array in place, so any array given to
     * setMatrix or returned by getMatrix is later overwritten.
     */
    private var matrixValues = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)
    private val tempMatrix = Matrix()
    private val tempMatrix2 = Matrix()
    /**
     * Left, top, width and height of the largest face, each divided by the picture's size, or null
     * when the last tracking pass found no face.
     */
    private var faceRectNorm: FloatArray? = null
    private var touchLayout: TouchViewLayout? = null
    private var trackResult: RTResultFace? = null

    /**
     * Flipped by each click on the touch layout; it also decides whether drag and zoom are
     * enabled.
     */
    private var borderVisible = false

    /**
     * Returns the live array, not a copy, same as getMatrix.
     */
    fun getFilterMatrix(): FloatArray {
        return matrixValues
    }

    /**
     * Detaches the previous config's views before swapping, then builds the render view, tracker
     * and filters for the new one through initRender.
     */
    override fun setConfig(holder: MultiExpViewConfig?) {
        config?.apply {
            this.viewGroup?.removeAllViews()
            this.viewGroup = null
        }
        config = holder
        initRender()
    }

    /**
     * Unlike setConfig, this only records the config and builds no views, so the filter-component
     * path through setHolder keeps no on-screen render view.
     */
    override fun attachView(onePixelLayout: ViewGroup, isHorizontal: Boolean, bitmap: Bitmap?) {
        val holder = MultiExpViewConfig(onePixelLayout, isHorizontal, bitmap)
        config?.run {
            this.viewGroup?.removeAllViews()
            this.viewGroup = null
        }
        config = holder
    }

    private fun detectFaces(bitmap: Bitmap) {
        // The detected rectangles seed the tracker before trackFace runs on the same tracker.
        val detectResult = FaceDetectEngine.detectFaces(config?.viewGroup?.context, bitmap)
        faceTracker!!.setFaceRects(detectResult.faceCount, detectResult.faceRects)
        // Tracking reads the NV21 copy held by the render view, so setSrcBitmap must have run
        // first; the bitmap argument is only used for the detection above.
        val size = editRenderView!!.sourceNV21.size
        val imgNV21 = editRenderView!!.sourceNV21.data

        // 人脸检测
        val frame = FrameInput()
        frame.data = imgNV21
        frame.width = size.x
        frame.height = size.y
        frame.imageRotate = 0
        frame.detectRotate = 0
        // Stored so logFaceInfo can read it afterwards; it must not be null when copied below.
        trackResult = faceTracker!!.trackFace(frame)

        val result = trackResult
        paramFace.count = result!!.faceCount
        paramFace.marks106 = result.marks106
        paramFace.marks66 = result.marks66
        paramFace.marks3D = result.marks3D
        paramFace.marksIris20 = result.marksIris20
        paramFace.transAndScale = result.transAndScale
        paramFace.faceRect = result.faceRect
        paramFace.euler = result.euler

        // The engine is only touched on its render thread, so the parameters are posted there
        // rather than set from the calling thread.
        editRenderView!!.runOnRenderThread {
            editRenderView!!.engine.setFaceParams(paramFace)
        }

        // 头发检测
        frame.mirror = false
        val res = faceTracker!!.trackHair(frame)
        res?.let {
            paramHair.width = it.width
            paramHair.height = it.height
            paramHair.mask = it.mask
            paramHair.hairRect = it.hairRect

            editRenderView!!.runOnRenderThread {
                editRenderView!!.engine.setHairParams(paramHair)
            }
        }
        editRenderView!!.requestRender()
    }

    /**
     * Tracks faces on a YUV copy of the bitmap itself, for use when no render view holds the
     * picture. It fills paramFace and trackResult but sends nothing to any engine and tracks no
     * hair.
     */
    private fun detectFaceFromBitmap(bitmap: Bitmap) {
        // 将Bitmap转换为YUV格式
        val imgSize = Point()
        // Writes the converted picture's size into imgSize, which then sets the frame's
        // dimensions.
        val imgYuv = YuvConverter.convertBitmap(bitmap, imgSize, 1)
        
        // 人脸检测
        val frame = FrameInput()
        frame.data = imgYuv
        frame.width = imgSize.x
        frame.height = imgSize.y
        frame.imageRotate = 0
        frame.detectRotate = 0
        trackResult = faceTracker!!.trackFace(frame)

        val result = trackResult
        paramFace.count = result!!.faceCount
        paramFace.marks106 = result.marks106
        paramFace.marks66 = result.marks66
        paramFace.marks3D = result.marks3D
        paramFace.marksIris20 = result.marksIris20
        paramFace.transAndScale = result.transAndScale
        paramFace.faceRect = result.faceRect
        paramFace.euler = result.euler
    }

    /** The exposure blended over [resource] off screen, with the pair's value (the mask) in its extras. */
    override fun applyFilter(filter: Filter, resource: Bitmap, progress: Float, needDecrypt: Pair<String, Any>?, isGLImage: Pair<String, Any>?, callback: (bitmap: Bitmap) -> Unit) =
        handleMultiExpWithoutUI(filter, resource, progress, needDecrypt, isGLImage, callback)

    /**
     * Maps the holder's view, adjust flag and bitmap onto attachView's group, orientation and
     * bitmap.
     */
    override fun setHolder(holder: FilterViewHolder) = attachView(holder.getOneFilterView(), holder.isAdjust(), holder.getOneFilterBitmap())

    override fun setCallback(callback: FilterCallback) {}

    override fun setOnResult(onResult: (bitmap: Bitmap) -> Unit) {}

    override fun resume() = onResume()

    override fun pause() = onPause()

    override fun release() = onDestroy()

    override fun reset() = resetView()

    override fun blendFilters(upFilter: Filter, downFilter: Filter, process: Float?, resource: Bitmap, index: Float, needDecrypt: Pair<String, Any>, downIntensity: Boolean) {}

    override fun setFlags(isEdit: Boolean, isGif: Boolean) {}

    /**
     * Tracks faces in sourceBitmap first so faceRectNorm describes this picture, then builds a
     * one-off ImageRenderer with its own main and sub effects. Only the main effect is given the
     * path, strength and extras. The result reaches finishBlock on the main thread.
     */
    fun handleMultiExpWithoutUI(filter: Filter, sourceBitmap: Bitmap, strength: Float, subEffect: Pair<String, Any?>?, multiEffect: Pair<String, Any?>?, finishBlock: (Bitmap) -> Unit) {

        // Re-creates the face tracker from config's view group context, so config and its view
        // group must be set.
        processBitmapWithConfig(sourceBitmap)


        val context = config?.viewGroup?.context!!
        val imageRender = ImageRenderer(context)
        // The offline renderer gets its own effect ids, kept apart from the on-screen engine's fields.
        val mainFilterId = imageRender.engine.addEffect(4096, 0)
        val subFilterId = imageRender.engine.addEffect(4096, 9)
        val extra = HashMap<String, Any?>()

        // The pair becomes one extra entry, e.g. ("key", value) gives extras["key"] = value; with
        // null no such entry is added.
        if (multiEffect != null) {
            extra[multiEffect.first] = multiEffect.second
        }

        // A zeroed rectangle is sent when no face was found, so the key is always present.
        if (faceRectNorm != null) {
            Logger.d("handleMultiExpWithoutUI", "检测到人脸数据")
            extra["faceRect"] = faceRectNorm!!
        } else {
            extra["faceRect"] = floatArrayOf(0f, 0f, 0f, 0f)
        }

        val mainFilterParam = imageRender.engine
                .getEffect(mainFilterId) as FilterParam?
        mainFilterParam?.apply {
            // Forced true here because this renderer's effect has never loaded a resource.
            resUpdated = true
            path = filter.path
            this.strength = strength
            extras = extra
            encrypted = config!!.isEnabled
        }

        val subFilterParam = imageRender.engine
                .getEffect(subFilterId) as FilterParam?
        subFilterParam?.apply {
            encrypted = config!!.isEnabled
        }

        imageRender.engine.putEffect(mainFilterId, mainFilterParam)
        // release is called inside the render callback right after finishBlock is queued, so each
        // call uses and frees its own renderer.
        imageRender.renderAsync(sourceBitmap) {
            coroutineScope.launch {
                finishBlock(it)
            }

            imageRender.release()
        }
    }

    /**
     * Needs initRender to have run, since touchLayout is dereferenced with !!. Shows the gesture
     * layer, replaces the displayed bitmap, then updates the main effect and, when subFilter is
     * given, the sub effect.
     */
    override fun setSourceData(multiExpFilter: Filter, subFilter: Filter?, subStrength: Float?, sourceBitmap: Bitmap, mainStrength: Float, lastMultiEffect: Pair<String, Any?>?, needFaceRect: Boolean) {
        sourceBitmap.let { bitmap ->
            touchLayout!!.run {
                if (this.visibility == View.GONE) {
                    this.visibility = View.VISIBLE
                }
            }
            editRenderView?.setSrcBitmap(bitmap)
        }

        mainFilterParam?.let {
            // resUpdated is true only when the path changes, so the same path with a new strength
            // skips reloading; e.g. same path and strength 0.8 only updates strength.
            it.resUpdated = it.path != multiExpFilter.path
            it.path = multiExpFilter.path
            it.strength = mainStrength
            if (it.resUpdated) {
                editRenderView?.engine?.updateEffect(mainFilterId)
            }
            editRenderView?.requestRender()

            // Extras are rebuilt from scratch on the render thread, so entries from the previous
            // call are dropped unless passed again.
            editRenderView?.runOnRenderThread {
                editRenderView?.engine?.flushCache()
                // 支持滤镜设置矩阵
                // 滤镜矩阵参数
                val extra = hashMapOf<String, Any?>("mat" to getFilterMatrix())

                if (lastMultiEffect != null) {
                    extra[lastMultiEffect.first] = lastMultiEffect.second
                }
                // The face rectangle is sent only when the caller asks for it and a face was
                // found; otherwise a zeroed rectangle is sent.
                if (faceRectNorm != null && needFaceRect) {
                    extra["faceRect"] = faceRectNorm!!
                } else {
                    extra["faceRect"] = floatArrayOf(0f, 0f, 0f, 0f)
                }
                it.extras = extra
                editRenderView?.engine?.updateEffect(mainFilterId)
                editRenderView?.requestRender()
            }
        }
        subFilter?.let {
            subFilterParam?.let { p ->
                p.strength = subStrength ?: 0f
                p.resUpdated = (p.path != subFilter.path)
                p.path = subFilter.path
            }
            // Runs even when subFilterParam is null, as long as subFilter is given.
            editRenderView?.engine?.updateEffect(subFilterId)
        }

        editRenderView?.apply {
            requestRender()
            // Fired right after the render is requested, on the calling thread.
            listener?.onRenderFinished()
        }
    }

    /**
     * Waits 500 ms on the view's queue, then reads the engine's bitmap on the render thread and
     * hands it to finishBlock on the main thread.
     */
    override fun getResultBitmap(finishBlock: (Bitmap) -> Unit) {
        editRenderView?.postDelayed({
            editRenderView!!.runOnRenderThread {
                val bmp = editRenderView!!.engine.bitmap

                coroutineScope.launch {
                    finishBlock(bmp)
                }
            }
        }, 500)
    }

    override fun setCallback(callback: MultiExpCallback?) {
        listener = callback
    }


    fun getRenderArea(): RectF? {
        return editRenderView?.renderArea
    }

    /**
     * Tracks through the render view's NV21 data, so the bitmap must already be set on
     * editRenderView.
     */
    fun processBitmap(originalBmp: Bitmap) {
        detectFaces(originalBmp)
        logFaceInfo()
    }

    /**
     * A new tracker is created on each call, and initFaceTracker releases the old one first.
     */
    fun processBitmapWithConfig(originalBmp: Bitmap) {
        // 初始化faceTracker
        val context = config?.viewGroup!!.context
        initFaceTracker(context)
        
        detectFaceFromBitmap(originalBmp)
        logFaceInfo()
    }

    /**
     * Does nothing without a config; with a config but no view group only onInitFinished fires.
     */
    private fun initRender() {
        config?.run {
            if (this.viewGroup != null) {
                // Both are reset so a second call builds fresh views instead of reusing ones from
                // the previous view group.
                editRenderView = null
                touchLayout = null
                editRenderView = EditRenderView(this.viewGroup?.context!!)
                val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Index 0 keeps the render view beneath the touch layout, which is appended later
                // and so drawn on top.
                this.viewGroup?.addView(editRenderView, 0, params)

                // 初始化渲染
                renderHandle = editRenderView!!.engine.addEffect(8192, -1)
                editRenderView!!.engine.setOptionEnabled(renderHandle, false)
                editRenderView!!.requestRender()

                // 初始化人脸检测器
                initFaceTracker(this.viewGroup?.context!!)
                // Faces are tracked only after setSrcBitmap, since processBitmap reads the NV21
                // data the view makes from it.
                if (bitmap != null) {
                    editRenderView!!.setSrcBitmap(bitmap!!)
                    processBitmap(bitmap!!)
                }

                // 初始化滤镜
                initFilters()

                // touchLayout was set to null above, so this block runs on every pass that reaches
                // it.
                if (touchLayout == null) {
                    val context = viewGroup!!.context
                    touchLayout = TouchViewLayout(context)
                    val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // 添加点击事件
                    touchLayout?.setOnClickListener {
                        toggleBorder()
                    }
                    viewGroup?.addView(touchLayout, params)
                    // Hidden until setSourceData makes it visible.
                    touchLayout!!.visibility = View.GONE

                    // 开启手势编辑
                    touchLayout!!.touchHandler!!.setDragAndZoomEnabled(true, true)
                    touchLayout!!.touchHandler!!.setTransformEnabled(true, true, true)
                    // 关闭超限回弹
                    touchLayout!!.touchHandler!!.setAutoCorrect(false)
                    touchLayout!!.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            listener?.onActionChange(event.action)
                            // Returning false leaves the event to the layout's own gesture and
                            // click handling; the listener only observes the action.
                            return false
                        }
                    })

                    // 手势监听
                    touchLayout!!.touchHandler!!.setRefreshListener { matrix ->
                        val renderArea = getRenderArea()
                        if (renderArea != null) {
                            // Both sides are 720, so originalRatio is 1 and the test below
                            // compares the preview's width-to-height ratio with a square.
                            val outRect = RectF(0f, 0f, 720f, 720f)
                            val previewRatio = renderArea.width() / renderArea.height()
                            val originalRatio = outRect.width() / outRect.height()
                            var marginX = 0f
                            var marginY = 0f
                            // For a narrower preview the border is widened to a square of the
                            // view's height. E.g. a 1080x1440 border view gives scale 1440 and
                            // marginX (1440 - 1080) / 2 = 180, so the border rect is (-180, 0,
                            // 1260, 1440).
                            if (previewRatio < originalRatio) {
                                val scale = touchLayout!!.borderView!!.height * originalRatio
                                marginX = (scale - touchLayout!!.borderView!!.width) / 2
                                touchLayout!!.borderView!!.setBorderRect(RectF(-marginX,
                                        0f,
                                        marginX + touchLayout!!.borderView!!.width,
                                        touchLayout!!.borderView!!.height.toFloat()))
                            } else {
                                // For a wider preview the border is made square using the view's
                                // width; e.g. 1440x1080 gives marginY 180 and rect (0, -180, 1440,
                                // 1260).
                                val scale = touchLayout!!.borderView!!.width / originalRatio
                                marginY = (scale - touchLayout!!.borderView!!.height) / 2
                                touchLayout!!.borderView!!.setBorderRect(RectF(0f,
                                        -marginY,
                                        touchLayout!!.borderView!!.width.toFloat(),
                                        marginY + touchLayout!!.borderView!!.height))
                            }

                            // 显示在最终导出bitmap的变换矩阵
                            val targetMatrix = Matrix(matrix)
                            // Together these give T(margin) * M * T(-margin), the gesture matrix
                            // moved into the square's frame; its inverse is stored, so the values
                            // map the square back onto the unmoved picture.
                            targetMatrix.preTranslate(-marginX, -marginY)
                            targetMatrix.postTranslate(marginX, marginY)
                            val outMatrix = Matrix()
                            targetMatrix.invert(outMatrix)
                            outMatrix.getValues(matrixValues)

                            // Indices 2 and 5 are the x and y translation in getValues order; they
                            // are divided by the view size to become fractions. E.g. x = 90 with
                            // height 1440 gives 0.0625, then divided by originalRatio 1.
                            if (previewRatio < originalRatio) {
                                matrixValues[2] /= touchLayout!!.touchView!!.height.toFloat()
                                matrixValues[5] /= touchLayout!!.touchView!!.height.toFloat()
                                matrixValues[2] /= originalRatio
                            } else {
                                matrixValues[2] /= touchLayout!!.touchView!!.width.toFloat()
                                matrixValues[5] /= touchLayout!!.touchView!!.width.toFloat()
                                matrixValues[5] *= originalRatio
                            }

                            // 更新矩阵数据
                            touchLayout!!.borderView!!.setMatrix(matrix)
                            // Replaces the extras with only the matrix, dropping the face
                            // rectangle and other entries set by setSourceData until it runs
                            // again.
                            mainFilterParam?.extras = hashMapOf("mat" to matrixValues)
                            editRenderView?.engine?.updateEffect(mainFilterId)
                            editRenderView?.apply {
                                requestRender()
                                listener?.onRenderFinished()
                            }
                        }
                    }
                }
            }

            listener?.onInitFinished()
        }
    }

    override fun setMatrix(mat: FloatArray?) {
        // The array is kept by reference, not copied; a null argument leaves the current matrix.
        mat?.let { matrixValues = it }
    }

    override fun getMatrix(): FloatArray {
        return matrixValues
    }

    override fun stop() {
        editRenderView?.stopRender()
    }

    override fun onDestroy() {
        editRenderView?.stopEngine()
    }

    override fun onPause() {
        editRenderView?.onPause()
    }

    override fun onResume() {
        editRenderView?.onResume()
    }

    override fun setBgColor(color: Int) {
        editRenderView?.engine?.setBackgroundColor(color)
    }

    /**
     * Drops the touch transform, so a new exposure starts unmoved.
     */
    override fun resetView() {
        touchLayout?.touchHandler?.resetTransform()
    }

    /**
     * Releases the tracker, resets the matrix to identity and removes every view from the group
     * before dropping it. The config's bitmap is recycled, so callers must not use it afterwards.
     */
    override fun clearRes() {
        listener = null
        subFilterParam = null
        mainFilterParam = null
        listener = null
        faceTracker?.release()
        faceRectNorm = null
        matrixValues = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)
        editRenderView = null
        
        config?.apply {
            this.viewGroup?.removeAllViews()
            this.viewGroup = null
            
            // 回收bitmap资源
            BitmapUtil.recycleBitmaps(this.bitmap)
            this.bitmap = null
        }
        
        touchLayout = null
    }

    override fun setTouchEnable(flag: Boolean, canclickable: Boolean) {
        touchLayout?.touchHandler!!.setDragAndZoomEnabled(flag, canclickable)
    }

    override fun setIndex(index: Int) {
        touchLayout?.run {
            this.setBorderColor(index)
        }
    }

    /**
     * Turns the border and drag/zoom on or off together. INVISIBLE keeps the border view's layout
     * while hidden.
     */
    private fun toggleBorder() {
        borderVisible = !borderVisible
        touchLayout?.apply {
            touchHandler!!.apply {
                setDragAndZoomEnabled(borderVisible, borderVisible)
            }

            borderView?.let {
                it.visibility = if (borderVisible) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    // ============= 人脸检测相关方法 =============
    
    private fun initFaceTracker(context: Context) {
        // Any earlier tracker is released before being replaced.
        faceTracker?.release()
        faceTracker = FaceHairTracker(context)
        faceTracker!!.setTrackMode(0)
        faceTracker!!.setDetectMode(2)
        faceTracker!!.setFastMode(true)
    }

    /**
     * Returns the index of the face whose rect has the largest (right - left) * (bottom - top),
     * reading four floats per face. E.g. areas 300*400 and 500*500 give index 1. With no face, or
     * no positive area, it returns 0. The params values only scale the logged sizes.
     */
    private fun findLargestFace(): Int {
        var faceIndex = 0
        if (paramFace.count > 0) {
            val count = paramFace.count
            var maxArea = 0f
            for (i in 0 until count) {
                val left = paramFace.faceRect[i * 4]
                val bottom = paramFace.faceRect[i * 4 + 1]
                val right = paramFace.faceRect[i * 4 + 2]
                val top = paramFace.faceRect[i * 4 + 3]

                val width = (right - left) / paramFace.params[0]
                val height = (bottom - top) / paramFace.params[1]
                Logger.d("mParamFace", "image width:" + paramFace.params[0] + ",image height:" + paramFace.params[1] + ",face " + i + " left:" + left + ",face " + i + " bottom:" + bottom + ",face " + i + " right:" + right + ",face " + i + " top:" + top)
                Logger.d("mParamFace", "x:" + left / paramFace.params[0] + ",y:" + top / paramFace.params[1] + ",face " + i + " width:" + width + ",face " + i + " height:" + height)

                val rectArea = (right - left) * (bottom - top)
                if (rectArea > maxArea) {
                    maxArea = rectArea
                    faceIndex = i
                }
            }
        }
        return faceIndex
    }

    /**
     * Registers the main and sub effects on the on-screen engine and keeps their parameter
     * objects, setting encrypted from config's isEnabled.
     */
    private fun initFilters() {
        editRenderView?.apply {
            mainFilterId = engine.addEffect(4096, 0)
            subFilterId = engine.addEffect(4096, 9)
            mainFilterParam = engine.getEffect(mainFilterId) as FilterParam?
            subFilterParam = engine.getEffect(subFilterId) as FilterParam?

            config?.apply {
                mainFilterParam?.encrypted = isEnabled
                subFilterParam?.encrypted = isEnabled
            }

            engine.persistEffects()
        }
    }

    /**
     * Needs trackResult set by a tracking pass first. It reports the largest face's raw rect to
     * the listener and stores it normalized. E.g. width 1000, height 800, left 200, top 100, right
     * 500, bottom 500 give faceRectNorm [0.2, 0.125, 0.3, 0.5].
     */
    private fun logFaceInfo() {
        val result = trackResult
        // With no face found, faceRectNorm is cleared so no earlier picture's face is protected.
        faceRectNorm = null
        if (result!!.faceCount > 0) {
            Logger.d("mParamFace", "faceCount:" + result.faceCount)
            // The index comes from paramFace, which was filled from this same trackResult, so it
            // applies to result.faceRect.
            val faceIndex = findLargestFace()
            
            listener?.onMatrixChanged(floatArrayOf(
                result.faceRect[faceIndex * 4],
                result.faceRect[faceIndex * 4 + 1],
                result.faceRect[faceIndex * 4 + 2],
                result.faceRect[faceIndex * 4 + 3])
            )

            val left = result.faceRect[faceIndex * 4]
            val bottom = result.faceRect[faceIndex * 4 + 1]
            val right = result.faceRect[faceIndex * 4 + 2]
            val top = result.faceRect[faceIndex * 4 + 3]
            val realWidth = right - left
            val realHeight = bottom - top
            val x = realWidth / result.width
            val y = realHeight / result.height
            faceRectNorm = floatArrayOf(
                result.faceRect[faceIndex * 4] / result.width,
                result.faceRect[faceIndex * 4 + 3] / result.height,
                x,
                y
            )
            Logger.d(
                "mParamFace", "protect width:" + result.width +
                    ",protect height:" + result.height +
                    ",protect left:" + result.faceRect[faceIndex * 4] +
                    ",protect bottom:" + result.faceRect[faceIndex * 4 + 1] +
                    ",protect right:" + result.faceRect[faceIndex * 4 + 2] +
                    ",protect top:" + result.faceRect[faceIndex * 4 + 3]
            )
            Logger.d(
                "mParamFace", "protect x:" + result.faceRect[faceIndex * 4] / result.width +
                    ",protect y:" + result.faceRect[faceIndex * 4 + 3] / result.height +
                    ", protect width:" + x +
                    ",protect height:" + y
            )
        }
    }
}
