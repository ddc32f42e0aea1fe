/*
 * Saves the mask, the optional original mask and the segment at the same time on the IO
 * dispatcher. It then applies the segment with the resulting paths, records the layer mask and
 * runs finishBlock on the main thread. coroutineScope returns only after every child finishes, and
 * an exception in one save cancels the others and propagates.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.segment.KSizeLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun maskApplyCoroutine(
    receiver: CutoutEditInterface,
    layerId: String,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    inputBmpPath: String,
    maskBitmap: Bitmap,
    kSizeLevel: KSizeLevel,
    orgMaskBitmap: Bitmap?,
    isNeedReturnIOResult: Boolean,
    finishBlock: () -> Unit
) {
    coroutineScope {
        val maskPathDeferred = async(Dispatchers.IO) {
            segmentMaskSaveJob(receiver, maskBitmap)
        }

        val orgMaskPathDeferred = async(Dispatchers.IO) {
            orgMaskSaveJob(receiver, orgMaskBitmap)
        }

        val outputPathDeferred = async(Dispatchers.IO) {
            segmentSaveJob(isNeedReturnIOResult, receiver, segmentBitmap)
        }
        // A save that returns null gives an empty path instead of stopping the apply.
        val maskPath = maskPathDeferred.await() ?: ""
        val orgMaskPath = orgMaskPathDeferred.await() ?: ""
        val outputPath = outputPathDeferred.await() ?: ""

        receiver.applySegment(
            layerId,
            segmentBitmap,
            sourceBitmap,
            maskPath,
            orgMaskPath,
            inputBmpPath,
            outputPath,
            maskBitmap,
            kSizeLevel
        )
        // Runs after applySegment and stores the mask with the same path handed to it.
        receiver.getEditParam().saveLayerMask(layerId, maskBitmap, maskPath)

        withContext(Dispatchers.Main) {
            segmentSaveFinishCoroutine(finishBlock)
        }
    }
}
