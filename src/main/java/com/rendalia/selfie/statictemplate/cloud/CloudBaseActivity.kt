/*
 * Base screen for the cloud template flow. It saves a bitmap from a provider to DCIM/Camera on an
 * IO coroutine, registers the file with the media scanner, then opens the share screen and
 * finishes. Setting the provider is what starts that save. Back presses open an MvDialog whose
 * exit callback finishes the activity, and onDestroy dismisses that dialog. The screen is
 * registered with EventBus from onCreate to onDestroy, and each resume queues an idle-time banner
 * preload.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.ads.scene.AdFacade
import com.melnetor.util.CameraStorage
import com.melnetor.util.ToastUtil
import com.melnetor.selfie.BaseActivity
import com.melnetor.selfie.route.Router
import com.rendalia.selfie.mv.dialog.MvDialog
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.view.EditBlurView
import com.calnonex.component.base.utils.BitmapRotator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class CloudBaseActivity : BaseActivity() {
    private var freeTemplate = false

    private var dialog: MvDialog? = null

    /**
     * Passes the saved path and a source code of 10 to the "share" route, then finishes so this
     * screen leaves the back stack.
     */
    protected fun openShareScreen(path: String) {
        Router.getInstance().build("share")
            .putExtra("shareImagePath", path)
            .putExtra("share_from_activity", 10)
            .exec(this)
        finish()
    }

    private fun saveAndThenShare(provider: () -> Bitmap?) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            // Locale.ENGLISH keeps the timestamp digits ASCII whatever the device locale, so the
            // pattern gives names like SweetSelfie_ST_yyyyMMdd_HHmmss.jpg.
            val format = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
            val date = Date(System.currentTimeMillis())
            val name = "SweetSelfie_ST_${format.format(date)}.jpg"
            val path = "${CameraStorage.cameraDir}${File.separator}${name}"
            val file = File(path)
            makeSureExists(file)
            // The provider runs on the IO thread. A null bitmap and a failed write both end in the
            // same failure toast.
            provider.invoke()?.let { bmp ->
                if (BitmapRotator.saveBitmap(bmp, path)) {
                    CameraStorage.scanFile(this@CloudBaseActivity, path)
                    runOnUiThread {
                        onExported(path)
                        openShareScreen(path)
                    }
                } else {
                    showSaveFailedToast()
                }
            } ?: showSaveFailedToast()
        }
    }

    /** The folder the picture goes into is made when missing. */
    private fun makeSureExists(file: File) {
        file.parentFile?.mkdirs()
    }

    private fun dismissDialog() {
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }

    /**
     * Does nothing until setBitmapProvider has stored a provider.
     */
    private fun savePendingBitmap() {
        bitmapProvider?.let {
            saveAndThenShare(it)
        }
    }

    private var bitmapProvider: (() -> Bitmap?)? = null

    private var blurView: EditBlurView? = null

    /** The veil over a locked style, made by initCommon; null before. */
    fun getBlurView(): EditBlurView? = blurView

    /** Makes the veil for locked styles; once a style is unlocked through it, removeBlur runs. */
    protected fun initCommon() {
        blurView = EditBlurView(this).apply {
            setFree(isWindowTranslucent())
            setCallBack(object : EditBlurView.Callback {
                override fun onBlurRequested() = removeBlur()
            })
        }
    }

    /** A style was unlocked: the screen takes its veil away. */
    open fun removeBlur() {}

    /** The style at position is ready: the screen shows it. */
    open fun onStyleSelected(position: Int, bean: CloudBean?) {}

    /** The picture is saved at exportOutPath; the share screen opens next. */
    open fun onExported(exportOutPath: String) {}
    /**
     * Storing a provider starts a save at once, so every call produces a new file and a new share
     * navigation.
     */
    fun setBitmapProvider(provider: () -> Bitmap?) {
        bitmapProvider = provider
        savePendingBitmap()
    }

    // True when the screen was opened with a free template
    fun isWindowTranslucent(): Boolean {
        return freeTemplate
    }

    fun useImmersiveMode(): Boolean {
        return true
    }

    override fun isForceLtr(): Boolean {
        return false
    }

    /**
     * Keeps the dialog in a field so onDestroy can dismiss it. onDismiss clears that field and
     * onExit finishes the activity.
     */
    fun resetScreenOrientation() {
        dialog = MvDialog().apply {
            setListener(object : MvDialog.Events.Listener {
                override fun onDismiss() {
                    this@CloudBaseActivity.dialog = null
                }

                override fun onExit() {
                    finish()
                }
            })
        }
        dialog?.show(supportFragmentManager)
    }

    /**
     * Posted to the UI thread because saveAndThenShare calls this from its IO coroutine.
     */
    protected fun showSaveFailedToast() {
        runOnUiThread {
            ToastUtil.showToastRes(applicationContext, R.string.file_save_failed)
        }
    }

    /**
     * Back never closes the screen directly; leaving goes through the dialog's exit callback.
     */
    override fun onBackPressed() {
        resetScreenOrientation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // A missing extra defaults to false.
        freeTemplate = intent.getBooleanExtra("free_template", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // dismissAllowingStateLoss does not throw when the fragment manager has already saved its
        // state, which can be the case during destruction.
        dismissDialog()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Added on every resume. Because queueIdle returns false, the handler is removed after one
        // run, so each resume yields at most one preload.
        Looper.myQueue().addIdleHandler(AdIdleHandler)
    }

    /**
     * Gives every item 5dp on each side and widens the outer edge of the first and last items to
     * 16dp. With a single item only the position-0 branch runs, so its right edge stays 5dp.
     */
    class ItemOffsetDecoration(private val activity: CloudBaseActivity, private val adapter: RecyclerView.Adapter<*>) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = activity.resources.getDimensionPixelSize(R.dimen.dp_5)
            outRect.right = activity.resources.getDimensionPixelSize(R.dimen.dp_5)
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = activity.resources.getDimensionPixelSize(R.dimen.dp_16)
            } else if (parent.getChildAdapterPosition(view) == adapter.itemCount - 1) {
                outRect.right = activity.resources.getDimensionPixelSize(R.dimen.dp_16)
            }
        }

    }


    // Preloads the banner once the main thread goes idle; runs only once
    private object AdIdleHandler : MessageQueue.IdleHandler {
        override fun queueIdle(): Boolean {
            AdFacade.preloadBanner()
            return false
        }
    }
}
