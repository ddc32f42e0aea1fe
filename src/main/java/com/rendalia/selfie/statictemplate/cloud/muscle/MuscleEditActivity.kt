/*
 * Hosts the muscle editing screen. It reads the template id, image path and action from the
 * launching intent, builds a TemplateViewMuscle as the content view, and decodes the source image
 * in the background to show in it. The header's release callback drives saving: it either renders
 * the edited bitmap directly when isWindowTranslucent() is true or goes through a reward ad, whose
 * onNext reaches the same save. Saving renders at the source bitmap's size and hands the result to
 * setBitmapProvider. The coroutine scope is cancelled on destroy, and an Int event of 0 or 93
 * finishes the screen.
 */
package com.rendalia.selfie.statictemplate.cloud.muscle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import com.melnetor.analytics.EditEventReporter
import com.melnetor.callback.ResultCallback
import com.rendalia.selfie.mv.ads.AdTemplateTask
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.CloudBaseActivity
import com.rendalia.selfie.statictemplate.cloud.CloudEditHeader
import com.rendalia.selfie.statictemplate.cloud.CloudPageHost
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.bitmap.BitmapUtils
import com.calnonex.component.base.component.static_edit.icellview.IAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe

class MuscleEditActivity: CloudBaseActivity() {
    companion object Launcher {
        /**
         * The extra keys must match those read in onCreate. The action must also implement
         * Parcelable, or the cast throws ClassCastException.
         */
        fun start(
            context: Context,
            templateId: String,
            source: String,
            freeTemplate: Boolean,
            action: IAction
        ) {
            val intent = Intent(context, MuscleEditActivity::class.java)
            intent.putExtra("key_id", templateId)
            intent.putExtra("source", source)
            intent.putExtra("action", action as Parcelable)
            intent.putExtra("free_template", freeTemplate)
            context.startActivity(intent)
        }
    }

    private var templateId: String? = null
    private var source: String? = null

    // Template view
    private lateinit var mAction: IAction
    private lateinit var muscle: TemplateViewMuscle
    private lateinit var header: CloudEditHeader

    // Source bitmap
    private var sourceBitmap: Bitmap? = null

    // Coroutine scope
    private val scope = MainScope()

    /**
     * Ad for reward video manager
     */
    private lateinit var adTask: AdTemplateTask

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        templateId = intent.getStringExtra("key_id")
        source = intent.getStringExtra("source")

        // The source path is what gets decoded later, so without it the screen closes before any
        // view is built; a null templateId does not close it.
        if (null == source) {
            finish()
            return
        }
        // A missing action also closes the screen, and mAction must be set before initView passes
        // it to setUp.
        val act = intent.getParcelableExtra<IAction?>("action")
        if (act == null) {
            finish()
            return
        }
        this.mAction = act

        // Initialize view by data(source, action...)
        initView()
        setContentView(muscle)

        initAnalytics()
    }

    private fun initView() {
        muscle = TemplateViewMuscle(this)
        muscle.setUp(mAction)
        muscle.id = R.id.activity_root
        muscle.setBackgroundColor(Color.parseColor("#f5f5f5"))

        // Decode the source bitmap at its own bounds off the main thread
        scope.launch {
            // Requests the decode at the full bounds read from the file, so a 3000x4000 image is
            // asked for at 3000x4000 rather than scaled down.
            val bitmap = withContext(Dispatchers.IO) {
                val rect = BitmapUtils.getBoundsFromFile(source)
                BitmapUtils.decodeFile(source, rect.width(), rect.height())
            }
            if (null != bitmap) {
                LogUtil.log("MuscleEditActivity", "Load resource, source bitmap size=(${bitmap.width},${bitmap.height})")
                muscle.setImage(bitmap)
            }
            // This is assigned even when decoding returned null, so savePendingBitmap stays a
            // no-op until a bitmap exists.
            sourceBitmap = bitmap
        }

        // The header is looked up inside muscle's own hierarchy, so muscle must already be built
        // here.
        header = muscle.findViewById<CloudEditHeader>(R.id.header)!!
        header.setUp(headerListener)
    }

    /** The screen's opening is reported once, when it is built. */
    override fun initAnalytics() {
        EditEventReporter.reportEditEvent(applicationContext, "template_muscle_show")
    }

    private val headerListener = object : CloudPageHost {
        override fun getActivity(): Activity {
            return this@MuscleEditActivity
        }

        override fun isReady(): Boolean {
            return isWindowTranslucent()
        }

        override fun onReady() {
            resetScreenOrientation()
        }

        override fun onRelease() {
            // Before initialize
            if (!::muscle.isInitialized) return

            EditEventReporter.reportEditEvent(applicationContext, "template_muscle_save_click")

            // In this state the bitmap is saved immediately, with no ad step.
            if (isWindowTranslucent()) {
                savePendingBitmap()
                return
            }

            // The ad task is created on the first release that reaches this point and is reused
            // afterwards, so the listener is attached only once.
            if (!::adTask.isInitialized) {
                adTask = AdTemplateTask(this@MuscleEditActivity, "14", "5")
                adTask.setListener(adListener)
            }

            if (adTask.isShowing) return

            LogUtil.log("MuscleEditActivity", "click to show ads and then process on cloud!")
            adTask.show()
        }
    }

    /**
     * Reward video ads result listeners
     */
    private val adListener = object : AdTemplateTask.AdListener {
        override fun isTemplateFree(): Boolean {
            return isWindowTranslucent()
        }

        override fun onAdShow(adType: Int) {
            LogUtil.log("MuscleEditActivity", "onAdShow!")
            // Only adType 2 reports the ad show event; other types are just logged.
            if (adType == 2) {
                EditEventReporter.reportEditEvent(applicationContext, "ad_muscle_save_rv_show")
            }
        }

        override fun onNext() {
            LogUtil.log("MuscleEditActivity", "OnNext, show processing page!")
            // After the ad flow, saving continues exactly as on the direct path.
            savePendingBitmap()
        }

        override fun onResult(lock: Boolean) {
            // A rewarded ad saves only once its reward was earned.
            if (lock) savePendingBitmap()
        }
    }

    private fun savePendingBitmap() {
        // Nothing happens when the source bitmap has not been decoded yet or failed to decode.
        sourceBitmap?.let {
            // The output uses the source's width and height, so the saved image keeps the original
            // resolution.
            muscle.renderBitmap(it.width, it.height, object : ResultCallback<Bitmap> {
                override fun doCallback(bitmap: Bitmap?) {
                    if (bitmap != null) {
                        setBitmapProvider { bitmap }
                    } else {
                        // A null render result shows the failure toast instead of setting a
                        // provider.
                        showSaveFailedToast()
                    }

                }
            })
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only once an ad task exists, that is, after a release reached the
        // ad path.
        if (!::adTask.isInitialized) return
        adTask.onActivityResult(resultCode)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops an unfinished decode from touching muscle after the activity is
        // destroyed.
        scope.cancel()
    }

    @Subscribe
    fun onFinishEvent(closeEvent: Int?) {
        // Null events are ignored, and the isFinishing check keeps a repeated event from calling
        // finish twice.
        if (null == closeEvent) return
        if (closeEvent == 0 || closeEvent == 93) {
            if (!isFinishing) finish()
        }
    }
}
