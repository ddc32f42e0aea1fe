/*
 * Replaces the background of a static edit layer, with each interface member forwarding to
 * BgEditDefaults and passing the interface instance as self. Saving combines the new background
 * with the foreground on the IO dispatcher. A result whose task uid no longer matches the layer's
 * current one is dropped, and a kept one can optionally be written as a JPEG under thumbDir. The
 * main thread then writes the bitmaps and paths into the layer properties held by editParam.
 * Reading back rebuilds a masked preview from the stored background path, so editParam must be
 * non-null before results are applied or read.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.layer.FaceLayerProperties
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.utils.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface BgEditInterface : StaticEditOps {

    /**
     * 将背景编辑结果写入图层参数
     *
     * @param layerId layerId
     * @param bitmap 新背景与前景合成后的图
     * @param background 新背景
     * @param bgP2Path 合成图的保存路径，可为空
     */
    private fun applyBackgroundResult(layerId: String, bitmap: Bitmap, background: Bitmap?, bgP2Path: String) = BgEditDefaults.applyBackgroundResult(this, layerId, bitmap, background, bgP2Path)

    /**
     * 保存背景编辑的结果
     *
     * @param frontBmp 前景
     * @param inputBitmap 新背景
     * @param finishBlock 处理完成后回调
     */
    fun saveBackgroundResult(
        taskUid: String?,
        layId: String,
        frontBmp: Bitmap,
        inputBitmap: Bitmap,
        isNeedIOResult: Boolean,
        finishBlock: (taskId: String?) -> Unit
    ) = BgEditDefaults.saveBackgroundResultDefault(this, taskUid, layId, frontBmp, inputBitmap, isNeedIOResult, finishBlock)

    /**
     * finishBlock may be null; when given, it receives taskUid whether the result is applied,
     * discarded as stale, or skipped because thumbDir is empty.
     */
    fun saveBackgroundResultAsync(
        taskUid: String?,
        layerId: String,
        frontBmp: Bitmap,
        newBackground: Bitmap,
        isNeedIOResult: Boolean,
        finishBlock: ((taskId: String?) -> Unit)?
    ) = BgEditDefaults.saveBackgroundResultInternal(this, taskUid, layerId, frontBmp, newBackground, isNeedIOResult, finishBlock)

    fun getBgEditParam(layerId: String): FaceLayerProperties? = BgEditDefaults.getBgEditParam(this, layerId)

    fun saveNewBgBmpAsync(layerId: String, bgBmp: Bitmap, finishBlock: () -> Unit) = BgEditDefaults.saveNewBgBmpAsync(this, layerId, bgBmp, finishBlock)

    object BgEditDefaults {
        // The BG layer path is cleared before the new composite is set, and bitmap1, the new
        // background, is stored as the edge bitmap.
        fun applyBackgroundResult(self: BgEditInterface, layerId: String, bitmap: Bitmap, bitmap1: Bitmap?, path: String) {
            val editParam = self.editParam!!.getLayerProperties(layerId)
            self.editParam!!.clearLayerPath(layerId, ActionType.BG)
            editParam.setBitmap(bitmap)
            // The BG path is overwritten only by a non-empty path, while stickerPath below is
            // always replaced, even with an empty path.
            if (path.isNotEmpty()) {
                editParam.setBgPath(path)
            }
            editParam.setEdgeBitmap(bitmap1)
            editParam.setStickerPath(path)
            self.editParam!!.setLayerProperties(layerId, editParam)
        }

        fun saveBackgroundResultDefault(
            self: BgEditInterface,
            taskUid: String?,
            layerId: String,
            frontBmp: Bitmap,
            newBackground: Bitmap,
            isNeedIOResult: Boolean,
            finishBlock: (taskId: String?) -> Unit
        ) {
            Logger.d("edit_param", "Start save bgEdit result ")
            // Only logs and delegates, wrapping the non-null callback so it can be passed where a
            // nullable one is accepted.
            self.saveBackgroundResultAsync(taskUid, layerId, frontBmp, newBackground, isNeedIOResult) { taskId -> finishBlock(taskId) }

        }

        // Returns null when the layer has no cell view, the BG image cannot be loaded, or no
        // preview can be built; otherwise it mutates and returns the same properties object
        // without calling setLayerProperties.
        fun getBgEditParam(self: BgEditInterface, layerId: String): FaceLayerProperties? {
            val cellView = self.getCellViewViaLayerId(layerId) ?: return null
            val editParam = self.editParam!!.getLayerProperties(layerId)
            val context = cellView.context

            val originalBgBmp = StaticElementLayoutUtil.loadStaticBitmap(context, self.editParam!!.getLayerPath(layerId, ActionType.BG))
                ?: return null
            var mergePreviewBmp = editParam.getGlowBitmap()
            // A live glow bitmap is reused as the preview; otherwise the foreground, cached or
            // loaded from the mask path, masks the original background and is cached back.
            if (mergePreviewBmp == null || mergePreviewBmp.isRecycled) {
                var foreBmp = editParam.getForegroundBitmap()
                if (foreBmp == null || foreBmp.isRecycled) {
                    foreBmp = StaticElementLayoutUtil.loadStaticBitmap(context, editParam.getMaskPath())

                }
                mergePreviewBmp = BitmapUtil.applyMask(originalBgBmp, foreBmp)
                editParam.setForegroundBitmap(foreBmp)
            }
            if (mergePreviewBmp == null) return null

            editParam.setBitmap(originalBgBmp)
            editParam.setPreviewBitmap(mergePreviewBmp)
            return editParam
        }

        fun saveBackgroundResultInternal(
            self: BgEditInterface,
            taskUid: String?,
            layerId: String,
            frontBmp: Bitmap,
            newBackground: Bitmap,
            isNeedIOResult: Boolean,
            finishBlock: ((taskId: String?) -> Unit)?
        ) {

            // Stays empty when isNeedIOResult is false, so applyBackgroundResult keeps the old BG
            // path but still sets stickerPath to "".
            var bgP2Path = ""
            val thumbDir = self.thumbDir
            // Without a thumbnail directory nothing is composited, yet the callback still fires.
            if (thumbDir.isNullOrEmpty()) {
                finishBlock?.invoke(taskUid)
                return
            }

            CoroutineScope(Dispatchers.IO).launch {
                // Both bitmaps report the same density before overlayBitmap combines them.
                newBackground.density = frontBmp.density
                val flipFrameBitmap = self.overlayBitmap(newBackground, frontBmp)

                // 任务已被新的编辑替换时丢弃本次结果
                val currentID = ComponentFactory.getInstance().getStaticEditComponent()!!.getTaskUid(layerId)
                if (taskUid != currentID) {
                    // The composite never reaches the layer, so it is recycled here; a null
                    // taskUid matches only a null current uid.
                    BitmapUtil.recycleBitmaps(flipFrameBitmap)
                    finishBlock?.let { it(taskUid) }
                    return@launch
                }

                if (isNeedIOResult) {
                    // No separator is added, so thumbDir is expected to end with one; a time of
                    // 5000 ms gives thumb_bg_p2_1_5010.jpg.
                    bgP2Path = thumbDir + "thumb_bg_p2_1_" + (System.currentTimeMillis() + 10) + ".jpg"
                    self.saveTempBitmap(flipFrameBitmap, bgP2Path)
                }

                // Layer properties are changed and the callback is run on the main thread.
                withContext(Dispatchers.Main) {
                    self.applyBackgroundResult(layerId, flipFrameBitmap, newBackground, bgP2Path)
                    finishBlock?.let { it(taskUid) }
                }

            }

        }

        // The properties are fetched before the thumbDir check, so editParam must be set even for
        // the early return; after the PNG is saved, the sticker path and edge bitmap change on
        // that object without setLayerProperties being called.
        fun saveNewBgBmpAsync(self: BgEditInterface, layerId: String, bgBmp: Bitmap, finishBlock: () -> Unit) {
            val editParam = self.editParam!!.getLayerProperties(layerId)
            val prePath = self.thumbDir
            if (prePath.isNullOrEmpty()) {
                finishBlock()
                return
            }

            CoroutineScope(Dispatchers.IO).launch {
                val bgPath: String = prePath + "thumb_bg_" + (System.currentTimeMillis() + 10) + ".png"
                self.saveBitmap(bgPath, bgBmp)
                withContext(Dispatchers.Main) {
                    editParam.setStickerPath(bgPath)
                    editParam.setEdgeBitmap(null)
                    finishBlock()
                }
            }
        }
    }
}
