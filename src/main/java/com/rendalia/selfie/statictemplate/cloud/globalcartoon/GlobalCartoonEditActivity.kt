/*
 * Shows a cloud-rendered cartoon version of the user's photo, lets the user switch between cartoon
 * styles in a horizontal list, and saves the chosen result with a rounded thumbnail of the source
 * photo drawn in a bottom corner. onCreate reads the intent extras, initView wires the views and
 * hands the first result to CloudItemReactor, and loadResource fetches the style list as JSON,
 * which is parsed off the main thread into CloudBeans with the incoming style preselected. A
 * tapped style is either shown from its cached file or rendered through the reactor first, and
 * onStyleSelected then updates the preview, list selection, title bar and blur overlay. The
 * adapter's dataList and selectedPosition, sourceVisible and effectPath are shared by the
 * selection, layout and save paths.
 */
package com.rendalia.selfie.statictemplate.cloud.globalcartoon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.analytics.EditLogger
import com.melnetor.analytics.IdStat
import com.melnetor.analytics.MapEventLogger
import com.melnetor.analytics.StatHelper
import com.melnetor.analytics.TemplateStat
import com.melnetor.app.AppContext
import com.melnetor.bean.TemplateListResponse
import com.melnetor.selfie.AppConfig
import com.melnetor.ui.CenterLayoutManager
import com.melnetor.util.BitmapUtils
import com.melnetor.util.ClickThrottle
import com.melnetor.util.GlobalPrefs
import com.melnetor.util.AppHelper2
import com.melnetor.util.ViewClickEffect
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.CloudAgeAdapter
import com.rendalia.selfie.statictemplate.cloud.CloudBaseActivity
import com.rendalia.selfie.statictemplate.cloud.CloudBaseActivity.ItemOffsetDecoration
import com.rendalia.selfie.statictemplate.cloud.CloudBean
import com.rendalia.selfie.statictemplate.cloud.CloudStateListener
import com.rendalia.selfie.statictemplate.cloud.CloudItemReactor
import com.rendalia.selfie.statictemplate.cloud.StylesLoader
import com.rendalia.selfie.statictemplate.cloud.TemplateEditWatermarkView
import com.rendalia.selfie.statictemplate.cloud.toCloudBean
import com.rendalia.selfie.statictemplate.view.TemplateEditorTitleBar
import com.google.gson.Gson
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.utils.BitmapRotator
import com.calnonex.component.base.utils.BitmapUtils as BitmapDecodeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * Relies on CloudBaseActivity for onStyleSelected, removeBlur, onExported, getBlurView,
 * setBitmapProvider and isWindowTranslucent, which it overrides or calls.
 */
class GlobalCartoonEditActivity : CloudBaseActivity() {
    private var templateId: String? = null
    /**
     * Required extra: the "!!" in onCreate throws if it is missing. Its style string picks the
     * initial selection in loadResourceSuccess.
     */
    private lateinit var mStyle: CloudBean
    /**
     * File of the already rendered result for mStyle. The layout math reads its bounds, and it is
     * copied onto the matching bean so that bean needs no new cloud job.
     */
    private var effectPath: String? = null
    /**
     * Original photo; when it is null the activity finishes before any view is set up.
     */
    private var sourcePath: String? = null
    private lateinit var retryLoadTv: TextView
    private lateinit var retryProgress: ProgressBar
    private lateinit var flContainer: FrameLayout
    private lateinit var preview: ImageView
    private lateinit var mWartermarkView: TemplateEditWatermarkView
    private lateinit var titleBar: TemplateEditorTitleBar
    private lateinit var materialRv: RecyclerView
    private lateinit var mSourceSwitchLayout: LinearLayout
    private lateinit var mSourceCardView: FrameLayout
    private lateinit var mSourceImageView: ImageView
    private lateinit var mSourceSwitchImageView: ImageView
    private lateinit var mSourceSwitchTextView: TextView
    private lateinit var mEditBlurContainer: FrameLayout
    private val adapter = GlobalCartoonAdapter()
    /**
     * Toggled by the ON/OFF switch. It also decides whether captureSourceCard returns a thumbnail
     * at save time and which "type" value the save stat logs.
     */
    private var sourceVisible = true
    /**
     * Set by the retry span and cleared by retryFailed and retrySuccess, so a load already in
     * flight is not started twice from the retry link.
     */
    private var isLoading = false
    /**
     * Main-dispatcher scope, so every launch in it touches views on the UI thread; onDestroy
     * cancels it.
     */
    private val scope = MainScope()
    /**
     * Defaults to true when the extra is absent; false forces the preselected bean back to locked
     * in loadResourceSuccess.
     */
    private val isUnLock: Boolean by lazy {
        intent.getBooleanExtra("key_lock", true).also {
            Logger.d("CloudProcessingActivity", "mSourcePath = $it")
        }
    }
    /**
     * One timer for the style-list timeout in loadResource; onDestroy cancels it.
     */
    private val timer = Timer()
    /**
     * The listener locks adapter clicks while a cloud job runs and unlocks them when it stops, so
     * a second tap cannot start another job meanwhile.
     */
    private val mItemReactor by lazy {
        CloudItemReactor(this, object : CloudStateListener {
            override fun onStart() {
                adapter.clickLocked = true
            }

            override fun onStop() {
                adapter.clickLocked = false
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.globalcartoon_activity_edit)
        templateId = intent.getStringExtra("key_id")
        mStyle = intent.getParcelableExtra("style")!!
        effectPath = intent.getStringExtra("effect")
        sourcePath = intent.getStringExtra("source")
        // Finishing here skips initView, so the lateinit views stay unset; that is why onDestroy
        // checks preview with isInitialized.
        if (sourcePath == null) {
            finish()
            return
        }
        initCommon()
        initView()
        loadResource()
        MapEventLogger.logEventWithParams(
            applicationContext,
            "main_template_edit_show",
            "template",
            templateId.toString()
        )
        StatHelper.onEvent(applicationContext, "global_template_edit_show")
    }

    /**
     * Loading state: spinner shown, retry text and list hidden. Wrapping the change in
     * scope.launch makes these state helpers callable from non-UI threads such as the Timer.
     */
    private fun progress() {
        scope.launch {
            retryProgress.visibility = View.VISIBLE
            retryLoadTv.visibility = View.GONE
            materialRv.visibility = View.GONE
        }
    }

    /**
     * Clears isLoading at once so the retry link works again, then switches to the retry-text
     * state on the main thread.
     */
    private fun retryFailed() {
        isLoading = false
        scope.launch {
            retryProgress.visibility = View.GONE
            retryLoadTv.visibility = View.VISIBLE
            materialRv.visibility = View.GONE
        }
    }

    private fun retrySuccess() {
        isLoading = false
        scope.launch {
            retryProgress.visibility = View.GONE
            retryLoadTv.visibility = View.GONE
            materialRv.visibility = View.VISIBLE
        }
    }

    /**
     * Makes only the part of the prompt that matches R.string.retry clickable and colored. A click
     * starts loadResource only when no load is in flight.
     */
    private fun initRetryText() {
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (isLoading.not()) {
                    isLoading = true
                    loadResource()
                }
            }
        }

        val retryText = applicationContext.getString(R.string.retry)
        val text = applicationContext.getString(R.string.try_load)
        val sb = SpannableStringBuilder(text)
        val start = text.indexOf(retryText)
        // If the retry word is not inside the prompt text, no span or movement method is set and
        // the view keeps the text from its layout.
        if (start < 0) return
        sb.setSpan(clickSpan, start, start + retryText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        retryLoadTv.movementMethod = LinkMovementMethod.getInstance()
        // keeps the clickable part from being underlined
        val noLineSpan = object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        sb.setSpan(noLineSpan, start, start + retryText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        sb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.selfie_color_8C42FF)),
            start,
            start + retryText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        retryLoadTv.text = sb
    }

    private fun initView() {
        titleBar = findViewById<TemplateEditorTitleBar>(R.id.title_bar)!!
        retryLoadTv = findViewById<TextView>(R.id.retry_load)!!
        flContainer = findViewById<FrameLayout>(R.id.fl_crop_container)!!
        retryProgress = findViewById<ProgressBar>(R.id.retry_progressbar)!!
        preview = findViewById<ImageView>(R.id.preview)!!
        mWartermarkView = findViewById<TemplateEditWatermarkView>(R.id.water_mark)!!
        materialRv = findViewById<RecyclerView>(R.id.rv_td_style_list)!!
        mSourceSwitchLayout = findViewById<LinearLayout>(R.id.ll_switch)!!
        mSourceImageView = findViewById<ImageView>(R.id.iv_source)!!
        mSourceCardView = findViewById<FrameLayout>(R.id.cv_source)!!
        mSourceSwitchImageView = findViewById<ImageView>(R.id.iv_switch)!!
        mSourceSwitchTextView = findViewById<TextView>(R.id.tv_switch)!!
        mEditBlurContainer = findViewById<FrameLayout>(R.id.edit_blur_container)!!

        ViewClickEffect.applyPressEffect(mSourceSwitchLayout, 0.4f, 0.85f)

        initRetryText()

        // The title bar and the blur view get the same isWindowTranslucent flag; saveImage uses it
        // again to choose between its free and paid stat labels.
        titleBar.setFree(isWindowTranslucent())
        titleBar.setListener(object : TemplateEditorTitleBar.TitleBarListener {
            override fun onBackClick() {
                resetScreenOrientation()
            }

            override fun onSaveClick() {
                saveImage()
            }
        })
        getBlurView()?.setFree(isWindowTranslucent())
        //init material list
        materialRv.layoutManager = CenterLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        materialRv.adapter = adapter
        materialRv.addItemDecoration(ItemOffsetDecoration(this, adapter))
        adapter.listener = object : CloudAgeAdapter.OnItemClickListener {
            override fun onItemSelected(pos: Int, style: CloudBean) {
                // ClickThrottle drops rapid repeat taps. The type value 10 matches the one given
                // to the reactor's setUp and reaches react as the string "10".
                if (ClickThrottle.tryPass()) {
                    this@GlobalCartoonEditActivity.selectStyle(pos, style, 10)
                }
            }
        }
        // Shows the initial result through the reactor. The layout updates are posted so they run
        // after the preview has a measured width and height, which their ratio math divides by.
        scope.launch {
            mItemReactor.setUp(10, this, mStyle.style, sourcePath, effectPath) {
                preview.setImageBitmap(it)
                preview.post {
                    updateWatermarkLayout()
                    updateSourceLayout()
                }
            }
        }

        // Only the card's visibility and the switch icon and label change here; the card's
        // position is set once in updateSourceLayout.
        mSourceSwitchLayout.setOnClickListener {
            sourceVisible = !sourceVisible
            mSourceCardView.visibility = if (sourceVisible) View.VISIBLE else View.GONE
            mSourceSwitchImageView.setImageResource(
                if (sourceVisible) R.drawable.icon_global_edit_on
                else R.drawable.icon_global_edit_off
            )
            mSourceSwitchTextView.text = if (sourceVisible) "ON" else "OFF"
        }
    }

    /**
     * With a null style only the base call runs. Otherwise the effect file, if set, is decoded
     * into the preview, the selection and scroll move to pos, the title bar is refreshed and
     * applyStyle reapplies the blur overlay.
     */
    override fun onStyleSelected(pos: Int, style: CloudBean?) {
        super.onStyleSelected(pos, style)
        if (style == null) return
        val filePath = style.effectPath
        filePath?.also {
            val bitmap = BitmapDecodeUtil.decodeSampled(this, it)
            preview.setImageBitmap(bitmap)
        }

        IdStat.logIdEvent(applicationContext, "global_template_edit_click", style.id)

        adapter.selectedPosition = pos
        // Guards against a call that arrives before initView has assigned the list.
        if (this::materialRv.isInitialized) {
            materialRv.layoutManager?.smoothScrollToPosition(materialRv, RecyclerView.State(), pos)
        }
        titleBar.setCloudBean(style)
        titleBar.refreshState()
        applyStyle(style)
    }

    /**
     * Aligns the watermark with the edge of the image as displayed, using fit-center math.
     * Example: preview 1080x1000 (ratio 1.08) and image 600x1000 (ratio 0.6) gives a displayed
     * width of 600 and marginStart (1080-600)/2 = 240. Preview 1080x1920 and image 1000x1000 gives
     * a displayed height of 1080 and topMargin 420. Each branch sets only one margin; the other
     * keeps its value from the layout.
     */
    private fun updateWatermarkLayout() {
        val bounds = BitmapUtils.readFileBounds(effectPath)
        val imgScale = preview.width.toFloat() / preview.height.toFloat()
        val bmpScale = bounds.width().toFloat() / bounds.height().toFloat()
        val layoutParams = mWartermarkView.layoutParams
        if (imgScale > bmpScale) {
            val height = preview.height.toFloat()
            val width = (height / bounds.height()) * bounds.width()
            (layoutParams as FrameLayout.LayoutParams).apply {
                marginStart = ((preview.width - width) / 2).toInt()
            }
        } else {
            val width = preview.width.toFloat()
            val height = (width / bounds.width()) * bounds.height()
            (layoutParams as FrameLayout.LayoutParams).apply {
                topMargin = ((preview.height - height) / 2).toInt()
            }
        }
        mWartermarkView.layoutParams = layoutParams
        mWartermarkView.refresh()
    }

    /**
     * Loads the source photo scaled to the thumbnail view's size, then places the card dp_16 in
     * from the displayed image's left edge and dp_120 above its bottom edge, using the same
     * fit-center math as updateWatermarkLayout.
     */
    private fun updateSourceLayout() {
        val bounds = BitmapUtils.readFileBounds(effectPath)
        val sourceBitmap = BitmapUtils.loadFileBitmap(sourcePath, mSourceImageView.width, mSourceImageView.height)
        mSourceImageView.setImageBitmap(sourceBitmap)

        val imgScale = preview.width.toFloat() / preview.height.toFloat()
        val bmpScale = bounds.width().toFloat() / bounds.height().toFloat()
        val layoutParams = mSourceSwitchLayout.layoutParams
        val cardLayoutParams = mSourceCardView.layoutParams
        if (imgScale > bmpScale) {
            val height = preview.height.toFloat()
            val width = (height / bounds.height()) * bounds.width()
            (cardLayoutParams as FrameLayout.LayoutParams).apply {
                marginStart = ((preview.width - width) / 2).toInt() + resources.getDimensionPixelOffset(R.dimen.dp_16)
                topMargin = preview.height - resources.getDimensionPixelOffset(R.dimen.dp_120)
            }
        } else {
            val width = preview.width.toFloat()
            val height = (width / bounds.width()) * bounds.height()
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // Adds to the switch's existing bottomMargin rather than replacing it, lifting the
                // switch by the empty band under a letterboxed image.
                bottomMargin += ((preview.height - height) / 2).toInt()
            }
            (cardLayoutParams as FrameLayout.LayoutParams).apply {
                marginStart = resources.getDimensionPixelOffset(R.dimen.dp_16)
                // Example: preview 1080x1920 and image 1000x1000 give a displayed height of 1080
                // and a gap of 420, so topMargin = 420 + 1080 - dp_120, which is 1500 px minus
                // dp_120.
                topMargin = (((preview.height - height) / 2).toInt() + height).toInt() - resources.getDimensionPixelOffset(R.dimen.dp_120)
            }
        }
        mSourceCardView.layoutParams = cardLayoutParams
        mSourceCardView.visibility = View.VISIBLE
        mSourceSwitchLayout.layoutParams = layoutParams
    }

    /**
     * Detaching the blur view first means a style that needs no blur ends up without one, and
     * re-adding never hits a view that already has a parent, which addView rejects. It is
     * re-attached only for non-VIP users when the bean is still locked and shouldShow is true.
     */
    private fun applyStyle(style: CloudBean) {
        getBlurView()?.setCloudBean(style)
        mEditBlurContainer.removeView(getBlurView())
        if (AppConfig.getInstance().isVip().not() && getBlurView()!!.isUnlocked().not()) {
            if (getBlurView()!!.shouldShow()) {
                val layoutParams = FrameLayout.LayoutParams(
                    if (preview.width != 0) {
                        if (preview.height != 0) {
                            flContainer.width
                        } else {
                            ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    } else {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    },
                    if (preview.height != 0) {
                        if (preview.width != 0) {
                            flContainer.height
                        } else {
                            ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    } else {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    }
                )
                layoutParams.gravity = Gravity.CENTER
                getBlurView()?.bringToFront()
                mEditBlurContainer.addView(getBlurView(), layoutParams)
                getBlurView()?.setBlurVisible(true)
            }
        }
    }

    /**
     * Also detaches the blur view from this screen's container, matching how applyStyle attaches
     * it.
     */
    override fun removeBlur() {
        super.removeBlur()
        mEditBlurContainer.removeView(getBlurView())
    }

    /**
     * Returns null when the thumbnail is hidden. Otherwise it snapshots the card through the
     * drawing cache and clips the snapshot to a rounded rectangle of radius dp_52.
     */
    private fun captureSourceCard(): Bitmap? {
        if (sourceVisible.not()) return null
        mSourceCardView.isDrawingCacheEnabled = true
        mSourceCardView.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH

        val cacheBitmap = mSourceCardView.drawingCache
        val viewBmp =
            if (cacheBitmap.isRecycled.not()) Bitmap.createBitmap(cacheBitmap) else null
        mSourceCardView.destroyDrawingCache()
        mSourceCardView.isDrawingCacheEnabled = false
        if (viewBmp == null) return null

        val roundedBitmap = Bitmap.createBitmap(viewBmp.width, viewBmp.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(roundedBitmap)

        val paint = Paint().apply {
            isAntiAlias = true
            color = -0x1000000
        }

        val rect = Rect(0, 0, viewBmp.width, viewBmp.height)
        val rectF = RectF(rect)
        val roundPX = resources.getDimensionPixelOffset(R.dimen.dp_52).toFloat()

        canvas.drawRoundRect(rectF, roundPX, roundPX, paint)
        // SRC_IN keeps the copied pixels only where the rounded rectangle drawn just before covers
        // the canvas, so the corners come out transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(viewBmp, rect, rect, paint)

        viewBmp.recycle()
        return roundedBitmap
    }

    /**
     * Scales the rendered result to the size it occupies in the preview and draws the second
     * bitmap (the source card from captureSourceCard) at its own pixel size, inset dp_12 from the
     * bottom and from the left, or from the right in RTL layouts. Example: preview 1080x1920 and
     * bitmap 2000x2000 give a 1080x1080 target. If either input is null or recycled, the first
     * bitmap is returned unscaled.
     */
    private fun overlayWatermark(bitmap: Bitmap?, watermark: Bitmap?): Bitmap? {
        if (bitmap == null || bitmap.isRecycled || watermark == null || watermark.isRecycled) return bitmap
        val imgScale = preview.width.toFloat() / preview.height.toFloat()
        val bmpScale = bitmap.width.toFloat() / bitmap.height.toFloat()
        val destWidth: Float
        val destHeight: Float
        if (imgScale > bmpScale) {
            destHeight = preview.height.toFloat()
            destWidth = (preview.height.toFloat() / bitmap.height.toFloat()) * bitmap.width
        } else {
            destWidth = preview.width.toFloat()
            destHeight = (preview.width.toFloat() / bitmap.width.toFloat()) * bitmap.height
        }
        val target = Bitmap.createBitmap(destWidth.toInt(), destHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(target)
        canvas.drawBitmap(bitmap, null, RectF(0f, 0f, target.width.toFloat(), target.height.toFloat()), Paint())

        val margin = AppContext.getContext().resources.getDimensionPixelOffset(R.dimen.dp_12).toFloat()
        val left = if (AppHelper2.isRtlLayout()) target.width - watermark.width - margin else margin
        canvas.drawBitmap(
            watermark,
            null,
            RectF(left, target.height - watermark.height - margin, left + watermark.width, target.height - margin),
            Paint()
        )
        // Both inputs are recycled here, so callers must not use them after this returns.
        watermark.recycle()
        bitmap.recycle()
        return target
    }

    /**
     * Logs the save stats before any check, so they are recorded even when the selection turns out
     * invalid and nothing is saved.
     */
    private fun saveImage() {
        val bean = adapter.getSelectedBean()
        TemplateStat.logTemplateEventWithMap(
            this,
            "special_template_edit_save_click",
            templateId,
            mutableMapOf("id" to bean?.id.toString())
        )
        IdStat.logIdEventWithMap(
            applicationContext,
            "global_template_edit_save_click",
            adapter.getSelectedBean()?.id.toString(),
            mutableMapOf("type" to if (sourceVisible) "on" else "off")
        )

        val isPremium = AppConfig.getInstance().isVip()
        MapEventLogger.logEventWithMap(
            applicationContext, "main_template_edit_save",
            mapOf(
                "template" to templateId,
                "type" to if (isPremium || isWindowTranslucent()) "free" else "paid"
            )
        )

        StatHelper.onEvent(
            applicationContext,
            if (isWindowTranslucent()) "main_template_edit_free_save" else "main_template_edit_paid_save"
        )

        if (adapter.dataList.isEmpty() || adapter.selectedPosition < 0 || adapter.selectedPosition >= adapter.dataList.size) {
            return
        }
        // A selected style without a rendered file saves nothing.
        val filePath = adapter.dataList[adapter.selectedPosition].effectPath ?: return
        // The lambda runs when the base class asks for the bitmap. It decodes the file path
        // captured now and captures the source card at that moment, reading sourceVisible then.
        setBitmapProvider {
            val bitmap = BitmapDecodeUtil.decodeSampled(this, filePath)
            overlayWatermark(bitmap, captureSourceCard())
        }
    }

    /**
     * After export, confirming in the title bar opens the share screen for the exported file;
     * cancel does nothing.
     */
    override fun onExported(exportOutPath: String) {
        super.onExported(exportOutPath)
        titleBar.setExportListener(object : TemplateEditorTitleBar.TitleBarExportListener {
            override fun onConfirm() {
                this@GlobalCartoonEditActivity.openShareScreen(exportOutPath)
            }

            override fun onCancel() {
            }

        })
    }

    /**
     * A cached list in prefs is used at once. Otherwise a 15-second timer shows the retry state
     * unless the loader's callback cancels it first; a late callback with data still shows the
     * list through loadResourceSuccess.
     */
    private fun loadResource() {
        scope.launch {
            progress()
            // The safe cast turns a non-string stored value into null, which takes the empty path
            // and fetches from the network.
            var json: String? = GlobalPrefs.readValue("config_global_cartoon_list", "") as? String
            Logger.d("GlobalCartoonEditActivity", "globalcartoon styles $json")
            if (json.isNullOrEmpty().not()) {
                loadResourceSuccess(json!!)
                return@launch
            }
            // reports a failure when the styles do not arrive in time
            val callback = object : TimerTask() {
                override fun run() {
                    retryFailed()
                }
            }
            timer.schedule(callback, 15000)
            StylesLoader.loadGlobalCartoonStylesWithCallback(applicationContext) {
                callback.cancel()
                json = it
                if (json.isNullOrEmpty()) {
                    retryFailed()
                } else {
                    loadResourceSuccess(json!!)
                }
            }
        }
    }

    /**
     * Shows the list state right away, parses on the IO dispatcher and awaits the result back on
     * the main thread.
     */
    private fun loadResourceSuccess(json: String) {
        scope.launch {
            retrySuccess()
            val styles = async(Dispatchers.IO) { parseCloudBeans(json) }.await()
            adapter.dataList = styles
            var index = 0
            // Every bean whose style equals mStyle.style is processed, so with duplicates the last
            // match keeps the selection.
            for ((i, bean) in styles.withIndex()) {
                if (bean.style == mStyle.style) {
                    index = i
                    adapter.selectedPosition = index
                    // VIP-locked beans are unlocked without refresh and ad-locked ones are
                    // unlocked with needRefresh set; isUnLock false then relocks either kind.
                    if (bean.isVipLock()) {
                        bean.unlock = true
                        bean.needRefresh = false
                    } else if (bean.isAdLock) {
                        bean.unlock = true
                        bean.needRefresh = true
                    }
                    effectPath?.apply { bean.effectPath = this }
                    if (!isUnLock) {
                        bean.unlock = false
                    }
                    IdStat.logIdEvent(applicationContext, "global_template_edit_click", bean.id)
                    titleBar.setCloudBean(bean)
                    applyStyle(bean)
                    titleBar.refreshState()
                }
            }
        }
    }

    /**
     * Returns an empty list for a null response or any code other than 200. Only groups with a
     * preview URL and a non-empty extra type are kept. A WHOLE_CARTOON group uses its type as the
     * style key, others use extraObject.style, and beans equal to one already added are skipped,
     * so the first one wins.
     */
    private fun parseCloudBeans(json: String): List<CloudBean> {
        val response = Gson().fromJson(json, TemplateListResponse::class.java)
        val list = mutableListOf<CloudBean>()
        if (response == null || response.code != 200) return emptyList()
        val data = response.data
        data?.groupList?.forEach {
            if (!it.v1PreviewUrl.isNullOrEmpty()) {
                if (!it.extraObject?.type.isNullOrEmpty()) {
                    val style = if (ActionType.WHOLE_CARTOON.type == it.extraObject?.type) {
                        it.extraObject?.type ?: ""
                    } else {
                        it.extraObject?.style ?: ""
                    }
                    val bean = toCloudBean(it, style, false, true)
                    if (!list.contains(bean)) {
                        list.add(bean)
                    }
                }
            }
        }
        return list
    }

    /**
     * Rebinds every list row and the title bar from the beans' current lock and selection state
     * each time the screen returns.
     */
    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
        titleBar.refreshState()
    }

    /**
     * Cancelling the scope drops pending UI launches, clearing the preview releases its bitmap
     * reference, and cancelling the timer stops a pending timeout from running.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d("GlobalCartoonEditActivity", "Editing process destroy")
        scope.cancel()
        if (this::preview.isInitialized) {
            preview.setImageBitmap(null)
        }
        mItemReactor.destroy()
        timer.cancel()
    }

    @Subscribe
    fun onFinishEvent(event: Int?) {
        // EventBus events with value 0 or 93 finish the screen unless it is already finishing;
        // null is ignored.
        event?.let {
            if ((it == 0 || it == 93) && !isFinishing) {
                finish()
            }
        }
    }

    /** A tapped style: one already made shows at once, another is made through the cloud first. */
    private fun selectStyle(position: Int, style: CloudBean, type: Int) {
        if (style.effectPath != null) {
            onStyleSelected(position, style)
            return
        }
        // The reactor's bitmap is saved as a JPEG in cacheDir named by id and style and set on the
        // bean, so later taps take the branch above. If saving fails, effectPath stays null and
        // the next tap starts a new cloud job.
        mItemReactor.react(scope, type.toString(), style) { bitmap ->
            val path = File(cacheDir, "global_${style.id}_${style.style}.jpg").absolutePath
            if (BitmapRotator.saveBitmap(bitmap, path)) {
                style.effectPath = path
                onStyleSelected(position, style)
            }
        }
    }

    companion object
}
