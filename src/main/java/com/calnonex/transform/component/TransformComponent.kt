/*
 * Converts editor data (AE text layers, music, static image or video elements, dynamic texts and
 * stickers) into player resource params and hands them to the IPlayer given through setPlayer.
 * bindLayers, setMusicConfig, bindStaticElements and setDynamicTexts push params to the player at
 * once, while buildParams only collects video params and returns them keyed by layout id. The
 * static element methods first index the elements by layerId into several maps, then walk the
 * trigger bean's synchronizers and look each layout_id up in those maps. setTextConfigs and
 * setStickers store items and request a player id per item, and setDuration later renders each
 * stored item to a bitmap and sets it as that id's layer image, so they must run before
 * setDuration.
 */
package com.calnonex.transform.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.RectF
import android.util.Log
import com.cydelor.common.utils.Logger
import com.cydelor.rttracker.RTResultFace
import com.cydelor.slideplayersdk.alg.SPFaceInfo
import com.cydelor.slideplayersdk.param.SPAeTextParam
import com.cydelor.slideplayersdk.param.SPAudioParam
import com.cydelor.slideplayersdk.param.SPImageParam
import com.cydelor.slideplayersdk.param.SPTextParam
import com.cydelor.slideplayersdk.param.SPVideoParam
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.compose.ComposeComponent
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.player.IPlayer
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.sticker.StickerComponent
import com.calnonex.component.base.component.sticker.StickerView
import com.calnonex.component.base.component.text.DynamicTextItem
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextComponent
import com.calnonex.component.base.utils.FontUtils
import com.calnonex.component.base.utils.VibeFileUtil
import java.io.File

/**
 * bindLayers and setDynamicTexts dereference the context with !!, so they need it to be non-null.
 */
class TransformComponent(private var context: Context?) : ComposeComponent {

    private val logTag = "TransformComponent"

    /**
     * Null until setPlayer and again after release; every call on it uses ?., so nothing is sent
     * while it is null.
     */
    private var playerManager: IPlayer? = null
    /**
     * Filled from the player size on the first setDuration and then reused; release does not clear
     * it.
     */
    private var viewSize: Point? = null

    /**
     * Fetched from the factory on first use only, which is the first sticker render; the !! throws
     * if the factory has no sticker component.
     */
    private val stickerComponentLazy by lazy {
        ComponentFactory.getInstance().getStickerComponent()!!
    }

    private val stickerComponent: StickerComponent
        get() = stickerComponentLazy

    private val textComponentLazy by lazy {
        ComponentFactory.getInstance().getTextComponent()!!
    }

    private val textComponent: TextComponent
        get() = textComponentLazy

    /**
     * stickerViews pairs with stickerIds and dynamicTexts with textIds by list index: the id at
     * position i is rendered from the item at position i.
     */
    private val stickerViews  = mutableListOf<StickerView>()
    private val dynamicTexts  = mutableListOf<DynamicTextItem>()
    private val stickerIds    = mutableListOf<Int>()
    private val textIds       = mutableListOf<Int>()

    override fun getContext(): Context? = context

    override fun setPlayer(playerManager: IPlayer) {
        this.playerManager = playerManager
    }

    /**
     * Drops the stored items, the reserved ids and the player, but keeps context and the cached
     * viewSize.
     */
    override fun release() {
        stickerViews.clear()
        dynamicTexts.clear()
        textIds.clear()
        stickerIds.clear()
        playerManager = null
    }

    override fun reset() {
    }

    /**
     * For each layer that has a property, every synchronizer whose layout_id equals the layer id
     * sends one AE text param addressed by its anim_index; a layer matched by two synchronizers
     * therefore sends two params. A null bean or null layers sends nothing.
     */
    override fun bindLayers(layers: List<ILayer>?, bean: TriggerBean?) {
        layers?.forEach { layer ->
            if (layer.property != null && bean != null) {
                bean.synchronizers?.forEach { synchronizer ->
                    if (synchronizer.layout_id == layer.id) {
                        val textParam = SPAeTextParam().apply {
                            put("layerId", synchronizer.anim_index)
                            name = layer.name
                            put("text", layer.property!!.text)
                            // The typeFace key is only added when the resolver returns a non-empty
                            // value; otherwise the param carries just layerId, name and text.
                            val typeFace = FontUtils.resolve(getContext()!!, layer.property!!.typeface)
                            if (!typeFace.isNullOrEmpty()) {
                                put("typeFace", typeFace)
                                Logger.log("setAeTextConfig typeFace", typeFace)
                            }
                        }
                        playerManager?.setResParam(textParam)
                        Logger.log("setAeTextConfig", layer.property!!.text)
                    }
                }
            }
        }
    }

    /**
     * A param is sent even when config is null or the path cannot be resolved, with layerId 0 and
     * an empty path in those cases.
     */
    override fun setMusicConfig(config: IMusicConfig?) {
        val musicPath = resolveLocalPath(config?.filePath)
        val audioParam = SPAudioParam().apply {
            layerId = config?.layerId ?: 0
            path = musicPath ?: ""
        }
        playerManager?.setResParam(audioParam)
    }

    /**
     * Returns null without a context, for an empty path, for "none" in any letter case, or for a
     * path without a dot. An absolute path to an existing file is returned unchanged; anything
     * else is treated as an asset path and copied to a new temp file with the same extension, e.g.
     * "music/song.mp3" gives ext ".mp3".
     */
    private fun resolveLocalPath(path: String?): String? {
        val context = context ?: return null
        if (path.isNullOrEmpty() || path.lowercase() == "none" || !path.contains(".")) {
            return null
        }
        if (path.startsWith("/") && File(path).exists()) {
            return path
        }
        val ext = path.substring(path.lastIndexOf("."))
        val toPath = VibeFileUtil.buildTempPath(context, ext, System.currentTimeMillis() + 10)
        VibeFileUtil.copyAssetDir(context, path, toPath)
        return toPath
    }

    override fun bindStaticElements(
        staticElements: List<IStaticElement>?,
        bean: TriggerBean?
    ) {
        if (staticElements.isNullOrEmpty()) return
        val imageParams = mutableListOf<SPImageParam>()

        val pathMaps      = HashMap<String, String>()
        val areaMap       = HashMap<String, RectF>()
        val localPathMap  = HashMap<String, String>()
        val actionsMap    = HashMap<String, List<IAction>?>()
        val rtResultMap   = mutableMapOf<String, RTResultFace?>()
        val floatLayers   = mutableListOf<String>()
        val startMap      = mutableMapOf<String, Float>()
        val durationMap   = mutableMapOf<String, Float>()

        // Each element needs a non-null layerId and layer, and a non-null cropArea whenever a path
        // resolves, because of the !! below.
        staticElements.forEach { elem ->
            val layerId = elem.layerId!!

            // Path priority is engineImgPath, then localImageTargetPath, then rootPath plus
            // imageName with doubled slashes collapsed, e.g. "/data/res/" + "/a.png" becomes
            // "/data/res/a.png".
            val resolvedPath = elem.engineImgPath?.takeIf { it.isNotEmpty() }
                ?: elem.localImageTargetPath?.takeIf { it.isNotEmpty() }
                ?: elem.imageName?.takeIf { it.isNotEmpty() }?.let { "${elem.rootPath}$it".replace("//", "/") }

            // Only elements with a path get a crop entry, so areaMap has the same keys as
            // pathMaps.
            if (!resolvedPath.isNullOrEmpty()) {
                pathMaps[layerId] = resolvedPath
                areaMap[layerId] = elem.cropArea!!
            }

            // Float layers are only collected here; their regions are set after all resource
            // params have been sent.
            if (elem.isFloatLayer) elem.layerId?.let { floatLayers.add(it) }
            if (elem.localImageSrcPath != null) localPathMap[layerId] = elem.localImageSrcPath!!

            val layer = elem.layer!!
            startMap[layerId]    = layer.start.toFloat()
            durationMap[layerId] = layer.duration.toFloat()
            actionsMap[layerId]  = layer.actions
            rtResultMap[layerId] = elem.rtResultFace
        }

        // Synchronizers without anim_asset_id are skipped, and each return@let below skips only
        // the current synchronizer.
        bean?.synchronizers?.forEach { synchronizer ->
            synchronizer.anim_asset_id?.let {
                val layoutId  = synchronizer.layout_id
                val animIndex = synchronizer.anim_index
                val resId     = it
                val path      = pathMaps[layoutId]
                val cropArea  = areaMap[layoutId]
                val localPath = localPathMap[layoutId]
                val rtFace    = rtResultMap[layoutId]

                // Both the source file and the resolved path must exist on disk, otherwise this
                // synchronizer sends nothing.
                if (localPath.isNullOrEmpty() || !File(localPath).exists()) return@let
                if (path.isNullOrEmpty()      || !File(path).exists())      return@let

                // An .mp4 source becomes a video param: the source file is the video, the resolved
                // path is its thumbnail, and start and duration come from the layer, defaulting to
                // 0. Image handling is then skipped.
                if (localPath.lowercase().endsWith(".mp4")) {
                    if (layoutId == null || resId == null) return@let
                    playerManager?.setResParam(SPVideoParam().apply {
                        layerId     = animIndex
                        this.resId  = resId
                        this.path   = localPathMap[layoutId]
                        thumbPath   = path
                        resStart    = startMap[layoutId] ?: 0f
                        resDuration = durationMap[layoutId] ?: 0f
                        this.cropArea = cropArea
                    })
                    return@let
                }

                // Images only
                val normalizedPath = path.replace("//", "/")
                // Decodes only the header, so an unreadable or non-image file yields false without
                // loading pixels.
                val fileExists     = isValidImage(normalizedPath)
                // NaN edges fail here because any comparison with NaN is false. An infinite edge
                // can still pass, e.g. left 0 and right +Infinity gives width Infinity > 0, which
                // is why hasFiniteCrop checks each edge as well.
                val hasValidCrop   = cropArea != null && cropArea.width() > 0 && cropArea.height() > 0
                val hasFiniteCrop  = cropArea != null
                        && cropArea.left   != Float.NEGATIVE_INFINITY && cropArea.right  != Float.NEGATIVE_INFINITY
                        && cropArea.top    != Float.NEGATIVE_INFINITY && cropArea.bottom != Float.NEGATIVE_INFINITY
                        && cropArea.left   != Float.POSITIVE_INFINITY && cropArea.right  != Float.POSITIVE_INFINITY
                        && cropArea.top    != Float.POSITIVE_INFINITY && cropArea.bottom != Float.POSITIVE_INFINITY

                if (!fileExists || !hasValidCrop || !hasFiniteCrop) return@let

                val imageParam = SPImageParam().apply {
                    this.layerId = animIndex
                    this.resId   = resId
                    this.path    = normalizedPath
                    this.cropArea = cropArea

                    // Face data is attached only when the layer has a FACE_EFFECT action and a
                    // tracking result exists; several such actions rebuild the same faceInfo from
                    // the same result.
                    actionsMap[layoutId]?.forEach { action ->
                        if (action.type == ActionType.FACE_EFFECT.type) {
                            rtFace?.let {
                                faceInfo = SPFaceInfo().apply {
                                    count        = it.faceCount
                                    marks106     = it.marks106
                                    marks66      = it.marks66
                                    marks3D      = it.marks3D
                                    marksIris20  = it.marksIris20
                                    transAndScale = it.transAndScale
                                    faceRect     = it.faceRect
                                    euler        = it.euler
                                }
                                Logger.log(logTag, "face_effect$faceInfo")
                            }
                        }
                    }
                }
                imageParams += imageParam
                Logger.log("edit_param", "imageParam: $imageParam")
                playerManager?.setResParam(imageParam)
            }
        }

        // Ids are parsed as Int, so a non-numeric float layer id throws NumberFormatException; a
        // float layer with no resolved path passes a null region.
        floatLayers.forEach { id ->
            val layerIndex = id.toInt()
            playerManager?.setRegion(layerIndex, areaMap[id])
        }
    }

    /**
     * Adds nothing here and defers entirely to the interface's own syncLayers.
     */
    override fun syncLayers(
        staticElements: List<IStaticElement>,
        skipLayer: List<ILayer>,
        bean: TriggerBean,
        presetFg: String
    ) {
        super.syncLayers(staticElements, skipLayer, bean, presetFg)
    }

    /**
     * Builds the same per-layer maps as bindStaticElements, but sends nothing; it returns video
     * params only for layers whose cell view's first action is VIDEO_SEGMENT, keyed by layout id,
     * so a later synchronizer with the same layout id overwrites an earlier one.
     */
    override fun buildParams(
        staticElements: List<IStaticElement>?,
        bean: TriggerBean?,
    ): MutableMap<String, SPVideoParam> {
        val videoParams = mutableMapOf<String, SPVideoParam>()
        if (staticElements.isNullOrEmpty()) return videoParams
        val pathMaps      = HashMap<String, String>()
        val areaMap       = HashMap<String, RectF>()
        val localPathMap  = HashMap<String, String>()
        val floatLayers   = mutableListOf<String>()
        val startMap      = mutableMapOf<String, Float>()
        val durationMap   = mutableMapOf<String, Float>()

        staticElements.forEach { elem ->
            val layerId = elem.layerId!!

            val resolvedPath = elem.engineImgPath?.takeIf { it.isNotEmpty() }
                ?: elem.localImageTargetPath?.takeIf { it.isNotEmpty() }
                ?: elem.imageName?.takeIf { it.isNotEmpty() }?.let { "${elem.rootPath}$it".replace("//", "/") }

            if (!resolvedPath.isNullOrEmpty()) {
                pathMaps[layerId] = resolvedPath
                areaMap[layerId] = elem.cropArea!!
            }

            if (elem.isFloatLayer) elem.layerId?.let { floatLayers.add(it) }
            if (elem.localImageSrcPath != null) localPathMap[layerId] = elem.localImageSrcPath!!

            val layer = elem.layer!!
            startMap[layerId]    = layer.start.toFloat()
            durationMap[layerId] = layer.duration.toFloat()
        }

        bean?.synchronizers?.forEach { synchronizer ->
            synchronizer.anim_asset_id?.let {
                val layoutId  = synchronizer.layout_id
                val animIndex = synchronizer.anim_index
                val resId     = it
                val path      = pathMaps[layoutId]
                val cropArea  = areaMap[layoutId]
                val localPath = localPathMap[layoutId]

                if (localPath.isNullOrEmpty() || !File(localPath).exists()) return@let
                if (path.isNullOrEmpty()      || !File(path).exists())      return@let

                // Needs the static edit component to exist (!!); a missing cell view, layer or
                // action list, or an empty action list, makes this false.
                val isBgVideo = ComponentFactory.getInstance().getStaticEditComponent()!!
                    .getCellViewViaLayerId(layoutId)?.layer?.actions?.getOrNull(0)?.type ==  ActionType.VIDEO_SEGMENT.type

                if (isBgVideo) {
                    if(resId != null) {
                        val param = SPVideoParam().apply {
                            layerId = animIndex
                            this.resId = resId
                            // An .mp4 source is used as the video path; otherwise the resolved
                            // image path, with doubled slashes collapsed, is used instead.
                            this.path = if (localPath.lowercase().endsWith(".mp4")) localPathMap[layoutId] else path.replace("//", "/")
                            thumbPath = path
                            resStart = startMap[layoutId] ?: 0f
                            resDuration = durationMap[layoutId] ?: 0f
                            this.cropArea = cropArea
                        }
                        videoParams[layoutId] = param
                    }
                }
            }
        }
        return videoParams
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
     * pixels, so the result is true only when both are positive; recycle runs only if a bitmap
     * came back.
     */
    private fun isValidImage(path: String): Boolean {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val bmp = BitmapFactory.decodeFile(path, options)
        val hasSize = options.outWidth > 0 && options.outHeight > 0
        bmp?.recycle()
        return hasSize
    }

    /**
     * Replaces the stored texts and asks the player for one id per text; with no player set no ids
     * are reserved, and setDuration then renders no texts.
     */
    override fun setTextConfigs(dynamicTexts: List<DynamicTextItem>) {
        textIds.clear()
        this.dynamicTexts.clear()
        this.dynamicTexts += dynamicTexts
        for (i in 0 until this.dynamicTexts.size) {
            playerManager?.nextId(7)?.let { textIds += it }
        }
    }

    /**
     * Each config with a numeric layerId gives one text param (textType 1) and, when it has a
     * logo, a second logo param (textType 2) on the same layerId; configs without layerId are
     * skipped. All params are built before any is sent.
     */
    override fun setDynamicTexts(dyTextConfigs: List<IDynamicTextConfig>) {
        val params = mutableListOf<SPTextParam>()

        for (config in dyTextConfigs) {
            Log.d(logTag, "updateTextRectInfo setDyTextConfig  boxSize = ${config.boxSize}")

            val layerId = config.layerId?.toInt() ?: continue

            params += SPTextParam().apply {
                put("layerId",        layerId)
                put("index",          config.textGroupIndex.toInt())
                put("textType",       1)
                put("center",         config.centerPointF)
                put("boxSize",        config.boxSize)
                // The rotation sign is flipped for the engine, and letter spacing is scaled by 10,
                // e.g. 0.5 becomes 5.0; a missing colour defaults to white.
                put("rotate",         -config.textRotation)
                put("startMS",        config.startTime.toFloat())
                put("text",           config.text ?: "")
                put("textColor",      config.textColor ?: "#FFFFFF")
                put("textGravity",    config.textAlignment)
                // The font is resolved by name first and falls back to textFontPath when the
                // resolver returns null.
                put("fontPath",       FontUtils.resolve(getContext()!!, config.textFont) ?: config.textFontPath)
                put("paintStyle",     config.textPaintStyle)
                put("fontSize",       config.engineTextSize)
                put("lineSpacing",    config.textLineSpacing)
                put("charSpacing",    config.textLetterSpacing * 10)
            }

            // A logo needs both a non-empty engine path and a non-empty group index; the index is
            // parsed with toInt, which throws for non-numeric text.
            val hasLogo = !config.logoEnginePath.isNullOrEmpty() && config.logoGroupIndex.length > 0

            if (hasLogo && !config.logoGroupIndex.isNullOrEmpty()) {
                params += SPTextParam().apply {
                    put("layerId",  layerId)
                    put("index",    config.logoGroupIndex.toInt())
                    put("textType", 2)
                    put("logoPath", config.logoEnginePath!!.replace("//", "/"))
                }
            }
        }

        params.forEach { param ->
            playerManager?.setResParam(param)
        }
    }

    /**
     * Same pattern as setTextConfigs: replaces the stored stickers and asks the player for one id
     * per sticker.
     */
    override fun setStickers(stickerViews: List<StickerView>) {
        stickerIds.clear()
        this.stickerViews.clear()
        this.stickerViews += stickerViews
        for (i in 0 until this.stickerViews.size) {
            playerManager?.nextId(7)?.let { stickerIds += it }
        }
    }

    /**
     * duration is used as the render time for every item. The view size is taken from the player
     * on first use, and the !! throws if neither a cached size nor a player size is available.
     * Stickers are drawn first, then texts, each full-size and placed over the normalized rect
     * 0..1; null or recycled bitmaps are skipped.
     */
    override fun setDuration(duration: Long) {
        viewSize = viewSize ?: playerManager?.playerSize
        val size = viewSize!!
        for ((index, id) in stickerIds.withIndex()) {
            val bitmap = renderStickerBitmap(duration, index, size.x, size.y)
            if (bitmap != null && !bitmap.isRecycled)
                playerManager?.setLayerImage(id, bitmap, RectF(-0F, -0F, 1F, 1F))
        }

        for ((index, id) in textIds.withIndex()) {
            val bitmap = renderTextBitmap(duration, index, size.x, size.y)
            if (bitmap != null && !bitmap.isRecycled)
                playerManager?.setLayerImage(id, bitmap, RectF(-0F, -0F, 1F, 1F))
        }
    }

    /**
     * Returns null when no sticker is stored at this index, which setDuration skips.
     */
    private fun renderStickerBitmap(time: Long, index: Int, width: Int, height: Int): Bitmap? {
        return if (stickerViews.size > index)
            stickerComponent.captureSticker(stickerViews[index], time, width, height)
        else null
    }

    /**
     * Same guard for texts: an index with no stored text gives null and no layer image.
     */
    private fun renderTextBitmap(time: Long, index: Int, width: Int, height: Int): Bitmap? {
        return if (dynamicTexts.size > index)
            textComponent.renderBitmap(dynamicTexts[index], time, width, height)
        else null
    }
}
