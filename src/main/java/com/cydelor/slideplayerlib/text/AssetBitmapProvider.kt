/*
 * Supplies bitmaps decoded from files in the app's assets. A null name gives null, and a missing
 * asset makes AssetManager.open throw.
 */
package com.cydelor.slideplayerlib.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.calnonex.component.base.component.text.TextureProvider

class AssetBitmapProvider : TextureProvider {
    override fun loadBitmap(context: Context, fileName: String?): Bitmap? {
        return fileName?.let { context.assets.open(fileName).use { BitmapFactory.decodeStream(it) } }
    }
}
