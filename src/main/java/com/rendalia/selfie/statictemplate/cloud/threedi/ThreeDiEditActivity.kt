/*
 * Runs a screen that renders a 3D cartoon preview from the intent's source, style and effect, and
 * passes the result to the shared save flow. onCreate reads the extras and builds the views.
 * loadResource then has the item reactor draw the first preview while the style list loads on an
 * IO thread and goes into the adapter. Style taps go back through the reactor. Its start and stop
 * callbacks and the loading dialog's listener switch the save button and the adapter's dataStale
 * flag. Every coroutine runs in one MainScope, which onDestroy cancels.
 */
package com.rendalia.selfie.statictemplate.cloud.threedi

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.analytics.EditEventReporter as EventReporter
import com.melnetor.analytics.MapEventLogger
import com.melnetor.util.GlobalPrefs as PreferenceUtils
import com.melnetor.selfie.AppConfig
import com.melnetor.ui.CloudEditingDialog
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.CloudAdapter
import com.rendalia.selfie.statictemplate.cloud.CloudBaseActivity
import com.rendalia.selfie.statictemplate.cloud.CloudBean
import com.rendalia.selfie.statictemplate.cloud.CloudEditHeader
import com.rendalia.selfie.statictemplate.cloud.CloudItemReactor
import com.rendalia.selfie.statictemplate.cloud.CloudPageHost
import com.rendalia.selfie.statictemplate.cloud.CloudStateListener
import com.rendalia.selfie.statictemplate.cloud.StylesLoader
import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.utils.VibeFileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

class ThreeDiEditActivity : CloudBaseActivity() {

    companion object {
        private const val TAG = "ThreeDiEditActivity"
    }

    private var templateId: String? = null
    private lateinit var header: CloudEditHeader
    private lateinit var toastView: View
    private lateinit var previewView: ImageView
    private var loadingDialog: CloudEditingDialog? = null
    private val scope = MainScope()
    /**
     * The asset name matches the folder that loadStyleList falls back to when no stored list
     * exists.
     */
    private val styleAdapter = ThreeDiResAdapter("cartoon3d")
    private var style: String? = null
    private var effect: String? = null
    private var source: String? = null

    private val itemReactor by lazy {
        CloudItemReactor(this@ThreeDiEditActivity, object : CloudStateListener {
            override fun onStart() {
                // Save stays disabled and the adapter is marked stale until the dialog's listener
                // reports finished or cancelled.
                header.saveButton.isClickable = false
                styleAdapter.dataStale = true
                loadingDialog?.showDialog(supportFragmentManager)
            }

            override fun onStop() {
                loadingDialog?.finishWithAnimation()
            }
        })
    }
    private val headerActionHandler = HeaderActionHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.td_activity_edit)

        templateId = intent.getStringExtra("key_id")
        // A CloudBean "style" extra is required here, because the !! throws before the source
        // check can run.
        style = intent.getParcelableExtra<CloudBean>("style")!!.style
        effect = intent.getStringExtra("effect")
        source = intent.getStringExtra("source")
        // With no source, the screen closes before setupViews runs, so onDestroy must not assume
        // the views exist.
        if (source == null) {
            finish()
            return
        }

        StylesLoader.loadCartoonStyles(this)

        // Set up the views and load the style list
        setupViews()
        loadResource()
        MapEventLogger.logEventWithParams(
            applicationContext, "main_template_edit_show",
            "template", templateId.toString()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "Editing process destroy")
        loadingDialog?.setListener(null)
        loadingDialog = null
        // This stops loadResource and any react jobs, because both were launched in this scope.
        scope.cancel()
        // Views are not set up when onCreate finished early
        if (::previewView.isInitialized) {
            previewView.setImageBitmap(null)
        }
        itemReactor.destroy()
    }

    override fun onResume() {
        super.onResume()
        EventReporter.reportEvent(applicationContext, "template_cartoon_3d_show")
    }

    @Subscribe
    fun onFinishEvent(integer: Int?) {
        if (integer == null) {
            return
        }
        // Only the values 0 and 93 close the screen. Every other integer is ignored.
        val finishNormal = integer == 0
                || integer == 93
        // The isFinishing check keeps a repeated event from calling finish twice.
        if (finishNormal && !isFinishing) {
            finish()
        }
    }

    private fun setupViews() {
        // Edit header
        header = findViewById<CloudEditHeader>(R.id.header)!!
        header.setUp(headerActionHandler)
        // Save stays off until the first preview bitmap arrives in loadResource.
        header.saveButton.isClickable = false

        toastView = findViewById<View>(R.id.tv_toast)!!
        previewView = findViewById<ImageView>(R.id.preview)!!

        // 3D cartoon styles
        val rv = findViewById<RecyclerView>(R.id.rv_td_style_list)!!
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        rv.layoutManager = layoutManager
        rv.adapter = styleAdapter
        rv.addItemDecoration(ItemOffsetDecoration(this, styleAdapter))

        val dialog = CloudEditingDialog()
        loadingDialog = dialog
        loadingDialog?.setListener(object : CloudEditingDialog.Listener {
            override fun onFinished() {
                styleAdapter.dataStale = false
                header.saveButton.isClickable = true
            }

            override fun onCancelled() {
                LogUtil.d(TAG, "Editing cancelled!")
                styleAdapter.dataStale = false
                header.saveButton.isClickable = true
                // Cancelling the dialog also stops the reactor's running job, not just the dialog.
                itemReactor.job?.cancel()
            }
        })
        styleAdapter.listener = StyleClickHandler()
    }

    private fun loadResource() {
        scope.launch {
            // setUp gets this coroutine's scope, and its callback shows the first preview and
            // turns save back on.
            itemReactor.setUp(this, style, source, effect) {
                previewView.setImageBitmap(it)
                header.saveButton.isClickable = true
            }
            // The list is read on the IO dispatcher, and await resumes on the main thread before
            // the adapter is touched.
            val job = async(Dispatchers.IO) {
                loadStyleList()
            }
            styleAdapter.setItems(job.await())
            // Every entry whose style equals the intent's style gets selected, so with duplicates
            // the last index wins. If nothing matches, no selection is made.
            styleAdapter.items.forEachIndexed { i, t ->
                if (t.style == style) {
                    styleAdapter.setSelectedPosition(i)
                }
            }
        }
    }

    private fun loadStyleList(): List<CloudBean> {
        // A missing or non-String stored value becomes null through as?, and an empty string is
        // turned into null just below.
        var json: String? = PreferenceUtils.getValue("config_cartoon_3d_list", "") as? String
        LogUtil.d(TAG, "Cartoon styles $json")
        if (TextUtils.isEmpty(json)) {
            json = null
        }
        // Fall back to the bundled style list
        if (json == null) {
            // The flag is set on the IO thread before the items reach the adapter.
            styleAdapter.useAssetPath = true
            json = VibeFileUtil.readAssetOrFileText(this, "cartoon3d/cartoon3d.json", false) ?: ""
        }
        // If the bundled list is empty too, the activity finishes and the adapter gets an empty
        // list.
        if (json.isEmpty()) {
            finish()
            return emptyList()
        }
        return CloudBean.parse(json)
    }

    private inner class StyleClickHandler : CloudAdapter.OnItemClickListener {
        /**
         * Each tap is sent to the reactor as type "3d". The selection moves to the tapped position
         * only when a result bitmap comes back.
         */
        override fun onItemClick(position: Int, cloudBean: CloudBean) = itemReactor.react(scope, "3d", cloudBean) {
            previewView.setImageBitmap(it)
            styleAdapter.setSelectedPosition(position)
        }
    }

    private inner class HeaderActionHandler : CloudPageHost {

        override fun isReady(): Boolean {
            return true
        }

        override fun onReady() {
            resetScreenOrientation()
        }

        override fun getActivity(): Activity {
            return this@ThreeDiEditActivity
        }

        // Reports the save events and hands over the result bitmap
        override fun onRelease() {
            val isFree = !AppConfig.getInstance().isVip
            EventReporter.reportEventMap(
                applicationContext, "main_template_edit_save",
                hashMapOf("template" to templateId, "type" to if (isFree) "free" else "paid")
            )
            EventReporter.reportEventMap(
                applicationContext, "template_cartoon_3d_save_click",
                hashMapOf("id" to (styleAdapter.selectedItem?.style ?: "unknown"))
            )
            // The tracked event name depends on whether the window is translucent, not on isFree.
            val editType = if (this@ThreeDiEditActivity.isWindowTranslucent()) "main_template_edit_free_save" else "main_template_edit_paid_save"
            EventReporter.reportEvent(applicationContext, editType)
            // The lambda reads resultBitmap only when it is called, so it returns the reactor's
            // latest result.
            setBitmapProvider { itemReactor.resultBitmap }
        }
    }
}
