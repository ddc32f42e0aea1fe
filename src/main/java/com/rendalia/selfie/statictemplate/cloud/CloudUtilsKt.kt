/*
 * Holds helpers for cloud templates: creating a file's parent directories, building a CloudBean
 * from a TemplateItem, and resizing bitmaps. scaleDown caps the longer side at 1920 pixels, and
 * scaleToReference enlarges a small bitmap to match a source bitmap's size.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.graphics.Bitmap
import android.graphics.Matrix
import com.melnetor.bean.TemplateItem
import com.melnetor.util.CommonUtils
import java.io.File

/**
 * Acts only when the file does not exist yet; the result of mkdirs is not checked.
 */
fun File.ensureParentDir() {
    if (!exists()) {
        parentFile?.apply {
            mkdirs()
        }
    }
}

/**
 * The label argument wins over the item's extra label, then an empty string; a missing preview URL
 * becomes empty.
 */
fun toCloudBean(item: TemplateItem, label: String?, isNew: Boolean, isHot: Boolean): CloudBean =
    CloudBean(item.resId.toString(), CommonUtils.pickLocalizedString(item.resShowName), "", item.v1PreviewUrl ?: "",
        CommonUtils.pickLocalizedString(item.resShowName),
        label ?: item.extraObject?.label ?: "", "",
        false, item.isChargeLevelEmpty, item.chargeLevel, isNew, isHot)

/**
 * Scales the longer side down to 1920 and keeps the aspect ratio. For example, 4000x3000 gives
 * scaleHeight 1920/4000*3000 = 1440 and scale factors 0.48 by 0.48, a 1920x1440 result. A bitmap
 * with equal width and height matches neither branch and is returned as is, as is any bitmap
 * already within the limit.
 */
fun scaleDown(sourceBm: Bitmap): Bitmap {
    var scaleWidth = 1f
    var scaleHeight = 1f
    var needScale = false
    val cropW = sourceBm.width
    val cropH = sourceBm.height

    val maxValue = 1920
    if (cropW > cropH) {
        if (cropW > maxValue) {
            scaleHeight = maxValue / (cropW * 1f) * cropH
            scaleWidth = maxValue * 1.0f
            needScale = true
        }
    } else if (cropW < cropH) {
        if (cropH > maxValue) {
            scaleWidth = maxValue / (cropH * 1f) * cropW
            scaleHeight = maxValue * 1.0f
            needScale = true
        }
    }

    var scaledBitmap = sourceBm
    if (needScale) {
        val matrix = Matrix()
        matrix.postScale(scaleWidth / cropW, scaleHeight / cropH)
        scaledBitmap = Bitmap.createBitmap(sourceBm, 0, 0, cropW, cropH, matrix, true)
    }
    return scaledBitmap
}

/**
 * Returns handleBm itself when no scaling is needed.
 */
fun scaleToReference(sourceBm: Bitmap, handleBm: Bitmap): Bitmap {
    val bitWidth = handleBm.width
    val bitHeight = handleBm.height
    val orignWidth = sourceBm.width
    val orignHeight = sourceBm.height
    var finalBitmap = handleBm

    // Scale to the source size only when, on the handle bitmap's longer side, it is at most 640 and the source is larger
    val skipScale = if (bitWidth > bitHeight) {
            bitWidth > 640 || orignWidth <= 640
        } else {
            bitHeight > 640 || orignHeight <= 640
        }

    // The x and y factors are independent, so the result takes the source's exact size even if the
    // aspect ratio changes; for example, a 512x384 handle with a 2048x1536 source is scaled by 4
    // and 4 to 2048x1536.
    if (!skipScale) {
        val scaleMatrix = Matrix()
        scaleMatrix.postScale(orignWidth * 1f / bitWidth, orignHeight * 1f / bitHeight)
        finalBitmap = Bitmap.createBitmap(handleBm, 0, 0, bitWidth, bitHeight, scaleMatrix, true)
    }
    return finalBitmap
}
