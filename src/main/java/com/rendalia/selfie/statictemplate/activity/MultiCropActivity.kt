/*
 * Lets the user crop one image, either freely or to a fixed aspect ratio, and returns the saved
 * crop to the caller. start packs the image path, a ratio index and an optional earlier crop area
 * into an Intent. onCreate reads them, decodes the bitmap in the background, builds the crop view,
 * then clicks the button for the stored index so onClick applies that ratio and its minimum size.
 * Confirming saves the crop on the IO dispatcher and sends back the path, ratio index and area.
 * All coroutines run in one MainScope that onDestroy cancels.
 */
package com.rendalia.selfie.statictemplate.activity

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import com.melnetor.ui.LoadingDialog
import com.melnetor.util.Logger
import com.melnetor.util.ScreenFocusHelper
import com.melnetor.util.ToastUtil
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.view.TemplateEditorBottom
import com.cydelor.common.utils.bitmap.BitmapUtils
import com.cydelor.editor.BaseCropActivity
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.util.ImageUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultiCropActivity : BaseCropActivity(), View.OnClickListener, TemplateEditorBottom.BottomActionListener {
    private var cropImageView: CropImageView? = null
    private var elementPath: String? = null
    /**
     * Ratio index 0 to 6, for free, 1:1, 4:5, 3:4, 4:3, 9:16 and 16:9 in that order; onClick sets
     * it and doConfirm returns it.
     */
    private var cropMode: Int = 0
    /**
     * Starts as the area passed in; saveCroppedImage replaces it only when a crop passes the
     * minimum-size check.
     */
    private var cropArea: RectF? = null
    private var selectedButton: View? = null
    private lateinit var scrollView: HorizontalScrollView
    private var helper: LoadingDialog? = null
    /**
     * MainScope resumes continuations on the main thread, so code after withContext or await may
     * touch views.
     */
    private val scope: CoroutineScope = MainScope()

    companion object {
        fun start(activity: Activity, imagePath: String, cropMode: Int, cropArea: RectF?, requestCode: Int) {
            val intent = Intent(activity, MultiCropActivity::class.java)
            intent.putExtra("element", imagePath)
            intent.putExtra("crop_mode", cropMode)
            // With no area this extra is absent, so getParcelableExtra in onCreate yields null.
            if (cropArea != null) {
                intent.putExtra("crop_area", cropArea)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.st_activity_simple_crop)
        elementPath = intent.getStringExtra("element")
        cropMode = intent.getIntExtra("crop_mode", 0)
        cropArea = intent.getParcelableExtra("crop_area")
        // With no path there is nothing to decode, so the activity closes before any coroutine
        // starts.
        if (elementPath.isNullOrEmpty()) {
            finish()
            return
        }
        scope.launch {
            // Decode the source image off the main thread
            withContext(Dispatchers.Default) {
                compressFormat = "jpg"
                // Bounds are read first so decodeFile is given the file's own width and height.
                val rect = BitmapUtils.getBoundsFromFile(elementPath)
                imageWidth = rect.width()
                imageHeight = rect.height()
                sourceBitmap = BitmapUtils.decodeFile(elementPath, imageWidth, imageHeight)
            }
            // scrollView is assigned before any click listener is bound, so the free-ratio branch
            // of onClick never reads it uninitialised.
            scrollView = findViewById<View>(R.id.bottom_crop_ll)!!.parent as HorizontalScrollView
            // Must run before performClick below, or every cropImageView?. call in onClick would
            // be skipped and no ratio applied.
            onImageReady()
            bindClickListeners()
            // Restore the previously chosen crop ratio
            when (cropMode) {
                0 -> selectedButton = findViewById(R.id.btn_crop_free)
                1 -> selectedButton = findViewById(R.id.btn_crop_1_1)
                2 -> selectedButton = findViewById(R.id.btn_crop_4_5)
                3 -> selectedButton = findViewById(R.id.btn_crop_3_4)
                4 -> selectedButton = findViewById(R.id.btn_crop_4_3)
                5 -> selectedButton = findViewById(R.id.btn_crop_9_16)
                6 -> selectedButton = findViewById(R.id.btn_crop_16_9)
            }
            // performClick goes through onClick, so the restored button is highlighted and its
            // minimums set as if the user tapped it.
            selectedButton?.performClick()
            helper = LoadingDialog.create(this@MultiCropActivity)
        }
    }

    override fun onImageReady() {
        // A failed decode leaves nothing to crop, so the screen closes.
        if (sourceBitmap == null || sourceBitmap.isRecycled) {
            finish()
            return
        }
        val cropImageView = CropImageView(applicationContext)
        cropImageView.setImageBitmap(sourceBitmap)
        cropImageView.setGuidelines(2)
        cropImageView.setFixedAspectRatio(false)
        this.cropImageView = cropImageView
        val frameLayout = findViewById<FrameLayout>(R.id.fl_crop_container)!!
        // Clearing first keeps a single crop view in the container; -1 is MATCH_PARENT for both
        // sides.
        frameLayout.removeAllViews()
        frameLayout.addView(cropImageView, FrameLayout.LayoutParams(-1, -1))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ScreenFocusHelper.handleFocus(this, hasFocus)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ScreenFocusHelper.handleFocus(this, true)
    }

    override fun onResume() {
        super.onResume()
        // 0 is LAYOUT_DIRECTION_LTR, forced again on every resume.
        window.decorView.layoutDirection = 0
    }

    private fun bindClickListeners() {
        findViewById<TemplateEditorBottom>(R.id.bottom_layout)!!.setListener(this)
        findViewById<TemplateEditorBottom>(R.id.bottom_layout)!!.setTitle(resources.getString(R.string.edt_lbl_crop))
        findViewById<View>(R.id.btn_crop_free)!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_crop_1_1)!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_crop_4_5)!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_crop_3_4)!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_crop_4_3)!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_crop_9_16)!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_crop_16_9)!!.setOnClickListener(this)
    }

    override fun onDestroy() {
        // Cancelled before super so pending decode or save continuations do not run against a
        // destroyed activity.
        scope.cancel()
        super.onDestroy()
    }

    override fun onClick(v: View) {
        // Cancel and confirm are left out so only ratio buttons take the highlight; no branch
        // below matches them.
        if (v.id != R.id.editor_button_cancel && v.id != R.id.editor_button_confirm) {
            selectedButton?.isSelected = false
            v.isSelected = true
            selectedButton = v
        }
        val clickedId = v.id
        // Each fixed ratio keeps its shorter side at 200 and scales the other, truncated: 3:4
        // gives 200 by 266, 9:16 gives 200 by 355.
        if (clickedId == R.id.btn_crop_free) {
            cropImageView?.setFixedAspectRatio(false)
            minWidth = 200
            minHeight = 200
            cropMode = 0
            // Only free mode scrolls the ratio strip back to its start.
            scrollView.scrollTo(0, 0)
            return
        }
        if (clickedId == R.id.btn_crop_1_1) {
            cropImageView?.setFixedAspectRatio(true)
            // 10:10 is the same square ratio as 1:1.
            cropImageView?.setAspectRatio(10, 10)
            minWidth = 200
            minHeight = 200
            cropMode = 1
            return
        }
        if (clickedId == R.id.btn_crop_4_5) {
            cropImageView?.setFixedAspectRatio(true)
            cropImageView?.setAspectRatio(4, 5)
            minWidth = 200
            minHeight = 250
            cropMode = 2
            return
        }
        if (clickedId == R.id.btn_crop_3_4) {
            cropImageView?.setFixedAspectRatio(true)
            cropImageView?.setAspectRatio(3, 4)
            minWidth = 200
            minHeight = 266
            cropMode = 3
            return
        }
        if (clickedId == R.id.btn_crop_4_3) {
            cropImageView?.setFixedAspectRatio(true)
            cropImageView?.setAspectRatio(4, 3)
            minWidth = 266
            minHeight = 200
            cropMode = 4
            return
        }
        if (clickedId == R.id.btn_crop_9_16) {
            cropImageView?.setFixedAspectRatio(true)
            cropImageView?.setAspectRatio(9, 16)
            minWidth = 200
            minHeight = 355
            cropMode = 5
            return
        }
        if (clickedId == R.id.btn_crop_16_9) {
            cropImageView?.setFixedAspectRatio(true)
            cropImageView?.setAspectRatio(16, 9)
            minWidth = 355
            minHeight = 200
            cropMode = 6
        }
    }

    /**
     * The result is awaited on the main thread; a null or empty path shows a toast and keeps the
     * screen open for another try.
     */
    private fun doConfirm() {
        scope.launch {
            val saveJob = async(Dispatchers.IO) { saveCroppedImage() }
            val savedPath = saveJob.await()
            Logger.d("CropActivity", "savedPath = $savedPath")
            if (savedPath.isNullOrEmpty()) {
                ToastUtil.show(applicationContext, getString(R.string.adv_editor_crop_rect_0))
            } else {
                val intent = Intent()
                intent.putExtra("element", savedPath)
                intent.putExtra("crop_mode", cropMode)
                // On this branch cropArea holds the rect that saveCroppedImage just accepted.
                intent.putExtra("crop_area", cropArea)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onBackClick() {
        finish()
    }

    override fun onSelectClick() {
        doConfirm()
    }

    /**
     * Left empty; this screen only crops the image it was started with.
     */
    override fun pickImage() {
    }

    /**
     * Crops the source bitmap to the selected area and saves it; returns the saved file's path,
     * or null when the area is below the minimum size or cropping fails.
     */
    private fun saveCroppedImage(): String? {
        var savedPath: String? = null
        // Without a crop view the empty RectF has zero size, fails the check below and gives null.
        val transformRectF = cropImageView?.transformRectF ?: RectF()
        // The crop must meet the minimums of the current ratio; in free mode a 150 by 300 area
        // fails because its width is under 200.
        if (transformRectF.width() >= minWidth && transformRectF.height() >= minHeight) {
            // Written on the IO thread; doConfirm reads it only after await returns.
            cropArea = transformRectF
            val bitmap = ImageUtil.cropBitmap(sourceBitmap, transformRectF)
            // If cropBitmap returns null, savedPath stays null and doConfirm shows the toast.
            if (bitmap != null && !bitmap.isRecycled) {
                val path = ImageUtil.saveBitmap(applicationContext, bitmap, compressFormat, 100)
                // The path from saveBitmap is turned into an absolute file path for the caller.
                savedPath = ImageUtil.toFile(applicationContext, path).absolutePath
                // The cropped copy is recycled once saved; sourceBitmap is kept.
                bitmap.recycle()
            }
        }
        return savedPath
    }
}
