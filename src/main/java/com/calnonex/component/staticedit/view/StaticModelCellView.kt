/*
 * Shows one element of a static template as a FrameLayout cell: a placeholder background view
 * until an image exists, then a front StaticImageView with the image and, for editable media, a
 * stroke overlay on top. bindStaticElement and configureElement pick which layer to build from the
 * element's files, its editbale flag and viewType. Each config method replaces the front view,
 * decodes the bitmap on an IO coroutine, then hands it to setP2Bitmap and changeImageSize on the
 * main thread. p2Bitmap is this cell's own copy, reloaded lazily from the element's paths.
 * recordLocationInfo turns the front view's translation, scale and pivot into normalized
 * rectangles stored on the element. getImageLayerBitmap renders the cell into an output bitmap of
 * a requested width.
 */
package com.calnonex.component.staticedit.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cydelor.common.utils.LogUtil
import com.cydelor.advanceditor.editbase.util.ThreadUtils as ThreadUtil
import com.calnonex.component.base.BaseConfig
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.utils.BitmapRecycler
import com.calnonex.component.base.utils.FileUtils
import com.calnonex.component.base.utils.LogUtil as BaseLogUtil
import com.calnonex.component.staticedit.BitmapLoader
import com.calnonex.component.staticedit.R
import com.calnonex.component.staticedit.touch.EditControl
import com.calnonex.component.staticedit.listener.ImageTouchListener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most IStaticCellView getters and setters read or write staticElement through !!, so
 * setStaticElement or bindStaticElement must run before them or they throw.
 */
class StaticModelCellView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), IStaticCellView {
    companion object {
        private const val TAG = "StaticModelCellView"
    }

    /**
     * Element model this cell shows and updates; it stays null until bound or when
     * bindStaticElement gets null.
     */
    private var staticElement: IStaticElement? = null

    /**
     * View showing the element image; every config method recreates it, and onDelete sets it to
     * null.
     */
    private var frontImageView: StaticImageView? = null

    /**
     * Outline overlay added above the front view by configEditableMediaLayer; configFloatLayer
     * removes it.
     */
    private var strokeImageView: StaticImageView? = null

    /**
     * Placeholder shown while the cell has no image; it is removed once an image layer has been
     * built.
     */
    private var backgroundView: StaticBackgroundView? = null

    private var needDecode = false

    /**
     * Last single-tap position in this view's coordinates, written by the gesture listener.
     */
    private var touchPoint = PointF()

    /**
     * Placeholder icon handed to each new background view; loadEmptyIcon decodes it when needed.
     */
    private var emptyIcon: Bitmap? = null

    /**
     * When true, the media and background layers prefer the processed image path, and the cell is
     * deselected after loading.
     */
    private var fromMyStory = false

    /**
     * Base matrix for getImageMatrix, which works on a copy, so this one is only read.
     */
    private val imageMatrix = Matrix()

    /**
     * Receives onEditLayer when the background of an editable cell that has no target image is
     * clicked.
     */
    private var editController: EditControl? = null

    /**
     * Touch editing on the front image is installed only when this flag and the element's editbale
     * == 1 are both true; the isEditable() override reads only the element flag.
     */
    private var isEditable = true

    /**
     * One of the CellTypeEnum view types; it decides which layer configureElement builds and which
     * recording method recordLocationInfo runs.
     */
    private var viewType = CellTypeEnum.FRONT.viewType

    /**
     * Cached working bitmap owned by this cell. It is always a copy, so callers may recycle what
     * they pass to setP2Bitmap.
     */
    private var p2Bitmap: Bitmap? = null

    private var imgTypeLayerIds: MutableList<String> = ArrayList()

    private var translationTypeLayerIds: MutableList<String> = ArrayList()

    /**
     * Views of the image layers, set from outside and returned as given.
     */
    private var imgTypeLayerViews: List<IStaticCellView> = ArrayList()

    /**
     * List of cells that the ImageTouchListener moves together; configFloatLayer adds this cell to
     * it, and the list object is shared with the listener.
     */
    private var translationTypeLayerViews: MutableList<IStaticCellView> = ArrayList()

    private var bmpCanDel = false

    var hasFace = false

    /**
     * Size of the last bitmap put into the front view, where 0 means unknown. A later bitmap of a
     * different size clears lastLocationConstraint and refits the view.
     */
    private var bitmapWidth = 0
    private var bitmapHeight = 0

    /**
     * When false, recoverBitmap does not reload the stroke bitmap.
     */
    private var needShowMask = true

    /**
     * Only the single-tap position is recorded; the other callbacks keep the default behavior.
     */
    private var gestureListener: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            Log.d(TAG, "Cell Down")
            return super.onDown(e)
        }

        // Returning true marks the tap as consumed by the detector.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            touchPoint.set(e.x, e.y)
            return true
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        override fun onLongPress(e: MotionEvent) {
            super.onLongPress(e)
        }
    }

    private var gestureDetector: GestureDetector

    /**
     * Plain child added first in init; removeAllViews in clearChildViews removes it as well.
     */
    private val container: FrameLayout

    init {
        // Lets separate pointers of a multi-touch gesture go to different children, for example
        // the front and stroke views.
        setMotionEventSplittingEnabled(true)
        gestureDetector = GestureDetector(context, gestureListener)
        container = FrameLayout(context)
        addView(container)
    }

    override fun getViewType(): String = viewType
    override fun setViewType(viewType: String) {
        this.viewType = viewType
    }

    override fun getImgTypeLayerIds(): MutableList<String> = imgTypeLayerIds

    override fun getTranslationTypeLayerIds(): MutableList<String> = translationTypeLayerIds

    fun setTranslationTypeLayerIds(translationTypeLayerIds: List<String>) {
        this.translationTypeLayerIds = translationTypeLayerIds.toMutableList()
    }

    override fun getImgTypeLayerViews(): List<IStaticCellView> = imgTypeLayerViews
    override fun setImgTypeLayerViews(imgTypeLayerViews: List<IStaticCellView>) {
        this.imgTypeLayerViews = imgTypeLayerViews
    }

    override fun getTranslationTypeLayerViews(): MutableList<IStaticCellView> = translationTypeLayerViews

    /**
     * The new list is also pushed into the touch listener already on the front view, so the change
     * takes effect without rebuilding the layer.
     */
    fun setTranslationTypeLayerViews(translationTypeLayerViews: MutableList<IStaticCellView>) {
        this.translationTypeLayerViews = translationTypeLayerViews
        frontImageView?.touchListener?.setTranslationViews(translationTypeLayerViews)
    }

    fun setNeedDec(needDec: Boolean) {
        needDecode = needDec
    }

    fun setIsFromMyStory(isFromMyStory: Boolean) {
        fromMyStory = isFromMyStory
    }

    fun setEditControl(editControl: EditControl?) {
        editController = editControl
    }

    fun setEditable(editable: Boolean) {
        isEditable = editable
    }

    fun setBmpCanDel(bmpCanDel: Boolean) {
        this.bmpCanDel = bmpCanDel
    }

    override fun getMaskBitmapPath(): String? {
        return staticElement!!.cutoutMaskPath
    }

    override fun getEngineImgPath(): String? {
        return staticElement!!.engineImgPath
    }

    /**
     * Decodes from localImageSrcPath on every call with no caching, so the caller owns the
     * returned bitmap.
     */
    override fun getUerInputBmp(): Bitmap? {
        return BitmapLoader.decodeBitmap(context, getStaticElement().localImageSrcPath)
    }

    /**
     * Throws when no bitmap can be loaded, because getP2Bitmap then returns null.
     */
    override fun getFrontBitmap(): Bitmap {
        return getP2Bitmap()!!
    }

    override fun getFrontBitmapPath(): String {
        return staticElement!!.localImageTargetPath!!
    }

    override fun getFrontStaticImageView(): StaticImageView? {
        return frontImageView
    }

    override fun getMaskImgPath(): String {
        return staticElement!!.cutoutMaskPath!!
    }

    /**
     * Lazy reload: engineImgPath is preferred and localImageTargetPath is used when it is null or
     * empty. If both are empty, the old value, null or a recycled bitmap, is returned unchanged.
     */
    @Synchronized
    override fun getP2Bitmap(): Bitmap? {
        // Lazyload bitmap
        if (p2Bitmap == null || p2Bitmap!!.isRecycled) {
            var bitmapPath: String? = staticElement!!.engineImgPath
            if (bitmapPath.isNullOrEmpty()) {
                bitmapPath = getStaticElement().localImageTargetPath
            }
            if (!bitmapPath.isNullOrEmpty()) {
                p2Bitmap = BitmapLoader.decodeBitmap(context, bitmapPath)
                // The front view gets its own mutable copy, so recycling either bitmap leaves the
                // other usable.
                setFrontBitmap(p2Bitmap?.copy(p2Bitmap!!.config ?: Bitmap.Config.ARGB_8888, true))
            }
        }
        return p2Bitmap
    }

    override fun getRootPath(): String {
        return staticElement!!.rootPath!!
    }

    override fun getScaleX(): Float {
        return super.getScaleX()
    }

    override fun getScaleY(): Float {
        return super.getScaleY()
    }

    override fun getRotationY(): Float {
        return super.getRotationY()
    }

    override fun getStaticElement(): IStaticElement {
        return staticElement!!
    }

    /**
     * Returns the bitmap the stroke view shows, or reloads it from strokeImgPath when it is
     * missing or recycled. It returns null when there is no stroke view, and it also returns null,
     * hiding the overlay, when there is no stroke path.
     */
    override fun getStrokeBitmap(): Bitmap? {
        var bitmap: Bitmap? = null
        if (strokeImageView != null) {
            bitmap = strokeImageView!!.imageBitmap
            if (bitmap == null || bitmap.isRecycled) {
                if (!staticElement!!.strokeImgPath.isNullOrEmpty()) {
                    bitmap = BitmapLoader.decodeBitmap(context, staticElement!!.strokeImgPath)
                }
                // View changes must happen on the UI thread, so a call from a worker thread posts
                // the update instead.
                if (ThreadUtil.isMainThread()) {
                    setStrokeBitmap(bitmap)
                } else {
                    post {
                        setStrokeBitmap(bitmap)
                    }
                }
            }
        }
        return bitmap
    }

    override fun getStrokeImageView(): StaticImageView? {
        return strokeImageView
    }

    fun setStrokeImageView(strokeImageView: StaticImageView?) {
        this.strokeImageView = strokeImageView
    }

    override fun getStrokeImgPath(): String {
        return staticElement!!.strokeImgPath!!
    }

    override fun getTranslationX(): Float {
        return super.getTranslationX()
    }

    override fun setEngineImgPath(engineImgPath: String) {
        staticElement!!.engineImgPath = engineImgPath
    }

    /**
     * Ignores a recycled bitmap and resets the known size to 0×0, so the next valid bitmap is
     * taken as the first. The first bitmap only records its size. A later one of a different size,
     * for example 1000×800 after 500×400, clears lastLocationConstraint and refits the front view.
     * A bitmap of the same size keeps the constraint.
     */
    override fun setFrontBitmap(frontBitmap: Bitmap?) {
        if (frontBitmap != null && frontBitmap.isRecycled) {
            bitmapWidth = 0
            bitmapHeight = 0
            return
        }
        if (frontImageView != null) {
            // Dispatchers.Main dispatches instead of running inline, so the view update happens
            // after this method returns, even on the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                frontImageView?.imageBitmap = frontBitmap
                if (bitmapWidth == 0 || bitmapHeight == 0) {
                    if (frontBitmap != null) {
                        bitmapWidth = frontBitmap.width
                        bitmapHeight = frontBitmap.height
                    }
                } else if (frontBitmap != null &&
                    (frontBitmap.width != bitmapWidth || frontBitmap.height != bitmapHeight)
                ) {
                    staticElement!!.lastLocationConstraint = null
                    bitmapWidth = frontBitmap.width
                    bitmapHeight = frontBitmap.height
                    // Uses this cell's current width and height; if the cell is not laid out yet,
                    // changeImageSize returns without changes.
                    changeImageSize(width, height)
                }
            }
        }
    }

    override fun setFrontBitmapPath(targetPath: String) {
        staticElement!!.localImageTargetPath = targetPath
    }

    override fun setImgTypeLayerIds(imgTypeLayerIds: List<String>) {
        this.imgTypeLayerIds = imgTypeLayerIds.toMutableList()
    }

    override fun setMaskImgPath(maskImgPath: String) {
        staticElement!!.cutoutMaskPath = maskImgPath
    }

    /**
     * Stores a copy, so the caller can recycle its argument at once, as the config methods do
     * right after calling this.
     */
    @Synchronized
    override fun setP2Bitmap(p2Bitmap: Bitmap?) {
        LogUtil.d("edit_param", "cellview setP2Bitmap")
        this.p2Bitmap = if (p2Bitmap != null && !p2Bitmap.isRecycled) p2Bitmap.copy(p2Bitmap.config ?: Bitmap.Config.ARGB_8888, true) else null
        // The posted block reads this.p2Bitmap when it runs, so the latest value wins. If there is
        // no front view, nothing is posted and only the cache changes.
        frontImageView?.post {
            val bmp: Bitmap? = synchronized(this) { this.p2Bitmap }
            if (bmp != null && !bmp.isRecycled) {
                setFrontBitmap(bmp.copy(bmp.config ?: Bitmap.Config.ARGB_8888, true))
            } else {
                setFrontBitmap(null)
            }
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
    }

    override fun setStaticElement(staticElement: IStaticElement) {
        this.staticElement = staticElement
    }

    /**
     * Null hides and clears the stroke view; any other bitmap makes it visible and replaces the
     * bitmap shown.
     */
    override fun setStrokeBitmap(strokeBitmap: Bitmap?) {
        if (strokeBitmap == null) {
            if (strokeImageView != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    strokeImageView?.let {
                        it.visibility = INVISIBLE
                        it.imageBitmap = null
                    }
                }
            }

            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            // Checked again inside the coroutine because the bitmap may be recycled between this
            // call and the dispatch.
            if (strokeImageView != null && !strokeBitmap.isRecycled) {
                strokeImageView!!.visibility = VISIBLE
                val oldBitmap = strokeImageView!!.imageBitmap
                strokeImageView!!.imageBitmap = strokeBitmap
                if ((oldBitmap != strokeBitmap) && (oldBitmap != null) && !oldBitmap.isRecycled) {
                    oldBitmap.isRecycled
                }
            }
        }
    }

    override fun setStrokeImgPath(strokeImgPath: String) {
        staticElement!!.strokeImgPath = strokeImgPath
    }

    override fun setNeedShowMask(isNeedShowMask: Boolean) {
        needShowMask = isNeedShowMask
    }

    override fun isNeedShowMask(): Boolean {
        return needShowMask
    }

    /**
     * A cell counts as filled once the user source path is non-empty, whatever the generated files
     * are.
     */
    override fun isViewFilled(): Boolean {
        return !TextUtils.isEmpty(staticElement!!.localImageSrcPath)
    }

    /**
     * Deletes the generated target file only when it differs from the source path, so the user's
     * own file is never removed here. It then clears every image path and rebuilds the cell as an
     * empty placeholder.
     */
    override fun onDelete() {
        if (staticElement!!.localImageSrcPath != null) {
            if (staticElement!!.localImageSrcPath != staticElement!!.localImageTargetPath) {
                FileUtils.deleteFileByPath(staticElement!!.localImageTargetPath)
            }
        }
        clearChildViews()

        synchronized(this) {
            BitmapRecycler.recycle(p2Bitmap)
            p2Bitmap = null
        }
        staticElement!!.engineImgPath = null
        staticElement!!.myStoryBitmapPath = null
        staticElement!!.myStoryP2_1Path = null
        staticElement!!.localImageTargetPath = null
        staticElement!!.localImageSrcPath = null
        staticElement!!.lastLocationConstraint = null

        // With no front view, changeImageSize, recordLocationInfo and getImageLayerBitmap return
        // early until a new layer is built.
        frontImageView = null
        // Because localImageTargetPath is now null, the FRONT, BG and COPY view types end in
        // configBackgroundLayer.
        bindStaticElement(staticElement)
        // Loads the empty icon and builds the background again, replacing the view just made with
        // one that carries the icon.
        resetLayers()
    }

    /**
     * Posted so the refit runs after the current layout pass rather than during it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { changeImageSize(w, h) }
    }

    /**
     * Counterpart of releaseBitmap: the paths are kept on the element, so getP2Bitmap can decode
     * again and refresh the front view. The stroke is reloaded only when the mask is shown.
     */
    override fun recoverBitmap() {
        if (p2Bitmap == null || p2Bitmap!!.isRecycled) {
            getP2Bitmap()
        }
        if (isNeedShowMask()) {
            if (strokeImageView?.imageBitmap == null || strokeImageView!!.imageBitmap!!.isRecycled) {
                getStrokeBitmap()
            }
        }
    }

    /**
     * Frees the cached bitmap and the bitmaps of the child views but keeps every path.
     * setP2Bitmap(null) then posts a null bitmap into the front view.
     */
    @Synchronized
    override fun releaseBitmap() {
        if ((p2Bitmap != null) && !p2Bitmap!!.isRecycled) {
            BitmapRecycler.recycle(p2Bitmap)
        }
        frontImageView?.recycleBitmap()
        strokeImageView?.let {
            it.recycleBitmap()
            it.imageBitmap = null
        }
        setP2Bitmap(null)
    }

    /**
     * Frees the view bitmaps but leaves p2Bitmap and the views in place.
     */
    fun recycleImageBitmaps() {
        frontImageView?.recycleBitmap()
        strokeImageView?.recycleBitmap()
    }

    override fun setBlend(blend: Int) {
        staticElement!!.blend = blend
    }

    override fun isBlend(): Boolean {
        // A blend value of 1 means blending; any other value means none.
        return staticElement!!.blend == 1
    }

    /**
     * Releases the child views without removing them; clearChildViews removes them as well.
     */
    override fun recycle() {
        backgroundView?.release()
        frontImageView?.release()
        strokeImageView?.release()
    }

    override fun clearViews() {
        clearChildViews()
    }

    override fun isEditable(): Boolean {
        // Reads the element's editbale flag, not the local isEditable field set through
        // setEditable.
        return staticElement!!.editbale == 1
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A disabled cell returns false without passing the event to its children.
        return if (isEnabled) super.dispatchTouchEvent(ev) else false
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (staticElement != null) isViewFilled()
    }

    override fun displayFloatRes() {
        // Runs configureElement again without clearing children; each config method removes the
        // views it replaces.
        configureElement(getStaticElement())
    }

    override fun getLayer(): ILayer {
        return staticElement!!.layer!!
    }

    fun getLayerBitmap(): Bitmap? {
        // Returns null when no image layer has been built, even if the element has image paths.
        return if (frontImageView != null) getP2Bitmap() else null
    }

    override fun getLayerId(): String {
        return staticElement!!.layerId!!
    }

    fun clearChildViews() {
        // An empty cell returns early, so recycle is not called on views that do not exist.
        if (childCount <= 0) return
        recycle()
        removeAllViews()
    }

    /**
     * Binding null only logs. The field is still set to null, so later !! accessors throw until a
     * real element is bound.
     */
    fun bindStaticElement(staticElement: IStaticElement?) {
        this.staticElement = staticElement
        if (staticElement == null) {
            BaseLogUtil.w(TAG, "null==staticElement")
            return
        }
        clearChildViews()
        configureElement(staticElement)
    }

    /**
     * Runs two independent steps. The first builds the template image from rootPath/imageName, and
     * the second builds the user media for viewType. For example, an editable FRONT cell whose
     * image file exists but which has no target path gets configFloatLayer and then
     * configBackgroundLayer. View types other than FRONT, BG and COPY skip the second step.
     */
    fun configureElement(staticElement: IStaticElement?) {
        this.staticElement = staticElement
        if (staticElement == null) {
            return
        }
        if (staticElement.imageName != null && this.staticElement!!.imageName != "") {
            val imgPath = this.staticElement!!.rootPath + File.separator + this.staticElement!!.imageName
            LogUtil.d(TAG, "")
            // A missing template file falls back to the placeholder background.
            if (File(imgPath).exists()) {
                if (this.staticElement!!.editbale == 1) {
                    configFloatLayer()
                } else {
                    configNotEditableImgLayer()
                }
            } else {
                configBackgroundLayer()
            }
        }
        // FRONT cells get the editable media layer; BG and COPY cells get the plain background
        // image layer. Both fall back to the placeholder when the target file is absent.
        if (viewType == CellTypeEnum.FRONT.viewType) {
            if (this.staticElement!!.localImageTargetPath != null) {
                val localImageTargetPath = this.staticElement!!.localImageTargetPath
                if (File(localImageTargetPath).exists()) {
                    configEditableMediaLayer()
                } else {
                    configBackgroundLayer()
                }
            } else {
                configBackgroundLayer()
            }
        } else if (viewType == CellTypeEnum.BG.viewType || viewType == CellTypeEnum.COPY.viewType) {
            if (this.staticElement!!.localImageTargetPath != null) {
                val localImageTargetPath = this.staticElement!!.localImageTargetPath
                if (File(localImageTargetPath).exists()) {
                    configBgImgLayer()
                } else {
                    configBackgroundLayer()
                }
            } else {
                configBackgroundLayer()
            }
        }
        // The layer rotation is applied to the whole cell, so the front and stroke views turn with
        // it.
        updateRotation()
    }

    /**
     * Before layout width and height are 0, so the size is estimated from the element's view size
     * and constraint percentages. For example, viewWidth 1080 with left 0.1 and right 0.2 gives
     * 1080 × 0.7 = 756. A viewWidth of 0 is treated as 100, but viewHeight has no default.
     */
    private fun getCellViewSizeWithoutLayout(): Point {
        var cellWidth = width
        var cellHeight = height
        if (cellWidth == 0 || cellHeight == 0) {
            val pivotX =
                if (staticElement!!.viewWidth == 0) 100f else staticElement!!.viewWidth.toFloat()
            cellWidth =
                (pivotX * (1 - staticElement!!.constraints!!.left!!.percentage - staticElement!!.constraints!!.right!!.percentage)).toInt()
            cellHeight = (staticElement!!.viewHeight.toFloat() * (1 - staticElement!!.constraints!!.top!!.percentage - staticElement!!.constraints!!.bottom!!.percentage)).toInt()
        }
        return Point(cellWidth, cellHeight)
    }

    /**
     * Fits the bitmap's aspect ratio into the cell size. For a 756×500 cell and a 1000×800 bitmap,
     * height 756×800/1000 = 604 exceeds 500, so the width becomes 500×1000/800 = 625 and the
     * height 500. The products and divisions are integer arithmetic.
     */
    private fun getFrontImgViewSizeWithOutLayout(): Point {
        var staticImageWidth = frontImageView!!.width
        var staticImageHeight = frontImageView!!.height
        if (staticImageWidth == 0 || staticImageHeight == 0) {
            val viewSize = getCellViewSizeWithoutLayout()
            // With no bitmap, the unlaid-out 0 size is returned as it is.
            val p2Bitmap = getP2Bitmap() ?: return Point(staticImageWidth, staticImageHeight)
            val bitmapHeight = p2Bitmap.height
            val bitmapWidth = p2Bitmap.width
            staticImageHeight = (viewSize.x * bitmapHeight / bitmapWidth + 0.5f).toInt()
            if (staticImageHeight > viewSize.y) {
                staticImageWidth = (viewSize.y * bitmapWidth / bitmapHeight + 0.5f).toInt()
                staticImageHeight = viewSize.y
            } else {
                staticImageWidth = viewSize.x
            }
        }
        return Point(staticImageWidth, staticImageHeight)
    }

    /**
     * The element's recorded view size is preferred; the real parent size is used only when that
     * is 0, and the parent must be a ViewGroup.
     */
    private fun getParentViewSizeWithOutLayout(): Point {
        var parentWidth = staticElement!!.viewWidth
        var parentHeight = staticElement!!.viewHeight
        if (parentWidth == 0 || parentHeight == 0) {
            val view = parent as ViewGroup
            parentWidth = view.width
            parentHeight = view.height
        }
        return Point(parentWidth, parentHeight)
    }

    fun reset() {
        resetLayers()
    }

    private fun resetLayers() {
        loadEmptyIcon()
        configBackgroundLayer()
    }

    private fun updateRotation() {
        // Rotation is taken from the layer, not stored on the element, so the layer must be
        // non-null.
        rotation = staticElement!!.layer!!.rotation
    }

    /**
     * 配置浮层
     */
    private fun configFloatLayer() {
        // Float layers show no stroke overlay, so an existing one is removed before the layer is
        // built.
        strokeImageView?.let {
            removeView(it)
            strokeImageView = null
        }
        val imgPath = staticElement!!.rootPath + File.separator + staticElement!!.imageName
        // Decoding on IO overlaps with creating the new front view on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val p2BitmapSuspended = async(Dispatchers.IO) {
                BitmapLoader.decodeBitmap(context, imgPath)
            }
            val imgLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            frontImageView?.let {
                removeView(it)
                frontImageView = null
            }
            frontImageView = StaticImageView(context).apply {
                layoutParams = imgLayoutParams
            }
            addView(frontImageView)
            val bitmap = p2BitmapSuspended.await()
            // setP2Bitmap keeps its own copy, so the decoded bitmap is recycled right after.
            setP2Bitmap(bitmap)
            BitmapRecycler.recycle(bitmap)
            frontImageView!!.visibility = INVISIBLE
            // If the cell is not laid out yet, this returns early, and onSizeChanged refits the
            // view later.
            changeImageSize(width, height)

            if (staticElement!!.editbale == 1 && isEditable) {
                val listener = ImageTouchListener().apply {
                    setRotatable(false)
                    // Minimum size of 60 dp converted to pixels with the screen density.
                    minSize = 60 * resources.displayMetrics.density
                }
                frontImageView!!.setOnTouchListener(listener)
                // The cell adds itself once, so repeated configuration does not add duplicates to
                // the shared list.
                if (!translationTypeLayerViews.contains(this@StaticModelCellView)) {
                    translationTypeLayerViews.add(this@StaticModelCellView)
                }
                listener.setTranslationViews(translationTypeLayerViews)
            }
            if (fromMyStory) {
                setSelected(false)
            }
            // The placeholder is dropped only after the image view is in place.
            removeBackgroundView()
        }
    }

    /**
     * 配置背景图层
     */
    private fun configBackgroundLayer() {
        backgroundView?.let {
            removeView(it)
            backgroundView = null
        }

        backgroundView = StaticBackgroundView(context)
        backgroundView!!.setBitmapEmptyIcon(emptyIcon)
        addView(backgroundView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (staticElement!!.editbale == 1) {
            backgroundView!!.setOnClickListener {
                if (editController == null) return@setOnClickListener
                // A click opens the editor only while the cell has no target image; once filled,
                // the click does nothing.
                if (TextUtils.isEmpty(staticElement!!.localImageTargetPath)) {
                    editController!!.onEditLayer(staticElement!!.layerId)
                }
            }
        } else {
            // A non-editable placeholder draws nothing and stays transparent.
            backgroundView!!.setDrawFlag(false)
            backgroundView!!.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * 配置不可编辑的非文字图层
     */
    private fun configNotEditableImgLayer() {
        // The front view is replaced only when decoding succeeds; on failure the existing views,
        // including the placeholder, stay as they are.
        val bitmapPath = staticElement!!.rootPath + File.separator + staticElement!!.imageName

        CoroutineScope(Dispatchers.Main).launch {
            val bitmapSuspended = async(Dispatchers.IO) {
                BitmapLoader.decodeBitmap(context, bitmapPath)
            }
            val bitmap = bitmapSuspended.await()
            if (bitmap != null) {
                frontImageView?.let {
                    removeView(it)
                    frontImageView = null
                }
                val imgLayoutParams =
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                frontImageView = StaticImageView(context).apply {
                    layoutParams = imgLayoutParams
                }
                setP2Bitmap(bitmap)
                addView(frontImageView)
                frontImageView!!.visibility = VISIBLE
                changeImageSize(width, height)
                removeBackgroundView()
                // setP2Bitmap copied the bitmap, so the decoded one is no longer needed.
                bitmap.recycle()
            }
        }
    }

    /**
     * 配置可编辑的图片图层
     */
    private fun configEditableMediaLayer() {
        var bitmapPath = staticElement!!.localImageTargetPath
        val opPath =
            if (staticElement!!.type == "image") staticElement!!.engineImgPath else staticElement!!.myStoryBitmapPath
        // A null target path returns before any view is touched.
        if (bitmapPath == null) {
            BaseLogUtil.w(TAG, "null==localImageTargetPath")
            return
        }
        if (fromMyStory && !opPath.isNullOrEmpty()) {
            bitmapPath = opPath
        }
        val imgLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // 先移除后创建
        frontImageView?.let {
            removeView(it)
            frontImageView = null
        }
        frontImageView = StaticImageView(context).apply {
            layoutParams = imgLayoutParams
        }
        addView(frontImageView)

        CoroutineScope(Dispatchers.Main).launch {
            val bitmapSuspended = async(Dispatchers.IO) {
                BitmapLoader.decodeBitmap(context, bitmapPath)
            }
            val strokeSuspend = async(Dispatchers.IO) {
                val strokeImgPath = staticElement!!.strokeImgPath
                if (strokeImgPath.isNullOrEmpty()) null else BitmapLoader.decodeBitmap(context, strokeImgPath)
            }

            val bitmap = bitmapSuspended.await()
            // A failed decode leaves the new, empty front view and keeps the placeholder.
            if (bitmap == null) {
                return@launch
            }

            // An element whose target path was cleared while decoding keeps its placeholder.
            if (staticElement?.localImageTargetPath == null) {
                bitmap.recycle()
                return@launch
            }

            // The front view may have been set to null while decoding, so a new one is created.
            if (frontImageView == null) {
                frontImageView = StaticImageView(context).apply {
                    layoutParams = imgLayoutParams
                }
                addView(frontImageView)
            }
            frontImageView!!.visibility = INVISIBLE
            setP2Bitmap(bitmap)

            if (staticElement!!.editbale == 1 && isEditable) {
                val listener = ImageTouchListener().apply {
                    setRotatable(false)
                    minSize = 60 * resources.displayMetrics.density
                }
                frontImageView!!.setOnTouchListener(listener)
                listener.setTranslationViews(translationTypeLayerViews)
            }
            if (fromMyStory) {
                setSelected(false)
            }

            // The stroke is awaited only after the front view is ready. Its view is replaced every
            // time, even when the bitmap is null, and it is added last so it draws on top.
            val strokeBitmap = strokeSuspend.await()

            strokeImageView?.let {
                removeView(it)
                strokeImageView = null
            }
            strokeImageView = StaticImageView(context)
            addView(strokeImageView, imgLayoutParams)
            strokeImageView!!.setImageBitmap(strokeBitmap)
            // Refits the front view once both views exist; the stroke view keeps MATCH_PARENT.
            changeImageSize(width, height)
            removeBackgroundView()
            bitmap.recycle()
        }
    }

    private fun removeBackgroundView(){
        // The placeholder is hidden before removal and released, so it frees its resources.
        backgroundView?.let {
            it.visibility = GONE
            removeView(backgroundView)
            it.release()
            backgroundView = null
        }
    }

    private fun loadEmptyIcon(){
        // Decodes the resource only when BitmapRecycler reports the cached icon unavailable, so
        // repeated resets reuse one bitmap.
        if(!BitmapRecycler.isAvailable(emptyIcon)){
            emptyIcon = null
            emptyIcon = BitmapFactory.decodeResource(resources, R.drawable.empty_icon)
        }
    }

    /**
     * 配置背景绘图图层
     */
    private fun configBgImgLayer() {
        var bitmapPath = staticElement!!.localImageTargetPath
        val opPath =
            if (staticElement!!.type == "image") staticElement!!.engineImgPath else staticElement!!.myStoryBitmapPath
        if (bitmapPath == null) {
            BaseLogUtil.w(TAG, "null==localImageTargetPath")
            return
        }
        if (fromMyStory && !opPath.isNullOrEmpty()) {
            bitmapPath = opPath
        }
        val imgLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        frontImageView?.let {
            removeView(it)
            frontImageView = null
        }
        frontImageView = StaticImageView(context).apply {
            layoutParams = imgLayoutParams
        }
        addView(frontImageView)
        frontImageView!!.visibility = INVISIBLE

        CoroutineScope(Dispatchers.Main).launch {
            val bitmapSuspended = async(Dispatchers.IO) {
                BitmapLoader.decodeBitmap(context, bitmapPath)
            }
            val bitmap = bitmapSuspended.await()
            // A null bitmap clears p2Bitmap and the front view.
            setP2Bitmap(bitmap)
            changeImageSize(width, height)
            setSelected(false)
            BitmapRecycler.recycle(bitmap)
        }
    }

    /**
     * Stores where a floating image sits. cropArea is taken relative to the cell when a floating
     * scale ref exists, and relative to the parent otherwise. lastLocationConstraint keeps the
     * translation only, without the pivot offset.
     */
    private fun recordFloatLocation() {
        if (frontImageView == null) return
        var hasScaleTransform = false
        // Any ref of type floating_scale_x or floating_scale_y switches cropArea to the
        // cell-relative rectangle.
        for (ref in getLayer().refs.orEmpty()) {
            if ("floating_scale_y" == ref.type ||
                "floating_scale_x" == ref.type
            ) {
                hasScaleTransform = true
            }
        }

        val viewSize = getCellViewSizeWithoutLayout()

        val targetArea = RectF()
        val viewWidth = viewSize.x
        val viewHeight = viewSize.y

        val frontImgViewSize = getFrontImgViewSizeWithOutLayout()
        val staticImgWidth = frontImgViewSize.x
        val staticImgHeight = frontImgViewSize.y

        val parentSize = getParentViewSizeWithOutLayout()
        val parentWidth = parentSize.x
        val parentHeight = parentSize.y

        // Front image area relative to the parent view
        val defaultTranslateX =
                (parentWidth * staticElement!!.constraints!!.left!!.percentage)
        val defaultTranslateY =
                (parentHeight * staticElement!!.constraints!!.top!!.percentage)
        val tempCache = FloatArray(2)
        // Scaling around the pivot shifts the left edge by pivotX × (scaleX − 1). For parent width
        // 1000, left 0.1, translationX 20, pivotX 100 and scaleX 1.5, this gives 100 + 20 − 50 =
        // 70, so left is 0.07.
        tempCache[0] =
                (defaultTranslateX + frontImageView!!.translationX) - frontImageView!!.pivotX * (frontImageView!!.scaleX - 1)
        tempCache[1] =
                (defaultTranslateY + frontImageView!!.translationY) - frontImageView!!.pivotY * (frontImageView!!.scaleY - 1)
        val scaledWidth = staticImgWidth * frontImageView!!.scaleX
        val scaledHeight = staticImgHeight * frontImageView!!.scaleY
        targetArea.left = 1.0f * tempCache[0] / parentWidth
        targetArea.top = 1.0f * tempCache[1] / parentHeight
        targetArea.right = 1.0f * (tempCache[0] + viewWidth * frontImageView!!.scaleX) / parentWidth
        targetArea.bottom = 1.0f * (tempCache[1] + viewHeight * frontImageView!!.scaleY) / parentHeight

        // Crop area relative to the cell view
        val srcArea = RectF()
        // The same pivot correction without the constraint offset, so this rectangle is relative
        // to the cell itself.
        tempCache[0] = frontImageView!!.translationX - frontImageView!!.pivotX * (frontImageView!!.scaleX - 1)
        tempCache[1] = frontImageView!!.translationY - frontImageView!!.pivotY * (frontImageView!!.scaleY - 1)

        srcArea.left = 1.0f * tempCache[0] / viewWidth
        srcArea.top = 1.0f * tempCache[1] / viewHeight

        srcArea.right = 1.0f * (tempCache[0] + scaledWidth) / viewWidth
        srcArea.bottom = 1.0f * (tempCache[1] + scaledHeight) / viewHeight

        // Last location without the pivot offset
        val preSrcArea = RectF()
        // Stored without the pivot offset, so restoring it also needs the pivotX and pivotY saved
        // below.
        preSrcArea.left = (frontImageView!!.translationX) * 1.0f / viewWidth
        preSrcArea.top = (frontImageView!!.translationY) * 1.0f / viewHeight
        preSrcArea.right =
            ((frontImageView!!.translationX + scaledWidth)) * 1.0f / viewWidth

        preSrcArea.bottom =
            (((frontImageView!!.translationY + scaledHeight)) * 1.0f / viewHeight)

        staticElement!!.lastLocationConstraint = preSrcArea
        staticElement!!.pivotX = frontImageView!!.pivotX
        staticElement!!.pivotY = frontImageView!!.pivotY
        staticElement!!.lastParentWidth = parentSize.x
        staticElement!!.cropArea = if (hasScaleTransform) srcArea else targetArea

    }

    /**
     * Fits the bitmap into width×height and keeps its aspect ratio. For 1080×1920 and a 1000×500
     * bitmap, the height is 500×1080/1000 = 540, which fits, so the result is 1080×540.
     * getP2Bitmap runs on IO because it may decode from disk.
     */
    fun changeImageSize(width: Int, height: Int) {
        LogUtil.d("edit_param", "changeImageSize : ${getLayerId()}")
        // Zero sizes before layout and a missing front view both return without changes.
        if (frontImageView == null || width <= 0 || height <= 0) {
            return
        }

        if (frontImageView!!.layoutParams == null) {
            BaseLogUtil.e(TAG, "null == staticImageView.getImageBitmap()||null==staticImageView.getLayoutParams()")
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val bitmap = getP2Bitmap() ?: return@launch
            withContext(Dispatchers.Main) {
                // Fit the bitmap into the given size, keeping its aspect ratio
                var imageWidth = width
                var imageHeight = (bitmap.height * width / bitmap.width + 0.5f).toInt()
                if (imageHeight > height) {
                    imageWidth = (bitmap.width * height / bitmap.height + 0.5f).toInt()
                    imageHeight = height
                }
                // New LayoutParams replace any earlier ones, so margins or gravity set elsewhere
                // are dropped.
                frontImageView?.layoutParams = LayoutParams(imageWidth, imageHeight)
            }
        }
    }

    /**
     * 录制位置信息
     */
    fun recordLocationInfo() {
        // 执行前置检查
        if (staticElement == null) return
        if (width <= 0 || height <= 0) {
            BaseLogUtil.w(TAG, "recordLocationInfo getWidth()<=0||getHeight()<=0")
            val viewSize = getCellViewSizeWithoutLayout()
            changeImageSize(viewSize.x, viewSize.y)
        }
        if (viewType == CellTypeEnum.FLOAT.viewType) {
            recordFloatLocation()
        } else {
            recordStaticLocation()
        }
    }

    /**
     * Records the front image as a rectangle normalized to the cell. For an 800×600 cell, an
     * 800×450 front view, translationX −100 and scale 1.2, left = −0.125 and right = (−100 +
     * 960)/800 = 1.075. lastParentWidth here is the cell width.
     */
    private fun recordStaticLocation() {
        if (frontImageView == null) return
        val viewSize = getCellViewSizeWithoutLayout()

        val frontImgViewSize = getFrontImgViewSizeWithOutLayout()

        if (frontImageView != null) {
            val targetArea = RectF()
            val tempCache = FloatArray(2)
            tempCache[0] = frontImageView!!.translationX
            tempCache[1] = frontImageView!!.translationY

            val staticImgWidth = frontImgViewSize.x * frontImageView!!.scaleX
            val staticImgHeight = frontImgViewSize.y * frontImageView!!.scaleY

            targetArea.left = 1.0f * tempCache[0] / viewSize.x
            targetArea.top = 1.0f * tempCache[1] / viewSize.y
            targetArea.right = 1.0f * (tempCache[0] + staticImgWidth) / viewSize.x
            targetArea.bottom = 1.0f * (tempCache[1] + staticImgHeight) / viewSize.y

            staticElement!!.lastLocationConstraint = targetArea
            staticElement!!.pivotX = frontImageView!!.pivotX
            staticElement!!.pivotY = frontImageView!!.pivotY
        }
        // A non-null local that shadows the field for the rest of the method.
        val staticElement = staticElement!!
        staticElement.lastParentWidth = viewSize.x

        // Visible part of the cell in the transformed image, relative to the image size
        var cip = RectF(0.0f, 0.0f, 0.0f, 0.0f)
        // The front view's matrix maps the unscaled image rectangle into cell coordinates. The
        // negated left and top become the crop offsets, and all four edges are divided by the
        // transformed image size.
        if (frontImageView != null) {
            val matrix = frontImageView!!.matrix
            Matrix().setRectToRect(RectF(0.0f, 0.0f, frontImgViewSize.x.toFloat(), frontImgViewSize.y.toFloat()), RectF(0.0f, 0.0f, 1.0f, 1.0f), Matrix.ScaleToFit.CENTER)
            cip = RectF(0.0f, 0.0f, frontImgViewSize.x.toFloat(), frontImgViewSize.y.toFloat())
            matrix.mapRect(cip)
            val viewWidthInImage = cip.width()
            val viewHeightInImage = cip.height()
            val cutLeftX = -cip.left
            val cutTopY = -cip.top
            val viewHeight = viewSize.y.toFloat()
            val viewWidth = viewSize.x.toFloat()
            val viewRatio = viewHeight / viewWidth
            val cutRightX: Float
            val cutBottomY: Float
            if (viewRatio > frontImgViewSize.y.toFloat() / frontImgViewSize.x) {
                cutBottomY = cutTopY + viewHeight
                cutRightX = viewHeight / viewRatio + cutLeftX
            } else {
                cutRightX = cutLeftX + viewWidth
                cutBottomY = viewWidth * viewRatio + cutTopY
            }
            cip.left = cutLeftX / viewWidthInImage
            cip.top = cutTopY / viewHeightInImage
            cip.right = cutRightX / viewWidthInImage
            cip.bottom = cutBottomY / viewHeightInImage
        }
        // An empty rectangle is not stored, so the previous cropArea stays.
        if (cip.width() > 0 && cip.height() > 0) {
            Log.d(TAG, "set crop area: $cip")
            staticElement.cropArea = cip
        }
    }

    /**
     * 获取图像图层截图
     *
     * @param width 要求的宽度
     * @return float layer bitmap
     */
    override fun getImageLayerBitmap(width: Int): Bitmap? {
        if (this.width <= 0
            || frontImageView == null
            || staticElement == null
        ) {
            return null
        }
        // Called first so the element's crop and location data match what is about to be drawn.
        recordLocationInfo()
        val cellViewGroup = parent as ViewGroup
        val parentW = cellViewGroup.width
        if (parentW <= 0) {
            return null
        }
        // 计算高度
        val destHeight = (width / BaseConfig.aspectRatio + 0.5f).toInt()
        var bitmap = Bitmap.createBitmap(width, destHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val destParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        // destParams is then read as this cell's position and size inside the output bitmap.
        BitmapLoader.calculateLayoutParams(
            staticElement, destParams, width, destHeight
        )
        // Drawing area of this cell inside the target bitmap
        val clipRect = Rect(
            (destParams.leftMargin + 0.5f).toInt(),
            (destParams.topMargin + 0.5f).toInt(),
            (destParams.leftMargin + destParams.width + 1.0f).toInt(),
            (destParams.topMargin + destParams.height + 1.0f).toInt()
        )
        val rotation = staticElement?.layer?.rotation ?: 0f
        // Only an unrotated cell is clipped directly; a rotated cell is masked after drawing.
        if (rotation == 0f) {
            canvas.clipRect(clipRect)
        }
        canvas.translate(destParams.leftMargin.toFloat(), destParams.topMargin.toFloat())
        // Scales from on-screen size to output size; for example, a parent 540 wide and a
        // requested width of 1080 give a scale of 2.0. The rotation pivot is divided by the scale
        // because the canvas is already scaled.
        val wScale = 1.0f * width / parentW
        canvas.scale(wScale, wScale)
        if (rotation != 0f) {
            canvas.rotate(rotation, destParams.width / (2 * wScale), destParams.height / (2 * wScale))
        }
        // draw() does not apply the view's own rotation, which the parent normally applies, so the
        // canvas rotation above supplies it.
        draw(canvas)
        if (rotation != 0f) {
            // Keep only the rotated cell area of the drawn bitmap
            val matrix = Matrix()
            matrix.postTranslate(clipRect.left.toFloat(), clipRect.top.toFloat())
            matrix.postRotate(rotation, clipRect.centerX().toFloat(), clipRect.centerY().toFloat())
            val maskBitmap = Bitmap.createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888)
            maskBitmap.eraseColor(Color.RED)
            val resultBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val resultCanvas = Canvas(resultBitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            resultCanvas.drawBitmap(maskBitmap, matrix, paint)
            maskBitmap.recycle()
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            resultCanvas.drawBitmap(bitmap, 0.0f, 0.0f, paint)
            bitmap.recycle()
            bitmap = resultBitmap
        }
        return bitmap
    }

    /**
     * Returns a new matrix: imageMatrix followed by the front view's transform, so changing the
     * result affects neither.
     */
    fun getImageMatrix(): Matrix {
        val matrix = Matrix(imageMatrix)
        frontImageView?.let {
            matrix.postConcat(it.matrix)
        }
        return matrix
    }
}
