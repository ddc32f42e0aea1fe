/*
 * Holds two view helpers: one converts dp to device pixels using the system display density, and
 * one decodes a drawable resource and scales it through a matrix into a square bitmap.
 */
package com.calnonex.component.staticedit.view

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.View

fun dpToPx(dp: Int): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel, so 3 dp at density 2.625 gives
    // 7.875 + 0.5 = 8.375, which becomes 8 px.
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

/**
 * Loads a bitmap from the specified resource id and scales it to a square of showWidth pixels
 *
 * @param resourceId the resource id of the desired bitmap
 * @param showWidth  width and height of the returned bitmap
 * @return bitmap loaded from resources
 */
fun View.loadScaledBitmap(resourceId: Int, showWidth: Int): Bitmap {
    val bitmapDrawable = BitmapFactory.decodeResource(resources, resourceId)
    val tWidth = showWidth.toFloat()
    // The axes scale independently, so a 200x100 source with showWidth 100 gets sx 0.5 and sy 1.0
    // and is stretched to 100x100.
    val sx: Float = tWidth / bitmapDrawable.width
    val sy: Float = tWidth / bitmapDrawable.height
    val matrix = Matrix().apply {
        postScale(sx, sy)
    }
    return Bitmap.createBitmap(
        bitmapDrawable,
        0,
        0,
        bitmapDrawable.width,
        bitmapDrawable.height,
        matrix,
        true
    )
}
