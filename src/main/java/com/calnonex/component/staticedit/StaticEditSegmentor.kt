/*
 * Runs image segmentation for static-edit layers and stores what comes back in each layer's
 * parameters. handleSegment runs the segment component locally, while runCloudSegment and
 * runCloudSegmentForCell record the input on the layer param and then start a cloud job through
 * editStateHolder. Each path hands its result to a callback object, which reports back through the
 * apply* entry points. Those end in private setters that write bitmaps and paths into editParam
 * and record an ActionType. The run* methods launch save jobs in coroutines, and mask files are
 * written under editDirPath, with file names appended straight onto that string.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.Logger
import com.cydelor.facesegment.FaceSegmentApiManager
import com.calnonex.component.base.BaseConst
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.layer.BodyLayerProperties
import com.calnonex.component.base.component.effect.layer.SegmentLayerParam
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.segment.SegmentConfig
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.FileUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal interface StaticEditSegmentor : StaticEditOps {

    /**
     * Returns null when there is no edit directory. From My Story, a new timestamped name is
     * always used. Otherwise the caller's path is used unless it is empty, so "" becomes
     * "<dir>thumb_cutout_p2_<millis>.png". The chosen path is returned after saveMaskOrg.
     */
    fun saveSegmentBitmap(segmentBmp: Bitmap, path: String): String? {
        val editDirPath = editDirPath ?: return null
        Logger.log("edit_param", "save segment isFromMyStory?=${isFromMyStory}")
        val maskOrgPath = if (isFromMyStory) {
            "${editDirPath}thumb_cutout_p2_${System.currentTimeMillis()}.png"
        } else {
            path.takeIf { it.isNotEmpty() }
                ?: ("${editDirPath}thumb_cutout_p2_${System.currentTimeMillis()}.png")
        }
        saveMaskOrg(segmentBmp, maskOrgPath)
        return maskOrgPath
    }

    /**
     * Returns a path named after the bitmap's content and writes the file only when no file exists
     * there yet.
     */
    fun getMaskOrgPath(bitmap: Bitmap): String? {
        return ensureMaskOrgSaved(bitmap)
    }

    /**
     * Returns null when the layer has no cell view or no source bitmap can be found. A cached
     * bitmap that has been recycled counts as missing and is reloaded: the source from the layer's
     * SEGMENT action path, the mask from its mask path.
     */
    fun prepareSegmentLayer(layerId: String): BodyLayerProperties? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val param = editParam.getLayerParam(layerId)
        val context = cellView.context
        val srcBitmap = param.getSourceBitmap()?.takeIf { !it.isRecycled }
            ?: StaticElementLayoutUtil.loadStaticBitmap(context, editParam.getActionPath(layerId, ActionType.SEGMENT))
        val maskBitmap =
            param.getMaskBitmap()?.takeIf { !it.isRecycled } ?: StaticElementLayoutUtil.loadStaticBitmap(context, param.getMaskPath())
        // Only the source is required. The mask is loaded before this check and may be stored as
        // null.
        if (srcBitmap == null) return null
        param.setSourceBitmap(srcBitmap)
        param.setMaskBitmap(maskBitmap)
        return param
    }

    /**
     * Refreshes only the mask. The param is returned even when the mask could not be loaded and is
     * stored as null.
     */
    fun prepareLayerBitmaps(layerId: String): BodyLayerProperties? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val param = editParam.getLayerParam(layerId)
        val context = cellView.context
        val maskBitmap =
            param.getMaskBitmap()?.takeIf { !it.isRecycled } ?: StaticElementLayoutUtil.loadStaticBitmap(context, param.getMaskPath())
        param.setMaskBitmap(maskBitmap)
        return param
    }

    /**
     * Gives "" when there is no edit directory. Identical pixels give the same MD5 and so the same
     * file, for example md5 "ab12" gives "<dir>thumb_mask_orgab12.png". A null or blank hash falls
     * back to a timestamp name that matches no earlier file.
     */
    private fun buildMaskOrgPath(bitmap: Bitmap): String {
        val editDirPath = editDirPath ?: return ""
        val md5 = FileUtils.bitmapToMd5(bitmap)
        return if (md5.isNullOrBlank()) {
            "${editDirPath}thumb_mask_org${System.currentTimeMillis()}.png"
        } else {
            "${editDirPath}thumb_mask_org${md5}.png"
        }
    }

    // Reuses the file when a mask with the same path was already written.
    private fun ensureMaskOrgSaved(bitmap: Bitmap): String? {
        // Without an edit directory nothing is built or written.
        editDirPath ?: return null
        val path = buildMaskOrgPath(bitmap)
        // A file already present under a hash-based name holds the same content, so the write is
        // skipped.
        if (path.isNotEmpty() && File(path).exists()) {
            return path
        }
        // Reached for new hashes and for every timestamp-named path.
        saveMaskOrg(bitmap, path)
        return path
    }

    /**
     * Starts local segmentation. The result and any error reach the caller only through the
     * optional callback, via SegmentSaveCallback.
     */
    fun handleSegment(
        layerId: String?,
        element: Bitmap?,
        cellView: IStaticCellView,
        index: Int,
        kSizeLevel: KSizeLevel,
        callback: ((Bitmap?, Bitmap?, String?, CloudResult) -> Unit)?
    ) {
        Logger.log("edit_param", "start handle Segment")
        var element = element
        val context = cellView.context
        // A null input reports INPUT_BITMAP_IS_NULL with both bitmaps null and stops here. With no
        // callback, the call ends silently.
        if (element == null) {
            callback?.invoke(null, null, layerId, CloudResult(null, false, CloudErrorCode.INPUT_BITMAP_IS_NULL))
            return
        }
        // Segments a mutable ARGB_8888 copy, so the caller's bitmap is never handed to the
        // component.
        val bitmap = element!!.copy(Bitmap.Config.ARGB_8888, true)
        element = bitmap
        // Throws if no segment component has been registered with the factory.
        val component = ComponentFactory.instance.segmentComponent!!
        val host = FaceSegmentApiManager.getInstance().segmentHost
        // The size comes from the caller's kSizeLevel. segment() itself receives KSizeLevel.NONE,
        // and the original level travels on to SegmentSaveCallback.
        val segmentSize = component.getSegmentSize(bitmap, kSizeLevel)
        // The same index fills three config slots.
        val config = SegmentConfig(context, index, index, index, 31.25f, host, segmentSize)
        config.setRoute(1)
        // The config is set on the shared component before segment is called.
        component.setConfig(config)
        component.segment(
            context, element, index, KSizeLevel.NONE,
            SegmentSaveCallback(layerId, cellView, callback, this, element, kSizeLevel)
        )
    }

    /**
     * Stores the input path, size and level on the layer param before the cloud job starts. A null
     * multiversePageId stores BaseConst.DEFAULT_SIZE.
     */
    fun runCloudSegment(
        context: Context,
        layerId: String,
        inputBmpPath: String,
        sourceBmp: Bitmap,
        multiversePageId: Int?,
        kSizeLevel: KSizeLevel,
        finishBlock: (CloudResult) -> Unit
    ) {
        val layerParam = editParam.getLayerParam(layerId)
        layerParam.setInputPath(inputBmpPath)
        layerParam.setSize(multiversePageId ?: BaseConst.DEFAULT_SIZE)
        layerParam.setKSizeLevel(kSizeLevel)
        // Throws if no static edit component is registered. The task uid is looked up by layer id.
        val taskUid = ComponentFactory.instance.staticEditComponent!!.getTaskUid(layerId)
        val segmentLayerParam = SegmentLayerParam(sourceBmp, context, taskUid, layerId)
        // The cloud size is read from the layer param after the size and level have been stored
        // there.
        segmentLayerParam.setCloudSize(layerParam.getCloudSize())
        segmentLayerParam.setKSizeLevel(kSizeLevel)
        editStateHolder.startCloudSegment(segmentLayerParam, CloudEditCallback(this, layerId, sourceBmp, inputBmpPath, kSizeLevel, finishBlock))
    }

    /**
     * Two ids are used here: layId keys the layer param, and layerId goes into the
     * SegmentLayerParam slot that runCloudSegment fills with a task uid.
     */
    fun runCloudSegmentForCell(
        layerId: String?,
        cellView: IStaticCellView,
        layId: String,
        sourceBmp: Bitmap,
        multiversePageId: Int?,
        kSizeLevel: KSizeLevel,
        isSky: Boolean,
        finishBlock: (String, CloudResult) -> Unit
    ) {
        val layerParam = editParam.getLayerParam(layId)
        // Throws when the cell's static element has no local image path.
        layerParam.setInputPath(cellView.getStaticElement().localImageSrcPath!!)
        layerParam.setSize(multiversePageId ?: BaseConst.DEFAULT_SIZE)
        layerParam.setKSizeLevel(kSizeLevel)
        val segmentLayerParam = SegmentLayerParam(sourceBmp, cellView.context, layerId, layId)
        segmentLayerParam.setCloudSize(layerParam.getCloudSize())
        segmentLayerParam.setKSizeLevel(kSizeLevel)
        editStateHolder.startCloudSegment(
            segmentLayerParam,
            CellSegmentCallback(layerId, layId, finishBlock, cellView, this, sourceBmp, kSizeLevel, isSky)
        )
    }

    /**
     * The sky result is handed off to MaskApplyCoroutine, which also receives finish. Every other
     * result is stored on the calling thread before finish runs.
     */
    fun applyMaskResult(
        layerId: String,
        maskBitmap: Bitmap,
        orgMaskBitmap: Bitmap,
        segmentBitmap: Bitmap,
        sourceBitmap: Bitmap,
        inputBmpPath: String,
        kSizeLevel: KSizeLevel,
        isSky: Boolean,
        finish: (() -> Unit)?
    ) {
        if (isSky) {
            // Each call creates its own scope on Dispatchers.IO rather than using the inherited
            // coroutineScope.
            CoroutineScope(Dispatchers.IO).launch {
                MaskApplyCoroutine(
                    this@StaticEditSegmentor, layerId, segmentBitmap, sourceBitmap,
                    inputBmpPath, maskBitmap, kSizeLevel, orgMaskBitmap, isSky, finish
                )
            }
        } else {
            // The label and result paths are passed as empty strings, so setSegmentLayer keeps
            // their old values and only the input path, bitmaps, mask and level change.
            setSegmentLayer(
                layerId,
                segmentBitmap,
                sourceBitmap,
                "",
                "",
                inputBmpPath,
                "",
                maskBitmap,
                kSizeLevel
            )
            // The mask is then updated again with an empty path, after the segment layer is
            // recorded.
            editParam.updateMask(layerId, maskBitmap, "")
            finish?.invoke()
        }
    }

    // Entry points used by the segment callbacks and coroutines.
    fun applySegment(layerId: String, segmentBitmap: Bitmap, sourceBitmap: Bitmap, label1: String, label2: String, path: String, label4: String, maskBitmap: Bitmap, kSizeLevel: KSizeLevel) {
        // A public wrapper around the private setter. Any empty string argument leaves the
        // matching stored path untouched.
        setSegmentLayer(layerId, segmentBitmap, sourceBitmap, label1, label2, path, label4, maskBitmap, kSizeLevel)
    }

    fun applySkyFilter(layerId: String, skyBitmap: Bitmap, maskBitmap: Bitmap, label3: String, label4: String) {
        // Passes label3 and label4 on unchanged. setSkyFilterLayer stores label4 as the segment
        // path and label3 as the sky path.
        setSkyFilterLayer(layerId, skyBitmap, maskBitmap, label3, label4)
    }

    fun applyRoiSegment(layerId: String, segmentBitmap: Bitmap, sourceBitmap: Bitmap, path: String) {
        // Forwards to the private ROI setter, which also marks the layer as having an ROI segment.
        setRoiSegmentLayer(layerId, segmentBitmap, sourceBitmap, path)
    }

    fun applyRoiSegmentFace(layerId: String, segmentBitmap: Bitmap, sourceBitmap: Bitmap, path: String) {
        setRoiSegmentFaceLayer(layerId, segmentBitmap, sourceBitmap, path)
    }

    fun applySegmentSky(layerId: String, segmentBitmap: Bitmap, sourceBitmap: Bitmap, resultUrl: String, imageUrl: String) {
        // resultUrl ends up as the sky path and imageUrl as the segment path.
        setSegmentSkyLayer(layerId, segmentBitmap, sourceBitmap, resultUrl, imageUrl)
    }

    fun applySegmentFace(layerId: String, segmentBitmap: Bitmap, sourceBitmap: Bitmap, faceUrl: String, maskUrl: String) {
        // faceUrl ends up as the face path and maskUrl as the segment path.
        setSegmentFaceLayer(layerId, segmentBitmap, sourceBitmap, faceUrl, maskUrl)
    }

    fun applySkyResult(
        cellView: IStaticCellView,
        segImg: Bitmap,
        maskImg: Bitmap,
        skyResultImg: Bitmap,
        skyPath: String,
        finish: (() -> Unit)?
    ) {
        // The directory is read once, so the null and empty checks and SkyResultSaveCoroutine all
        // use the same value.
        val editDirPath = editDirPath
        // A null or empty directory calls finish at once and saves nothing.
        if (editDirPath == null || editDirPath.isEmpty()) {
            finish?.invoke()
            return
        }
        // Runs on Dispatchers.Main, unlike the other run* jobs, which run on IO.
        CoroutineScope(Dispatchers.Main).launch {
            SkyResultSaveCoroutine(editDirPath, this@StaticEditSegmentor, cellView, segImg, skyResultImg, finish, maskImg)
        }
    }

    fun runMaskCompose(cellView: IStaticCellView, maskBitmap: Bitmap, orgMaskBitmap: Bitmap, sourceBitmap: Bitmap, segmentBitmap: Bitmap, kSizeLevel: KSizeLevel, finish: (() -> Unit)?) {
        // The only run* job that receives both masks and the level.
        CoroutineScope(Dispatchers.IO).launch {
            SaveAutoSegmentResultJob(cellView, this@StaticEditSegmentor, maskBitmap, orgMaskBitmap, segmentBitmap, sourceBitmap, kSizeLevel, finish)
        }
    }

    fun runMaskSourceSegment(cellView: IStaticCellView, maskBitmap: Bitmap, sourceBitmap: Bitmap, segmentBitmap: Bitmap, kSizeLevel: KSizeLevel, finish: (() -> Unit)?) {
        // SaveAutoSegmentSkyResultJob receives the segment bitmap before the source bitmap, the
        // reverse of this method's parameter order.
        CoroutineScope(Dispatchers.IO).launch {
            SaveAutoSegmentSkyResultJob(cellView, this@StaticEditSegmentor, maskBitmap, segmentBitmap, sourceBitmap, finish)
        }
    }

    fun runMaskSourceSegmentCopy(cellView: IStaticCellView, maskBitmap: Bitmap, sourceBitmap: Bitmap, segmentBitmap: Bitmap, kSizeLevel: KSizeLevel, finish: (() -> Unit)?) {
        // Takes the same arguments as runMaskSourceSegment but hands them to
        // SaveAutoSegmentMaskResultJob.
        CoroutineScope(Dispatchers.IO).launch {
            SaveAutoSegmentMaskResultJob(cellView, this@StaticEditSegmentor, maskBitmap, segmentBitmap, sourceBitmap, finish)
        }
    }

    fun runSourceSegment(cellView: IStaticCellView, sourceBitmap: Bitmap, segmentBitmap: Bitmap, kSizeLevel: KSizeLevel, finish: (() -> Unit)?) {
        // Only the two bitmaps and finish go to the face save coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            SaveAutoSegmentFaceCoroutine(cellView, this@StaticEditSegmentor, segmentBitmap, sourceBitmap, finish)
        }
    }

    fun runRoiSegment(cellView: IStaticCellView, roiSourceBitmap: Bitmap, segmentBitmap: Bitmap, kSizeLevel: KSizeLevel, finish: (() -> Unit)?) {
        // The ROI source bitmap is forwarded as the source argument.
        CoroutineScope(Dispatchers.IO).launch {
            RoiSegmentCoroutine(cellView, this@StaticEditSegmentor, segmentBitmap, roiSourceBitmap, finish)
        }
    }

    fun runSegmentOnView(cellView: IStaticCellView, roiSourceBitmap: Bitmap, maskBitmap: Bitmap, orgMaskBitmap: Bitmap, segmentBitmap: Bitmap, kSizeLevel: KSizeLevel, finish: (() -> Unit)?) {
        // Launches in the inherited coroutineScope, so its dispatcher and cancellation are that
        // scope's. The original mask, not maskBitmap, is forwarded.
        coroutineScope.launch {
            SaveAutoSegmentResultCoroutine(cellView, this@StaticEditSegmentor, segmentBitmap, orgMaskBitmap, roiSourceBitmap, kSizeLevel, finish)
        }
    }

    /**
     * Despite the parameter names, the first bitmap is stored as the segment bitmap and the second
     * as the source bitmap. The param is written back before the action is added.
     */
    private fun setRoiSegmentFaceLayer(layerId: String, sourceBitmap: Bitmap, segmentBitmap: Bitmap, segmentUrl: String) {
        val layerParam = editParam.getLayerParam(layerId)
        layerParam.setSegmentBitmap(sourceBitmap)
        layerParam.setSourceBitmap(segmentBitmap)
        layerParam.setSegmentPath(segmentUrl)
        layerParam.setHasRoiSegmentFace(true)
        editParam.updateLayerParam(layerId, layerParam)
        editParam.addAction(layerId, ActionType.ROI_SEGMENT_FACE)
    }

    /**
     * Same bitmap mapping as the ROI face setter, but it sets the ROI flag and records
     * ROI_SEGMENT.
     */
    private fun setRoiSegmentLayer(layerId: String, sourceBitmap: Bitmap, segmentBitmap: Bitmap, segmentUrl: String) {
        val layerParam = editParam.getLayerParam(layerId)
        layerParam.setSegmentBitmap(sourceBitmap)
        layerParam.setSourceBitmap(segmentBitmap)
        layerParam.setSegmentPath(segmentUrl)
        layerParam.setHasRoiSegment(true)
        editParam.updateLayerParam(layerId, layerParam)
        editParam.addAction(layerId, ActionType.ROI_SEGMENT)
    }

    /**
     * Unlike setSegmentSkyLayer, this setter sets no has-flag and records SKY_FILTER instead.
     */
    private fun setSkyFilterLayer(layerId: String, sourceBitmap: Bitmap, segmentBitmap: Bitmap, label3: String, label4: String) {
        val layerParam = editParam.getLayerParam(layerId)
        layerParam.setSegmentBitmap(sourceBitmap)
        layerParam.setSourceBitmap(segmentBitmap)
        layerParam.setSegmentPath(label4)
        layerParam.setSkyPath(label3)
        editParam.updateLayerParam(layerId, layerParam)
        editParam.addAction(layerId, ActionType.SKY_FILTER)
    }

    /**
     * Sets the has-segment-sky flag in addition to both paths.
     */
    private fun setSegmentSkyLayer(layerId: String, sourceBitmap: Bitmap, segmentBitmap: Bitmap, label1: String, label2: String) {
        val layerParam = editParam.getLayerParam(layerId)
        layerParam.setSegmentBitmap(sourceBitmap)
        layerParam.setSourceBitmap(segmentBitmap)
        layerParam.setSegmentPath(label2)
        layerParam.setSkyPath(label1)
        layerParam.setHasSegmentSky(true)
        editParam.updateLayerParam(layerId, layerParam)
        editParam.addAction(layerId, ActionType.SEGMENT_SKY)
    }

    /**
     * The face path and the flag are set together, before the SEGMENT_FACE action is recorded.
     */
    private fun setSegmentFaceLayer(layerId: String, sourceBitmap: Bitmap, segmentBitmap: Bitmap, faceUrl: String, maskUrl: String) {
        val layerParam = editParam.getLayerParam(layerId)
        layerParam.setSegmentBitmap(sourceBitmap)
        layerParam.setSourceBitmap(segmentBitmap)
        layerParam.setSegmentPath(maskUrl)
        layerParam.setFacePath(faceUrl)
        layerParam.setHasSegmentFace(true)
        editParam.updateLayerParam(layerId, layerParam)
        editParam.addAction(layerId, ActionType.SEGMENT_FACE)
    }

    /**
     * Takes the first bitmap, named sourceBitmap, as the segment bitmap and the second as the
     * source. Callers pass the segment first. The bitmaps, mask, flag and level are always
     * overwritten.
     */
    private fun setSegmentLayer(
        layerId: String,
        sourceBitmap: Bitmap,
        segmentBitmap: Bitmap,
        label1: String,
        label2: String,
        inputPath: String,
        resultPath: String,
        maskBitmap: Bitmap,
        kSizeLevel: KSizeLevel
    ) {
        val layerParam = editParam.getLayerParam(layerId)
        layerParam.setSegmentBitmap(sourceBitmap)
        layerParam.setSourceBitmap(segmentBitmap)
        layerParam.setMaskBitmap(maskBitmap)
        layerParam.setHasSegment(true)
        layerParam.setKSizeLevel(kSizeLevel)
        // An empty string means "keep the previous value". For example, applyMaskResult's ""
        // labels leave any stored label paths in place.
        if (inputPath.isNotEmpty()) {
            layerParam.setInputPath(inputPath)
        }
        if (resultPath.isNotEmpty()) {
            layerParam.setResultPath(resultPath)
        }
        if (label1.isNotEmpty()) {
            layerParam.setLabelPath(label1)
        }
        if (label2.isNotEmpty()) {
            layerParam.setExtraLabelPath(label2)
        }
        // The param is written back first, then SEGMENT is appended to the layer's action list.
        editParam.updateLayerParam(layerId, layerParam)
        editParam.addAction(layerId, ActionType.SEGMENT)
    }
}
