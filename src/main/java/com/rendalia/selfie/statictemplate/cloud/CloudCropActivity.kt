/*
 * Runs a face-crop screen. It decodes the image at "element" off the main thread into
 * cachedBitmap, shows it in a CropImageView and runs face detection behind a one-second progress
 * bar. It then either zooms the crop window onto the first face or swaps to a failure page. On
 * confirm, the crop window is mapped into sourceBitmap pixels, padded, cut out, checked again for
 * a face and written to the file kept in savedPath. VIP state and the current template's charge
 * level decide whether processing starts at once, after a subscription page or after an ad; each
 * route that proceeds ends in launchProcessing.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melnetor.analytics.TemplateEventStat
import com.melnetor.analytics.IdAndTemplateStat
import com.melnetor.analytics.EditLogger
import com.melnetor.analytics.MapEventLogger
import com.melnetor.util.ScreenFocusHelper
import com.melnetor.util.NetworkUtils
import com.melnetor.util.ViewClickEffect
import com.melnetor.util.DisplaySize
import com.melnetor.util.ToastUtils
import com.melnetor.util.BitmapUtils
import com.melnetor.util.ClickThrottle
import com.melnetor.util.FileUtils
import com.melnetor.selfie.CutoutLayoutHelper
import com.melnetor.selfie.AppConfig
import com.melnetor.selfie.SubscribeEvent
import com.melnetor.selfie.route.Router
import com.rendalia.selfie.mv.ads.AdTemplateTask
import com.rendalia.selfie.mv.utils.MvResManager
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.StyleTypes
import com.lanrovo.facedetect.FaceDetectEngine
import com.lanrovo.facedetect.FaceResult
import com.cydelor.common.utils.Logger
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.crop.cropwindow.CropOverlayView
import com.cydelor.editor.crop.cropwindow.edge.Edge
import com.cydelor.editor.crop.util.CropImageUtil
import com.cydelor.editor.util.ImageUtil
import com.calnonex.component.base.utils.BitmapUtils as VibeBitmapUtils
import com.cydelor.common.utils.bitmap.BitmapUtils as LanrovoBitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * Clicks on the back, fail and done views all arrive through onClick; the ad listener, the
 * EventBus subscribers and the lifecycle callbacks are the other entry points.
 */
class CloudCropActivity : CloudBaseCropActivity(), View.OnClickListener {

    /**
     * Path of the last crop written successfully; launchProcessing refuses to start without it,
     * and doConfirm reuses it when the crop window has not moved.
     */
    private var savedPath: String? = null
    /**
     * When present, it gets first refusal on back presses, is hidden in onStop when a stop is
     * pending, is released in onDestroy and is removed from rootView after a VIP subscription.
     */
    private var processing: CloudProcessing? = null
    /**
     * When set, the next onStop clears it and hides processing.
     */
    private var processingStopPending = false
    private var pausedWhileProcessing = false
    private var paused = false
    /**
     * onResume clears this before running it, so a queued action runs at most once.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * Filled by the cutout layout callback in onCreate with the reported rect's height.
     */
    private var rectHeight = 0
    /**
     * Set only when onCreate finds a non-empty element, which is why tryProceed checks
     * isInitialized before using it.
     */
    private lateinit var adTask: AdTemplateTask
    private var cropMode = 0
    /**
     * Sent to the subscription page; onSubscribePaySuccess launches processing only for events
     * that carry this code back.
     */
    private val subscribeRequestCode = 901
    /**
     * Result of the second face detection run on the final crop in saveCroppedRect, forwarded as
     * key_is_has_face.
     */
    private var hasFace = false

    private val templateFree by lazy {
        intent.getBooleanExtra("free_template", false).also {
            Logger.info(TAG, "Template free?  $it")
        }
    }
    private val rootPath by lazy {
        intent.getStringExtra("key_path").also { Logger.info("CloudProcessingActivity", "mSourcePath = $it") }
    }
    private val templateStyle by lazy {
        intent.getParcelableExtra<CloudBean>("key_cloud_style_path").also {
            Logger.info(TAG, "Template style: $it")
        }
    }
    private val isNeedDelete by lazy {
        intent.getBooleanExtra("key_is_need_delete", false).also { Logger.info(TAG, "is need delete: $it") }
    }
    private val fromWhere  by lazy {
        intent.getStringExtra("key_from_shere").also { Logger.info(TAG, "is from where: $it") }
    }
    /**
     * A missing key_id reads as -1 and becomes the string "-1", which still goes into the log
     * events and the processing intent.
     */
    private val templateId by lazy {
        intent.getIntExtra("key_id", -1).toString().also { Logger.info(TAG, "Cartoon 3D template: ${it}") }
    }
    /**
     * Missing extra gives -1. The value 10 skips the face zoom and the 17% save padding, 8 keeps
     * the style out of the processing intent, and StyleTypes decides whether cutting events are
     * logged.
     */
    private val initType by lazy {
        intent.getIntExtra("KEY_INIT_TYPE", -1).also { Logger.info(TAG, "Crop template init type: $it") }
    }

    private var faceResult: FaceResult? = null
    private var progressAnimator: ValueAnimator? = null
    /**
     * Holds the fail-page sequence so pauseAnimators, resumeAnimators and cancelAnimators can
     * reach it.
     */
    private var pageAnimatorSet: AnimatorSet? = null

    /**
     * onNext always launches unlocked, onResult passes its lock flag straight through, and
     * onAdShow logs a show event for types 1 and 2 only.
     */
    private val adListener: AdTemplateTask.AdListener = object : AdTemplateTask.AdListener {
        override fun isTemplateFree(): Boolean {
            return templateFree
        }

        override fun onNext() {
            Logger.info(TAG, "OnNext, show processing page!")
            launchProcessing(true)
        }

        override fun onResult(lock: Boolean) {
            launchProcessing(lock)
        }

        override fun onAdShow(type: Int) {
            if (type == 1) {
                MapEventLogger.logEvent(applicationContext, "ad_template_cutting_int_show")
            } else if (type == 2) {
                MapEventLogger.logEvent(applicationContext, "ad_template_cutting_rv_show")
            }
        }
    }

    companion object {
        private const val TAG = "CloudCropActivity"
        /**
         * States passed to showCropState: loading, at least one face found, no face found.
         */
        private const val STATE_LOADING = 1
        private const val STATE_DONE = 2
        private const val STATE_FAIL = 3

    }

    private fun finishActivity() {
        finish()
    }

    /**
     * False while the face zoom animation runs, so taps on done are ignored until the crop window
     * has settled.
     */
    private var confirmEnabled = true
    private var cropImageView: CropImageView? = null
    private lateinit var done: ConstraintLayout
    private var rootView: ViewGroup? = null
    private var element: String? = null
    /**
     * Cancelled first in onDestroy, so the decode and save coroutines do not resume against a
     * destroyed activity.
     */
    private val coroutineScope: CoroutineScope = MainScope()
    /**
     * Crop rect, after the offset adjustment, that produced savedPath; doConfirm compares the
     * current window with it to skip a second save.
     */
    private var initialCropRect: RectF? = null
    /**
     * Bitmap from the last save; saveCroppedRect recycles the old one when replacing it.
     */
    private var croppedBitmap: Bitmap? = null
    /**
     * Bitmap the saved crop is cut from: cachedBitmap itself, or the padded face region cut out
     * when the zoom animation ends.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * cachedBitmap size divided by sourceBitmap size per axis; it stays 1 when no face region was
     * cut, so the first mapping in saveCroppedRect changes nothing.
     */
    private var scaleX: Float = 1f
    private var scaleY: Float = 1f
    /**
     * Face region in cachedBitmap pixels, copied in after the zoom animation; otherwise it stays
     * at zero and saveCroppedRect shifts nothing.
     */
    private val offsetRect = RectF()
    private var originalBitmap: Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the enter transition may overlap the calling screen's exit
        // transition.
        window.setAllowEnterTransitionOverlap(true)
        super.onCreate(savedInstanceState)
        // Registered before the element check, so the unregister in onDestroy matches even when
        // the screen finishes at once.
        EventBus.getDefault().register(this)
        setContentView(R.layout.td_activity_crop)
        element = intent.getStringExtra("element")
        cropMode = intent.getIntExtra("crop_mode", 0)
        // A missing or empty path ends the screen before the ad task, views or decoding are set
        // up.
        if (element.isNullOrEmpty()) {
            finishActivity()
        } else {
            adTask = AdTemplateTask(this, "14", "5")
            adTask.setListener(adListener)
            rootView = findViewById(R.id.activity_root)
            CutoutLayoutHelper.applyCutoutLayoutWithBackground(this, null, false, {_, rect, _ -> rectHeight = rect.height()}, null)
            coroutineScope.launch {
                // Decoding runs on Dispatchers.Default; the code after this block resumes on the
                // main thread once cachedBitmap is set.
                withContext(Dispatchers.Default) {
                    compressFormat = "jpg"
                    // Both limits passed to decodeFile are the shorter screen side, e.g. 1080 on a
                    // 1080x2340 display.
                    with(minOf(DisplaySize.getWidth(), DisplaySize.getHeight())) {
                        maxWidth = this
                        maxHeight = this
                        Logger.info(TAG, "Max size =$this")
                        cachedBitmap = LanrovoBitmapUtils.decodeFile(element, maxWidth, maxHeight)
                    }
                }
                // cropImageView must exist before showCropState locks its crop rect; the face
                // detection started there runs on this main-thread coroutine.
                onBitmapLoaded()
                showCropState(STATE_LOADING)
                initViews()
                // Read by saveCroppedRect: windows narrower or shorter than 200 are not saved.
                minWidth = 200
                minHeight = 200
            }

        }
    }

    /**
     * Per-axis ratio of the displayed image rect to the bitmap; a 540x720 rect over a 1080x1440
     * bitmap gives (0.5, 0.5).
     */
    private fun calcScaleFactor(rect: Rect): PointF {
        return PointF(rect.width() / cachedBitmap.width.toFloat(), rect.height() / cachedBitmap.height.toFloat())
    }

    /**
     * Loading starts detection, and the progress animator's end calls back here with STATE_DONE or
     * STATE_FAIL; moving the crop rect is locked while loading and unlocked when done.
     */
    private fun showCropState(state: Int) {
        when (state) {
            STATE_LOADING -> {
                findViewById<ConstraintLayout>(R.id.crop_success_page)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.fl_crop_tips)!!.text = resources.getString(R.string.td_activity_crop_loading_tips)
                findViewById<ProgressBar>(R.id.fl_face_progressbar)!!.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.fl_crop_done_bg)!!.visibility = View.GONE
                startFaceDetection()
                cropImageView?.setEnableMoveCropRect(false)

                IdAndTemplateStat.logTemplateParam(applicationContext, "special_template_loading_show", templateId)
            }
            STATE_DONE -> {
                findViewById<ConstraintLayout>(R.id.crop_success_page)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.fl_crop_tips)!!.text = resources.getString(R.string.td_activity_crop_tips)
                findViewById<ProgressBar>(R.id.fl_face_progressbar)!!.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.fl_crop_done_bg)!!.visibility = View.VISIBLE
                // Defaults the save source to the whole bitmap; animateFaceCrop may replace it
                // with the face region when its animation ends.
                sourceBitmap = cachedBitmap
                // With initType 10 the crop window stays where it is and sourceBitmap stays the
                // whole image.
                if (initType != 10) {
                    animateFaceCrop()
                }
                cropImageView?.setEnableMoveCropRect(true)

                if(StyleTypes.isStyleType(initType) ) TemplateEventStat.logTemplateEvent(this, "special_template_cutting_show", templateId)
            }
            STATE_FAIL -> {
                findViewById<ConstraintLayout>(R.id.crop_success_page)!!.visibility = View.VISIBLE
                playFailAnimation();
                IdAndTemplateStat.logTemplateParam(
                    applicationContext,
                    if (TextUtils.equals(fromWhere, "galley")) "special_template_album_face_error" else "special_template_camara_face_error",
                    templateId
                )

            }
        }
    }

    /**
     * Plays two 300 ms sets back to back. The success page shrinks to 0.7 and fades out, and its
     * end listener swaps the pages and hides the back button. The fail page then grows from 0.7
     * and fades in.
     */
    private fun playFailAnimation() {
        val showAnim = AnimatorSet();
        val readySuccessAnimX = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.crop_success_page),
            View.SCALE_X, 1f, 0.7f)
        val readySuccessAnimY = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.crop_success_page),
            View.SCALE_Y, 1f, 0.7f)
        val readySuccessAnimAlpha = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.crop_success_page),
            View.ALPHA, 1f, 0f)
        showAnim.playTogether(readySuccessAnimX, readySuccessAnimY, readySuccessAnimAlpha)
        showAnim.duration = 300
        showAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The listener can fire after finishing, so touching the views then is skipped.
                if (isDestroyed || isFinishing) {
                    return
                };
                findViewById<ImageView>(R.id.iv_back)!!.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.crop_success_page)!!.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.crop_fail_page)!!.visibility = View.VISIBLE
            }
        })

        val faceFailAnimSet = AnimatorSet()

        val showFaceFailAnimX = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.crop_fail_page),
            View.SCALE_X, 0.7f, 1f)

        val showFaceFailAnimY = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.crop_fail_page),
            View.SCALE_Y, 0.7f, 1f)
        val showFaceFailAnimAlpha = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.crop_fail_page),
            View.ALPHA, 0f, 1f)
        faceFailAnimSet.playTogether(
            showFaceFailAnimX, showFaceFailAnimY, showFaceFailAnimAlpha
        )
        faceFailAnimSet.duration = 300

        pageAnimatorSet = AnimatorSet()
        pageAnimatorSet?.playSequentially(showAnim, faceFailAnimSet)
        pageAnimatorSet?.start()
    }

    /**
     * Zooms the crop view until the first detected face fills the crop window. When the animation
     * ends, it works out the matching face region in cachedBitmap pixels and stores it as
     * sourceBitmap, together with scaleX, scaleY and offsetRect for saveCroppedRect.
     */
    private fun animateFaceCrop() {
        // A null faceResult passes this check but returns at the next one.
        if (faceResult?.faceCount == 0) {
            return
        }
        if (faceResult?.faceRects == null) {
            return
        }
        if (cropImageView == null) {
            return
        }
        confirmEnabled =  false
        val displayedImageRect = CropImageUtil.getBitmapRect(
            cachedBitmap,
            cropImageView,
            cropImageView!!.findViewById<CropOverlayView>(R.id.CropOverlayView)!!.cropRect,
        )
        //displayed rect 原图剪完裁剪区域大小
        //宽高只差1像素时修正为相等
        if (abs(displayedImageRect.width() - displayedImageRect.height()) == 1) {
            // For example, a 721x720 rect loses its last column and becomes square, so the later
            // branches take the centred case.
            if (displayedImageRect.width() > displayedImageRect.height()) {
                displayedImageRect.right--
            } else if (displayedImageRect.width() < displayedImageRect.height()) {
                displayedImageRect.bottom--
            }
        }

        val scaleFactor = calcScaleFactor(displayedImageRect)
        // Only the first face is used; any others are ignored.
        val faceRect = faceResult!!.faceRects[0]
        //新计算一个人脸对于剪切框大小的人脸图像的坐标信息
        val newFaceRect = RectF(0f, 0f, 0f, 0f)
        // Maps the face from bitmap pixels to displayed size; face (200,300,400,500) with factor
        // 0.5 becomes (100,150,200,250).
        val faceMatrix = Matrix()
        faceMatrix.setScale(scaleFactor.x, scaleFactor.y)
        faceMatrix.mapRect(newFaceRect, RectF(faceRect))
        // max is the zoom that makes the face fill the crop window along its longer side; for a
        // 100x80 face in a 400x400 window the width is longer, so max = 400 / 100 = 4.
        var max = Edge.getHeight() / newFaceRect.height()
        if (newFaceRect.width() > newFaceRect.height()) {
            max = Edge.getWidth() / newFaceRect.width()
        }
        //如果处在超出边界很小的范围(<1)情况下，就不做动画处理
        if (max < 1f) {
            // A face already larger than the window on its longer side is not zoomed; done is
            // re-enabled and sourceBitmap stays the whole image.
            confirmEnabled = true
            return
        }

        var extraTransX = 0f //人脸图像和剪切框距离左/右x方向距离
        var extraTransY = 0f //人脸图像和剪切框距离上/下y方向距离

        //比较长宽值大的一边，其短边需要额外做JustTranslation动画处理
        if (displayedImageRect.width() > displayedImageRect.height()) {
            // When the image is wider than tall, this is how far the crop window's left edge lies
            // inside the image; window left 300 and image left 60 give 240. A square image gets no
            // extra shift on either axis.
            extraTransX = Edge.LEFT.getCoordinate() - displayedImageRect.left
        } else if (displayedImageRect.width() < displayedImageRect.height()) {
            extraTransY = Edge.TOP.getCoordinate() - displayedImageRect.top
        }

        //扩大newFaceRect的偏移值
        val realTransX = -(newFaceRect.left * max - extraTransX)
        val realTransY = -(newFaceRect.top * max - extraTransY)

        Logger.info(TAG, "zj::extraTransX:$extraTransX,extraTransY：$extraTransY")
        Logger.info(TAG, "zj::realTransX:$realTransX,realTransY：$realTransY")
        Logger.info(TAG, "zj::faceRect:$faceRect")
        Logger.info(TAG, "zj::newFaceRect:$newFaceRect")
        Logger.info(TAG, "zj::realScale:$max")

        //实例化动画
        val transAnim = TranslateAnimation(0f, realTransX, 0f, realTransY)
        // Pivot (0,0) zooms about the view's top-left corner, which is why the translation above
        // is measured from that corner.
        val scaleAnim =
            ScaleAnimation(1f, max, 1f, max, 0f, 0f)
        // false lets each animation keep its own interpolator instead of sharing one.
        val set = AnimationSet(false)
        set.addAnimation(scaleAnim) // 先放大再位移
        set.addAnimation(transAnim)
        // Keeps the zoomed, shifted view after the 500 ms run instead of snapping back.
        set.fillAfter = true
        set.duration = 500
        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                if (isDestroyed || isFinishing) {
                    return
                }
                // Re-enabled before the bitmap check, so done stays usable even when no face
                // region is cut.
                confirmEnabled = true
                if (!BitmapUtils.isUsable(cachedBitmap)) {
                    return
                }
                val cropRectF = RectF()
                // Results are in cachedBitmap pixels. On the cropped axis, the screen gap between
                // the image edge and the window is divided by max and the scale factor: a 240 px
                // gap with max 4 and factor 0.5 becomes 120 bitmap pixels. The other axis gets 17%
                // of the face size on each side, e.g. 34 px for a 200 px face.
                if (displayedImageRect.width() > displayedImageRect.height()) {//左右裁剪
                    //根据动画效果计算保存图片用到的RectF
                    cropRectF.left = faceRect.left - (Edge.LEFT.getCoordinate() - displayedImageRect.left) / max / scaleFactor.x
                    cropRectF.top = faceRect.top - faceRect.height() * 0.17f //顶部没有裁剪，加个0.17的padding
                    cropRectF.bottom = faceRect.bottom + faceRect.height() * 0.17f//底部没有裁剪，加个0.17的padding
                    cropRectF.right = faceRect.right + (displayedImageRect.right - Edge.RIGHT.getCoordinate()) / max / scaleFactor.x

                } else if (displayedImageRect.width() < displayedImageRect.height()) {//上下裁剪
                    cropRectF.left = faceRect.left - faceRect.width() * 0.17f //左边没有裁剪，加个0.17的padding
                    cropRectF.top = faceRect.top - (Edge.TOP.getCoordinate() - displayedImageRect.top) / max / scaleFactor.y
                    cropRectF.bottom = faceRect.bottom + (displayedImageRect.bottom - Edge.BOTTOM.getCoordinate()) / max / scaleFactor.y
                    cropRectF.right = faceRect.right + faceRect.width() * 0.17f //右边没有裁剪，加个0.17的padding

                } else {//中心裁剪
                    //计算剪切外边框的padding值
                    cropRectF.left = faceRect.left - faceRect.width() * 0.17f
                    cropRectF.top = faceRect.top - faceRect.height() * 0.17f
                    cropRectF.bottom = faceRect.bottom + faceRect.height() * 0.17f
                    cropRectF.right = faceRect.right + faceRect.width() * 0.17f
                }
                Logger.info(TAG, "zj::cropRectF:$cropRectF")
                sourceBitmap = ImageUtil.cropBitmap(cachedBitmap, cropRectF)
                if (BitmapUtils.isUsable(sourceBitmap)) {
                    // A 1080-wide cachedBitmap and a 360-wide sourceBitmap give scaleX 3.
                    scaleX = cachedBitmap.width.toFloat() / sourceBitmap!!.width.toFloat()
                    scaleY = cachedBitmap.height.toFloat() / sourceBitmap!!.height.toFloat()
                    // An identity matrix, so offsetRect receives a copy of cropRectF; a negative
                    // left or top means the padded region starts before the bitmap's edge.
                    val matrix = Matrix()
                    matrix.mapRect(offsetRect, cropRectF)
                }
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })
        cropImageView?.animateCropRect(set)
    }

    /**
     * Detection runs synchronously before the progress animation starts. The bar fills from 0 to
     * 100 over 1000 ms either way, and the outcome is applied only when it ends.
     */
    private fun startFaceDetection() {
        faceResult = if (BitmapUtils.isUsable(cachedBitmap)) {
            FaceDetectEngine.detectFaces(this, cachedBitmap)
        } else {
            null
        }
        faceResult?.let {
            if (it.faceCount <= 0) {
                // With no face and key_is_need_delete set, the source file is deleted; a null
                // result from an unusable bitmap deletes nothing.
                if (isNeedDelete) {
                    FileUtils.deleteFileIfExists(element)
                }
            }
        }
        progressAnimator = ValueAnimator.ofFloat(0f, 100f)
        progressAnimator?.duration = 1000
        findViewById<ProgressBar>(R.id.fl_face_progressbar)!!.progress = 0
        progressAnimator?.addUpdateListener { animation ->
            if (isDestroyed || isFinishing) {
                return@addUpdateListener
            }
            val progress = animation.animatedValue as Float
            findViewById<ProgressBar>(R.id.fl_face_progressbar)!!.progress = progress.toInt()
        }
        progressAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(p0: Animator) {
                super.onAnimationEnd(p0)
                if (isDestroyed || isFinishing) {
                    return
                }
                // A null result goes to the fail page as well.
                if (faceResult != null && faceResult!!.faceCount > 0) {
                    showCropState(STATE_DONE)
                } else {
                    showCropState(STATE_FAIL)
                }
            }
        })

        progressAnimator?.start()
    }

    /**
     * Only running animators are paused, so resumeAnimators resumes only what was paused here.
     */
    private fun pauseAnimators() {
        if (progressAnimator?.isRunning == true) {
            progressAnimator?.pause()
        }
        if (pageAnimatorSet?.isRunning == true) {
            pageAnimatorSet?.pause()
        }
    }

    private fun resumeAnimators() {
        if (progressAnimator?.isPaused == true) {
            progressAnimator?.resume()
        }
        if (pageAnimatorSet?.isPaused == true) {
            pageAnimatorSet?.resume()
        }
    }

    /**
     * cancel fires the end listeners before they are removed; when this runs from onDestroy, those
     * listeners return early because isDestroyed is already true.
     */
    private fun cancelAnimators() {
        progressAnimator?.cancel()
        progressAnimator?.removeAllUpdateListeners()
        progressAnimator?.removeAllListeners()
        progressAnimator = null
        pageAnimatorSet?.cancel()
        pageAnimatorSet?.removeAllListeners()
        pageAnimatorSet = null
    }

    /**
     * Builds a fresh CropImageView for cachedBitmap and replaces the container's contents; a
     * missing or recycled bitmap finishes the screen instead.
     */
    override fun onBitmapLoaded() {
        if (cachedBitmap == null || cachedBitmap!!.isRecycled) {
            finishActivity()
            return
        }
        Logger.info(TAG, "Bitmap size =(${cachedBitmap!!.width},${cachedBitmap!!.height})")
        val fl_crop_container = findViewById<FrameLayout>(R.id.fl_crop_container)

        cropImageView = CropImageView(this).apply {
            setImageBitmap(cachedBitmap)
            setGuidelines(0)
            // crop_mode 1 fixes a 1:1 window and 0 allows a free window with no margin; any other
            // value leaves the view's defaults.
            when(cropMode) {
                1 -> {
                    setFixedAspectRatio(true)
                    setAspectRatio(10, 10)
                }
                0 -> {
                    setFixedAspectRatio(false)
                    setCropRectFMarginPercent(0f)
                }
            }
            setShowCropOverlay(false)
            setShowProgressBar(true)


            setCropRectFColor(Color.parseColor("#8C42FF"))
            setCropMaskBackgroundColor(Color.parseColor("#FBFBFB"))

        }
        cropImageView?.transitionName = "three_dimension"
        fl_crop_container!!.removeAllViews()
        fl_crop_container!!.addView(cropImageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ScreenFocusHelper.onFocusChanged(this, hasFocus)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ScreenFocusHelper.onFocusChanged(this, true)
    }

    /**
     * Re-reads VIP and charge state for the done button, and re-attaches the ad listener that
     * launchProcessing detaches, unless the ad task is ready.
     */
    override fun onResume() {
        super.onResume()
        refreshDoneButton()
        paused = false
        pendingRunnable?.let {
            pendingRunnable = null
            it.run()
        }
        resumeAnimators()
        if (!adTask.isReady) {
            adTask.setListener(adListener)
        }
    }

    override fun onPause() {
        super.onPause()

        paused = true
        Logger.debug(TAG, "OnPause ${processing?.isProcessing}")
        if (processing?.isProcessing == true) {
            pausedWhileProcessing = true
        }
        pauseAnimators()
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back)!!.apply {
            setOnClickListener(this@CloudCropActivity)
            ViewClickEffect.effect(this)
        }
        // done is also toggled non-clickable and clickable by doConfirm and tryProceed.
        done = findViewById<View>(R.id.fl_crop_done_bg) as ConstraintLayout
        done.setOnClickListener(this)
        refreshDoneButton()

        findViewById<ImageView>(R.id.crop_fail_btn_bg)!!.setOnClickListener(this)
    }

    /**
     * croppedBitmap is recycled unless it is originalBitmap, and a usable sourceBitmap is recycled
     * and cleared. Code 94 is posted while this instance is still registered, and onFinishEvent
     * ignores it.
     */
    override fun onDestroy() {
        coroutineScope.cancel()
        super.onDestroy()
        if (originalBitmap != croppedBitmap) {
            Logger.info(TAG, "Destroy. recycle cropped bitmap!")
            croppedBitmap?.recycle()
        }
        if (BitmapUtils.isUsable(sourceBitmap)) {
            sourceBitmap?.recycle()
            sourceBitmap = null
        }
        processing?.release()
        EventBus.getDefault().post(94)
        EventBus.getDefault().unregister(this)
        cancelAnimators()
    }

    /**
     * The processing view may consume the back press; otherwise the default handling finishes the
     * screen.
     */
    override fun onBackPressed() {
        processing?.let {
            if (it.onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.iv_back) {
            finishActivity()
        } else if (id == R.id.crop_fail_btn_bg) {
            finishActivity()
        } else if (id == R.id.fl_crop_done_bg)  {
            // Throttled taps and taps during the face zoom are dropped without any logging.
            if (!ClickThrottle.tryPass() || !confirmEnabled) {
                return
            }
            EditLogger.logEditTabClick(applicationContext,  if (templateFree) "template_cutting_free_click" else "template_cutting_paid_click")
            // Network is checked before anything is saved.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showShortRes(this, com.rendalia.selfie.mv.R.string.common_network_error)
                return
            }
            doConfirm()
        }

    }

    /**
     * done stays non-clickable for the whole save; it is re-enabled here when the save fails, or
     * at the start of tryProceed.
     */
    private fun doConfirm() {
        done.isClickable = false
        coroutineScope.launch {
            // With no crop view the rect is empty, which fails the minimum-size check in
            // saveCroppedRect.
            val transformRectF = cropImageView?.transformRectF ?: RectF()
            // An unchanged window with an existing file skips the save and proceeds straight away.
            if (initialCropRect != null && initialCropRect == transformRectF && !savedPath.isNullOrEmpty()) {
                tryProceed()
                return@launch
            }
            // The save runs on Dispatchers.IO and is awaited back on the main thread.
            val saveJob = async(Dispatchers.IO) {
                saveCroppedRect(transformRectF)
            }
            val path = saveJob.await()
            Logger.info(TAG, "savedPath = $path")
            if (path.isNullOrEmpty()) {
                done.isClickable = true
                ToastUtils.showShort(
                    applicationContext,
                    getString(R.string.adv_editor_crop_rect_0),
                )
            } else {
                tryProceed()
            }
        }
    }

    /**
     * Returns savedPath only when the final JPEG write succeeds; otherwise it clears savedPath and
     * returns null. A window below the minimum size reaches that write with the croppedBitmap and
     * savedPath of any earlier save.
     */
    private fun saveCroppedRect(rect: RectF): String? {
        if (rect.width() >= minWidth && rect.height() >= minHeight) {//过滤一些比较小的错误裁剪
            // Each negative side of offsetRect is added to the rect; an offsetRect.left of -30
            // moves rect.left 30 further left.
            if (offsetRect.left < 0f) {
                rect.left = rect.left + offsetRect.left
            }
            if (offsetRect.top < 0f) {
                rect.top = rect.top + offsetRect.top
            }
            if ( offsetRect.right < 0f) {
                rect.right = rect.right + offsetRect.right
            }
            if ( offsetRect.bottom < 0f) {
                rect.bottom = rect.bottom + offsetRect.bottom
            }
            Logger.info(TAG, "zj:: before rect:$rect")
            val newFaceRect = RectF(0f, 0f, 0f, 0f)
            // Dividing by scaleX and scaleY converts to sourceBitmap pixels; with a ratio of 3, a
            // 300-wide rect becomes 100 wide.
            val faceMatrix = Matrix()
            //矩阵映射获取面部的更新信息坐标
            faceMatrix.setScale(1f / scaleX, 1f / scaleY)
            //更新后的面部偏移信息
            faceMatrix.mapRect(newFaceRect, rect)
            Logger.info(TAG, "zj:: middle rect:$newFaceRect")
            // 17% growth, or none when initType is 10.
            var scale = if (initType == 10) 0f else 0.17f
            faceMatrix.reset()
            scale += 1f
            // setScale without a pivot scales about the origin, so position and size both grow:
            // (100,100,300,300) becomes (117,117,351,351).
            faceMatrix.setScale(scale, scale)
            faceMatrix.mapRect(newFaceRect)
            Logger.info(TAG, "zj:: after rect:$newFaceRect")
            //根据面部信息裁剪图片
            val faceBitmap = ImageUtil.cropBitmap(sourceBitmap, newFaceRect)
            // A null or recycled face bitmap leaves croppedBitmap, initialCropRect and savedPath
            // from any earlier save.
            if (faceBitmap != null && !faceBitmap.isRecycled) {
                //校验一次出脸情况
                val checkFaceRes = FaceDetectEngine.detectFaces(applicationContext, faceBitmap)
                Logger.info(TAG, "zj::result ${checkFaceRes.faceCount}")
                // This check of the cut bitmap, not the earlier detection, decides
                // key_is_has_face.
                hasFace = checkFaceRes.faceCount > 0
                // Compressed at quality 100 in compressFormat, which onCreate set to "jpg".
                val compressBitmap = ImageUtil.compressBitmap(applicationContext, faceBitmap, compressFormat, 100)
                val file = ImageUtil.toFile(applicationContext, compressBitmap)
                val path = file?.absolutePath
                croppedBitmap?.recycle()
                croppedBitmap = faceBitmap
                // The stored rect is the one after the offset adjustment above.
                initialCropRect = rect
                savedPath = path
            }
        }
        // The final write stores croppedBitmap at savedPath.
        return if (VibeBitmapUtils.saveAsJpeg(croppedBitmap, savedPath)) {
            savedPath
        } else {
            /**
             * 只要没有生成成功都应该置空，保证跳转之前一定生成成功
             */
            savedPath = null
            null
        }
    }

    fun initData() {
        //no implementation
    }

    override fun onStop() {
        super.onStop()
        Logger.debug(TAG, "OnStop $processingStopPending")
        if (processingStopPending) {
            processingStopPending = false
            processing?.hide()
        }
    }

    /**
     * Needs a saved crop. isFree is sent as key_lock, and the ad listener is detached after
     * starting so later ad callbacks cannot launch a second time.
     */
    private fun launchProcessing(isFree: Boolean) {
        if (savedPath.isNullOrEmpty()) {
            ToastUtils.showShort(
                applicationContext,
                getString(R.string.adv_editor_crop_rect_0),
            )
            return
        }

        val intent = Intent(this, CloudProcessingActivity::class.java)
        intent.putExtra("KEY_INIT_TYPE", initType)
        intent.putExtra("key_path", rootPath)
        intent.putExtra("key_id", templateId)
        // initType 8 sends no style.
        if (initType != 8) {
            intent.putExtra("key_cloud_style_path", templateStyle)
        }
        intent.putExtra("element", savedPath)
        intent.putExtra("free_template", templateFree)
        intent.putExtra("key_lock", isFree)
        intent.putExtra("key_is_has_face", hasFace)
        startActivity(intent)
        adTask.setListener(null)
    }

    /**
     * done is re-enabled first, so every early return below leaves the button usable.
     */
    private fun tryProceed()  {
        done.isClickable = true
        if (StyleTypes.isStyleType(initType)) {
            TemplateEventStat.logTemplateEvent(this, "special_template_cutting_click", templateId)
        }

        // An empty template list, or an index past its end, does nothing more.
        if (MvResManager.templateDataList.size > 0 && MvResManager.templateDataList.size > MvResManager.currentIndex) {
            val templateItem = MvResManager.templateDataList[MvResManager.currentIndex] ?: return
            if (AppConfig.getInstance().isVip) {
                launchProcessing(true)
                return
            }
            // Opens the subscription page; the result comes back through onSubscribePaySuccess
            // with subscribeRequestCode.
            if (templateItem.isChargeLevelNone) {
                Router.getInstance()
                    .build("subsribeact")
                    .putExtra("subsribeact_code", subscribeRequestCode)
                    .exec(this)
            } else {
                if (!::adTask.isInitialized) {
                    return
                }
                // For a paid template, a tap while an ad is already showing is ignored.
                if (!templateFree && adTask.isShowing) {
                    return
                }
                if (templateItem.isChargeLevelEmpty) {
                    MapEventLogger.logEvent(this, "ad_template_cutting_int")
                } else {
                    MapEventLogger.logEvent(this, "ad_template_cutting_rv")
                }
                Logger.info(TAG, "click to show ads and then process on cloud!")
                // The ad outcome returns through adListener, which calls launchProcessing.
                adTask.show()
            }
        }
    }

    /**
     * A VIP user gets the processing view removed and the button refreshed whatever the request
     * code; processing launches only for the pay-success action carrying this screen's code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribePaySuccess(action: SubscribeEvent) {
        if (AppConfig.getInstance().isVip) {
            removeProcessingView()
            refreshDoneButton()
        }
        if ("SUBSCRIBE_PAY_SUCCESS" == action.action && action.requestCode == subscribeRequestCode) {
            launchProcessing(true)
        }
    }

    /**
     * VIP hides the icon; a charge level of none shows the VIP icon; empty hides it; blank shows
     * the ad icon with unlock text. If no case matches, the button is left unchanged.
     */
    private fun refreshDoneButton() {
        val buttonIcon = findViewById<ImageView>(R.id.fl_crop_done_icon)
        val doneButton = findViewById<TextView>(R.id.fl_crop_done_tv)
        if (MvResManager.templateDataList.size > 0 && MvResManager.templateDataList.size > MvResManager.currentIndex) {
            val templateItem = MvResManager.templateDataList[MvResManager.currentIndex] ?: return
            if (AppConfig.getInstance().isVip) {
                buttonIcon!!.visibility = View.GONE
                doneButton!!.setText(R.string.string_editor_cut_next)
            } else if (templateItem.isChargeLevelNone) {
                buttonIcon!!.setBackgroundResource(R.drawable.td_activity_crop_vip_selector)
                buttonIcon!!.visibility = View.VISIBLE
                doneButton!!.setText(R.string.string_editor_cut_next)
            } else if (templateItem.isChargeLevelEmpty) {
                buttonIcon!!.visibility = View.GONE
                doneButton!!.setText(R.string.string_editor_cut_next)
            } else if (templateItem.isChargeLevelBlank) {
                buttonIcon!!.setBackgroundResource(R.drawable.td_activity_crop_ad_selector)
                buttonIcon!!.visibility = View.VISIBLE
                doneButton!!.setText(R.string.str_unlock)
            }
        }
    }

    /**
     * Works only when rootView was found; otherwise processing is kept.
     */
    private fun removeProcessingView() {
        rootView?.let { root ->
            processing?.let {
                root.removeView(it)
            }
            processing = null
        }
    }

    /**
     * Codes 0 and 93 finish the screen; every other code, including the 94 posted in onDestroy, is
     * ignored.
     */
    @Subscribe
    fun onFinishEvent(code: Int?) {
        Logger.info(TAG, "Receive event bus message,action=$code")
        if (code == 0 || code == 93) {
            if (!isFinishing) {
                finish()
            }
        }
    }

}
