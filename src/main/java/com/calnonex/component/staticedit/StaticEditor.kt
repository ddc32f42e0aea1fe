/*
 * Edits a template project kept as JSON files under config.rootPath (layout.json, compose.json,
 * trigger.json and per-layer folders) and keeps the on-screen dynamic text views in step with it.
 * File edits read text through VibeFileUtil with config.isDecryt, change a Gson-parsed bean and
 * write the whole file back. Because of this, a text layer is tied together across files by one
 * key: its layout layer id, the same value as a compose layer index in string form, and a
 * synchronizer's layout_id. Heavier work is handed to coroutine helpers, which report back through
 * finish callbacks. Many members return early when configOrNull or modelRootView is null, while
 * others force-unwrap configOrNull, so it must be set before those are called.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.base.component.text.DynamicTextItem
import com.calnonex.component.base.component.text.IAeTextEditInfo
import com.calnonex.component.base.component.text.IDyTextEditInfo
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.LogoDirectionEnum
import com.calnonex.component.base.utils.FontUtils
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.base.utils.json.JsonUtils
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.TextInfo
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import com.calnonex.text.component.model.DyTextEditInfo
import com.calnonex.text.component.model.TextEditInfo
import com.calnonex.text.component.model.TextEffect
import com.calnonex.text.component.model.TextElement
import com.calnonex.text.component.model.TextGroup
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface StaticEditor : StaticEditOps {

    /**
     * 添加文字图层并写入 layout.json
     * */
    fun addTextLayer(layerId: String, relativePath: String, newText: String): Layer? {
        // Returns null and leaves layout.json untouched when there is no config, when data.json
        // cannot be read, or when it does not parse to a TextEffect. group.json is optional.
        val config = configOrNull ?: return null
        val effectPath = "${config.rootPath}/$relativePath/data.json"
        val effectJson = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext,
            effectPath,
            config.isDecryt
        )
        val bgPath = "${config.rootPath}/$relativePath/group.json"
        val groupJson = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext,
            bgPath,
            config.isDecryt
        )
        // textGroup stays null when group.json is absent or empty, so the logo position remains ""
        // and the logo scale remains 1.
        val textGroup: TextGroup? = if (groupJson.isNullOrEmpty()) null else JsonUtils.fromJson(
            groupJson, TextGroup::class.java
        )
        val effect = JsonUtils.fromJson(effectJson ?: return null, TextEffect::class.java) ?: return null
        var bgPosition = ""
        var bgScale = 1.0f
        if (textGroup != null) {
            // A logo side is chosen only for groups of more than one layer, from the group
            // direction and whether layers[0] is the image. For example, direct "h" with the image
            // first gives LEFT and with text first gives RIGHT. Any other direction gives TOP or
            // BOTTOM in the same way.
            if (textGroup.layers.size > 1) {
                bgPosition = if (textGroup.direct == "h") {
                    if (textGroup.layers[0].type == "image") LogoDirectionEnum.LEFT.location
                    else LogoDirectionEnum.RIGHT.location
                } else {
                    if (textGroup.layers[0].type == "image") LogoDirectionEnum.TOP.location
                    else LogoDirectionEnum.BOTTOM.location
                }
            }
            // Every image layer overwrites bgScale, so with several image layers the last one's
            // scale is used.
            for (layer in textGroup.layers) {
                if (layer.type == "image") {
                    bgScale = layer.scale
                }
            }
        }
        // An empty newText falls back to the effect's own text, and then to "" when that is null.
        val tempPlaceHolder = newText.ifEmpty {
            effect.text ?: ""
        }

        // The arguments are positional and must follow TextInfo's constructor order. Missing
        // values default to font "", gravity "center" and first color "FFFFFF". The logo path is
        // kept relative to rootPath as relativePath/logo.png.
        val tempTextInfo = TextInfo(
            effect.textFont ?: "",
            effect.textSize.toFloat(),
            effect.lineHeightMultiple,
            effect.outlineWidth,
            effect.paintStyle ?: "",
            tempPlaceHolder,
            effect.secondColor ?: "",
            effect.shadowOffset,
            effect.textGravity ?: "center",
            effect.firstColor ?: "FFFFFF",
            effect.kerningBonus,
            effect.rotation,
            "dyText",
            "${relativePath}/logo.png",
            bgPosition, bgScale
        )

        // The new layer has all-zero constraints and only goes into layout.json. compose.json and
        // trigger.json are updated separately by addComposeLayer and addTriggerSynchronizer.
        val tempLayer = Layer(
            null, 0, floatArrayOf(0f, 0f, 0f, 0f), 1,
            layerId, "text", relativePath, 0, 0,
            ArrayList(), "", tempTextInfo, null, null, "dyText", effect.rotation, "", 0
        )
        // These adapters let Gson read and write Layout's interface-typed fields (IRef, IAction,
        // ITextInfo, IProperty). removeTextLayers and removeLayerFromLayoutFile register the same
        // set.
        val builder = GsonBuilder()
        builder.registerTypeAdapter(IRef::class.java, RefTypeAdapter())
        builder.registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
        builder.registerTypeAdapter(
            ITextInfo::class.java, TextInfoTypeAdapter()
        )

        builder.registerTypeAdapter(
            IProperty::class.java, PropertyTypeAdapter()
        )
        val json = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext,
            "${config.rootPath}/layout.json",
            config.isDecryt
        )
        // If layout.json does not parse, the method returns null and nothing is written. Otherwise
        // the new layer is appended to the existing list and the whole file is rewritten.
        val oldLayout: Layout = builder.create().fromJson(json, Layout::class.java) ?: return null
        oldLayout.layers.add(tempLayer)
        VibeFileUtil.writeTextBuffered(
            builder.create().toJson(oldLayout, Layout::class.java),
            "${config.rootPath}/layout.json", config.isDecryt
        )
        // The returned object is the same one that was written. Later changes to it reach the file
        // only if layout.json is written again.
        return tempLayer
    }

    /**
     * 拷贝文字模板资源到目标目录
     */
    fun copyResource(
        context: Context,
        srcPath: String,
        targetPath: String,
        decryption: Boolean
    ) {
        // The target folder is emptied before copying, so its old contents are gone whichever
        // branch runs.
        val dest = File(targetPath)
        // 先清空目标文件夹中的文件
        VibeFileUtil.deleteDirContents(dest)

        val isEncrypt = decryption
        val realPath = srcPath
        // The decryption flag picks the copier. true uses VibeFileUtil.copyAssetDir with the
        // application context, and false uses copyFilesRecursively on plain paths.
        if (isEncrypt) {
            VibeFileUtil.copyAssetDir(context.applicationContext, realPath, targetPath)
        } else {
            copyFilesRecursively(realPath, targetPath)
        }
    }

    fun updateLayerPath(layerId: String, orignPath: String): Unit

    /**
     * Removes each given layer from mutLayout, drops compose layers whose index as a string equals
     * the layer id, and drops synchronizers with that layout_id. Nothing is written until every
     * layer has been processed.
     */
    fun removeTextLayers(
        newBean: ComposeBean?,
        config: IStaticEditConfig,
        mutLayout: Layout?,
        textLayoutLayers: List<Layer>
    ) {
        // Layout needs the interface adapters. The plain Gson g below handles ComposeBean and
        // TriggerBean, which are read and written without them.
        val builder = GsonBuilder()
        builder.registerTypeAdapter(IRef::class.java, RefTypeAdapter())
        builder.registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
        builder.registerTypeAdapter(
            ITextInfo::class.java, TextInfoTypeAdapter()
        )
        builder.registerTypeAdapter(
            IProperty::class.java, PropertyTypeAdapter()
        )
        // Fresh iterators over compose layers and synchronizers are taken for each layer of
        // textLayoutLayers, so every layer is matched against both.
        var layerIterator: MutableIterator<ComposeBean.LayersBean>? = null
        layerIterator = newBean?.layers?.iterator()
        var trigger: TriggerBean? = null
        val g = Gson()
        val triggerJson = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext,
            "${config.rootPath}/trigger.json",
            config.isDecryt
        )
        // trigger.json is parsed once, so all removals for every layer collect in this one bean
        // before it is written.
        trigger = g.fromJson(triggerJson, TriggerBean::class.java)
        var synchronizerIterator = trigger.synchronizers.iterator()
        var layerId: String? = null
        for (layer in textLayoutLayers) {
            layerId = layer.id
            layerIterator = newBean?.layers?.iterator()
            synchronizerIterator = trigger.synchronizers.iterator()
            if (mutLayout != null) {
                // List.remove drops only the first element equal to layer, by equals.
                mutLayout.layers?.remove(layer)
            }

            if (layerIterator != null) {
                while (layerIterator.hasNext()) {
                    val textLayer = layerIterator.next()
                    // The compose index is an Int compared as text: layer id "3" matches index 3,
                    // but "03" does not.
                    if (textLayer.index.toString() == layerId) {
                        // Removing through the iterator allows deleting while iterating. Removing
                        // from the list directly inside this loop would throw
                        // ConcurrentModificationException.
                        layerIterator.remove()
                    }
                }
            }

            while (synchronizerIterator.hasNext()) {
                val item = synchronizerIterator.next()
                if (item.layout_id == layerId) {
                    synchronizerIterator.remove()
                }
            }
        }
        // The three files are rewritten once after the loop, in this order: layout, then compose,
        // then trigger.
        VibeFileUtil.writeTextBuffered(
            builder.create().toJson(mutLayout, Layout::class.java),
            "${config.rootPath}/layout.json",
            config.isDecryt
        )
        VibeFileUtil.writeTextBuffered(
            g.toJson(newBean, ComposeBean::class.java),
            "${config.rootPath}/compose.json",
            config.isDecryt
        )
        VibeFileUtil.writeTextBuffered(
            g.toJson(trigger, TriggerBean::class.java),
            "${config.rootPath}/trigger.json",
            config.isDecryt
        )
    }


    /**
     * 动态文字相关数据 IDynamicTextConfig 缓存
     */
    val dynamicTextConfigMap: MutableMap<String, IDynamicTextConfig>

    /**
     * 动态文字相关数据 IDynamicTextConfig 缓存
     */
    val dynamicTextConfigs: MutableList<IDynamicTextConfig>

    fun removeSynchronizer(layerId: String): String


    /**
     * Wraps each dynamic text view of modelRootView in a DyTextEditInfo carrying its layerId and
     * viewType. With no root view it returns an empty list, not null.
     */
    fun getDyTextModels(): List<IDyTextEditInfo> {
        val dyTextList = arrayListOf<IDyTextEditInfo>()
        if (modelRootView == null) return dyTextList
        val models = modelRootView!!.dyTextViews
        models.forEach {
            val dyTextModel = DyTextEditInfo()
            dyTextModel.id = it!!.layerId
            dyTextModel.type = it.viewType
            dyTextModel.info = it
            dyTextList.add(dyTextModel)
        }
        return dyTextList
    }

    fun getAeTextModels(): List<IAeTextEditInfo> {
        val editInfoList = arrayListOf<IAeTextEditInfo>()
        if (modelRootView == null) return editInfoList
        val models = modelRootView!!.aeTextViews
        models.forEach {
            val editInfo = TextEditInfo()
            // Because toString is applied after a safe call, a view with no aeTextLayer gets the
            // string "null" as its id and type.
            editInfo.id = it.aeTextLayer?.id.toString()
            editInfo.type = it.aeTextLayer?.type.toString()
            editInfo.info = it
            editInfoList.add(editInfo)
        }
        return editInfoList
    }

    /**
     * Every view whose layerId matches leaves edit mode and stops taking touches. Without a root
     * view this does nothing.
     */
    fun endLayerEdit(layerId: String, isEndEdit: Boolean) {
        val models = modelRootView?.dyTextViews ?: return
        models.forEach {
            if (it!!.layerId == layerId) {
                it.setInEdit(false)
                //终止编辑后不接受事件
                it.setHandleTouch(false)
            }
        }
    }

    /**
     * Returns at once. initTextLayerCoroutine receives the layout, compose bean and both configs
     * and decides when finishBlock runs.
     */
    fun applyLayoutAsync(
        srcLayout: Layout?,
        config: IStoryConfig?,
        composeBean: ComposeBean?,
        finishBlock: (newLayerList: MutableList<Layer>) -> Unit,
    ) {
        // configOrNull must be set before this call, or it throws before any work is scheduled.
        val editConfig = configOrNull!!

        // A fresh CoroutineScope is made on each call, so these launches share no job through
        // which they could be cancelled together.
        CoroutineScope(Dispatchers.IO).launch {
            initTextLayerCoroutine(
                config,
                srcLayout,
                this@StaticEditor,
                composeBean,
                editConfig,
                finishBlock
            )
        }
    }

    /**
     * 删除文本图层
     *
     * @param layerId 文本图层id
     */
    fun removeTextLayer(layerId: String, finishBlock: (success: Boolean) -> Unit) {
        // In both early returns finishBlock is never called.
        if (configOrNull == null) return
        if (modelRootView == null) return
        // Remove DynamicTextView
        val dynamicTextView = modelRootView!!.getDyTextView(layerId)!!
        // The effect path is read before removeDyTextView, because after that call the view and
        // its staticElement can no longer be looked up by layerId.
        val effectPath = dynamicTextView.staticElement?.path
        modelRootView!!.removeDyTextView(layerId)

        // Remove from dynamicTextConfigs
        var idx = -1
        // The loop keeps the last matching index, so at most one config with this layerId is
        // removed.
        for ((index, value) in dynamicTextConfigs.withIndex()) {
            if (value.layerId == layerId) {
                idx = index
            }
        }
        if (idx != -1) {
            dynamicTextConfigs.removeAt(idx)
        }
        // The view is already off screen when deleteDyTextAsync starts its file cleanup on
        // GlobalScope. finishBlock receives that cleanup's result.
        GlobalScope.launch {
            deleteDyTextAsync(this@StaticEditor, effectPath, layerId, finishBlock)
        }
    }

    fun findDyTextView(layerId: String): DynamicTextItem? {
        return modelRootView?.getDyTextView(layerId)
    }

    fun updateTextConfig(layerId: String, editConfig: IDynamicTextConfig) {
        val view = modelRootView?.getDyTextView(layerId) ?: return
        val oldConfig = view.staticElement!!
        val newConfig = editConfig
        // The flag is only ever set to true here, never reset, so a true value already in
        // newConfig survives an unchanged effect.
        if (oldConfig.effectPath != newConfig.effectPath || oldConfig.effectName != newConfig.effectName) {
            // 动画特效有变化，需要更新 media info
            newConfig.isNeedUpdateMediaInfo = true
        }
        // The new config is set before refreshLayout so that the refresh lays out with it.
        view.setConfig(newConfig)
        view.refreshLayout()
    }

    fun setLayerVisible(layerId: String, isVisible: Boolean) {
        // GONE, unlike INVISIBLE, frees the view's layout space. getVisibleDyTextConfigs also
        // leaves such views out.
        val v = modelRootView?.getDyTextView(layerId) ?: return
        (v as View).visibility = if (isVisible) View.VISIBLE else View.GONE
    }
    /**
     * Exports each VISIBLE view with exportConfig(true), in the root view's order. Views that are
     * GONE or INVISIBLE are skipped.
     */
    fun getVisibleDyTextConfigs(): List<IDynamicTextConfig> {
        val configList = arrayListOf<IDynamicTextConfig>()
        val models = modelRootView?.dyTextViews ?: return emptyList()
        if (models.isEmpty()) {
            return emptyList()
        }
        models.forEach { view ->
            if ((view as View).visibility == View.VISIBLE) {
                val config = view.exportConfig(true)
                configList.add(config)
            }
        }

        return configList
    }
    fun resetTextLayerData(
        originConfig: IDynamicTextConfig,
        currentConfig: IDynamicTextConfig,
        finishBlock: (success: Boolean) -> Unit,
    ) {
        // The asset name is the last path segment of resPath. For example, resPath "a/b/text_5"
        // gives srcPath sourceRootPath/text_5 and destPath rootPath/text_5.
        val assetName = originConfig.resPath!!.substringAfterLast("/")
        val srcPath = configOrNull!!.sourceRootPath + File.separator + assetName
        val destPath = configOrNull!!.rootPath + File.separator + assetName
        Logger.log("edit_param", "resetTextLayerData: srcPath = $srcPath, destPath = $destPath")
        if (currentConfig.effectName != originConfig.effectName) {
            // Files are restored only when the effect name differs. If coroutineScope is null
            // nothing launches and finishBlock is not called.
            coroutineScope?.launch {
                RecoverTextEffectFileAsyncCoroutine(
                    finishBlock,
                    currentConfig,
                    this@StaticEditor,
                    destPath,
                    srcPath
                )
            }

        } else {
            // With the same effect there is nothing to restore, so success is reported
            // synchronously on the caller's thread.
            finishBlock(true)
        }

    }

    /**
     * 拷贝动态资源
     */
    fun copyResourceAsync(
        isFromAsset: Boolean,
        srcPath: String,
        targetPath: String,
        finishBlock: ((result: Boolean) -> Unit)?
    ) {
        // Config is taken on the caller's thread before launching, so an unset configOrNull throws
        // here rather than inside the coroutine.
        val config = configOrNull!!
        GlobalScope.launch {
            copyTextLayerDataAsync(
                this@StaticEditor,
                isFromAsset,
                config,
                srcPath,
                targetPath,
                finishBlock
            )
        }
    }

    /**
     * 添加文字图层
     * @param newLayerId 文本图层id
     * @param layout 图层所在的 layout
     * @param dyConfig 文字配置
     *
     */
    fun createTextLayer(
        isSrcFromAssets: Boolean,
        newLayerId: String,
        assetsTemplatePath: String?,
        layout: Layout?,
        dyConfig: IDynamicTextConfig,
        block: () -> Unit
    ) {
        val config = configOrNull!!
        val placeholder = dyConfig.text ?: ""

        // The layer folder is named text_<id> under rootPath; for example, id "7" gives
        // rootPath/text_7.
        val defaultFolderName = "text_${newLayerId}"
        val defaultFolderPath = "${config.rootPath}/$defaultFolderName"
        GlobalScope.launch {
            RealAddDyTextLayerCoroutine(
                assetsTemplatePath,
                config,
                this@StaticEditor,
                newLayerId,
                defaultFolderName,
                dyConfig,
                defaultFolderPath,
                isSrcFromAssets,
                placeholder,
                layout,
                block
            )
        }

    }

    fun loadTextConfigs(mutCompose: ComposeBean?, layoutLayers: List<ILayer>) {
        // The list is cleared, but dynamicTextConfigMap is only overwritten per layer id. Entries
        // for ids that are no longer in layoutLayers stay in the map.
        dynamicTextConfigs.clear()
        val composeLayerMap = LinkedHashMap<String, ComposeBean.LayersBean>()
        mutCompose?.layers?.forEach {
            if (it.type == "text" || it.type == "dyText") {
                composeLayerMap[it.index.toString()] = it
            }
        }

        // layout配置的动态文字相关数据 ILayer 数组，对应的 IDynamicTextConfig 存入 Map 中
        layoutLayers.forEach {
            // Only text and dyText layers that have a non-null text_info get a config, built by
            // buildTextConfig.
            if (it.type == "text" || it.type == "dyText") {
                val layerId = it.id
                val textInfo: ITextInfo? = it.text_info
                if (textInfo != null) {
                    val newTextConfig = buildTextConfig(it, textInfo)
                    this@StaticEditor.dynamicTextConfigMap[layerId] = newTextConfig
                }
            }
        }
    }

    /**
     * 添加compose图层
     */
    fun addComposeLayer(
        animIndex: String,
        relativePath: String
    ) {
        // "-1" is the same value the synchronizer methods return when they cannot act, so passing
        // it on writes nothing.
        if (animIndex == "-1") return
        val config = configOrNull ?: return
        val composePath = "${config.rootPath}/compose.json"
        val composeJson = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext,
            composePath,
            config.isDecryt
        )
        val textLayerPath = "${config.rootPath}/$relativePath/group.json"
        val groupJson = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext,
            textLayerPath,
            config.isDecryt
        )
        val g = Gson()
        val compose: ComposeBean = g.fromJson(composeJson, ComposeBean::class.java)
        val tempLayer: ComposeBean.LayersBean = ComposeBean.LayersBean()
        // animIndex must be a decimal integer string, or toInt throws NumberFormatException.
        tempLayer.index = animIndex.toInt()
        tempLayer.type = "dyText"
        // The compose entry points at group.json when the layer folder has a non-empty one, and at
        // data.json otherwise.
        if (groupJson.isNullOrEmpty()) {
            tempLayer.path = relativePath + "/" + "data.json"
        } else {
            tempLayer.path = relativePath + "/" + "group.json"
        }
        tempLayer.start = 0
        tempLayer.blend = 0
        compose.layers.add(tempLayer)
        VibeFileUtil.writeTextBuffered(
            g.toJson(compose, ComposeBean::class.java),
            composePath,
            config.isDecryt
        )
    }

    /**
     * anim_index is the layer id parsed as an Int, so id "12" stores 12 and returns "12". A
     * non-numeric id throws. There is no duplicate check, so calling twice adds two entries.
     */
    fun addTriggerSynchronizer(layerId: String): String {
        val config = configOrNull ?: return "-1"
        val triggerPath = "${config.rootPath}/trigger.json"
        val triggerJson = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext,
            triggerPath,
            config.isDecryt
        )
        val g = Gson()
        val trigger: TriggerBean = g.fromJson(triggerJson, TriggerBean::class.java)
        val tempSync: TriggerBean.SynchronizersBean =
            TriggerBean.SynchronizersBean()
        tempSync.layout_id = layerId
        tempSync.anim_index = layerId.toInt()
        trigger.synchronizers.add(tempSync)
        VibeFileUtil.writeTextBuffered(
            g.toJson(trigger, TriggerBean::class.java),
            triggerPath,
            config.isDecryt
        )
        return tempSync.anim_index.toString()
    }

    /**
     * 从 trigger.json 中删除图层对应的 synchronizer，返回其 anim_index，未找到时返回 -1
     */
    fun removeSynchronizerByLayout(layerId: String): String {
        val config = configOrNull ?: return "-1"
        val g = Gson()
        val triggerJson = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext,
            "${config.rootPath}/trigger.json",
            config.isDecryt
        )
        if (triggerJson == null) {
            return "-1"
        }
        val syncs: TriggerBean = g.fromJson(triggerJson, TriggerBean::class.java)

        // The last synchronizer with this layout_id is the one removed, and trigger.json is
        // rewritten only when one was found.
        var idx = -1
        var syncIdxStr = "-1"
        syncs.synchronizers.forEachIndexed { index, synchronizersBean ->
            if (synchronizersBean.layout_id == layerId) {
                idx = index
            }
        }

        if (idx != -1) {
            syncIdxStr = syncs.synchronizers.removeAt(idx).anim_index.toString()
            VibeFileUtil.writeTextBuffered(
                g.toJson(syncs, TriggerBean::class.java),
                "${config.rootPath}/trigger.json",
                config.isDecryt
            )

        }
        return syncIdxStr
    }


    /**
     * 从 layout.json 中删除图层
     * **/
    fun removeLayerFromLayoutFile(layerId: String) {
        val config = configOrNull ?: return
        val builder = GsonBuilder()
        builder.registerTypeAdapter(IRef::class.java, RefTypeAdapter())
        builder.registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
        builder.registerTypeAdapter(
            ITextInfo::class.java, TextInfoTypeAdapter()
        )

        builder.registerTypeAdapter(
            IProperty::class.java, PropertyTypeAdapter()
        )
        val layoutJson = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext,
            "${config.rootPath}/layout.json",
            config.isDecryt
        )

        val mutLayout =
            builder.create().fromJson(layoutJson, Layout::class.java) ?: return
        // Only the last layer with this id is removed. layout.json is rewritten even when no layer
        // matched.
        var idx = -1
        mutLayout.layers.forEachIndexed { index, layer ->
            if (layer.id == layerId) {
                idx = index
            }
        }

        if (idx != -1) {
            mutLayout.layers.removeAt(idx)
        }

        // Like the other writers, this passes config.isDecryt.
        VibeFileUtil.writeTextBuffered(
            builder.create().toJson(
                mutLayout, Layout::class.java
            ), "${config.rootPath}/layout.json", config.isDecryt
        )
    }

    fun removeComposeLayer(newIndex: String) {
        if (newIndex == "-1") return
        val config = configOrNull ?: return

        val composePath = "${config.rootPath}/compose.json"
        val composeJson = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext, composePath,
            config.isDecryt
        )
            ?: return
        val g = Gson()
        val compose: ComposeBean = g.fromJson(composeJson, ComposeBean::class.java)
        var composeIndex = -1

        // The index is matched as text, as in removeTextLayers. compose.json is rewritten only on
        // a match, and only the last matching entry is removed.
        compose.layers.forEachIndexed { index, layersBean ->
            if (layersBean.index.toString() == newIndex) {
                composeIndex = index
            }
        }
        if (composeIndex != -1) {
            compose.layers.removeAt(composeIndex)
            VibeFileUtil.writeTextBuffered(
                g.toJson(compose, ComposeBean::class.java),
                composePath,
                config.isDecryt
            )
        }
    }

    fun removeLayerFolder(layerId: String) {
        val config = configOrNull ?: return
        // layerId is used directly as the folder name under rootPath; no text_ prefix is added
        // here.
        VibeFileUtil.deleteFileRecursively(File("${config.rootPath}/${layerId}"))
    }

    fun showLayerView(layer: Layer, path: String, config: IDynamicTextConfig) {
        // Both the root view and the static config are needed; if either is missing, no view is
        // added.
        val rootView = modelRootView ?: return
        val staticConfig = configOrNull ?: return
        rootView.addTextLayer(layer, path, staticConfig, config)
    }

    /**
     * Turns a layout layer and its text info into a TextElement: timing, text style and logo, then
     * a position matrix found by measuring the placeholder against the layer's constraints. Needs
     * configOrNull and non-null constraints.
     */
    private fun buildTextConfig(layerConfig: ILayer, textInfo: ITextInfo): IDynamicTextConfig {
        val config = configOrNull!!
        val effectPath = "${config.rootPath}/${layerConfig.path}/data.json"
        val outPoint = layerConfig.duration
        val start = layerConfig.start

        val dynamicTextConfig = TextElement()
        // File.exists checks the file system only. When data.json is not a real file there,
        // effectPath keeps TextElement's default.
        if (File(effectPath).exists()) {
            dynamicTextConfig.effectPath = effectPath
        }
        dynamicTextConfig.startTime = start
        dynamicTextConfig.duration = outPoint
        dynamicTextConfig.layerId = layerConfig.id
        dynamicTextConfig.text = textInfo.place_holder
        dynamicTextConfig.textFont = textInfo.font_name
        dynamicTextConfig.textSize = textInfo.font_size
        dynamicTextConfig.textAlignment = if (!textInfo.text_alignment.isNullOrEmpty()) {
            textInfo.text_alignment!!
        } else {
            "center"
        }

        val textColor = if (!textInfo.text_color.isNullOrEmpty()) {
            textInfo.text_color!!
        } else {
            "#000000"
        }
        // Colors are normalised to start with '#': "FFFFFF" becomes "#FFFFFF", and a missing color
        // becomes "#000000".
        dynamicTextConfig.textColor = if (!textColor.startsWith("#")) "#$textColor" else textColor

        // A line_spacing of 0 is read as unset and becomes 1, so the spacing multiplier never
        // collapses lines together. The StaticLayout below uses the same value.
        dynamicTextConfig.textLineSpacing =
            if (textInfo.line_spacing == 0f) 1f else textInfo.line_spacing

        dynamicTextConfig.textRotation = textInfo.angle

        val constraints = layerConfig.constraints!!

        // Constraints are ordered top, left, bottom, right. Each is a fraction of the view size
        // measured from that edge, and -1 marks a side to be derived from the text size.
        val topRatio = constraints[0]
        val leftRatio = constraints[1]
        val bottomRatio = constraints[2]
        val rightRatio = constraints[3]


        val textPaint = TextPaint()

        dynamicTextConfig.logoPath = "${config.rootPath}/${textInfo.logo_path}"
        dynamicTextConfig.logoLocation = textInfo.logo_location
        dynamicTextConfig.logoScale = textInfo.logo_scale

        // Font size is scaled by view width: font_size 0.05 with viewWith 1080 gives 54 px.
        textPaint.textSize = textInfo.font_size * config.viewWith
        textPaint.typeface = FontUtils.loadTypeface(config.context.applicationContext, textInfo.font_name ?: "")

        // TextPaint.letterSpacing exists from API 21 on, so older devices measure without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.letterSpacing = textInfo.text_spacing
        }
        // measureText treats the whole placeholder as one run. That width becomes the StaticLayout
        // width, so the layout's height mostly reflects line breaks and line spacing.
        val textWith = textPaint.measureText(textInfo.place_holder)

        val layout = StaticLayout(
            textInfo.place_holder,
            textPaint,
            textWith.toInt(),
            android.text.Layout.Alignment.ALIGN_NORMAL,
            dynamicTextConfig.textLineSpacing,
            0f,
            false
        )
        val textRealWith = layout.width.toFloat()
        val textRealHeight = layout.height.toFloat()

        val targetRectF = RectF()

        // With viewWith 1000, leftRatio 0.1 and rightRatio 0.2, the rect spans x 100 to 800.
        targetRectF.left = leftRatio * config.viewWith
        targetRectF.top = topRatio * config.viewHeight

        targetRectF.right = (1 - rightRatio) * config.viewWith
        targetRectF.bottom = (1 - bottomRatio) * config.viewHeight

        // A -1 side is placed from the opposite side plus the measured size. With right 800 and
        // text width 300, left becomes 500. Left is resolved before right, and top before bottom.
        if (leftRatio == -1f) {
            targetRectF.left = targetRectF.right - textRealWith
        }

        if (rightRatio == -1f) {
            targetRectF.right = targetRectF.left + textRealWith
        }

        if (topRatio == -1f) {
            targetRectF.top = targetRectF.bottom - textRealHeight
        }

        if (bottomRatio == -1f) {
            targetRectF.bottom = targetRectF.top + textRealHeight
        }

        // textWidth is the width of the resolved rect, not the measured text width.
        dynamicTextConfig.textWidth = targetRectF.width().toInt()
        dynamicTextConfig.parentWidth = config.viewWith
        dynamicTextConfig.parentHeight = config.viewHeight
        val textMatrix = Matrix()
        // When the text is taller than the rect, it is centred on it and overflows both ways
        // equally. For example, top 100, bottom 200 and height 160 give y = 100 + (200 - 160 -
        // 100) / 2 = 70. Otherwise the text is pinned to the rect's top-left corner.
        if (targetRectF.bottom - textRealHeight < targetRectF.top) {
            textMatrix.setTranslate(
                targetRectF.left,
                targetRectF.top + (targetRectF.bottom - textRealHeight - targetRectF.top) / 2
            )
        } else {
            textMatrix.setTranslate(targetRectF.left, targetRectF.top)
        }
        // Matrix.getValues fills nine values in row-major order; only the translation entries
        // differ from identity here.
        val textMatrixValue = FloatArray(9)
        textMatrix.getValues(textMatrixValue)
        dynamicTextConfig.textMatrixValue = textMatrixValue

        return dynamicTextConfig
    }

    suspend fun addLayerInIo(
        selectedTextIndex: String,
        selectedTextPath: String,
        dynamicTextConfig: IDynamicTextConfig
    ): Layer? {
        // Runs AddDyTextLayerCoroutine's invokeSuspend on the IO dispatcher and returns its Layer,
        // so the caller suspends until the layer has been added.
        return withContext(Dispatchers.IO) {
            AddDyTextLayerCoroutine(
                this@StaticEditor,
                dynamicTextConfig,
                selectedTextIndex,
                selectedTextPath
            ).invokeSuspend()
        }
    }
}
