/*
 * Shows the Barbie template result for editing. onCreate reads a key, a style bean and an effect
 * image path from the launching intent, and closes at once when the path is absent. The header is
 * wired to a CloudPageHost whose release callback reports save events and hands the decoded
 * preview bitmap to the base activity. Decoding runs on an IO coroutine in the activity's
 * MainScope, which onDestroy cancels. An event-bus subscription can also close the page.
 */
package com.rendalia.selfie.statictemplate.cloud.barbie

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.CloudBaseActivity
import com.rendalia.selfie.statictemplate.cloud.CloudBean
import com.rendalia.selfie.statictemplate.cloud.CloudEditHeader
import com.rendalia.selfie.statictemplate.cloud.CloudPageHost
import com.melnetor.analytics.EditEventReporter
import com.melnetor.selfie.AppConfig
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.bitmap.BitmapUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe

class BarbieEditActivity : CloudBaseActivity() {
    private val TAG = "BarbieEditActivity"

    /**
     * Resumes on the main thread. Because it is cancelled in onDestroy, a decode still running
     * when the page closes does not resume to set the preview.
     */
    private val scope = MainScope()

    private lateinit var header: CloudEditHeader
    private lateinit var mPreview: ImageView

    private val adapter = BarbieResAdapter()

    private var keyId: String? = null
    private var source: String? = null
    private var effect: String? = null
    private lateinit var styleBean: CloudBean

    /**
     * Stays null until decoding finishes, and stays null if decoding returns nothing.
     */
    private var previewBitmap: Bitmap? = null

    private val listener = object : CloudPageHost {
        override fun getActivity(): Activity {
            return this@BarbieEditActivity
        }

        override fun isReady(): Boolean = true

        override fun onReady() {
            resetScreenOrientation()
        }

        override fun onRelease() {
            EditEventReporter.reportEventMap(
                applicationContext, "main_template_edit_save", hashMapOf(
                    "template" to keyId,
                    "type" to if (isWindowTranslucent()) "free" else "paid"
                )
            )
            EditEventReporter.reportEvent(applicationContext, "template_barbie_edit_save_click")
            // When no bitmap has been decoded yet, no bitmap provider is set here on release.
            previewBitmap?.apply {
                this@BarbieEditActivity.setBitmapProvider {
                    this
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.barbie_activity_edit)

        keyId = intent.getStringExtra("key_id")
        // The !! and the cast make a missing or wrongly typed "style" extra throw during onCreate.
        styleBean = intent.getParcelableExtra<Parcelable>("style")!! as CloudBean
        source = intent.getStringExtra("source")
        effect = intent.getStringExtra("effect")

        // effect is the image path decoded below. Without it there is nothing to preview, so the
        // page finishes before any views are bound.
        if (effect != null) {
            initView()
        } else {
            finish()
        }
    }

    private fun initView() {
        header = findViewById<CloudEditHeader>(R.id.header)!!
        header.setUp(listener)

        // A single placeholder item named "ori.png" is listed with useAssetPath set, and it is
        // preselected as position 0.
        adapter.setItems(listOf(CloudBean("", "ori.png", "", "", "")))
        adapter.useAssetPath = true
        adapter.setSelectedPosition(0)

        val rv = findViewById<RecyclerView>(R.id.rv_barbie_style_list)
        rv!!.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv!!.adapter = adapter
        rv!!.addItemDecoration(ItemOffsetDecoration(this, adapter))

        mPreview = findViewById<ImageView>(R.id.preview)!!
        scope.launch {
            val sourceBitmap: Bitmap? = withContext(Dispatchers.IO) {
                // The bounds are read first and passed back as the target size, so the decode
                // requests the image's own width and height.
                val bounds = BitmapUtils.getBoundsFromFile(effect)
                BitmapUtils.decodeFile(effect, bounds.width(), bounds.height())
            }

            sourceBitmap?.also {
                LogUtil.d(TAG, "Load resource, source bitmap size=(${it.width},${it.height})")
                mPreview.setImageBitmap(it)
            }

            // This is assigned on the main dispatcher after the IO work, so onRelease reads it on
            // the same thread. A null decode result leaves it null.
            previewBitmap = sourceBitmap
        }
    }

    @Subscribe
    fun onFinishEvent(event: Int?) {
        // Only event values 0 and 93 close the page. The isFinishing check avoids calling finish
        // again when closing is already under way.
        event?.apply {
            //Finish this page.
            if ((this == 0 || this == 93) && !isFinishing) {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This is reported on every resume, so coming back from another screen counts as another
        // show.
        EditEventReporter.reportEvent(applicationContext, "template_barbie_edit_show")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling drops the preview decode if the page closes before the decode completes.
        scope.cancel()
    }
}
