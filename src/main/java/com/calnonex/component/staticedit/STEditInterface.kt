/*
 * Applies portrait style and segmentation actions to layer bitmaps, using a file cache keyed by
 * template id, layer id, source bitmap and action key. The entry points check that cache first: on
 * a hit they fill the layer's properties from cached paths and report at once; on a miss they run
 * a cloud filter, a combination segmentation or the edit-state pipeline off the main thread. A
 * successful result goes through saveSTResultAsync, which stores the bitmap and action in the
 * layer's properties and then writes the image to the cache before calling back on Main.
 * loadStLayer reads this stored state back to rebuild a layer's thumbnail and overlay. All of it
 * depends on editParam being set, since it is dereferenced with !!.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import com.lanrovo.cloudalgo.combination.CombinationFilter
import com.lanrovo.cloudalgo.combination.CombinationResult
import com.lanrovo.cloudalgo_face_cartoon_pic.CloudFaceCartoonPic
import com.lanrovo.component.cloudalgo.filter.CloudFilter
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.BaseConst
import com.calnonex.component.base.component.effect.layer.LayerProperties
import com.calnonex.component.base.component.effect.layer.LayerSettings
import com.calnonex.component.base.component.effect.layer.TextLayerProperties
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.bean.STResultData
import com.calnonex.component.staticedit.extension.buildActionParams
import com.calnonex.component.staticedit.extension.fillLayerParam
import com.calnonex.component.staticedit.extension.fillStResultParam
import com.calnonex.component.staticedit.extension.toAction
import com.calnonex.component.staticedit.extension.toActionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 人像编辑
 */
interface STEditInterface : StaticEditOps {

    /**
     * Runs one action on a cell view's bitmap and reports the layer id, an ActionResult and
     * taskUid through finishBlock. A null or recycled source reports failure at once. A cache hit
     * reports success synchronously on the caller's thread. A miss reports later on the main
     * dispatcher, after the result has been stored and cached, so callers must accept both
     * timings. It throws if editParam is null or if the action maps to no ActionType.
     */
    fun handleLayerDefaultArtFilter(
        taskUid: String?,
        srcBitmap: Bitmap?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        finishBlock: (String, ActionResult, String?) -> Unit
    ) {
        var bitmap = srcBitmap
        if (bitmap == null || bitmap.isRecycled) {
            finishBlock(cellView.getLayerId(), ActionResult(false, action), taskUid)
            return
        }
        // On a cache hit this properties object is changed in place.
        val layerProperties = editParam!!.getLayerProperties(cellView.getLayerId())
        val actionType = action.toActionType()!!
        val (actionKey, faceParamsMap, _) = action.buildActionParams(actionType)

        // The key includes the source bitmap and the template id, so the same action on another
        // picture or in another template misses the cache.
        val stBmp = readStCache(cellView.getLayerId(), bitmap, actionKey)
        if (stBmp != null) {
            Logger.log("edit_param", "ST read cache data")
            layerProperties.setBitmap(stBmp)
            layerProperties.setBgImagePath(buildStThumbPath(configOrNull?.templateId.orEmpty(), cellView.getLayerId(), bitmap, actionKey.orEmpty()))
            layerProperties.setStyleName(actionKey.orEmpty())
            // A combined AI-and-segment result is kept as extra files next to the style thumbnail.
            // The mask thumbnail becomes the matting path, the source thumbnail becomes the extra
            // path, and the raw action params are kept as the prompt.
            if (action.type == ActionType.AI_AND_SEGMENT.type) {
                layerProperties.setMattingPath(buildLayerMaskThumbPath(configOrNull?.templateId.orEmpty(), cellView.getLayerId(), bitmap, actionKey.orEmpty()).orEmpty())
                layerProperties.setPrompt(action.params?.toString().orEmpty())
                layerProperties.setExtraPath(buildSourceThumbPath(configOrNull?.templateId.orEmpty(), cellView.getLayerId(), bitmap, actionKey.orEmpty()))
                layerProperties.setBackgroundEnabled(true)
                // The target is read from the extra path and the source from the matting path.
                // Nothing here checks that either load returned a bitmap before success is
                // reported.
                val target = StaticElementLayoutUtil.loadStaticBitmap(context, layerProperties.getExtraPath())
                val source = StaticElementLayoutUtil.loadStaticBitmap(context, layerProperties.getMattingPath())
                val result = CombinationResult(target, source, true, null)
                finishBlock(cellView.getLayerId(), ActionResult(true, action, result), taskUid)
            } else {
                // Other actions reuse the cached style bitmap directly as the result.
                val cloudResult = CloudResult(stBmp,true,null)
                finishBlock(cellView.getLayerId(), ActionResult(true, action, cloudResult), taskUid)
            }
        } else {
            // 算法处理使用可修改的副本
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            // The filter work runs on the IO dispatcher. Results reach Main either through the
            // failure branches below or through cacheStResultAsync.
            CoroutineScope(Dispatchers.IO).launch {
                // bitmap is a captured var, so Kotlin cannot smart-cast it inside the lambda; it
                // was just assigned the non-null copy.
                val stSource = bitmap!!
                if (action.type == ActionType.AI_AND_SEGMENT.type) {
                    val combination = runCombination(action, stSource)
                    val combined = combination?.bitmap
                    if (combination == null || combined == null) {
                        // The failure is posted from a child coroutine on Main, so on the miss
                        // path finishBlock runs on the main thread in both outcomes.
                        launch(Dispatchers.Main) {
                            finishBlock(cellView.getLayerId(), ActionResult(false, action), taskUid)
                        }
                    } else {
                        // The combination's picture is passed both as the result image and as
                        // the segment bitmap, with its extra bitmap (the mask) as the source.
                        saveSTResultAsync(cellView.getLayerId(), combined, combination.extraBitmap, combined, stSource, action) {
                            finishBlock(cellView.getLayerId(), ActionResult(true, action, combination), taskUid)
                        }
                    }
                } else {
                    // A null CloudResult, or one with no bitmap, counts as failure.
                    val result = runFilter(action, stSource)
                    val resultBitmap = result?.bitmap
                    if (result == null || resultBitmap == null) {
                        launch(Dispatchers.Main) {
                            finishBlock(cellView.getLayerId(), ActionResult(false, action), taskUid)
                        }
                    } else {
                        // Plain filters store only the result image, with no source or segment
                        // bitmap.
                        saveSTResultAsync(cellView.getLayerId(), resultBitmap, null, null, stSource, action) {
                            finishBlock(cellView.getLayerId(), ActionResult(true, action, result), taskUid)
                        }
                    }
                }
            }
        }

    }

    /**
     * ST 资源处理
     */
    fun handleLayerSt(
        taskUId: String?,
        context: Context,
        layId: String,
        stName: LayerProperties,
        sourceBmp: Bitmap,
        finishBlock: (String?) -> Unit
    ) {
        // The layer's saved properties are turned back into an action, so the layer can be
        // rendered again from its stored state.
        val action = stName.toAction()
        processStEdit(taskUId, context, layId, action, sourceBmp, finishBlock)
    }

    /**
     * 执行异步 ST 编辑
     */
    private fun processStEdit(
        taskUId: String?,
        context: Context,
        layerId: String,
        action: IAction,
        srcBitmap: Bitmap,
        finishBlock: (String?) -> Unit
    ) {
        // Unlike handleLayerDefaultArtFilter, this path does not check for a recycled bitmap. Its
        // callback carries only the task id, so success and failure look the same to the caller.
        val actionType = action.toActionType()!!
        val (actionKey, faceParamsMap, _) = action.buildActionParams(actionType)

        val layerProperties = editParam!!.getLayerProperties(layerId)
        // A hit fills the same fields as the hit path in handleLayerDefaultArtFilter but builds no
        // result object.
        val stBmp = readStCache(layerId, srcBitmap, actionKey)
        if (stBmp != null) {
            layerProperties.setBitmap(stBmp)
            layerProperties.setBgImagePath(buildStThumbPath(configOrNull?.templateId.orEmpty(), layerId, srcBitmap, actionKey.orEmpty()))
            layerProperties.setStyleName(actionKey.orEmpty())
            if (action.type == ActionType.AI_AND_SEGMENT.type) {
                layerProperties.setMattingPath(buildLayerMaskThumbPath(configOrNull?.templateId.orEmpty(), layerId, srcBitmap, actionKey.orEmpty()).orEmpty())
                layerProperties.setPrompt(action.params?.toString().orEmpty())
                layerProperties.setExtraPath(buildSourceThumbPath(configOrNull?.templateId.orEmpty(), layerId, srcBitmap, actionKey.orEmpty()))
                layerProperties.setBackgroundEnabled(true)
                layerProperties.setStyleName(actionKey.orEmpty())
            }
            // On a cache hit the task finishes synchronously on the caller's thread.
            finishBlock.invoke(taskUId)
        } else {
            Logger.log("edit_param", "start ST")

            // On a miss the work goes through editStateHolder's layer pipeline. LayerSettings
            // carries the source, context, task id and layer id, and fillLayerParam adds the
            // action's parameters.
            val property = LayerSettings(srcBitmap, context, taskUId, layerId)
            property.fillLayerParam(action, null)
            if (action.type == ActionType.AI_AND_SEGMENT.type) {
                // For combined actions zOrder carries a colour: the config's mask colour, or the
                // parsed BaseConst.DEFAULT_MASK_COLOR when that expression is null.
                property.zOrder = configOrNull?.maskColor ?: Color.parseColor(BaseConst.DEFAULT_MASK_COLOR)
            }
            editStateHolder!!.processLayerSettings(property) { resultBmp, _ ->
                if (resultBmp == null) {
                    // A null result ends the task without storing anything, so the caller must
                    // inspect the layer to tell failure from success.
                    finishBlock.invoke(taskUId)
                } else {
                    // Only the result image is stored; the unmodified srcBitmap goes into the
                    // cache key.
                    saveSTResultAsync(layerId, resultBmp, null, null, srcBitmap, action) {
                        finishBlock.invoke(taskUId)
                    }
                }
            }
        }
    }

    /**
     * 读取缓存的结果图
     */
    private fun readStCache(layerId: String, srcBitmap: Bitmap, actionKey: String?): Bitmap? {
        // An empty path means no key could be built, and then no file read is attempted.
        val stThumbPath = buildStThumbPath(configOrNull?.templateId.orEmpty(), layerId, srcBitmap, actionKey.orEmpty())
        return if (stThumbPath.isNotEmpty()) {
            StaticElementLayoutUtil.loadStaticBitmap(context, stThumbPath)
        } else {
            null
        }
    }

    /**
     * 缓存 ST 算法结果图
     */
    fun cacheStResultAsync(
        layerId: String,
        sourceBmp: Bitmap,
        stBmp: Bitmap,
        finishBlock: () -> Unit
    ) {
        val property = editParam!!.getLayerProperties(layerId)
        // The path is computed on the caller's thread, before the coroutine starts, from the
        // layer's current style name.
        val stThumbPath = buildStThumbPath(configOrNull?.templateId.orEmpty(), layerId, sourceBmp, property.getStyleName())
        CoroutineScope(Dispatchers.IO).launch {
            // Any exception from the write is swallowed, so finishBlock still runs. A later read
            // for this key then just misses.
            kotlin.runCatching {
                if (stThumbPath.isNotEmpty()) {
                    saveBitmap(stThumbPath, stBmp)
                    Logger.log("edit_param", "write ST save : $stThumbPath")
                }
            }
            // finishBlock runs on Main even when the path was empty or the write failed.
            launch(Dispatchers.Main) {
                finishBlock.invoke()
            }
        }
    }

    /**
     * 读取 ST 参数数据
     */
    fun loadStLayer(layerId: String): TextLayerProperties? {
        // Returns null when no cell view is bound to this layer id.
        val cell = getCellViewViaLayerId(layerId) ?: return null
        val layerProperties = editParam!!.getLayerProperties(layerId)
        // When the stored properties map to no action type, SEGMENT is used to choose the stored
        // path.
        val actionType = layerProperties.toAction().toActionType() ?: ActionType.SEGMENT
        val cellContext = cell.getContext()
        var thumbnail = layerProperties.getBitmap()
        // A non-empty stored path wins over the in-memory bitmap. If loading that path yields
        // null, the method returns null even if a bitmap was already held.
        var bitmapLoad = editParam!!.getLayerPath(layerId, actionType)
        if (bitmapLoad.isNotEmpty()) {
            thumbnail = StaticElementLayoutUtil.loadStaticBitmap(cellContext, bitmapLoad)
        }
        if (thumbnail == null) {
            return null
        }
        layerProperties.setBitmap(thumbnail)
        val bName = layerProperties.getBgPath()
        // Example: with layer path "a.png", background "b.png" and a parameter action, the overlay
        // is loaded from "b.png". If the background is also "a.png", or is empty, the thumbnail
        // itself becomes the overlay.
        if (
            bitmapLoad != bName
            && bName.isNotEmpty()
            && !actionType.isNotParamAction()
        ) {
            val overlay = StaticElementLayoutUtil.loadStaticBitmap(cellContext, bName)
            layerProperties.setOverlayBitmap(overlay)
        } else {
            layerProperties.setOverlayBitmap(thumbnail)
        }
        // The bitmap and overlay are set even when this cast fails and null is returned.
        return layerProperties as? TextLayerProperties
    }

    /**
     * Writes a finished result into the layer's properties and saves them back together with the
     * action type. Later reads through loadStLayer and the style-name cache key then see this
     * result.
     */
    private fun storeStResult(
        layerId: String,
        stBmp: Bitmap,
        action: IAction,
        actionKey: String,
        actionType: ActionType,
        stResult: STResultData
    ) {
        val layerProperties = editParam!!.getLayerProperties(layerId)

        // fillStResultParam gets the source and segment bitmaps and the algorithm name, bundled in
        // STResultData.
        layerProperties.fillStResultParam(action, stResult)

        Logger.log("edit_param", "stBmp isMutable = ${stBmp.isMutable}")
        layerProperties.setBitmap(stBmp)
        // The style key always follows the current action's key, so the cache write matches the read.
        layerProperties.setStyleName(actionKey)
        editParam!!.setLayerProperties(layerId, layerProperties)
        editParam!!.setAction(layerId, actionType)
    }

    /**
     * Copies the source again so the combination gets its own mutable bitmap. Returns null when no
     * config is loaded, because the mask colour comes from the config.
     */
    private fun runCombination(action: IAction, srcBitmap: Bitmap): CombinationResult? {
        val actionType = action.toActionType()!!
        val (actionKey, faceParamsMap, _) = action.buildActionParams(actionType)
        // A params string that is not valid JSON makes the JSONObject constructor throw
        // JSONException; null params pass null.
        val jsonObject = action.params?.let { JSONObject(it) }
        val combFilter = configOrNull?.let {
            CombinationFilter.combine(
                it.maskColor,
                context,
                srcBitmap.copy(Bitmap.Config.ARGB_8888, true),
                actionKey,
                jsonObject
            )
        }
        return combFilter
    }

    private fun runFilter(action: IAction, srcBitmap: Bitmap): CloudResult? {
        val actionType = action.toActionType()!!
        val (actionKey, faceParamsMap, enOutPNG) = action.buildActionParams(actionType)
        // Chooses the backend by action type: face cartoon, combination, or the generic cloud
        // filter. For face cartoon, an action key of "1" or null passes false, and a non-numeric
        // key makes toInt throw NumberFormatException.
        val filter = if (actionType == ActionType.FACE_CARTOON_PIC) {
            CloudFaceCartoonPic.doFilter(
                context!!,
                srcBitmap,
                // actionKey 为 "0" 时传 true
                actionKey?.toInt() == 0,
                false
            )
        } else if (actionType == ActionType.AI_AND_SEGMENT) {
            // This branch keys the combination by action.path, where runCombination uses the
            // action key. Because it is returned as CloudResult?, CombinationResult must be a
            // subtype of CloudResult.
            val jsonObject = action.params?.let { JSONObject(it) }
            configOrNull?.let {
                CombinationFilter.combine(
                    it.maskColor,
                    context,
                    srcBitmap.copy(Bitmap.Config.ARGB_8888, true),
                    action.path,
                    jsonObject
                )
            }
        } else {
            // enOutPNG and cloudalgoPath are passed only to the generic filter.
            CloudFilter.applyFilter(
                context,
                srcBitmap,
                actionKey,
                faceParamsMap,
                enOutPNG,
                action.cloudalgoPath
            )
        }
        return filter
    }

    /**
     * 异步保存 ST 结果图
     */
    fun saveSTResultAsync(layerId: String, stBmp: Bitmap,
                          srcBmp: Bitmap?,
                          segBitmap: Bitmap?,
                          sourceBmp: Bitmap,
                          stName: IAction,
                          isShowLoading: Boolean = true,
                          finishBlock: (() -> Unit)?
    ) {
        // Runs storeStResult and then cacheStResultAsync on IO. finishBlock, if given, runs on
        // Main once the write attempt has ended.
        CoroutineScope(Dispatchers.IO).launch {
            // Throws inside the coroutine if the action maps to no ActionType, and then
            // finishBlock is never called.
            val localActionType = stName.toActionType()!!
            val (actionKey, faceParamsMap, _) = stName.buildActionParams(localActionType)
            // A null action key is stored as an empty string.
            storeStResult(layerId, stBmp, stName, actionKey.orEmpty(), localActionType, STResultData(srcBmp,segBitmap,stName.algoName))
            // This must follow storeStResult, because cacheStResultAsync names the file from the
            // style name that storeStResult has just set.
            cacheStResultAsync(layerId, sourceBmp, stBmp) {
                finishBlock?.invoke()
            }
        }
    }
}
