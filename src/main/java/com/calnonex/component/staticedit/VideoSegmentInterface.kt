/*
 * Runs video segmentation for a layer of a static edit and stores the result in that layer's
 * properties in editParam. The result is a mutable bitmap copy, a shape path and the VIDEO_SEGMENT
 * action. Segmentation runs either through a VideoSegment on the IO dispatcher or through
 * editStateHolder's processTexture, and the result is written on the main dispatcher. Both
 * segmentation paths compare the task uid with the static edit component's current uid for the
 * layer, so a superseded result is reported to the finish block without being saved.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.lanrovo.videobase.util.isImageSuffix
import com.lanrovo.videosegment.video.codec.VideoSegment
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.layer.ShapeLayerProperties
import com.calnonex.component.base.component.effect.layer.TextureLayerParam
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.VideoCompressUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

interface VideoSegmentInterface : StaticEditOps {
    /**
     * Reads, updates and writes back the layer's properties. An empty path leaves any shape path
     * stored earlier in place, and the bitmap is kept as passed, without a copy.
     */
    fun saveVideoSegmentResult(layerId: String, videoSegmentBmp: Bitmap, videoSegmentP2_1Path: String) {
        val editLayer = editParam!!.getLayerProperties(layerId)

        Logger.d("edit_param", "videoSegmentBmp isMutable = ${videoSegmentBmp.isMutable}")
        editLayer.setBitmap(videoSegmentBmp)
        if (videoSegmentP2_1Path.isNotEmpty()) {
            editLayer.setShapePath(videoSegmentP2_1Path)
        }
        editParam!!.setLayerProperties(layerId, editLayer)
        editParam!!.setAction(layerId, ActionType.VIDEO_SEGMENT)
    }

    /**
     * Main thread
     */
    fun saveVideoSegmentResultAsync(layerId: String, sourceBmp: Bitmap, path: String, finishBlock: (() -> Unit)?) {
        // Each call starts a new scope that no lifecycle owns, so finishBlock runs on the main
        // thread only after the save has finished.
        CoroutineScope(Dispatchers.Main).launch {
            saveVideoSegmentResult(layerId, sourceBmp, path)
            finishBlock?.invoke()
        }
    }

    fun handleLayerDefaultVideoSegment(
        taskUid: String?,
        inputBmp: Bitmap?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        finishBlock: (layerId: String, result: ActionResult, taskUid: String?) -> Unit
    ) {
        // A null or recycled bitmap fails at once on the caller's thread, before any background
        // work starts.
        if (inputBmp == null || inputBmp.isRecycled) {
            finishBlock(cellView.getLayerId(), ActionResult(false, action), taskUid)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Without a source path the action is reported as a failure.
            val path = cellView.staticElement.localImageSrcPath ?: run {
                finishBlock(cellView.getLayerId(), ActionResult(false, action), taskUid)
                return@launch
            }
            // Image files are segmented directly, while any other file is first compressed by
            // VideoCompressUtil with 540 as its last argument.
            val compressPath = if (path.isImageSuffix()) {
                path
            } else {
                VideoCompressUtil.compressVideo(cellView.context, path, 540)
            }
            // Each input pairs the path to segment with the original source path.
            val videoSegment = VideoSegment(cellView.context, listOf(Pair(compressPath, path)))
            Logger.d("edit_param", "handle default video segment")
            videoSegment.segmentMask { results ->
                if (results[0].path == compressPath) {
                    if (!results[0].success) {
                        videoSegment.destroy()
                        finishBlock(cellView.getLayerId(), ActionResult(false, action), taskUid)
                        return@segmentMask
                    }
                    // A newer task has taken over this layer, so the mask is dropped and the
                    // action is reported as failed.
                    if (taskUid != ComponentFactory.getInstance().staticEditComponent!!.getTaskUid(cellView.getLayerId())) {
                        videoSegment.destroy()
                        finishBlock(cellView.getLayerId(), ActionResult(false, action), taskUid)
                        return@segmentMask
                    }
                    // editParam is written on the main dispatcher. The original path becomes the
                    // shape path, and the element's source path then points at compressPath.
                    CoroutineScope(Dispatchers.Main).launch {
                        saveVideoSegmentResult(cellView.getLayerId(), inputBmp.copy(Bitmap.Config.ARGB_8888, true), path)
                        cellView.staticElement.localImageSrcPath = compressPath
                        videoSegment.destroy()
                        finishBlock(cellView.getLayerId(), ActionResult(true, action), taskUid)
                    }
                }
            }
        }
    }

    /**
     * Throws ClassCastException if the layer's properties are not ShapeLayerProperties.
     */
    fun getEditParam(layerId: String): ShapeLayerProperties {
        return editParam!!.getLayerProperties(layerId) as ShapeLayerProperties
    }

    /**
     * Video Segment
     *
     * sourceBmp editLayer Bitmap
     */
    fun handleLayerVideoSegment(
        taskUid: String?,
        context: Context,
        cellView: IStaticCellView,
        layId: String,
        sourceBmp: Bitmap,
        finishBlock: (taskUid: String?) -> Unit
    ) {
        val videoEditLayer = editParam!!.getLayerProperties(layId)
        // TextUtils.isEmpty treats a null shape path as empty, so a layer without a stored result
        // is segmented here.
        if (TextUtils.isEmpty(videoEditLayer.getShapePath())) {
            Logger.d("edit_param", "start VideoSegment")
            val videoSegmentInputParam = TextureLayerParam(sourceBmp, context, taskUid, layId)
            // The element's source path is passed as the texture id, and !! throws if it is null.
            videoSegmentInputParam.textureId = cellView.staticElement.localImageSrcPath!!
            editStateHolder!!.processTexture(videoSegmentInputParam) { result ->
                Logger.d("edit_param", "save VideoSegment result")
                if (result.success) {
                    // A stale task finishes without touching the layer or the element.
                    if (taskUid != ComponentFactory.getInstance().staticEditComponent!!.getTaskUid(layId)) {
                        finishBlock(taskUid)
                        return@processTexture
                    }
                    // The source path is replaced before the asynchronous save, and finishBlock
                    // waits until that save has run on the main thread.
                    cellView.staticElement.localImageSrcPath = result.path
                    videoEditLayer.setBitmap(sourceBmp.copy(Bitmap.Config.ARGB_8888, true))
                    saveVideoSegmentResultAsync(layId, sourceBmp, result.path,
                        {
                            finishBlock(taskUid)
                        })
                } else {
                    // A failed segmentation leaves the layer unchanged.
                    finishBlock(taskUid)
                }
            }
        } else {
            // the layer already has a stored segment result: load it instead of segmenting again
            videoEditLayer.setBitmap(StaticElementLayoutUtil.loadStaticBitmap(this.context, videoEditLayer.getShapePath()))
            // This branch loads the stored result and calls finishBlock synchronously.
            finishBlock(taskUid)
        }
    }
}
