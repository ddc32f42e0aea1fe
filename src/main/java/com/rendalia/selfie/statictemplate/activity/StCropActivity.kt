/*
 * Crops an image, given as a file path in the "element" extra, using the crop size from
 * "crop_width" and "crop_height". The path of the cropped cache file is returned under the same
 * "element" key. onCreate reads the extras and then calls initCropView, which decodes the bitmap
 * within the max bounds and lets the base CropActivity build the view with rotation off and
 * scaling on. The confirm button crops and saves on TaskExecutor, then posts the result back to
 * the UI thread.
 */
package com.rendalia.selfie.statictemplate.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import com.melnetor.TaskExecutor
import com.melnetor.helper.WindowUtil
import com.rendalia.selfie.statictemplate.R
import com.cydelor.common.utils.bitmap.BitmapUtils
import com.cydelor.editor.crop.CropActivity
import com.cydelor.editor.util.ImageUtil

class StCropActivity :CropActivity() {
    /**
     * Holds the source path from the intent and, after a successful crop, the cached output path;
     * it is an empty string when the extra is missing.
     */
    private lateinit var element:String
    override  fun initCropView() {
        Log.d("StCropActivity", "initCropView maxWidth: $mMaxWidth . maxHeight: $mMaxHeight")
        // When the path is empty, no bitmap is decoded here and mBitmap is left as it was.
        if (!TextUtils.isEmpty(element)) {
            mBitmap = BitmapUtils.decodeFile(element, mMaxWidth, mMaxHeight)
        }
        super.initCropView()
        mCropImageView?.setRotateEnabled(false)
        mCropImageView?.setScaleEnabled(true)
    }


    override fun initControls() {
        // Nothing extra to set up here.
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WindowUtil.setFullScreen(this, true)
    }

    override fun onCancleClick(view: View) {
        if (!isFinishing) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras must be read before initCropView, because it decodes from element; when the
        // crop size is absent, both values default to 1.
        element = intent.getStringExtra("element") ?: ""
        mCropWidth = intent.getIntExtra("crop_width", 1)
        mCropHeight = intent.getIntExtra("crop_height", 1)
        mFormat = "jpg"
        initCropView()
    }

    override fun onSureClick(view: View) {
        TaskExecutor.getInstance().execute(Runnable {
            val cropBmpRtf: RectF = mCropImageView!!.getTransformRectF()
            // A crop smaller than mMinWidth by mMinHeight is rejected with a toast, and the screen
            // stays open.
            if (cropBmpRtf.width() >= mMinWidth && cropBmpRtf.height() >= mMinHeight) {
                val cropBonus: Bitmap? = ImageUtil.cropBitmap(mBitmap, cropBmpRtf)
                // If cropping yields null or a recycled bitmap, element keeps the source path, so
                // the caller receives the uncropped file.
                if (cropBonus != null && !cropBonus.isRecycled) {
                    val key = ImageUtil.saveBitmapToCache(
                        applicationContext, cropBonus, mFormat, 100
                    )
                    // Only the cache key is needed after saving, so the cropped bitmap is recycled
                    // at once.
                    cropBonus.recycle()
                    val cropCacheFile = ImageUtil.getCacheFile(this@StCropActivity, key)
                    element = cropCacheFile.absolutePath
                }
                // setResult and finish must run on the UI thread, so the result is posted back
                // from the worker.
                runOnUiThread(Runnable {
                    val intent = Intent()
                    intent.putExtra("element", element)
                    setResult(RESULT_OK, intent)
                    finish()
                    Log.d("StCropActivity", "crop done")
                })
            } else {
                runOnUiThread(Runnable {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.str_mv_crop_toast),
                        Toast.LENGTH_SHORT
                    ).show()
                })
            }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Full-screen follows window focus: it is turned on when the window gains focus and off
        // when it loses it.
        WindowUtil.setFullScreen(this, hasFocus)
    }
}
