/*
 * Hosts the layers of one editing template as child views: image and media layers become
 * StaticModelCellView cells, and text layers become DynamicTextView children. The cells are built
 * either from a fresh Layout (initTemplate) or from a saved story (initStoryTemplate). Each build
 * parses layer relations with a LayerLinker, adds cells in layer order, and then calls
 * linkLayerViews so every related cell knows its image-type and translation-type peers.
 * assignViewType then labels each cell FRONT, BG, FLOAT, COPY, DYTEXT or STATIC. modelCellViews,
 * dyTextViews and usedLayerIds are shared by most methods, and the flags needDec, editable and
 * isFromMyStory are copied into each view when it is created, so they must be set before a build.
 * Image replacement writes paths into the elements, resets the cells and pushes the change to
 * linked cells, sometimes from MainScope coroutines.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.text.AeTextView
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calnonex.component.base.BaseConfig
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.StaticConstraint
import com.calnonex.component.base.component.StaticConstraintDetail
import com.calnonex.component.base.component.adsorption.SnapHelper
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.FloatSourceType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.text.DynamicText
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.utils.FileUtils
import com.calnonex.component.base.utils.LogUtil
import com.calnonex.component.staticedit.BitmapLoader
import com.calnonex.component.staticedit.touch.EditControl
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.LayerLinker
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.StaticElement
import com.calnonex.text.component.widget.DynamicTextView
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The root registers itself as its own click listener in the init block, so a tap on empty space
 * reaches onClick and clears the selected state of every child.
 */
class StaticModelRootView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Created in the init block with this root and handed to every cell in addCellView before that
     * cell is added as a child.
     */
    protected var editControl: EditControl
    /**
     * Copied into each cell and text view when it is created; changing it later does not touch
     * views that already exist.
     */
    private var needDec = false
    /**
     * Set in onSizeChanged to the incoming measured size, before any aspect-ratio correction, and
     * copied into each element while building; stays 0 until the first layout pass.
     */
    var viewWidth = 0
    var viewHeight = 0
    /**
     * initStoryTemplate sets this to true and initTemplate sets it to false; the value is pushed
     * into each cell and text view at creation.
     */
    private var isFromMyStory = false
    /**
     * Updated by selectElement only when a cell matches, and unconditionally by
     * notifyElementChanged.
     */
    var currentElementId: String? = null

    /** ========== 音乐背景状态 ========== */
    var bgMusicPath: String? = null
    var bgMusicName: String? = null

    /** ========== UI状态监听器 ========== */
    private var editUIListener: EditUIListener? = null

    /**
     * selectElement fires onImagePathSelected and notifyElementChanged fires onElementSelected;
     * neither callback fires from any other path in this class.
     */
    interface EditUIListener {
        fun onImagePathSelected(path: String?)
        fun onElementSelected(elementId: String?)
    }

    /**
     * Passing null removes the listener; the safe calls then skip every callback.
     */
    /** Told the layer id when an empty editable cell is tapped: the layer asks for a photo. */
    var onAddMedia: ((String) -> Unit)? = null

    fun addMedia(layerId: String) {
        onAddMedia?.invoke(layerId)
    }

    fun setEditUIListener(listener: EditUIListener?) {
        this.editUIListener = listener
    }

    /**
     * 生成新layer时使用的ID计数器
     */
    private var idCounter = 0

    /**
     * 生成唯一的layer ID
     */
    fun generateLayerId(): String {
        // The counter is incremented before use, so the first candidate is "301". Candidates
        // already in usedLayerIds are skipped: if "301" and "302" are taken, the loop returns
        // "303" and leaves the counter at 3. The returned id is recorded so it is not handed out
        // again until removeDyTextView frees it.
        var num = ++idCounter
        var newId = "30$num"
        while (usedLayerIds.contains(newId)) {
            num = ++idCounter
            newId = "30$num"
        }
        usedLayerIds.add(newId)
        return newId
    }

    /**
     * 根据layerId选中元素
     */
    fun selectElement(layerId: String?) {
        // Only the first matching cell in child order counts. Every cell's element must carry a
        // non-null layerId here because of the !! check.
        var path: String? = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is StaticModelCellView) {
                if (child.staticElement.layerId!! == layerId) {
                    path = child.staticElement.localImageSrcPath
                    currentElementId = layerId
                    break
                }
            }
        }
        // Called even when nothing matched, in which case the path is null and currentElementId
        // keeps its old value.
        editUIListener?.onImagePathSelected(path)
    }

    /**
     * 通知UI元素选中状态变化
     */
    fun notifyElementChanged(layerId: String?) {
        // Does not search the children; it only records the id and forwards it.
        currentElementId = layerId
        editUIListener?.onElementSelected(layerId)
    }

    /**
     * 根据layerId获取动态文字View
     */
    fun getDyTextView(layerId: String): DynamicText? {
        // Returns the first entry with that layerId, or null; every entry scanned before a match
        // must be non-null.
        var index = -1
        for (i in dyTextViews.indices) {
            if (dyTextViews[i]!!.layerId == layerId) {
                index = i
                break
            }
        }
        return if (index != -1) {
            dyTextViews[index]
        } else null
    }

    /**
     * 移除动态文字View
     */
    fun removeDyTextView(layerId: String) {
        // An unknown id leaves every list and the view tree untouched.
        var index = -1
        for (i in dyTextViews.indices) {
            if (dyTextViews[i]!!.layerId == layerId) {
                index = i
                break
            }
        }
        if (index == -1) {
            return
        }
        // The steps run in this order: drop from the list, detach from the layout, release, then
        // free the id so generateLayerId may hand it out again.
        val dyTextView = dyTextViews.removeAt(index) as DynamicTextView? // 从列表移除
        removeView(dyTextView) // 从视图移除
        dyTextView!!.release() // 释放资源
        usedLayerIds.remove(layerId) // 从已用ID列表移除
    }


    private fun init() {
    }

    private var editable = true

    /**
     * Affects only cells created afterwards, because addCellView copies the flag into each new
     * cell.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    /**
     * Each cell has its child views cleared and released before removeAllViews detaches
     * everything, text views included. usedLayerIds is kept, so ids from earlier loads stay
     * reserved.
     */
    fun clearCells() {
        if (childCount <= 0) return
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is StaticModelCellView) {
                view.clearChildViews()
                view.recycle()
            }
        }
        for (dyText in dyTextViews) {
            (dyText as? DynamicTextView)?.release()
        }
        removeAllViews()
        modelCellViews.clear()
        dyTextViews.clear()
    }

    /**
     * The order matters. The flags and editControl are set before the cell is attached. Linked
     * image ids and staticElement must be in place before assignViewType reads them. The cell is
     * appended to modelCellViews last, so list order follows insertion order.
     */
    protected fun addCellView(iStaticElement: IStaticElement, layerLinker: LayerLinker?, canDel: Boolean) {
        val cellView = StaticModelCellView(context)
        cellView.setEditable(this.editable)
        cellView.setBmpCanDel(canDel)
        init()
        cellView.setNeedDec(needDec)
        val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        )
        // Every type except "ani_text" goes through BitmapLoader with these layout params and the
        // current view size before the cell is attached.
        if (iStaticElement.type != "ani_text") {
            BitmapLoader.loadBitmap(iStaticElement, params, viewWidth, viewHeight)
        }
        cellView.setEditControl(editControl)
        addView(cellView, params)
        cellView.setIsFromMyStory(isFromMyStory)
        val linkId = iStaticElement.layerId
        // Linked ids are set only when the element has an id and a linker is given; duplicateCell
        // passes a linker that knows only the copied pair.
        if (linkId != null && layerLinker != null) {
            cellView.imgTypeLayerIds = layerLinker.getImgTypeLayerIds(linkId)
        }
        cellView.staticElement = iStaticElement
        assignViewType(cellView)
        cellView.bindStaticElement(iStaticElement)
        // Only elements with editbale == 1 get a click handler, and that handler routes to
        // selectElement with the cell's own id.
        if (iStaticElement.editbale == 1) {
            cellView.setOnClickListener {
                selectElement(cellView.staticElement.layerId)
            }
        }
        modelCellViews.add(cellView)
    }

    /**
     * Returns null when no text component is available, and the config must be non-null. The view
     * is created with this root as parent, bound, and given the shared SnapHelper. It is not added
     * to dyTextViews here; the caller does that.
     */
    fun addDynamicText(iDynamicTextConfig: IDynamicTextConfig?): DynamicText? {
        val config = ComponentFactory.instance.getTextComponent() ?: return null
        val view = config.createTextView(this@StaticModelRootView, iDynamicTextConfig!!) as DynamicTextView
        config.attachTextView(this@StaticModelRootView, view)
        view.setAdsorptionManager(adsorption)
        init()
        return view
    }

    /**
     * Changes nothing unless the source file exists. It clears the story and engine paths and the
     * saved location so the cell is rebuilt from the local image. The target falls back to the
     * source when the second path is empty: ("/a.png", "") sets both to "/a.png". Only the element
     * is changed; cells created from it later pick this up.
     */
    fun applyLocalImage(iStaticElement: IStaticElement?, bmpPathPair: Pair<String, String>?) {
        val bmpPath = bmpPathPair!!.first
        val bmpP2_1Path = bmpPathPair.second
        val bmpFile = File(bmpPath)
        if (bmpFile.exists()) {
            iStaticElement!!.engineImgPath = null
            iStaticElement.myStoryBitmapPath = ""
            iStaticElement.myStoryP2_1Path = ""
            iStaticElement.engineImgPath = null
            iStaticElement.lastLocationConstraint = null

            iStaticElement.localImageSrcPath = bmpPath
            if (bmpP2_1Path.isNullOrEmpty()) {
                iStaticElement.localImageTargetPath = bmpPath
            } else {
                iStaticElement.localImageTargetPath = bmpP2_1Path
            }
        }
    }

    /**
     * Uses the same reset as applyLocalImage and the same file check. With an empty second path,
     * both the source and the target become the first path. Otherwise both become framePath, which
     * initTemplate builds as a timestamped path under the cache directory.
     */
    fun applyFrameImage(iStaticElement: IStaticElement?, bmpPathPair: Pair<String, String>?, framePath: String?) {
        val bmpPath = bmpPathPair!!.first
        val bmpP2_1Path = bmpPathPair.second
        val bmpFile = File(bmpPath)
        if (bmpFile.exists()) {
            iStaticElement!!.lastLocationConstraint = null
            iStaticElement.engineImgPath = null
            iStaticElement.engineImgPath = null
            iStaticElement.myStoryBitmapPath = ""
            iStaticElement.myStoryP2_1Path = ""
            iStaticElement.engineImgPath = null
            iStaticElement.lastLocationConstraint = null

            iStaticElement.localImageSrcPath = bmpPath
            if (bmpP2_1Path.isNullOrEmpty()) {
                iStaticElement.localImageTargetPath = bmpPath
                iStaticElement.localImageSrcPath = bmpPath
            } else {
                iStaticElement.localImageTargetPath = framePath
                iStaticElement.localImageSrcPath = framePath
            }
        }
    }

    /**
     * Returns without clearing the canvas when the layout has no layers or the story has no
     * elements. Layers are walked in order: text layers take the next dynamic text config, and
     * every other layer takes storyElements[i minus the number of text layers seen so far]. For
     * layers [image, dyText, media], the image uses elements[0], the dyText uses configs[0] and
     * the media uses elements[1].
     */
    fun initStoryTemplate(storyConfig: IStoryConfig?,
                          aniLayersBean: Layout?,
                          bmpPathMap: Map<String, Triple<String, String, String>>, canDel: Boolean) {
        if (null == aniLayersBean || aniLayersBean.layers.isEmpty()) {
            LogUtil.e(TAG, "aniLayersBean param error")
            return
        }
        val storyCellPath = storyConfig?.elements
        if (null == storyConfig || storyCellPath.isNullOrEmpty()) {
            LogUtil.e(TAG, "myStoryConfig param error")
            return
        }
        isFromMyStory = true
        clearCells() // 清空画布
        val layers = aniLayersBean.layers
        val layerLinker = LayerLinker.newInstance()
        layerLinker.parseLayers(layers)
        val storyElements = storyCellPath
        val dynamicTextConfigs = storyConfig.dynamicTextConfigs
        for (i in layers.indices) {
            val layer = layers[i]
            usedLayerIds.add(layer.id) // Track used IDs
            // Computed before this iteration's text branch can grow dyTextViews, so a text layer
            // does not shift its own index.
            var index = i - dyTextViews.size
            if ((layer.type == "dyText" || layer.type == "text") && dynamicTextConfigs != null) {
                // The configs are consumed in order by the count of text views already added, so
                // the list needs at least as many entries as there are text layers.
                val c = dynamicTextConfigs[dyTextViews.size]
                c.isFromEditor = false
                val dyText = addDynamicText(c)
                dyTextViews.add(dyText)
            } else {
                // Layers beyond the end of the story element list get no cell.
                if (index < storyElements.size) {
                    val iStickerConfig = storyElements[index]
                    iStickerConfig.aspectRatio = BaseConfig.aspectRatio
                    iStickerConfig.viewWidth = viewWidth
                    iStickerConfig.viewHeight = viewHeight

                    // The triple is read as (bitmap path, P2_1 path, stroke path), keyed by layer
                    // id; the engine image is set only for "image" elements.
                    val bmpPaths = bmpPathMap[iStickerConfig.layerId]
                    if (bmpPaths != null) {

                        iStickerConfig.myStoryP2_1Path = bmpPaths.second
                        iStickerConfig.myStoryBitmapPath = bmpPaths.first
                        if (iStickerConfig.type == "image") {
                            iStickerConfig.engineImgPath = bmpPaths.first
                        }
                        Log.d("edit_param", "Story saved stroke bmp Path: ${bmpPaths.third}")
                        iStickerConfig.strokeImgPath = bmpPaths.third
                    }
                    addCellView(iStickerConfig, layerLinker, canDel)
                }
            }
        }
        // linkLayerViews finds cells by id, so it must run after every cell has been added.
        postInvalidate()
        linkLayerViews(layerLinker)
    }

    /**
     * Rebuilds the canvas from a template layout. When editConfig carries resource pairs, image
     * assignment is applied to the elements before any cell exists; otherwise cells are added
     * directly in layer order.
     */
    fun initTemplate(aniLayersBean: Layout?, editConfig: IStaticEditConfig) {
        if (null == aniLayersBean || aniLayersBean.layers.isEmpty()) {
            LogUtil.e(TAG, "aniLayersBean param error")
            return
        }
        // Must be set before any cell is added, because addCellView calls assignViewType, which
        // branches on this value.
        layoutVersion = aniLayersBean.version
        isFromMyStory = false
        clearCells() // 清空画布
        val layers = aniLayersBean.layers
        val layerLinker = LayerLinker.newInstance()
        layerLinker.parseLayers(layers)
        val bgColor = aniLayersBean.bg_color
        // An empty or unparseable colour falls back to TRANSPARENT; Color.parseColor throws
        // IllegalArgumentException on a bad format, and that exception is caught here.
        val bgColorInt = if (TextUtils.isEmpty(bgColor)) {
            Color.TRANSPARENT
        } else {
            try {
                Color.parseColor(bgColor)
            } catch (e: Exception) {
                Color.TRANSPARENT
            }
        }
        val pairs = editConfig.resPairs
        // Reverses editConfig.resPairs in place, so the i-th pair here is the i-th from the end of
        // the caller's list, and a second call with the same config flips the order back.
        Collections.reverse(pairs)
        val needImagePairsArr = ArrayList<MutableList<String>>()
        val layerMap = HashMap<String, IStaticElement>()
        val mapSize: Point = aniLayersBean.canvasSize
        val orderLayers = ArrayList<Layer>()
        for (layer in layers) {
            usedLayerIds.add(layer.id) // Track used IDs
            // 修复旧的配置
            if (layer.type == "text") {
                val textInfo = layer.text_info
                if (textInfo != null)
                {
                    val fontScale = scaleForDevice(textInfo.font_size)
                    val scaledLineSpacing = textInfo.line_spacing
                    textInfo.font_size = fontScale / mapSize.x
                    textInfo.line_spacing = scaledLineSpacing / 10
                    layer.type = "dyText"
                }
            }
            // 不可编辑且没有资源的图片图层不添加
            if (layer.type == "image" && layer.editable == 0 && TextUtils.isEmpty(layer.res_path)) {
                continue
            }
            // Text views are added as children right away in both modes, so they sit below any
            // cells added later in the deferred pass.
            if (layer.type == "dyText") {
                val dyText = addTextLayerFromLayout(layer, aniLayersBean, editConfig)
                dyTextViews.add(dyText)
            } else {
                val element: IStaticElement = StaticElement()
                element.layerId = layer.id
                element.blend = layer.blend
                element.layerPath = layer.path
                element.canvasWidth = mapSize.x
                element.type = layer.type
                element.rootPath = aniLayersBean.rootPath
                element.imageName = layer.res_path
                val constraints = layer.constraints
                val staticConstraint: IStaticConstraint = StaticConstraint()
                // The constraints array is read as top, left, bottom, right, with 0 as the first
                // detail value, so it needs at least four entries.
                staticConstraint.top = StaticConstraintDetail(0f, constraints!![0])
                staticConstraint.left = StaticConstraintDetail(0f, constraints!![1])
                staticConstraint.bottom = StaticConstraintDetail(0f, constraints!![2])
                staticConstraint.right = StaticConstraintDetail(0f, constraints!![3])
                element.constraints = staticConstraint
                element.editbale = layer.editable
                element.layer = layer
                element.bgColor = bgColorInt
                element.subType = layer.subtype
                element.aspectRatio = BaseConfig.aspectRatio
                element.viewWidth = viewWidth
                element.viewHeight = viewHeight

                // 假如存在编辑图 前置
                if (pairs.isNotEmpty()) {
                    orderLayers.add(layer)
                    layerMap[layer.id] = element
                    if (layer.type == "media") {
                        if (layer.editable == 1) {
                            // For each editable media layer, its linked image ids are collected
                            // with its own id forced to the front, so index 0 of the group is
                            // always the media layer itself.
                            val ids = layerLinker.getImgTypeLayerIds(layer.id)
                            if (!ids.contains(layer.id)) {
                                ids.add(0, layer.id)
                            }
                            needImagePairsArr.add(ids)
                        }
                    }
                } else {
                    addCellView(element, layerLinker, editConfig.canDel)
                }
            }
        }
        if (pairs.isNotEmpty()) { // 假如存在编辑图 前置
            // The i-th editable media group takes the i-th pair after the reversal, so resPairs
            // needs at least as many entries as there are editable media layers.
            for (i in needImagePairsArr.indices) {
                val linkLayerIds = needImagePairsArr[i]
                val pair = pairs[i]!!
                val bmpP2_1Path = pair.second
                val bmpPath = pair.first
                for (i in linkLayerIds.indices) {
                    val layerId = linkLayerIds[i]
                    val ele = layerMap[layerId]
                    // The media layer itself is updated synchronously. Each linked layer is
                    // updated only when the pair has a P2_1 path, through a coroutine that
                    // switches to IO. Because MainScope dispatches later, those element changes
                    // land after the cells below have been added, so each linked cell is
                    // configured again; an image ref gets a copy of the picture at the frame path.
                    if (i == 0) {
                        applyLocalImage(ele, pair)
                    } else {
                        val mat = context.cacheDir.toString() + "/video_thumb/" + System.currentTimeMillis().toString() + ".jgp"
                        if (!bmpP2_1Path.isNullOrEmpty()) {
                            if (ele!!.layer!!.refType == 1) {
                                scope.launch {
                                    withContext(Dispatchers.IO) {
                                        runCatching { File(bmpPath).copyTo(File(mat), true) }
                                        applyFrameImage(ele, pair, mat)
                                    }
                                    getCellByLayerId(ele.layerId)?.configureElement(ele)
                                }
                            } else {
                                scope.launch {
                                    withContext(Dispatchers.IO) {
                                        applyFrameImage(ele, pair, mat)
                                    }
                                    getCellByLayerId(ele.layerId)?.configureElement(ele)
                                }
                            }
                        }
                    }
                }
            }
            // 假如存在编辑图 后置
            for (layer in orderLayers) {
                val layerId = layer.id
                val staticElement = layerMap[layerId]
                if (layer.type == "image" && layer.editable == 0 && TextUtils.isEmpty(layer.res_path)) {
                    continue
                }
                if (layer.type == "dyText") {
                    continue
                }
                if (staticElement != null)
                addCellView(staticElement, layerLinker, editConfig.canDel)
            }
        }
        postInvalidate()
        // Run only after every cell exists, because the links are resolved by looking up children
        // by id.
        linkLayerViews(layerLinker)
        // 设置图层的视图类型(展示类型)
        for (i in 0 until modelCellViews.size) {
            val strokeCellView = modelCellViews[i]
            assignViewType(strokeCellView)
        }
    }

    /**
     * 把关联图层的ID和View设置到对应的图层上
     */
    private fun linkLayerViews(c: LayerLinker) {
        // Each layer id that the linker lists in either relation gets its id lists from the
        // linker, plus the matching cells collected in modelCellViews order, each marked
        // refOtherCell. Ids with no cell are skipped. If cell 3 has image links [5, 7], its
        // imgTypeLayerViews become cells 5 and 7. The translation view list always starts with the
        // source cell itself.
        val ids = c.getImgLayerIds()
        val translationIds = c.getTranslationLayerIds()
        val reLayerIds = ArrayList<String>()
        reLayerIds.addAll(ids)
        reLayerIds.addAll(translationIds)
        for (layerId in reLayerIds) {
            val cellView = getCellByLayerId(layerId) ?: continue
            cellView.imgTypeLayerIds = c.getImgTypeLayerIds(layerId)
            cellView.setTranslationTypeLayerIds(c.getTranslationTypeLayerIds(layerId))
            val imgViews = mutableListOf<IStaticCellView>()
            val tranViews = mutableListOf<IStaticCellView>()
            for (i in modelCellViews) {
                if (cellView.imgTypeLayerIds.contains(i.staticElement.layerId)) {
                    i.staticElement.refOtherCell = true
                    imgViews.add(i)
                }
                if (cellView.translationTypeLayerIds.contains(i.staticElement.layerId)) {
                    i.staticElement.refOtherCell = true
                    tranViews.add(i)
                }
            }
            cellView.imgTypeLayerViews = imgViews
            tranViews.add(0, cellView)
            cellView.setTranslationTypeLayerViews(tranViews)
        }
    }

    /**
     * Set only by initTemplate; initStoryTemplate leaves whatever value the last template load
     * stored.
     */
    var layoutVersion: Float = 1.0f

    /**
     * An exact float comparison: only a version of exactly 1.9f uses the subtype-based rules;
     * every other value uses the ref-based rules.
     */
    private fun assignViewType(cellView: IStaticCellView) {
        if (layoutVersion == 1.9f) {
            assignViewTypeLegacy(cellView)
        } else {
            assignViewTypeByRefs(cellView)
        }
    }

    /**
     * Editable media cells are FRONT. Cells with refs are FLOAT unless any ref has type "image",
     * which makes them BG; for example, refs typed [a non-image ref, "image"] give BG. Cells
     * without refs are STATIC.
     */
    private fun assignViewTypeByRefs(cellView: IStaticCellView) {
        val elementConfig = cellView.staticElement
        if (elementConfig.editbale == 1 && elementConfig.type == "media") {
            cellView.viewType = CellTypeEnum.FRONT.viewType
        } else {
            val refs = cellView.layer.refs
            if (refs != null && refs.size > 0) {
                var viewType: String = CellTypeEnum.FLOAT.viewType
                if (refs.any{it.type == "image"}) {
                    viewType = CellTypeEnum.BG.viewType
                }
                cellView.viewType = viewType
            } else {
                cellView.viewType = CellTypeEnum.STATIC.viewType
            }
        }
    }

    /**
     * The first matching rule wins, so editable media beats any subtype, and a subtype beats the
     * "dyText" type.
     */
    private fun assignViewTypeLegacy(cellView: IStaticCellView) {
        val elementConfig = cellView.staticElement
        if (elementConfig.editbale == 1 && elementConfig.type == "media") {
            cellView.viewType = CellTypeEnum.FRONT.viewType
        } else if (elementConfig.subType == "Background") {
            cellView.viewType = CellTypeEnum.BG.viewType
        } else if (elementConfig.subType == "Copy") {
            cellView.viewType = CellTypeEnum.COPY.viewType
        } else if (elementConfig.subType == "Float") {
            cellView.viewType = CellTypeEnum.FLOAT.viewType
        } else if (elementConfig.type == "dyText") {
            cellView.viewType = CellTypeEnum.DYTEXT.viewType
        } else {
            cellView.viewType = CellTypeEnum.STATIC.viewType
        }
    }

    /**
     * Scans modelCellViews in list order, which follows insertion order but changes after
     * moveFloatLayer; returns null when no media cell exists.
     */
    fun getFirstMediaViewId(): String? {
        var firstImgCell: IStaticCellView? = null
        for (modelCell in modelCellViews) {
            val element = modelCell.staticElement
            if (element.type == "media") {
                firstImgCell = modelCell
                break
            }
        }
        return firstImgCell?.layerId
    }

    /**
     * Returns a new list of the cells currently typed FLOAT, in list order.
     */
    fun getFloatMediaCells(): List<IStaticCellView> {
        val floatCells = mutableListOf<IStaticCellView>()
        for (modelCell in modelCellViews) {
            if (modelCell.viewType == CellTypeEnum.FLOAT.viewType) {
                floatCells.add(modelCell)
            }
        }
        return floatCells
    }

    /**
     * The cell for layerId must exist. The method returns the cell of the last linked image id, or
     * null when that cell has no linked ids.
     */
    fun getLastImgTypeCell(layerId: String?): StaticModelCellView? {
        val cellView = getCellByLayerId(layerId)
        val imgTypeLayerIds = cellView!!.imgTypeLayerIds
        return if (imgTypeLayerIds.size > 0) getCellByLayerId(imgTypeLayerIds[imgTypeLayerIds.size - 1]) else null
    }

    /**
     * Copies the element and retargets its path, image name, layer name, layer path and ids to
     * newLayerId. It then creates the folder rootPath/newLayerId/. A linker built only from the
     * original and the copy links them, and the new cell is appended, so the last list entry
     * returned is that cell. Every FLOAT cell then has its id lists replaced by what this
     * two-layer linker reports.
     */
    fun duplicateCell(cellViewId: String?, newLayerId: String): IStaticCellView? {
        val cellView = getCellByLayerId(cellViewId) ?: return null
        val elementConfig = cellView.staticElement
        val newElementConfig = elementConfig.copy()
        newElementConfig.layerPath = newLayerId
        newElementConfig.imageName = "/$newLayerId/staticImage/material.png"
        val newLayer = newElementConfig.layer
        assert(newLayer != null)
        newLayer!!.name = newLayerId
        newLayer.path = newLayerId
        val path = newElementConfig.rootPath + "/" + newLayerId + "/"
        newLayer.res_path = "/$newLayerId/staticImage/material.png"

        val file = File(path)
        file.deleteOnExit()
        file.mkdirs()

        newElementConfig.layerId = newLayerId
        newElementConfig.layer!!.id = newLayerId
        val layerLinker = LayerLinker.newInstance()
        layerLinker.linkCopiedLayer(elementConfig.layer!!, newElementConfig.layer!!)
        addCellView(newElementConfig, layerLinker, false)
        postInvalidate()
        linkLayerViews(layerLinker)
        // 设置图层的视图类型(展示类型)
        for (i in 0 until modelCellViews.size) {
            val strokeCellView = modelCellViews[i]
            assignViewType(strokeCellView)
        }

        for (i in 0 until modelCellViews.size) {
            val currentModel = modelCellViews[i] as StaticModelCellView
            if(currentModel.viewType == CellTypeEnum.FLOAT.viewType) {
                currentModel.setTranslationTypeLayerIds(layerLinker.getTranslationTypeLayerIds(currentModel.layerId))
                currentModel.imgTypeLayerIds = layerLinker.getImgTypeLayerIds(currentModel.layerId)
            }
        }
        val newCellView = modelCellViews[modelCellViews.size - 1]
        return newCellView
    }

    /**
     * Both indices are found by scanning modelCellViews, and an id that is not found leaves its
     * index at 0. For BELOW, the float goes to the media's list index and to the media's child
     * index, which pushes the media up by one. For ABOVE, with list [M, F, X], it lands back at list
     * index 1, and the view is added as the topmost child.
     */
    fun moveFloatLayer(mediaLayerId: String, floatLayerId: String, layerIndex: FloatSourceType) {
        val floatView = getCellByLayerId(floatLayerId)
        val mediaView = getCellByLayerId(mediaLayerId)
        var mediaIndex = 0
        var floatIndex = 0
        for (i in modelCellViews.indices) {
            val cell = modelCellViews[i]
            if (cell.layerId == mediaLayerId) {
                mediaIndex = i
            }
            if (cell.layerId == floatLayerId) {
                floatIndex = i
            }
        }
        removeView(floatView)
        val floatCell = modelCellViews[floatIndex]
        modelCellViews.remove(floatCell)
        if (floatIndex < mediaIndex) mediaIndex--
        if (layerIndex == FloatSourceType.BELOW) {
            modelCellViews.add(mediaIndex, floatCell)
            addView(floatView!!, indexOfChild(mediaView), floatView.layoutParams)
        } else if (layerIndex == FloatSourceType.ABOVE) {
            mediaIndex++
            if (mediaIndex >= modelCellViews.size) {
                modelCellViews.add(floatCell)
            } else {
                modelCellViews.add(mediaIndex, floatCell)
            }
            addView(floatView!!, floatView.layoutParams)
        }
    }

    /**
     * 更新对应layer图层数据
     */
    fun updateLayerInfo(layerId: String?, bmpPathPair: Pair<String, String>) {
        for (i in 0 until childCount) {
            val cellView = getChildAt(i)
            if (cellView is StaticModelCellView) {
                val elementConfig = cellView.staticElement
                if (elementConfig.layerId == layerId) {
                    val bmpPath = bmpPathPair.first
                    val bmpP2_1Path = bmpPathPair.second
                    val bmpFile = File(bmpPath)
                    if (bmpFile.exists()) {
                        elementConfig.localImageSrcPath = bmpPath
                        if (bmpP2_1Path.isNullOrEmpty()) {
                            elementConfig.localImageTargetPath = bmpPath
                        } else {
                            elementConfig.localImageTargetPath = bmpP2_1Path
                        }
                        elementConfig.engineImgPath = null
                        resetCellView(cellView)
                        // The linked ids are read before configureElement runs.
                        val refCellInfo = cellView.imgTypeLayerIds

                        elementConfig.lastLocationConstraint = null
                        cellView.configureElement(elementConfig)

                        for (linkLayerId in refCellInfo) {
                            val link = getCellByLayerId(linkLayerId)
                            val linkLayerConfig = link!!.staticElement
                            linkLayerConfig.lastLocationConstraint = null
                            resetCellView(link)
                            if (!bmpP2_1Path.isNullOrEmpty()) {
                                val thumbPath = context.cacheDir.toString() + "/video_thumb/" + System.currentTimeMillis().toString() + ".png"

                                if (link.layer.refType == 1) {
                                    scope.launch {
                                        withContext(Dispatchers.IO) {
                                            linkLayerConfig.localImageTargetPath = thumbPath
                                            linkLayerConfig.localImageSrcPath = thumbPath
                                            linkLayerConfig.engineImgPath = null
                                            withContext(Dispatchers.Main) {
                                                link.configureElement(linkLayerConfig)
                                            }
                                        }
                                    }
                                } else {
                                    scope.launch {
                                        withContext(Dispatchers.IO) {
                                            linkLayerConfig.localImageTargetPath = thumbPath
                                            linkLayerConfig.localImageSrcPath = thumbPath
                                            linkLayerConfig.engineImgPath = null
                                            withContext(Dispatchers.Main) {
                                                link.configureElement(linkLayerConfig)
                                            }
                                        }
                                    }
                                }
                            } else {
                                linkLayerConfig.localImageTargetPath = bmpPath
                                linkLayerConfig.localImageSrcPath = bmpPath
                                linkLayerConfig.engineImgPath = null
                                link.configureElement(linkLayerConfig)
                            }
                        }
                        // Stops after the first matching cell, so duplicate ids further on are
                        // left alone.
                        break
                    }
                }
            }
        }
    }

    /**
     * A list rather than a set: every template load appends all of its layer ids, and clearCells
     * does not empty it, so entries accumulate across loads.
     */
    private val usedLayerIds = mutableListOf<String>()

    /**
     * Unlike addTextLayer, this does not record the view in dyTextViews; initTemplate adds it
     * itself.
     */
    fun addTextLayerFromLayout(layer: Layer, aniLayersBean: Layout, editConfig: IStaticEditConfig): DynamicText? {
        return createDynamicTextView(layer, aniLayersBean.rootPath, editConfig, null)
    }

    /**
     * Records the view in dyTextViews only when the text component produced one.
     */
    fun addTextLayer(layer: Layer, rootPath: String?, editConfig: IStaticEditConfig, filePath: IDynamicTextConfig?): DynamicText? {
        val dyText = createDynamicTextView(layer, rootPath, editConfig, filePath)
        if (dyText != null)
            dyTextViews.add(dyText)
        return dyText
    }

    /**
     * Builds the text config by one of three routes. Without a saved config, the config comes from
     * the layer alone, with fromEditor false. A saved config with an effect path also carries the
     * effect name and styling, with fromEditor true. A saved config without an effect carries only
     * the styling. The view gets a LayerTextCallback, is attached full-size if it has no parent,
     * has its handles and touch turned off, and shares the snap helper. Any saved styling is
     * applied again to the view before refreshLayout.
     */
    fun createDynamicTextView(layer: Layer, rootPath: String?, editConfig: IStaticEditConfig, filePath: IDynamicTextConfig?): DynamicText? {
        val comp = ComponentFactory.instance.getTextComponent() ?: return null

        val element = comp.createDynamicText(context, layer, null, editConfig.viewWith.toFloat(), editConfig.viewHeight.toFloat()).apply {
            this.rootPath = rootPath
            isFromEditor = filePath != null
            if (filePath != null) {
                if (!TextUtils.isEmpty(filePath.effectPath)) {
                    effectName = filePath.effectName
                }
                textFont = filePath.textFont
                textAlignment = filePath.textAlignment
                textSize = filePath.textSize
                textLineSpacing = filePath.textLineSpacing
                textLetterSpacing = filePath.textLetterSpacing
                textColor = filePath.textColor
                texture = filePath.texture
            }
        }

        // The parent size comes from editConfig, truncated toward zero by toInt, not from this
        // view's measured size.
        element.parentWidth = editConfig.viewWith
        element.parentHeight = editConfig.viewHeight

        val view = (comp.createTextView(context) as DynamicTextView).apply {
            setOnTextCallback(LayerTextCallback(layer, element, editConfig, this, this@StaticModelRootView))
        }

        // Attached only when parentless, because addView throws IllegalStateException for a child
        // that already has a parent.
        if (view.parent == null) {
            val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(view, params)
        }

        with(view) {
            setBorderWidth(0)
            setNeedDec(this@StaticModelRootView.needDec)
            setDeleteVisible(false)
            setEditVisible(false)
            setScaleVisible(false)
            setIsFromMyStory(this@StaticModelRootView.isFromMyStory)
            setTextElement(element)
            setHandleTouch(false)
            setAdsorptionManager(adsorption)
        }

        filePath?.let {
            view.apply {
                setTextFont(it.textFont)
                setTextAlignment(it.textAlignment)
                setTextSize(it.textSize)
                setTextLineSpace(it.textLineSpacing)
                setTextLetterSpace(it.textLetterSpacing)
                setTextColor(it.textColor)
                setTexture(it.texture)
                refreshLayout()
            }
        }

        init()
        return view
    }

    /**
     * Asks every cell, in child order, to record its current location; text views are skipped.
     */
    fun pauseCells() {
        for (i in 0 until childCount) {
            val childCell = getChildAt(i)
            if (childCell is StaticModelCellView) {
                childCell.recordLocationInfo()
            }
        }
    }

    /**
     * Calls onDelete on every cell with this id, not just the first; this method itself does not
     * touch modelCellViews or the view tree.
     */
    fun deleteCellsByLayer(layerId: String?) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is StaticModelCellView) {
                if (child.staticElement.layerId == layerId) {
                    val cell = child
                    cell.onDelete()
                }
            }
        }
    }

    /**
     * Acts on the first cell with this id whose new file exists. Both halves of the pair are the
     * same path, so the source and the target end up equal on that cell and on every image-linked
     * cell, each of which must exist.
     */
    fun replaceImageByLayer(layerId: String?, imagePath: String) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is StaticModelCellView) {
                val cell = child
                val config = cell.staticElement
                if (config.layerId == layerId) {
                    if(File(imagePath).exists()) {
                        // reset view
                        resetCellView(cell)
                        val imagePathPair = Pair(imagePath, imagePath)
                        config.localImageSrcPath = imagePathPair.first
                        if (imagePathPair.second.isNullOrEmpty()) {
                            config.localImageTargetPath = imagePathPair.first
                        } else {
                            config.localImageTargetPath = imagePathPair.second
                        }

                        val refCellInfo = cell.imgTypeLayerIds
                        cell.configureElement(config)

                        for (linkLayerId in refCellInfo) {
                            val link = getCellByLayerId(linkLayerId)
                            val linkLayerConfig = link!!.staticElement
                            // reset view
                            resetCellView(link)
                            linkLayerConfig.localImageSrcPath = imagePathPair.first
                            if (imagePathPair.second.isNullOrEmpty()) {
                                linkLayerConfig.localImageTargetPath = imagePathPair.first
                            } else {
                                linkLayerConfig.localImageTargetPath = imagePathPair.second
                            }
                            linkLayerConfig.engineImgPath = null
                            link.configureElement(linkLayerConfig)
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Returns the first cell in child order with this id. A null id matches a cell whose element
     * has a null layerId.
     */
    fun getCellByLayerId(layerId: String?): StaticModelCellView? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is StaticModelCellView) {
                val cell = child
                if (cell.staticElement != null) {
                    if (cell.staticElement.layerId == layerId) {
                        return cell
                    }
                }
            }
        }
        return null
    }

    /**
     * The stroke image is cleared only when both the bitmap and its view exist. The P2 bitmap,
     * mask path, story paths, engine path and saved location are dropped so the next
     * configureElement starts from the local image paths.
     */
    private fun resetCellView(cell: StaticModelCellView) {
        if (cell.strokeBitmap != null && cell.strokeImageView != null) {
            cell.strokeImageView!!.setImageBitmap(null)
        }
        cell.p2Bitmap = null
        cell.maskImgPath = ""
        val config = cell.staticElement
        config.myStoryBitmapPath = ""
        config.myStoryP2_1Path = ""
        config.engineImgPath = null
        config.lastLocationConstraint = null
    }

    /**
     * Exposes the same backing list, not a copy, typed as read-only.
     */
    val modelCells: List<IStaticCellView>
        get() = modelCellViews

    /**
     * Removes the translation-linked cells of one cell, skipping the cell itself. A linked cell is
     * removed when its numeric id is at least 999 or its type is FLOAT. Its layer folder is
     * deleted, it is dropped from the list and the view tree, and it is destroyed. Afterwards the
     * source cell's translation id and view lists are cleared.
     */
    fun removeTranslationCells(cellViewId: String) {
        val cellView = getCellByLayerId(cellViewId)
        cellView ?: return
        val translationLayerIds = cellView.translationTypeLayerIds
        val removeIds = mutableListOf<String>()
        for (layerId in translationLayerIds) {
            if(layerId == cellViewId) {
                continue
            }
            val removeLayerView = getCellByLayerId(layerId)
            if (removeLayerView != null) {
                // The ids must parse as integers, because Integer.parseInt throws
                // NumberFormatException otherwise.
                if (Integer.parseInt(layerId) >= 999 || removeLayerView.viewType == CellTypeEnum.FLOAT.viewType) {
                    val imageLayerPath =
                        removeLayerView.rootPath + "/" + removeLayerView.layer.path + "/"
                    FileUtils.deleteFile(File(imageLayerPath))
                    modelCellViews.remove(removeLayerView)
                    removeView(removeLayerView)
                    removeLayerView.recycle()
                    removeIds.add(layerId)
                }
            }
        }
        cellView.translationTypeLayerIds.clear()
        cellView.translationTypeLayerViews.clear()
        translationLayerIds.removeAll(removeIds)
    }

    /**
     * Clears the selected state on every child, text views included.
     */
    override fun onClick(v: View) {
        LogUtil.d(TAG, "onClick")
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            childAt.isSelected = false
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * CopyOnWriteArrayList lets loops iterate over a snapshot, so removals during a loop, as in
     * removeTranslationCells, do not throw; each change copies the backing array.
     */
    protected var modelCellViews: MutableList<IStaticCellView> = CopyOnWriteArrayList()
    /**
     * Entries may be null, because the loaders add the result of the text factory without
     * filtering it.
     */
    var dyTextViews: MutableList<DynamicText?> = mutableListOf()
    /**
     * Coroutines launched here resume on the main thread; initTemplate and updateLayerInfo launch
     * them and then switch to IO for the path writes.
     */
    internal val scope = MainScope()

    /**
     * If w/h differs from BaseConfig.aspectRatio by more than 0.001, the layout params shrink to
     * the largest box of that ratio, rounding with +0.5. For 1080x1920 at ratio 1.0 this gives
     * 1080x1080. At ratio 0.5 the height would be 2160, which is more than 1920, so it becomes
     * 960x1920. viewWidth and viewHeight keep the incoming size; setting the params triggers
     * another layout at the corrected size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        LogUtil.d(TAG, "onSizeChanged w=$w h=$h")
        val wfac: Float = w * 1.0f
        val hfac: Float = h.toFloat()
        val tmpVal: Float = wfac / hfac
        val offset: Float = kotlin.math.abs(tmpVal - BaseConfig.aspectRatio)
        var fnW = w
        var fnH = h
        if (offset > 0.001f) {
            LogUtil.d(TAG, "change width height")
            val lp = layoutParams
            lp.width = w
            lp.height = (w / BaseConfig.aspectRatio + 0.5f).toInt()
            if (lp.height > h) {
                lp.height = h
                lp.width = (h * BaseConfig.aspectRatio + 0.5f).toInt()
            }
            layoutParams = lp
            fnW = lp.width
            fnH = lp.height
        }
        viewWidth = w
        viewHeight = h
        // Deferred with post so the constraint pass runs after the current layout completes.
        post {
            updateConstraintsFor(fnW, fnH)
        }
        LogUtil.d(TAG, "final fnW=$fnW fnH=$fnH")
    }

    /**
     * A single snap helper, attached to this root, shared by every dynamic text view.
     */
    private val adsorption: SnapHelper = SnapHelper()

    /**
     * Kotlin runs initializers in declaration order, so adsorption, modelCellViews and scope
     * already exist when this block runs; editControl is assigned here, before any cell can need
     * it.
     */
    init {
        setOnClickListener(this)
        init()
        adsorption.attach(this)
        editControl = EditControl(this)
    }

    /**
     * 适配方法，兼容5.0以下
     */
    private fun scaleForDevice(fontSize: Float): Float {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return fontSize
        } else {
            val min = 360.0f
            return minOf((Resources.getSystem().configuration.smallestScreenWidthDp * fontSize) / min, fontSize)
        }
    }

    /** The template's After-Effects text layers shown on the canvas (none are made here yet). */
    val aeTextViews: MutableList<AeTextView> = mutableListOf()

    /**
     * Lays the cells out again at the view's size and has each record its location, so every
     * element holds its crop area before the elements are read for a story (the player needs it).
     */
    fun refreshCells() {
        updateConstraintsFor(width, height)
        pauseCells()
    }

    /**
     * Each cell's layout params are placed again by its constraints in a w x h canvas (an
     * "ani_text" cell stays full size, as addCellView leaves it), which asks that cell for a new
     * layout; without children the method returns at once.
     */
    private fun updateConstraintsFor(w: Int, h: Int) {
        LogUtil.d(TAG, "updateConstraint viewWidth=$w viewHeight=$h")
        if (childCount <= 0) return

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is StaticModelCellView) {
                val cellView = child
                val lp = cellView.layoutParams as FrameLayout.LayoutParams
                if (cellView.getStaticElement().type != "ani_text") {
                    BitmapLoader.calculateLayoutParams(cellView.getStaticElement(), lp, w, h)
                }
                cellView.layoutParams = lp
            }
        }
    }

    /**
     * Affects only views created afterwards; initTemplate and initStoryTemplate overwrite the
     * value on their own.
     */
    fun setIsFromMyStory(isFromMyStory: Boolean)
    {
        this.isFromMyStory = isFromMyStory
    }

    protected fun setFromMyStory(isFromMyStory: Boolean)
    {
        this.isFromMyStory = isFromMyStory
    }

    /**
     * Affects only cells and text views created after the call.
     */
    fun setNeedDec(needDec: Boolean)
    {
        this.needDec = needDec
    }

    companion object {
        internal val TAG = "StaticModelRootView"
    }
}
