/*
 * Keeps inpaint history images as files in an "inpaint" folder under the app cache: getBasePath
 * makes the folder on each call, newImagePath names a fresh .jpg after System.nanoTime, and
 * loadBitmap returns a mutable ARGB_8888 copy of a decoded file.
 */
package com.cydelor.inpaint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * Where the inpaint view keeps its history images: one folder under the app's cache.
 */
object ImageStore {
    val fileStore = FileStore()

    class FileStore {
        fun getBasePath(context: Context): String? {
            val dir = File(context.cacheDir, "inpaint")
            dir.mkdirs()
            return dir.absolutePath
        }

        fun newImagePath(context: Context): String =
            File(getBasePath(context), "inpaint_" + System.nanoTime() + ".jpg").absolutePath

        // Null when the file can't be decoded.
        fun loadBitmap(context: Context, path: String): Bitmap? =
            BitmapFactory.decodeFile(path)?.copy(Bitmap.Config.ARGB_8888, true)

        fun delete(file: File): Boolean = file.deleteRecursively()
    }
}
