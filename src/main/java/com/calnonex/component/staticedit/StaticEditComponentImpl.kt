package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.calnonex.component.base.component.static_edit.ILayerImageData
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.calnonex.component.base.BaseConfig
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.EffectProcessor
import com.calnonex.component.base.component.effect.layer.BitmapLayerProperties
import com.calnonex.component.base.component.effect.layer.BodyLayerProperties
import com.calnonex.component.base.component.effect.layer.FaceLayerProperties
import com.calnonex.component.base.component.effect.layer.HairLayerProperties
import com.calnonex.component.base.component.effect.layer.SkyLayerProperties
import com.calnonex.component.base.component.effect.layer.ShapeLayerProperties
import com.calnonex.component.base.component.effect.SplitColorEditParam
import com.cydelor.facesegment.FaceSegmentView
import com.cydelor.slideplayersdk.model.SlideInfo
import com.cydelor.slideplayersdk.util.StreamUtil
import com.calnonex.component.base.component.effect.layer.ImageLayerProperties
import com.calnonex.component.base.component.effect.layer.MaskLayerProperties
import com.calnonex.component.base.component.effect.layer.TextLayerProperties
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.text.DynamicTextItem
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextLayerData
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.FloatSource
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.stroke.StrokeResultInfo
import com.calnonex.component.base.component.stroke.StrokeType
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.base.empty_component.EmptyStaticEditComponent
import com.calnonex.component.base.utils.LogUtil
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import com.calnonex.component.staticedit.extension.buildStoryConfig
import com.calnonex.component.staticedit.extension.saveStory
import com.calnonex.component.staticedit.param.BmpEditImpl
import com.calnonex.component.staticedit.param.EditParamStore
import com.calnonex.component.staticedit.param.LayerEditParam
import com.calnonex.component.staticedit.view.StaticModelRootView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.MainScope
import java.util.UUID

/**
 * The static template editor: reads a template's layout.json, lays its cells out on a
 * StaticModelRootView, puts the user's photos into the editable media cells and draws the result.
 * The layer edit operations that are not written yet are those of the placeholder.
 */
class StaticEditComponentImpl : IStaticEditComponent by EmptyStaticEditComponent(), StaticEditor, FilterEditInterface, FloatEditInterface, BlurEditInterface, DoubleExposEditInterface, StrokeEditInterface, BgEditInterface, BokehEditInterface, SplitColorEditInterface, STEditInterface, VideoSegmentInterface {

    private var config: IStaticEditConfig? = null
    private var mCallback: IStaticEditCallback? = null
    private var onePixelGroup: ViewGroup? = null
    override var modelRootView: StaticModelRootView? = null
        private set
    private var layout: Layout? = null
    private var currentLayerId = ""
    private val mainHandler = Handler(Looper.getMainLooper())
    private val taskUids = mutableMapOf<String, String>()

    override val callback: IStaticEditCallback?
        get() = mCallback
    override val editStateHolder: EffectProcessor? = BmpEditImpl()
    override val coroutineScope: CoroutineScope = MainScope()
    override val editParam: EditParamStore = EditParamStore()
    override var editDirPath: String? = null
    override val context: Context?
        get() = config?.context
    override val configOrNull: IStaticEditConfig?
        get() = config

    /** What a saved story keeps as its background: the template's background colour. */
    val cellIndex: Int
        get() = getBgColor()

    override val dynamicTextConfigMap: MutableMap<String, IDynamicTextConfig> = mutableMapOf()
    override val dynamicTextConfigs: MutableList<IDynamicTextConfig> = mutableListOf()

    override fun isReady(): Boolean = modelRootView != null

    override val belowLayerIds: MutableList<String> = mutableListOf()
    override val aboveLayerIds: MutableList<String> = mutableListOf()

    /**
     * Puts a new source into a float layer (moving it below or above the media layers, or splitting
     * it into a below and an above layer), reloads the float layers (emptied first when needSave)
     * and saves the layout.
     */
    override fun replaceFloatSource(newSource: FloatSource, layerId: String, needSave: Boolean) =
        FloatEditInterface.FloatEditHelper.handleReplaceFloatSource(this, newSource, layerId, needSave)

    override fun removeSynchronizer(layerId: String): String = removeSynchronizerByLayout(layerId)

    /** Gives the text layer's animation (the index of its synchronizer) its folder in compose.json. */
    override fun updateLayerPath(layerId: String, orignPath: String) = addComposeLayer(layerId, orignPath)

    /**
     * Adds a text layer under a new id for the text config (its effect folder copied from the
     * config's resPath when it has one), writes it into layout.json and shows it; onResult gets the id.
     */
    override fun addDyTextLayer(needRefresh: Boolean, config: IDynamicTextConfig, onResult: ((String?) -> Unit)?) {
        val rootView = modelRootView
        if (rootView == null) {
            onResult?.invoke(null)
            return
        }
        val layerId = rootView.generateLayerId()
        val src = config.resPath
        createTextLayer(src != null && !src.startsWith("/"), layerId, src, layout, config) {
            onResult?.invoke(layerId)
        }
    }

    override fun updateDyTextLayer(layerId: String, editConfig: IDynamicTextConfig) = updateTextConfig(layerId, editConfig)

    override fun deleteDyText(layerId: String) = removeTextLayer(layerId) {}

    override fun setDyTextLayerVisible(layerId: String, selected: Boolean) = setLayerVisible(layerId, selected)

    override fun getDyTextViewConfigsForPreview(): List<IDynamicTextConfig> = getVisibleDyTextConfigs()

    override fun getDyTextViewsViaLayerId(layerId: String): DynamicTextItem? = findDyTextView(layerId)

    override fun copyTextLayerData(needSave: Boolean, srcPath: String, targetPath: String, onResult: ((Boolean) -> Unit)?) =
        copyResourceAsync(!srcPath.startsWith("/"), srcPath, targetPath, onResult)

    /** Puts the text effect's files of the backed-up config back when the config changed its effect. */
    override fun recoverTextEffectFile(config: IDynamicTextConfig?, backupConfig: IDynamicTextConfig?, onResult: ((Boolean) -> Unit)?) {
        if (config == null || backupConfig == null) {
            onResult?.invoke(false)
            return
        }
        resetTextLayerData(backupConfig, config) { onResult?.invoke(it) }
    }

    fun getCurrentLayout(): Layout? = layout

    /** A class named in a saved story's type adapters. */
    internal fun loadClass(name: String): Class<*> = Class.forName(name)

    /** Loads the template named by the config and tells the callback when its cells are laid out. */
    override fun setConfig(config: IStaticEditConfig) {
        this.config = config
        val layout = loadLayout(config)
        if (layout == null) {
            LogUtil.e(TAG, "no layout in ${config.rootPath}")
            return
        }
        this.layout = layout
        // The canvas is fitted to the template's aspect ratio ("w:h")
        layout.aspect_ratio.split(":").mapNotNull { it.trim().toFloatOrNull() }
            .takeIf { it.size == 2 && it[1] > 0f }?.let { BaseConfig.aspectRatio = it[0] / it[1] }
        val rootView = StaticModelRootView(config.context)
        rootView.viewWidth = config.viewWith
        rootView.viewHeight = config.viewHeight
        rootView.onAddMedia = { layerId ->
            currentLayerId = layerId
            mCallback?.clickEmptyCellToAddImg(layerId)
        }
        modelRootView = rootView
        rootView.initTemplate(layout, config)
        mCallback?.conditionReady()
    }

    internal fun loadLayout(config: IStaticEditConfig): Layout? {
        val json = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext, config.rootPath + "/layout.json", config.isDecryt
        ) ?: return null
        val gson = GsonBuilder()
            .registerTypeAdapter(IRef::class.java, RefTypeAdapter())
            .registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
            .registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
            .registerTypeAdapter(IProperty::class.java, PropertyTypeAdapter())
            .create()
        return gson.fromJson(json, Layout::class.java)?.also { it.rootPath = config.rootPath }
    }

    override fun getStaticEditView(): View = modelRootView!!

    override fun getConfig(): IStaticEditConfig = config!!

    override fun setCallback(callback: IStaticEditCallback?) {
        mCallback = callback
    }

    override fun setOnePixelGroup(group: ViewGroup?) {
        onePixelGroup = group
    }

    override fun getOnePixelGroup(): ViewGroup = onePixelGroup!!

    override fun getCurrentLayerId(): String = currentLayerId

    override fun setCurrentLayerId(layerId: String) {
        currentLayerId = layerId
    }

    override fun getLayers(): List<ILayer> = layout?.layers.orEmpty()

    override fun getLayerCount(): Int = layout?.layers?.size ?: 0

    /** Every layer of the template takes part (nothing switches one off through enableLayerViaId). */
    override fun getEnabledLayers(): List<ILayer> = getLayers()

    /** The template's After-Effects text layers: those with a text property, whose text the player sets. */
    override fun getAeTextLayers(): List<ILayer> = getLayers().filter { it.property != null }

    /** A photo taken out of its slot: the layer's cells show the empty slot again and its edits go. */
    override fun resetEditableMediaLayerViaId(layerId: String) {
        modelRootView?.deleteCellsByLayer(layerId)
        clearLayerEditParam(layerId)
    }

    override fun getCanvasSize(): Point = layout?.canvasSize ?: Point()

    override fun getBgColor(): Int {
        val color = layout?.bg_color
        if (TextUtils.isEmpty(color)) return Color.TRANSPARENT
        return try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            Color.TRANSPARENT
        }
    }

    /** The template's length in ms: the lifetime of its compose.json, read as the MV player loads it; 0 without one. */
    override fun getModelDuration(): Long {
        val config = config ?: return 0L
        val json = StreamUtil.readString(StreamUtil.openStream(config.context, "${config.rootPath}/compose.json", 1)) ?: return 0L
        return SlideInfo(config.rootPath, json).lifetime.toLong()
    }

    /** The editor as it is now, as a story (its elements with their photos) for the player and for saving. */
    override fun getStaticEditStoryConfig(): IStoryConfig? = buildStoryConfig()

    /** Saves the story (the given one, else the editor's) into the folder storyFolder; the json written, or "". */
    override fun saveStaticEditStoryConfig(storyFolder: String?, config: IStoryConfig?): String =
        saveStory(storyFolder, config ?: buildStoryConfig()) ?: ""

    override fun getCellViewViaLayerId(layerId: String): IStaticCellView =
        modelRootView?.getCellByLayerId(layerId)!!

    /** The media cells that take a user's photo, in layer order. */
    override fun getEditableMediaId(): MutableList<String> =
        modelRootView?.modelCells.orEmpty()
            .filter { it.staticElement.editbale == 1 && it.staticElement.type == "media" }
            .mapNotNull { it.layerId }
            .toMutableList()

    override fun getMediaImageCount(): Int = getEditableMediaId().size

    /** The cells that take a user's photo, in layer order; a media cell's photo can be replaced. */
    override fun getAllEditableLayerData(): MutableList<ILayerImageData> =
        modelRootView?.modelCells.orEmpty().filter { it.staticElement.editbale == 1 }.map { cell ->
            object : ILayerImageData {
                override val layerId = cell.layerId ?: ""
                override val bitmap: Bitmap? get() = cell.frontBitmap
                override val rect = Rect()
                override val type = cell.staticElement.type
                override val viewType = cell.viewType ?: ""
                override fun canReplace() = type == "media"
            }
        }.toMutableList()

    /** Second-frame (p2_1) results are not kept by this editor once processed: there is nothing to free. */
    override fun releaseEditParamP2_1() {}

    /** The cells keep the bitmaps the player's later reloads read; they are freed with clearSource. */
    override fun releaseAllStaticCellView(layerId: String?) {}

    override fun getCurrentEditCellView(): IStaticCellView = getCellViewViaLayerId(currentLayerId)

    /** Puts a photo (path, second-frame path) into one layer and the layers that show it. */
    override fun setResToLayer(imgPath: Pair<String, String>, layerId: String, finishBlock: () -> Unit) {
        runOnMain {
            modelRootView?.updateLayerInfo(layerId, imgPath)
            finishBlock()
        }
    }

    /** Puts the photos into the editable media layers, the i-th photo into the i-th layer. */
    override fun setResToLayer(imgPaths: List<Pair<String, String>>, finishBlock: () -> Unit) {
        runOnMain {
            val ids = getEditableMediaId()
            for (i in 0 until minOf(ids.size, imgPaths.size)) {
                modelRootView?.updateLayerInfo(ids[i], imgPaths[i])
            }
            finishBlock()
        }
    }

    override fun setBitmapToLayer(imgPath: String, layerId: String) =
        setResToLayer(Pair(imgPath, ""), layerId) {}

    override fun setBitmapToLayer(imgPaths: List<String>) =
        setResToLayer(imgPaths.map { Pair(it, "") }) {}

    /**
     * The layer's picture: for width 0 at its own size (its photo's, the size its cut-out mask is kept at and
     * read against), else its cell as the template shows it, width pixels wide.
     */
    override fun getLayerBitmap(layerId: String, width: Int, height: Int): Bitmap {
        val cell = getCellViewViaLayerId(layerId)
        return (if (width > 0) cell.getImageLayerBitmap(width) else null) ?: cell.frontBitmap
    }

    /** The whole template as it is shown, drawn into a width x height bitmap. */
    /**
     * Keeps a filter result made by the filter screen: the layer's filter, strength and result
     * (written to a file when needRefresh), and shows the result in the layer's cell.
     */
    override fun saveFilterResult(layerId: String, filterPath: String, alpha: Float, filterBitmap: Bitmap, needRefresh: Boolean, finishBlock: (() -> Unit)?) =
        saveFilterResultAsync(layerId, filterPath, alpha, filterBitmap, needRefresh) {
            modelRootView?.getCellByLayerId(layerId)?.setP2Bitmap(filterBitmap)
            finishBlock?.invoke()
        }

    /** Keeps a filter result made by the effect editor as the layer's filter result. */
    override fun saveNewFilterBmp(layerId: String, filterBmp: Bitmap, finishBlock: () -> Unit) =
        saveNewFilterBmpAsync(layerId, filterBmp, finishBlock)

    /** Keeps a double exposure made by the effect editor: its filter, strength and matrix, and the result. */
    override fun saveMultiExpResult(layerId: String, name: String?, intensity: Float?, mat: FloatArray, resultBmp: Bitmap, needSave: Boolean, finishBlock: (() -> Unit)?) =
        saveMultiExpResultAsync(layerId, name, intensity, mat, resultBmp, needSave, finishBlock)

    override fun saveNewDoubleExposureBmp(layerId: String, doubleExposureBmp: Bitmap, finishBlock: () -> Unit) =
        saveNewDoubleExposureBmpAsync(layerId, doubleExposureBmp, finishBlock)

    /** Keeps a stroke made by the effect editor: its settings and, with needSave, its picture under the editor's folder. */
    override fun saveStrokeResult(layerId: String, strokeResultInfo: StrokeResultInfo, bitmap: Bitmap?, needSave: Boolean, finishBlock: (() -> Unit)?) =
        saveStrokeResultAsync(layerId, strokeResultInfo, bitmap, needSave, finishBlock)

    override fun saveNewStrokeBmp(layerId: String, strokeBmp: Bitmap, finishBlock: () -> Unit) =
        saveStrokeBmpAsync(layerId, strokeBmp, finishBlock)

    /**
     * Stroke around the layer's cut-out mask through the effect holder and the stroke module (strokeRes
     * a colour "#..." or a picture; color the outline path): the layer keeps it and the edit callbacks
     * hear when it is done. Nothing is drawn while the layer has no cut-out.
     */
    override fun strokeEdit(layId: String, strokeType: StrokeType, strokeRes: String, width: Float, blur: Float?, alpha: Float?, color: String?, rootPath: String, needSave: Boolean) {
        val mask = getStrokeEditParam2(layId)?.getForegroundBitmap() ?: return
        applyStrokeToLayer(getTaskUid(layId), layId, strokeType, strokeRes, width, alpha, blur, color, rootPath, mask, getCellViewViaLayerId(layId).context) {
            paramEditCallbacks.toList().forEach { it.finishEdit() }
        }
    }

    /** The layer's stroke parameters with its cut-out mask loaded; null while the layer has no mask. */
    override fun getStrokeEditParam(layerId: String): BitmapLayerProperties? = getStrokeEditParam2(layerId)

    /** Puts a new background behind the layer's cut-out and keeps the result (in memory only). */
    override fun updateBackground(layerId: String, frontBmp: Bitmap, newBackground: Bitmap, finishBlock: (() -> Unit)?) =
        saveBackgroundResultAsync(getTaskUid(layerId), layerId, frontBmp, newBackground, false) {
            coroutineScope.launch(block = UpdateBackgroundCoroutine(finishBlock))
        }

    /** Puts a new background behind the layer's cut-out, keeps the result and saves it under the editor's folder. */
    override fun saveBackgroundResult(layerId: String, frontBmp: Bitmap, newBackground: Bitmap, finishBlock: (() -> Unit)?) =
        saveBackgroundResultAsync(getTaskUid(layerId), layerId, frontBmp, newBackground, true) { finishBlock?.invoke() }

    override fun saveNewBgBmp(layerId: String, bgBmp: Bitmap, finishBlock: () -> Unit) =
        saveNewBgBmpAsync(layerId, bgBmp, finishBlock)

    /** The layer's background result with its preview through the cut-out mask; null before the layer has a picture. */
    override fun getBgEditParam(layerId: String): FaceLayerProperties? = super<BgEditInterface>.getBgEditParam(layerId)

    /** The layer's double exposure parameters with its last result loaded; null before there is one. */
    override fun getDoubleExposureEditParam(layerId: String): MaskLayerProperties? = buildEditParam(layerId)

    /**
     * Bokeh of the layer's photo around its cut-out mask (the photo itself where the layer has no
     * cut-out) through the effect holder and the blur module; the edit callbacks hear when it is done.
     */
    override fun bokenEdit(layId: String, bokenType: FaceSegmentView.BokehType, intensity: Float, needSave: Boolean) {
        val cell = getCellViewViaLayerId(layId)
        val source = cell.getP2Bitmap() ?: return
        val mask = editParam.getLayerProperties(layId).getMaskBitmap()?.takeIf { !it.isRecycled } ?: source
        startBokehEdit(getTaskUid(layId), cell.context, layId, source, mask, bokenType, intensity, needSave) {
            paramEditCallbacks.toList().forEach { it.finishEdit() }
        }
    }

    override fun saveBokehResult(layerId: String, blurType: FaceSegmentView.BokehType, alpha: Float, blurBitmap: Bitmap, maskBmp: Bitmap, needSave: Boolean, finishBlock: (() -> Unit)?) =
        saveBokehResultAsync(layerId, blurType, alpha, blurBitmap, maskBmp, needSave, finishBlock)

    /** The layer's bokeh parameters with its last result and mask loaded; null before there is one. */
    override fun getBokehEditParam(layerId: String): HairLayerProperties? = prepareBokehLayer(layerId)

    override fun saveNewBokehBmp(layerId: String, bokehBmp: Bitmap, finishBlock: () -> Unit) =
        saveNewBokehBmpAsync(layerId, bokehBmp, finishBlock)

    /** The layer's video segmentation: its result picture and the segmentation's key (shapePath) the player reads. */
    override fun getVideoSegmentParam(layerId: String): ShapeLayerProperties = getEditParam(layerId)

    /** Keeps a split colours result made by the effect editor: its filter and values, and the result. */
    override fun saveSplitColorsResult(layerId: String, editParam: SplitColorEditParam, splitColorsBitmap: Bitmap, needSave: Boolean, finishBlock: (() -> Unit)?) =
        saveSplitColorsResultAsync(layerId, editParam, splitColorsBitmap, needSave, finishBlock)

    /** The layer's split colours parameters with its last result loaded; null before there is one. */
    override fun getSplitColorParam(layerId: String): SkyLayerProperties? = getEditLayer(layerId)

    override fun saveNewSplitColorBmp(layerId: String, splitBmp: Bitmap, finishBlock: () -> Unit) =
        saveNewSplitColorBmpAsync(layerId, splitBmp, finishBlock)

    /** The layer's cut-out parameters: its mask (path, bitmap) and the size level it was cut at. */
    override fun getCutoutEditParam(layerId: String): BodyLayerProperties? = editParam.getLayerProperties(layerId)

    /** The mask the segmentation first gave the layer (before the user's brush); null before a cut-out. */
    override fun getCutoutOrginEditParam(layerId: String): BodyLayerProperties? {
        val path = editParam.getLayerProperties(layerId).getSegmentMaskPath()
        return if (path.isEmpty()) null else LayerEditParam().apply { setMaskPath(path) }
    }

    /**
     * Keeps a cut-out made in the mask editor: the edited and the original masks (written as png
     * when needSave), the cut-out picture and the size level; finishBlock runs on the main thread.
     */
    override fun saveSegmentResult(layerId: String, maskBitmap: Bitmap, orgmaskBitmap: Bitmap, segmentBitmap: Bitmap, sourceBitmap: Bitmap, kSizeLevel: KSizeLevel, needSave: Boolean, finishBlock: (() -> Unit)?) {
        coroutineScope.launch {
            val prePath = thumbDir
            val paths = if (needSave && prePath != null) withContext(Dispatchers.IO) {
                val time = System.currentTimeMillis()
                Pair(saveTempBitmap(maskBitmap, "${prePath}thumb_mask_$time.png"), saveTempBitmap(orgmaskBitmap, "${prePath}thumb_org_mask_$time.png"))
            } else null
            val layer = editParam.getLayerProperties(layerId)
            layer.setMask(maskBitmap)
            layer.setBitmap(segmentBitmap)
            layer.setSizeLevel(kSizeLevel)
            paths?.let {
                layer.setMaskPath(it.first)
                layer.setSegmentMaskPath(it.second)
            }
            editParam.setAction(layerId, ActionType.SEGMENT)
            finishBlock?.invoke()
        }
    }

    private var cutoutSaveBlock: (() -> Unit)? = null
    private val paramEditCallbacks = mutableListOf<IParamEditCallback>()

    /** What saves the layer's edits once the effect editor that opened the mask editor is confirmed. */
    override fun setEditSaveBlockForCutout(block: (() -> Unit)?) {
        cutoutSaveBlock = block
    }

    override fun setEditParamCallback(callbackI: IParamEditCallback) {
        if (!paramEditCallbacks.contains(callbackI)) paramEditCallbacks.add(callbackI)
    }

    override fun removeEditParamCallback(callbackI: IParamEditCallback) {
        paramEditCallbacks.remove(callbackI)
    }

    /**
     * Keeps the layer's edits on its new photo (the same one cropped, as the template editors put
     * it in): the template's effects run again on it, then the edit callbacks are told it is saved.
     */
    override fun keepBmpEdit(layerId: String) {
        editParam.getLayerProperties(layerId).setModified(true)
        processEffectByLayerId(layerId) { paramEditCallbacks.toList().forEach { it.finishSave() } }
    }

    /**
     * Keeps the layer's edit of the type; the callbacks are told it is saved (with needSave) or
     * that the edit is finished, from the main thread's queue (the caller registers its callback
     * right after this call).
     */
    override fun keepBmpEdit(layerId: String, actionType: ActionType, needSave: Boolean) {
        editParam.setAction(layerId, actionType)
        editParam.getLayerProperties(layerId).setModified(true)
        coroutineScope.launch { paramEditCallbacks.toList().forEach { if (needSave) it.finishSave() else it.finishEdit() } }
    }

    /**
     * Applies the layer's kept edit (its last result, as the effect editor left it) to its cell, so
     * that the template and the layer's picture show it; with needSave the result is also written
     * under the editor's folder as the layer's output.
     */
    override fun saveParamEdit(layerId: String, needSave: Boolean) {
        val cell = modelRootView?.getCellByLayerId(layerId) ?: return
        val layer = editParam.getLayerProperties(layerId)
        val type = editParam.getActions(layerId).lastOrNull() ?: return
        val result = layer.getBitmap()?.takeIf { !it.isRecycled }
            ?: StaticElementLayoutUtil.loadStaticBitmap(cell.context, editParam.getLayerPath(layerId, type)) ?: return
        cell.setP2Bitmap(result)
        val dir = thumbDir
        if (needSave && dir != null) {
            val copy = result.copy(Bitmap.Config.ARGB_8888, false)
            coroutineScope.launch(Dispatchers.IO) {
                layer.setOutputPath(saveBitmap("${dir}thumb_valid_p2_1_${System.currentTimeMillis()}.png", copy))
            }
        }
    }

    /** The layer's filter parameters; with needRefresh, with its filter result loaded. */
    override fun getFilterEditParam(layerId: String, needRefresh: Boolean): ImageLayerProperties? =
        getLayerParamWithFilter(layerId, needRefresh)

    override fun getEditBitmap(width: Int, height: Int): Bitmap? {
        val rootView = modelRootView ?: return null
        if (rootView.width <= 0 || rootView.height <= 0 || width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(getBgColor())
        canvas.scale(width.toFloat() / rootView.width, height.toFloat() / rootView.height)
        rootView.draw(canvas)
        return bitmap
    }

    /** Shows the photo of every cell (a cell keeps its photo hidden until its effects are processed). */
    override fun showAllLayerBitmap() {
        modelRootView?.modelCells?.forEach { it.frontStaticImageView?.visibility = View.VISIBLE }
    }

    /**
     * Processes the effects the template's layers ask for on the photos put in, one after another,
     * then shows the photos; the result is false when an effect failed or is not written yet.
     */
    override fun autoProcessEffect(onProcessed: ((Boolean) -> Unit)?) {
        whenPhotosLoaded(LOAD_WAIT_MS / LOAD_POLL_MS) {
            mCallback?.startHandleEffect()
            val cells = modelRootView?.modelCells.orEmpty()
                .filter { !it.staticElement.localImageTargetPath.isNullOrEmpty() && !it.layer?.actions.isNullOrEmpty() }
            val unprocessed = getLayers().any { layer -> !layer.actions.isNullOrEmpty() && cells.none { it.getLayerId() == layer.id } }
            processCells(cells, 0, !unprocessed) { ok ->
                showAllLayerBitmap()
                mCallback?.finishHandleEffect()
                onProcessed?.invoke(ok)
            }
        }
    }

    override fun getTaskUid(layerId: String): String? = taskUids[layerId]

    /** A style action of the cloud algorithms (cartoons, face and style changes, AI segment): run through STEditInterface. */
    fun isStEditAction(type: String?): Boolean = type in ST_ACTIONS

    /** Keeps a style result made for the layer (its picture, cached under the editor's folder, and its action). */
    override fun saveSTResult(layerId: String, stBmp: Bitmap, sourceBmp: Bitmap, iAction: IAction, needSave: Boolean, finishBlock: (() -> Unit)?) =
        saveSTResultAsync(layerId, stBmp, null, null, sourceBmp, iAction, finishBlock = finishBlock)

    /** The layer's style parameters with its result loaded; null before it has one. */
    override fun getStEditParam(layerId: String): TextLayerProperties? = loadStLayer(layerId)

    /** Processes the effects the template asks for on the photo just put into one layer, then shows it. */
    override fun processEffectByLayerId(layerId: String, onProcessed: ((Boolean) -> Unit)?) {
        val cell = modelRootView?.getCellByLayerId(layerId)
        if (cell == null) {
            onProcessed?.invoke(false)
            return
        }
        whenPhotosLoaded(LOAD_WAIT_MS / LOAD_POLL_MS) {
            processCells(listOf(cell), 0, true) { ok ->
                cell.frontStaticImageView?.visibility = View.VISIBLE
                onProcessed?.invoke(ok)
            }
        }
    }

    /** A new photo in the layer: its edits start again from nothing. */
    override fun clearLayerEditParam(layerId: String) {
        editParam.getLayerProperties(layerId).reset()
        editParam.setLayerProperties(layerId, LayerEditParam())
    }

    /** The same photo cropped: the layer keeps its edits, only its last result picture goes. */
    override fun clearLayerBmpForReplace(layerId: String) = editParam.getLayerProperties(layerId).setBitmap(null)

    /** The text layers shown, with their configs. */
    override fun getTextLayerData(): MutableList<TextLayerData> =
        modelRootView?.dyTextViews.orEmpty().filterNotNull().map { TextLayerData(it.layerId, it.staticElement) }.toMutableList()

    /** A template's layout.json holds no stickers: the user's are the sticker component's views. */
    override fun getStickerConfig(): List<IStickerConfig> = emptyList()

    private fun processCells(cells: List<IStaticCellView>, index: Int, ok: Boolean, done: (Boolean) -> Unit) {
        if (index >= cells.size) return done(ok)
        val cell = cells[index]
        val actions = ArrayList<IAction>(cell.layer?.actions.orEmpty())
        val taskUid = UUID.randomUUID().toString()
        taskUids[cell.getLayerId()] = taskUid
        processActions(taskUid, cell, actions, 0, ok) { processCells(cells, index + 1, it, done) }
    }

    private fun processActions(taskUid: String, cell: IStaticCellView, actions: ArrayList<IAction>, index: Int, ok: Boolean, done: (Boolean) -> Unit) {
        if (index >= actions.size) return done(ok)
        val action = actions[index]
        val next: (String, ActionResult, String?) -> Unit = { layerId, result, _ ->
            runOnMain {
                editParam.getLayerProperties(layerId).getBitmap()?.let { cell.setP2Bitmap(it) }
                processActions(taskUid, cell, actions, index + 1, ok && result.success, done)
            }
        }
        when {
            action.type == ActionType.BLUR.type -> handleDefaultBlur(taskUid, cell.getLayerId(), cell.getP2Bitmap(), cell.context, actions, action, next)
            action.type == ActionType.OUTLINE.type -> handleLayerDefaultOutline(taskUid, cell, actions, action, next)
            action.type == ActionType.VIDEO_SEGMENT.type -> handleLayerDefaultVideoSegment(taskUid, cell.getP2Bitmap(), cell, actions, action, next)
            action.type == ActionType.BOKEH.type -> {
                // The background around the layer's cut-out (the photo itself without one) is blurred.
                val source = cell.getP2Bitmap() ?: return processActions(taskUid, cell, actions, index + 1, false, done)
                val mask = editParam.getLayerProperties(cell.getLayerId()).getMaskBitmap()?.takeIf { !it.isRecycled } ?: source
                handleLayerDefaultBokeh(taskUid, cell, actions, action, mask.copy(Bitmap.Config.ARGB_8888, true), source.copy(Bitmap.Config.ARGB_8888, true)) {
                    next(cell.getLayerId(), ActionResult(true, action), it)
                }
            }
            action.type == ActionType.SEGMENT.type -> {
                // The layer's picture is cut out (the segment component) and its mask kept on the layer at the
                // picture's own size, as the mask editor opens the photo and keeps its mask.
                val source = cell.getP2Bitmap() ?: return processActions(taskUid, cell, actions, index + 1, false, done)
                ComponentFactory.instance.segmentComponent!!.simpleSegmentWithoutUI(cell.context, source.copy(Bitmap.Config.ARGB_8888, true), config?.maskColor ?: Color.RED, KSizeLevel.NONE) { cutout, mask, orgMask, _ ->
                    if (cutout == null || mask == null) runOnMain { processActions(taskUid, cell, actions, index + 1, false, done) }
                    else saveSegmentResult(cell.getLayerId(), mask, orgMask ?: mask, cutout, source, KSizeLevel.NONE, true) { processActions(taskUid, cell, actions, index + 1, ok, done) }
                }
            }
            action.type == ActionType.SPLITCOLORS.type -> {
                // The split colours module splits the photo's channels by the action's angle, spread and colour.
                val source = cell.getP2Bitmap() ?: return processActions(taskUid, cell, actions, index + 1, false, done)
                val layerId = cell.getLayerId()
                val filterPath = action.path.orEmpty()
                applySplitColorsAction(taskUid, cell, action, filterPath, source, editParam.getLayerProperties(layerId).getMaskBitmap()) { bmp, _ ->
                    val param = SplitColorEditParam(filterPath, 1f, action.angle!!, action.color!!, action.spread!!)
                    saveSplitColorsResultAsync(layerId, param, bmp, true) { next(layerId, ActionResult(true, action), taskUid) }
                }
            }
            isStEditAction(action.type) -> handleLayerDefaultArtFilter(taskUid, cell.getP2Bitmap(), cell, actions, action, next)
            action.type == ActionType.MULTIEXP.type -> {
                // The action's exposure is blended over the photo through the layer's cut-out (the photo itself without one).
                val source = cell.getP2Bitmap()
                val group = onePixelGroup
                if (source == null || group == null || action.path.isNullOrEmpty()) return processActions(taskUid, cell, actions, index + 1, false, done)
                val mask = editParam.getLayerProperties(cell.getLayerId()).getMaskBitmap()?.takeIf { !it.isRecycled } ?: source
                ComponentFactory.instance.getFilterComponent()?.attachView(group, true, null)
                applyFilterWithMask(taskUid, cell, actions, action, source.copy(Bitmap.Config.ARGB_8888, true), mask.copy(Bitmap.Config.ARGB_8888, true), action.path!!, next)
            }
            else -> processActions(taskUid, cell, actions, index + 1, false, done)
        }
    }

    override fun showAllLayers() {
        modelRootView?.modelCells?.forEach { (it as View).visibility = View.VISIBLE }
    }

    override fun hideTargetLayer(layerId: String) {
        (modelRootView?.getCellByLayerId(layerId))?.visibility = View.INVISIBLE
    }

    override fun showTargetLayer(layerId: String) {
        (modelRootView?.getCellByLayerId(layerId))?.visibility = View.VISIBLE
    }

    override fun releaseView() {
        modelRootView?.clearCells()
        modelRootView = null
    }

    override fun clearSource() {
        releaseView()
        layout = null
        config = null
    }

    /** Runs block on the main thread once every cell given a photo has decoded it (or the wait ends). */
    private fun whenPhotosLoaded(triesLeft: Long, block: () -> Unit) {
        val loading = modelRootView?.modelCells.orEmpty().any {
            !it.staticElement.localImageTargetPath.isNullOrEmpty() && it.frontStaticImageView?.imageBitmap == null
        }
        if (loading && triesLeft > 0) {
            mainHandler.postDelayed({ whenPhotosLoaded(triesLeft - 1, block) }, LOAD_POLL_MS)
        } else {
            runOnMain(block)
        }
    }

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    companion object {
        private const val TAG = "StaticEditComponentImpl"
        private const val LOAD_POLL_MS = 50L
        private const val LOAD_WAIT_MS = 10_000L
        private val ST_ACTIONS = listOf(
            ActionType.CARTOON_3D, ActionType.BARBIE, ActionType.GENDER_CHANGE, ActionType.AGE_CHANGE, ActionType.BIG_HEAD,
            ActionType.DISNEY, ActionType.NARUTO, ActionType.FACE_CARTOON_PIC, ActionType.SIMPSON, ActionType.ARCANE,
            ActionType.CARICATURE, ActionType.BABYBOSS, ActionType.WHOLE_CARTOON, ActionType.GAN_STYLE, ActionType.STYLE_TRANSFORM,
            ActionType.FACE_SWAP, ActionType.TEC_CARTOON_SMOOTH, ActionType.TEC_CARTOON_3D, ActionType.AI_AND_SEGMENT, ActionType.CLOUDALGO
        ).map { it.type }
    }
}
