/*
 * Hands a bitmap and its mask to a native inpainting routine. The companion loads two native
 * libraries once, when the class is first used, and inpaintImages calls the native code only when
 * both bitmaps are usable.
 */
package com.cydelor.inpaint

import android.content.Context
import android.graphics.Bitmap

class InpaintEngine(context: Context) {

    private var context: Context? = context

    fun inpaintImages(image: Bitmap?, mask: Bitmap?): Boolean {
        var result = false
        val context = context
        // When either bitmap is null or recycled, the native call is skipped and false is
        // returned.
        if (image != null && mask != null && !image.isRecycled && !mask.isRecycled && context != null) {
            result = inpaint(context, image, mask)
        }
        return result
    }

    private external fun inpaint(mContext: Context, image: Bitmap, mask: Bitmap): Boolean


    companion object {
        init {
            System.loadLibrary("objectremove")
            System.loadLibrary("Inpaint")
        }
    }

}
