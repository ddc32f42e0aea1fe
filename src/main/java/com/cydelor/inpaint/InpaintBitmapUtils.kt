/*
 * Helpers for image files in the inpaint flow. decodeSampledBitmap loads a mutable bitmap,
 * downsampled against the screen size and turned by its EXIF rotation. createThumbPath builds a
 * timestamped PNG path under the app-private inpaint directory, and deleteRecursively removes
 * files and folders depth-first.
 */
package com.cydelor.inpaint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.calnonex.component.base.utils.ScreenUtils
import com.cydelor.common.utils.LogUtil
import java.io.File
import java.io.IOException

class InpaintBitmapUtils {
    companion object {
        fun decodeSampledBitmap(context: Context?, absolutePath: String): Bitmap? {
            var src : Bitmap? = null
            try {
                val options = BitmapFactory.Options()
                // The first pass fills only the bounds into options, so no pixels are allocated
                // before the sample size is chosen.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(absolutePath, options)
                val w = options.outWidth
                val h = options.outHeight
                options.inSampleSize = 1

                val point = ScreenUtils.getScreenSize(context!!)
                // Only the longer side is compared with the matching screen dimension, using
                // integer division: a width of 4000 against a screen width of 1080 gives 4000 /
                // 1080 = 3.
                if (w > h) {
                    if (w > point.x) {
                        options.inSampleSize = w / point.x
                    }
                } else {
                    if (h > point.y) {
                        options.inSampleSize = h / point.y
                    }
                }
                options.inJustDecodeBounds = false
                options.inMutable = true
                src = BitmapFactory.decodeFile(absolutePath, options)

                try {
                    val exif = ExifInterface(absolutePath)
                    val orientation = exif.rotationDegrees
                    // If the decode returned null, the !! throws. The outer catch logs it, and
                    // null is returned.
                    src = rotateBitmap(src!!, orientation.toFloat())
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                LogUtil.debug("InpaintBitmapUtils", e)
            }
            return src
        }

        fun rotateBitmap(bitmap: Bitmap, rotateDegree: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(rotateDegree)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        fun createThumbPath(context: Context) : String{
            val dir = getInpaintDirectory(context)
            dir?.let {
                val dirFile = File(dir)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
                // The millisecond clock value is appended directly after the thumb_inpaint prefix,
                // so each call yields a new file name.
                return "${dir}thumb_inpaint${System.currentTimeMillis()}.png"
            } ?: return ""
        }

        fun deleteRecursively(file: File?) {
            file?.let {
                var fileInnerPath: String?
                if (it.exists() && !it.isDirectory) {
                    fileInnerPath = it.path
                    LogUtil.debug("InpaintBitmapUtils", "del file = $fileInnerPath")
                    it.delete();
                    it.parentFile?.delete()
                }

                // listFiles returns null for a non-directory, so that path deletes and stops. A
                // directory is emptied before it is removed itself.
                val files = it.listFiles() ?: run {
                    it.delete()
                    return
                }
                for (deleteOtherFile in files) {
                    deleteRecursively(deleteOtherFile)
                }
                it.delete()
            }

        }

        /**
         * The trailing slash lets createThumbPath append the file name directly.
         */
        fun getInpaintDirectory(context: Context) = context.filesDir.absolutePath + "/inpaint/"
    }
}
