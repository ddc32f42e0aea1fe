package com.calnonex.component.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/** Loads, scales, saves and frees the bitmaps of template layers. */
object BitmapRecycler {
    @JvmStatic
    fun isAvailable(bitmap: Bitmap?): Boolean = bitmap != null && !bitmap.isRecycled

    @JvmStatic
    fun recycle(vararg bitmaps: Bitmap?) {
        bitmaps.forEach { if (isAvailable(it)) it!!.recycle() }
    }

    /** Writes the bitmap as PNG (or JPEG for a .jpg path); false when it can't be written. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String): Boolean {
        if (!isAvailable(bitmap)) return false
        return try {
            File(path).parentFile?.mkdirs()
            val format = if (path.endsWith(".jpg", true)) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
            FileOutputStream(path).use { bitmap!!.compress(format, 100, it) }
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun save(bitmap: Bitmap?, path: String): Boolean = saveBitmap(bitmap, path)

    /** Decodes an image from the app's files or, for a relative path, its assets. */
    @JvmStatic
    fun loadBitmap(context: Context?, path: String?, decrypt: Boolean): Bitmap? {
        if (path.isNullOrEmpty()) return null
        return VibeFileUtil.openStreamBuffered(context, path, decrypt)?.use { BitmapFactory.decodeStream(it) }
    }

    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
}

/** Rotates bitmaps and saves them. */
object BitmapRotator {
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees % 360 == 0) return bitmap
        val matrix = android.graphics.Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String): Boolean = BitmapRecycler.saveBitmap(bitmap, path)
}

/**
 * Fonts of the text component: a name resolves to a .ttf under the assets' fonts folder, an absolute
 * path stays as it is.
 */
object FontUtils {
    @JvmStatic
    fun getFontPath(fontName: String): String = if (fontName.contains('.')) "fonts/$fontName" else "fonts/$fontName.ttf"

    @JvmStatic
    fun resolveFontPath(fontPath: String): String = if (fontPath.startsWith("/")) fontPath else getFontPath(fontPath)

    /** The font file the slide player loads for a typeface name; null for none. */
    @JvmStatic
    fun resolve(context: Context, fontName: String?): String? {
        if (fontName.isNullOrEmpty()) return null
        val path = resolveFontPath(fontName)
        if (path.startsWith("/")) return path.takeIf { java.io.File(it).exists() }
        return try {
            context.assets.open(path).close()
            path
        } catch (e: java.io.IOException) {
            null
        }
    }

    @JvmStatic
    fun loadTypeface(context: Context, fontPath: String): android.graphics.Typeface? {
        val path = resolveFontPath(fontPath)
        return try {
            if (path.startsWith("/")) android.graphics.Typeface.createFromFile(path)
            else android.graphics.Typeface.createFromAsset(context.assets, path)
        } catch (e: Exception) {
            // not in the assets: a font of that name the resource component downloaded (its package
            // unpacks to a folder holding the font file)
            com.calnonex.component.base.ComponentFactory.instance.resComponent
                ?.getRemoteFontPath(context, com.calnonex.component.base.component.res.bean.ResType.FONT.id, fontPath)
                ?.let { java.io.File(it) }
                ?.let { file -> if (file.isDirectory) file.listFiles()?.firstOrNull { it.isFile } else file }
                ?.let { android.graphics.Typeface.createFromFile(it) }
        }
    }
}
