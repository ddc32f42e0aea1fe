/*
 * Displays a bitmap under a translucent mask layer, lets the user paint or erase that mask with a
 * finger, and sends image and mask to an InpaintEngine on a background executor, keeping a
 * file-backed undo and redo history of results. Touches reach the TouchListener through the
 * TouchController's external listener and go on to handleTouch. handleTouch maps screen points
 * through the inverse zoom matrix, grows a smoothed Path and draws it onto the mask through a
 * lazily built canvas. When a stroke ends with a changed mask, runInpaint runs; its posted block
 * replaces the mask, pushes the saved JPEG path and forces the mask canvas to be rebuilt. setImage
 * must come before touches or undo, and reset releases the bitmaps and deletes every history file.
 */
package com.cydelor.inpaint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.bitmap.BitmapUtils
import com.cydelor.facesegment.MagnifierView
import com.cydelor.ui.scaledview.TouchController
import java.io.File
import java.util.concurrent.ExecutorService
import kotlin.math.sqrt

class InpaintView : View {

    /**
     * Shared by every instance: each initPaints call overwrites it with the density-based default,
     * and setMagnifier forwards it as the brush width.
     */
    companion object {
        // 画笔宽度
        private var strokeWidth = 0f
    }

    private lateinit var scaleHelper: TouchController
    private var engine: InpaintEngine? = null
    /**
     * Gates handleTouch; when false, single-finger events are still consumed but nothing is drawn.
     */
    private var moveEnableStateItem = true

    private var isInpaintMode = true // false擦除
    private var previewMode = false
    private var showCursor = false
    /**
     * True once the current stroke has drawn at least one segment; it lets a second finger
     * continue the stroke and holds off zooming until the stroke is handed to runInpaint.
     */
    private var hasChanges = false

    private var imageWidth = 0
    private var imageHeight = 0

    private var paintColor = Color.parseColor("#60ffffff")
    private var maskColor = Color.parseColor("#FCDF00")
    private var paintWidth = 0f
    private val cursorPadding = 0f
    /**
     * Last accepted stroke point in unzoomed view coordinates, i.e. the touch point after the
     * inverse of the zoom matrix; the mask canvas matrix turns these into image pixels.
     */
    private var lastX = 0f
    private var lastY = 0f

    private var imageBitmap: Bitmap? = null
    private var cachedBitmap: Bitmap? = null
    private var maskBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null // 绘笔画到蒙层图层的 canvas。AI真正应用的图层
    private var strokePath = Path()

    private val currentPoint = PointF()
    var mViewRect: RectF? = null
    var mImgRect: RectF? = null
    private var mappedImageRect: RectF? = null
    /**
     * Fit-to-view (CENTER) mapping from image pixels to view coordinates; built once and kept
     * until reset clears it.
     */
    private var imageMatrix: Matrix? = null
    /**
     * Inverse of the zoom matrix, refreshed on every ACTION_DOWN so the stroke is recorded in
     * unzoomed view coordinates.
     */
    private lateinit var touchMatrix: Matrix
    private lateinit var touchPoint: FloatArray

    private var strokePaint: Paint? = null
    private var eraserPaint: Paint? = null
    private var maskPaint: Paint? = null
    private var cursorPaint: Paint? = null
    private var clearPaint: Paint? = null
    private var dstOutMode: PorterDuffXfermode? = null

    /**
     * Alpha of maskPaint, so the mask layer is drawn at 178/255, roughly 70% opacity, over the
     * image.
     */
    private var maskAlpha = 178

    /**
     * JPEG file paths of successive image states; the bottom entry is the image given to setImage,
     * and the top one is what reloadFromStack shows.
     */
    private val undoStack = mutableListOf<String>()
    private val redoStack = mutableListOf<String>()

    private var maskHidden = false

    /**
     * Worker for runInpaint, taken from InpaintExecutor.getInstance().
     */
    private val executor: ExecutorService = InpaintExecutor.getInstance().executor

    private var touchActive = false // 是否在屏幕画画

    private var viewContext: Context? = null

    /**
     * Returns the live mask bitmap itself, which later strokes keep drawing into.
     */
    val maskImage: Bitmap?
        get() = maskBitmap

    private var actionUpListener: ActionUpListener? = null

    private var inpaintListener: InpaintListener? = null

    private var magnifier: MagnifierView? = null
    private var magnifierEnabled = false

    private var imageCorners: FloatArray? = null

    constructor(context: Context?) : super(context) {
        this.viewContext = context
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.viewContext = context
        initPaints()
    }

    interface ActionUpListener {
        fun onActionUp()
    }

    fun setInpaintListener(listener: InpaintListener?) {
        inpaintListener = listener
    }

    /**
     * Links the magnifier back to this view and gives it the shared default brush width.
     */
    fun setMagnifier(magnifier: MagnifierView?) {
        this.magnifier = magnifier
        if (this.magnifier != null) {
            this.magnifier!!.setDisplayView(this)
            setPaintWidth(strokeWidth)
        }
    }

    private val touchListener = TouchListener()

    inner class TouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Re-evaluated on each event: the second argument is true only when no stroke segment
            // is pending and setScaleEnabled allows scaling.
            scaleHelper.setDragAndZoomEnabled(false, !hasChanges && scaleEnabled) // 是否完全禁止图片缩放拖动

            when (event.pointerCount) {
                1 -> {
                    if (event.action == MotionEvent.ACTION_DOWN) { // 触摸屏幕开始算触摸到图片；无需判断点是否在图片内
                        touchActive = true
                        hasChanges = false
                        // Inverting the current zoom at the start of each stroke keeps later
                        // points in unzoomed coordinates even if the user zoomed between strokes.
                        scaleHelper.matrix.invert(touchMatrix) // 图片缩放倍数
                    } else {
                        // Drops events of a gesture whose stroke was abandoned by the two-finger
                        // branch below and has nothing drawn.
                        if (!touchActive && !hasChanges) return false
                    }

                    if (event.actionIndex == 0) { // 0 第一只手指
                        handleTouch(event)
                    }
                }
                // Two pointers: if the stroke already has drawn segments, it keeps following the
                // first finger, whose position event.x and event.y report, and ends when that
                // finger lifts; otherwise the stroke state is dropped and the gesture is left to
                // zooming.
                2 -> {
                    // 多点触控
                    if (hasChanges && event.action == MotionEvent.ACTION_MOVE) {
                        if (event.actionIndex == 0) {
                            currentPoint.set(event.x, event.y)
                            touchPoint[0] = currentPoint.x
                            touchPoint[1] = currentPoint.y // 此时point 值是当前点击位置 且是相对于原图的位置
                            touchMatrix.mapPoints(touchPoint) // 触摸点和缩放比例相乘  第一个点x  第二个点y
                            val x = touchPoint[0]
                            val y = touchPoint[1]

                            previewMode = false // 触摸时不显示预览
                            showCursor = false // 多点触控，不显示绘笔
                            if (sqrt(
                                    (x - lastX) * (x - lastX) +
                                            (y - lastY) * (y - lastY).toDouble()
                                ) >= 5
                            ) {
                                // 绘制圈圈。start事件发生在actionDown。因此这里，不区分start和move
                                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                                lastX = x
                                lastY = y
                                hasChanges = true
                                drawStrokeToMask()
                            }
                            invalidate()
                        }
                        return true
                    } else if (hasChanges && event.action == MotionEvent.ACTION_POINTER_UP) { // 放开多点触控
                        if (event.actionIndex == 0) { // 是否是第一只手指
                            showCursor = false // 多点触控结束后，不应该显示之前的绘笔，而是必须重新开始一笔
                            strokePath.lineTo(lastX, lastY)

                            if (hasChanges && maskBitmap != null && !maskBitmap!!.isRecycled) {
                                val prevID = maskBitmap!!.generationId
                                drawStrokeToMask()
                                if (prevID != maskBitmap!!.generationId) { // 是否有绘图变化
                                    //加到历史里
                                    runInpaint()
                                    redoStack.clear() // 清除可redo的，因此可redo的前提是，没有其他绘图动作
                                    hasChanges = false
                                }
                            }

                            strokePath.reset()
                            actionUpListener?.onActionUp()
                        }
                        return true
                    }

                    // Reached when no stroke is pending, so clearing touchActive makes later
                    // single-finger events be ignored until the next ACTION_DOWN.
                    if (touchActive) {
                        touchActive = false
                        showCursor = false
                    }

                    if (magnifierEnabled && magnifier != null) {
                        magnifier!!.setDisplayZoom(false)
                        magnifier!!.invalidate()
                    }
                }
            }

            return true
        }

    }

    /**
     * Usable from any thread because it redraws with postInvalidate.
     */
    fun setShowCursor(show: Boolean) {
        showCursor = show
        postInvalidate()
    }

    /**
     * Type 1 asks about undo and needs more than one entry, so a caller that checks first never
     * pops the bottom entry holding the original image; type 2 asks about redo; any other type
     * gives false.
     */
    fun hasHistory(type: Int): Boolean {
        var result = false
        if (type == 1) {
            return undoStack.size > 1
        } else if (type == 2) {
            return !redoStack.isEmpty()
        }
        return result
    }

    /**
     * Type 1 gives the undo stack size; any other value gives the redo stack size.
     */
    fun getStackSize(type: Int): Int {
        return if (type == 1) {
            undoStack.size
        } else {
            redoStack.size
        }
    }

    /**
     * Moves the top path to the redo stack and shows the new top: undo [a, b, c] becomes undo [a,
     * b] and redo [c], and b is loaded. It expects a non-empty stack, so check hasHistory(1)
     * first. Either thread is handled by choosing between invalidate and postInvalidate.
     */
    fun undo() {
        val path = undoStack.removeAt(undoStack.size - 1)
        if (path != null) redoStack.add(path)
        reloadFromStack()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.invalidate()
        } else {
            this.postInvalidate()
        }
    }

    /**
     * Loads the top undo entry from its JPEG into imageBitmap; on an empty stack imageBitmap is
     * left as it was, and the mask is never touched here.
     */
    private fun reloadFromStack() {
        Log.e("InpaintView", "commondoSmartCutTrim")
        val lastIndex = undoStack.size - 1
        if (lastIndex >= 0) {
            val path = undoStack[lastIndex]
            imageBitmap = ImageStore.fileStore.loadBitmap(context, path)
        }
    }

    fun getValidImage(): Bitmap? {
        return if (imageBitmap != null && !imageBitmap!!.isRecycled) {
            imageBitmap
        } else null
    }


    /**
     * Mirror of undo: from undo [a, b] and redo [c], c goes back on top and is loaded. It expects
     * a non-empty redo stack, and any stroke that triggers inpainting clears that stack.
     */
    fun redo() {
        val remove = redoStack.removeAt(redoStack.size - 1)
        if (remove != null) undoStack.add(remove)
        reloadFromStack()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.invalidate()
        } else {
            this.postInvalidate()
        }
    }

    /**
     * Colors only the cursor circle, which cursorPaint draws filled because its style stays at the
     * default.
     */
    fun setPaintColor(paintColor: Int) {
        this.paintColor = paintColor
        cursorPaint!!.color = paintColor
    }

    /**
     * Saves the bitmap as the first history JPEG, adopts it as imageBitmap and creates a
     * transparent ARGB_8888 mask of the same size, so mask pixels line up one to one with image
     * pixels.
     */
    fun setImage(bitmap: Bitmap?) {
        val path = ImageStore.fileStore.newImagePath(viewContext!!)
        BitmapUtils.saveJpeg(bitmap, path)

        if (bitmap != null && !bitmap.isRecycled) {
            imageWidth = bitmap.width
            imageHeight = bitmap.height

            imageBitmap = bitmap
            maskBitmap = Bitmap.createBitmap(
                imageBitmap!!.width,
                imageBitmap!!.height,
                Bitmap.Config.ARGB_8888
            ).apply { eraseColor(Color.parseColor("#00000000")) } // 透明色
            undoStack.add(path)

            invalidate()
        }
    }

    /**
     * Copies into a mutable ARGB_8888 bitmap so strokes can be drawn onto it.
     */
    fun setMaskImage(mMaskImage: Bitmap) {
        this.maskBitmap = mMaskImage.copy(Bitmap.Config.ARGB_8888, true)
        invalidate()
    }


    /**
     * Called from both constructors; it must run before any touch or draw, because the touch
     * matrix, point buffer and TouchController are created here.
     */
    fun initPaints() {
        //初始化光标绘笔
        cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        touchMatrix = Matrix()
        touchPoint = FloatArray(2)

        // 初始化路径和蒙版画笔
        strokePath = Path()
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint!!.alpha = maskAlpha

        eraserPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        eraserPaint!!.color = 0 // 透明处
        eraserPaint!!.style = Paint.Style.STROKE
        eraserPaint!!.strokeJoin = Paint.Join.ROUND
        eraserPaint!!.strokeCap = Paint.Cap.ROUND// 笔尖
        eraserPaint!!.strokeWidth = strokeWidth
        eraserPaint!!.isAntiAlias = true // 抗锯齿
        // CLEAR makes every pixel under an eraser stroke fully transparent, whatever the paint
        // color.
        eraserPaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)


        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint!!.color = maskColor
        strokePaint!!.style = Paint.Style.STROKE
        strokePaint!!.strokeJoin = Paint.Join.ROUND
        strokePaint!!.strokeCap = Paint.Cap.ROUND
        strokePaint!!.strokeWidth = strokeWidth
        strokePaint!!.isAntiAlias = true

        // 初始化模式
        dstOutMode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) // 交集外部的 不显示

        scaleHelper = TouchController(this)
        scaleHelper.setDragAndZoomEnabled(false, true) // 是否完全禁止图片缩放拖动
        scaleHelper.setExternalTouchListener(touchListener)//图片缩放拖动后

        // 按屏幕密度计算默认画笔宽度
        val dm = resources.displayMetrics
        // For example, density 3 gives 3 * 18 / 100 = 0.54. The two paints above took the value
        // strokeWidth held before this line, from an earlier instance or 0; setPaintWidth sets the
        // width actually used.
        strokeWidth = (dm.density * 18f) / 100

        clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // DST_OUT removes destination pixels wherever this paint draws.
        clearPaint!!.xfermode = dstOutMode
        if (Build.VERSION.SDK_INT <= 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
    }

    /**
     * Handles the first pointer of a single-finger gesture: it maps the point through touchMatrix,
     * starts the path on DOWN, extends it on MOVE, and on UP draws the finished path and starts
     * inpainting if the mask changed.
     */
    private fun handleTouch(event: MotionEvent) {
        if (!moveEnableStateItem) return

        if (magnifierEnabled) {
            magnifier?.DispachTouchEvent(event)
        }

        currentPoint.set(event.x, event.y)
        touchPoint[0] = currentPoint.x
        touchPoint[1] = currentPoint.y // 此时point 值是当前点击位置 且是相对于原图的位置
        touchMatrix.mapPoints(touchPoint) // 触摸点和缩放比例相乘  第一个点x  第二个点y
        val x = touchPoint[0]
        val y = touchPoint[1]

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                previewMode = false // 触摸时不显示预览
                showCursor = false // 不显示绘笔
                strokePath.reset()
                strokePath.moveTo(x, y)
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_MOVE -> {
                previewMode = false // 触摸时不显示预览
                showCursor = false // 不显示绘笔
                // Points closer than 5 unzoomed units are skipped. From last point (100, 100), a
                // touch at (103, 104) is exactly 5 away and adds a quad with control (100, 100)
                // ending at the midpoint (101.5, 102), which smooths the line.
                if (sqrt(
                        (x - lastX) * (x - lastX) +
                                (y - lastY) * (y - lastY).toDouble()
                    ) >= 5
                ) {
                    strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                    lastX = x
                    lastY = y
                    hasChanges = true
                    drawStrokeToMask()
                }
            }
            MotionEvent.ACTION_UP -> { // 放手
                showCursor = false
                strokePath.lineTo(lastX, lastY)
                if (hasChanges && maskBitmap != null && !maskBitmap!!.isRecycled) {
                    // The mask's generation id is compared before and after the final draw, and
                    // inpainting runs only when it changed.
                    val prevID = maskBitmap!!.generationId
                    drawStrokeToMask()
                    if (prevID != maskBitmap!!.generationId) { // 是否有绘图变化
                        //加到历史里
                        runInpaint()
                        redoStack.clear() // 清除可redo的，因此可redo的前提是，没有其他绘图动作
                        hasChanges = false
                    }
                }

                strokePath.reset()
                actionUpListener?.onActionUp()
            }
        }
        invalidate()
    }

    fun setMoveEnable(booleanExtra: Boolean) {
        this.moveEnableStateItem = booleanExtra
    }

    override fun onSizeChanged(width: Int, height: Int, old: Int, oldh: Int) {
        super.onSizeChanged(width, height, old, oldh)
        updateImageMatrix()
    }

    /**
     * Returns true only when a usable image and a laid-out view exist. imageMatrix is computed
     * once with CENTER fit: a 2000x1000 image in a 1000x1000 view is scaled by 0.5 and shifted 250
     * down. The indexed assignments call RectF.set(left, top, right, bottom).
     */
    private fun updateImageMatrix(): Boolean {
        if (imageBitmap != null && !imageBitmap!!.isRecycled) {
            if (mImgRect == null) mImgRect = RectF() // 图片矩阵
            mImgRect!![0f, 0f, imageBitmap!!.width.toFloat()] = imageBitmap!!.height.toFloat()
            if (mViewRect == null) mViewRect = RectF()
            if (width > 0 && height > 0) {
                mViewRect!![0f, 0f, width.toFloat()] = height.toFloat() // view页面范围
                if (imageMatrix == null) {
                    imageMatrix = Matrix()
                    imageMatrix!!.setRectToRect(mImgRect, mViewRect, Matrix.ScaleToFit.CENTER)
                }
                return true
            }
        }
        return false
    }

    // 倍数
    fun getScale(): Float {
        // Reads only the horizontal scale entry of the zoom matrix.
        val ss = FloatArray(9)
        scaleHelper.matrix.getValues(ss)
        return ss[Matrix.MSCALE_X] // 新的倍数
    }

    /**
     * Falls back to plain View drawing until updateImageMatrix succeeds. Otherwise the canvas
     * carries the zoom matrix, and the image and mask are each drawn through imageMatrix, so both
     * share the same screen placement.
     */
    override fun onDraw(canvas: Canvas) {
        if (!updateImageMatrix()) {
            super.onDraw(canvas)
        } else {
            updateMappedRect() // 创建最终矩阵
            canvas.concat(scaleHelper.matrix) // 获取捏合拖动后的 新矩阵

            // 创建最终矩阵后
            if (imageBitmap != null && !imageBitmap!!.isRecycled) { // 当前选择图片位图
                canvas.drawBitmap(imageBitmap!!, imageMatrix!!, null) // 原图、匹配view页面范围的矩阵
            }

            if (!maskHidden && maskBitmap != null && !maskBitmap!!.isRecycled) {
                canvas.drawBitmap(maskBitmap!!, imageMatrix!!, maskPaint) // 原图、匹配view页面范围的矩阵
            }


            if (magnifierEnabled && imageBitmap != null && !imageBitmap!!.isRecycled) {
                // Image corners in the order top-left, top-right, bottom-left, bottom-right,
                // mapped first to view and then to zoomed screen coordinates for the magnifier.
                imageCorners = floatArrayOf(
                    0f,
                    0f,
                    imageBitmap!!.width.toFloat(),
                    0f,
                    0f,
                    imageBitmap!!.height.toFloat(),
                    imageBitmap!!.width.toFloat(),
                    imageBitmap!!.height.toFloat()
                )
                imageMatrix!!.mapPoints(imageCorners)
                scaleHelper.matrix.mapPoints(imageCorners)
                magnifier?.setImageFloats(imageCorners!!)
            }

            //绘笔光圈
            if (showCursor) {
                // The preview after setPaintWidth ignores the zoom: setMatrix(null) drops it and
                // the radius is scaled by hand, so width 40 at zoom 2 gives radius 40 at the view
                // centre. Otherwise the circle sits at the last stroke point under the zoomed
                // canvas, so no scaling is needed.
                if (previewMode) {
                    val cx = width / 2f
                    val cy = height / 2f
                    val scale = getMatrixScale(scaleHelper.matrix)
                    val r = (paintWidth + cursorPadding) * scale / 2
                    canvas.setMatrix(null)
                    canvas.drawCircle(cx, cy, r, cursorPaint!!)
                } else if (currentPoint.x > 8 && currentPoint.y > 8) {
                    val r = (paintWidth + cursorPadding) / 2
                    canvas.drawCircle(lastX, lastY, r, cursorPaint!!)
                }
            }
        }
    }

    private fun getMatrixScale(matrix: Matrix): Float {
        val values = FloatArray(9)
        matrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }


    /**
     * Computed once until reset: it maps the image bounds to view coordinates and hands them to
     * TouchController as the content rectangle.
     */
    private fun updateMappedRect() {
        if (mappedImageRect == null) {
            mappedImageRect = RectF()
            mappedImageRect!![0f, 0f, imageWidth.toFloat()] = imageHeight.toFloat()
            if (imageMatrix != null) {
                imageMatrix!!.mapRect(mappedImageRect)
                scaleHelper.setContentRect(mappedImageRect)
            }
        }
    }

    // 绘笔慕层
    fun drawStrokeToMask() {
        val bitmap = maskBitmap
        // The canvas is built lazily and reused until maskBitmap is replaced; its matrix is the
        // inverse of imageMatrix, taking view coordinates to mask pixels. With the 2000x1000
        // example, view rect (0, 250, 1000, 750) is stretched to (0, 0, 2000, 1000), so view point
        // (500, 500) lands on pixel (1000, 500).
        if (maskCanvas == null && bitmap != null) {
            maskCanvas = Canvas(bitmap)
            // Adds anti-aliasing and bitmap filtering to every paint drawn on the mask.
            maskCanvas!!.drawFilter =
                PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

            // 最终矩阵后
            val from = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()) //选定的图片范围
            updateImageMatrix() // 矩阵重置
            imageMatrix!!.mapRect(from) // 当前选定图片属性  转换为 图片位置/实时属性
            val to =
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()) // 图片大小（长宽）
            val matrix = Matrix()
            matrix.setRectToRect(
                from,
                to,
                Matrix.ScaleToFit.FILL
            ) // from 到 to  :   将RectF从/转换为例如屏幕/画布等实际坐标系的RectF；这里是图片位置变化结束后转化成图片尺寸大小等，然后用后续缩放倍数计算出来的。
            maskCanvas!!.setMatrix(matrix)
        }
        if (maskCanvas != null) {
            // The mask canvas matrix maps unzoomed view units to image pixels, and paintWidth is
            // in the same unzoomed view units as the cursor circle, so the drawn line matches the
            // cursor at any zoom.
            strokePaint!!.setStrokeWidth(paintWidth)
            if (strokePath != null) {
                if (isInpaintMode && strokePaint == null || !isInpaintMode && eraserPaint == null) {
                    return
                }
                // isInpaintMode picks the mask-color paint to mark or the CLEAR paint to erase.
                val paint = if (isInpaintMode) strokePaint else eraserPaint
                // The whole path since ACTION_DOWN is drawn on every call, not only the newest
                // segment.
                maskCanvas!!.drawPath(strokePath, paint!!)
            }
        }
    }

    interface InpaintListener {
        fun onInpaintStarted()
        fun onInpaintFinished()
    }

    /**
     * Called on the main thread after a stroke. Listeners get onInpaintStarted now, and onActionUp
     * and onInpaintFinished from a posted block once the work ends, whatever the outcome.
     */
    fun runInpaint() {
        inpaintListener?.onInpaintStarted()
        // Inpainting runs off the main thread and writes its result into imageBitmap; the mask swap
        // and history update are posted back to the UI thread.
        executor.execute {
            Logger.log("processInpaint", "runable")

            if (engine == null) {
                // The engine is created lazily on the worker thread and reused for later runs.
                engine = InpaintEngine(viewContext!!)
            }
            val result = engine!!.inpaintImages(imageBitmap, maskBitmap)
            Logger.log("processInpaint", "inpaintBitmap result $result")
            if (imageBitmap != null) {
                if (result) {
                    val startTime = System.currentTimeMillis()
                    val path = ImageStore.fileStore.newImagePath(viewContext!!)
                    val saveSuccess = BitmapUtils.saveJpeg(imageBitmap!!, path)
                    Logger.log("processInpaint", "saveResult $saveSuccess")
                    Logger.log(
                        "processInpaint save bitmap time:",
                        System.currentTimeMillis() - startTime
                    )

                    // Only a saved result enters history: the posted block swaps in a fresh
                    // transparent mask, pushes the new JPEG path and drops maskCanvas so the next
                    // stroke builds one for the new mask.
                    if (saveSuccess && imageBitmap != null) {
                        post {
                            val image = imageBitmap ?: return@post
                            maskBitmap = Bitmap.createBitmap(
                                image.width,
                                image.height,
                                Bitmap.Config.ARGB_8888
                            ).apply { eraseColor(Color.parseColor("#00000000")) }
                            undoStack.add(path)
                            maskCanvas = null
                            invalidate()
                        }
                    }

                    Logger.log("processInpaint", "done")
                } else {
                    Logger.log("processInpaint", "processInpaint error")
                    // On failure the mask is still cleared, but no history entry is added.
                    post {
                        val image = imageBitmap ?: return@post
                        maskBitmap = Bitmap.createBitmap(
                            image.width,
                            image.height,
                            Bitmap.Config.ARGB_8888
                        ).apply { eraseColor(Color.parseColor("#00000000")) } // 透明色
                        maskCanvas = null
                        invalidate()
                    }
                }
            }

            post {
                actionUpListener?.onActionUp()
                inpaintListener?.onInpaintFinished()
            }
        }
    }

    fun setActionUpListener(listener: ActionUpListener?) {
        actionUpListener = listener
    }

    /**
     * Combined with hasChanges in the touch listener to allow or block zooming.
     */
    private var scaleEnabled = true

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    fun setMagnifierEnabled(enabled: Boolean) {
        magnifierEnabled = enabled
    }

    /**
     * Sets the brush width, in unzoomed view units, for both paints and the magnifier, and turns
     * on previewMode so the cursor, if shown, is drawn at the view centre.
     */
    fun setPaintWidth(width: Float) {
        previewMode = true
        paintWidth = width
        strokePaint!!.strokeWidth = width
        eraserPaint!!.strokeWidth = width
        //光圈
        magnifier?.setPaintWidth(width)
        postInvalidate()
    }

    /**
     * Releases the bitmaps, deletes every history JPEG and the store's base directory, and clears
     * both stacks. Nulling the matrices and maskCanvas makes the next image recompute its fit, its
     * mapped rectangle and its mask canvas.
     */
    fun reset() {
        // 先把可空的字段置空
        mappedImageRect = null
        imageMatrix = null

        // 清画笔
        strokePaint?.maskFilter = null
        maskPaint?.alpha = 178

        // 回收位图
        imageBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
                imageBitmap = null
            }
        }
        cachedBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
                cachedBitmap = null
            }
        }
        maskBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
                maskBitmap = null
            }
        }

        // 清理缓存文件
        for (path in undoStack) {
            ImageStore.fileStore.delete(File(path))
        }
        for (path in redoStack) {
            ImageStore.fileStore.delete(File(path))
        }

        undoStack.clear()
        redoStack.clear()

        val base: String = ImageStore.fileStore.getBasePath(viewContext!!)!!
        ImageStore.fileStore.delete(File(base))

        maskCanvas = null
        maskHidden = false
    }

    /**
     * Affects only strokes drawn afterwards; pixels already on the mask keep their color.
     */
    fun setMaskColor(maskColor: Int) {
        this.maskColor = maskColor
        strokePaint!!.color = maskColor
    }
}
