/*
 * Shows a photo restyled by a cloud filter, lets the user switch among avatar styles in a
 * horizontal list, and saves the chosen result. onCreate reads the intent extras, wires the views,
 * starts the cloud item reactor with the source picture, and asks AvatarResDownloadHelper for the
 * style list while a 15-second timer waits to switch the page to its retry state. When the list
 * arrives, LoadResourceListener fills the adapter and selects the style the page was opened with.
 * Taps go through selectItem, which shows a cached result or has the reactor make one, then
 * onStyleSelected updates the preview, selection, title bar and blur overlay. The retrying flag,
 * the helper's shared listener, the timer and the coroutine scope are shared state, and onDestroy
 * releases them.
 */
package com.rendalia.selfie.statictemplate.cloud.avatar

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melnetor.analytics.EditLogger
import com.melnetor.analytics.IdStat
import com.melnetor.analytics.MapEventLogger
import com.melnetor.analytics.StatHelper
import com.melnetor.analytics.TemplateStat
import com.melnetor.ui.CenterLayoutManager
import com.melnetor.util.ClickThrottle
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.CloudAgeAdapter
import com.rendalia.selfie.statictemplate.cloud.CloudBaseActivity
import com.rendalia.selfie.statictemplate.cloud.CloudBean
import com.rendalia.selfie.statictemplate.cloud.CloudItemReactor
import com.rendalia.selfie.statictemplate.cloud.CloudStateListener
import com.lanrovo.component.cloudalgo.filter.CloudFilter
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.utils.BitmapRotator
import com.rendalia.selfie.statictemplate.view.TemplateEditorTitleBar
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.utils.BitmapUtils

import java.io.File
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

class AvatarEditActivity : CloudBaseActivity() {

    companion object {
        private val TAG = AvatarEditActivity::class.java.simpleName
    }

    /**
     * When this is null, onCreate finishes the page before any view or load is set up.
     */
    private val mSourcePath: String? by lazy {
        intent.getStringExtra("source").also {
            Logger.log(TAG, "mSourcePath = $it")
        }
    }

    /**
     * The !! sits after also, so a missing "style" extra throws on first access, which happens in
     * initView's setUp coroutine.
     */
    private val mStyle: CloudBean by lazy {
        intent.getParcelableExtra<CloudBean>("style").also {
            Logger.log(TAG, "Template style: $it")
        }!!
    }

    /**
     * Defaults to true when the extra is absent. onLoaded copies it into the unlock field of the
     * opening style's bean.
     */
    private val isUnLock: Boolean by lazy {
        intent.getBooleanExtra("key_lock", true).also {
            Logger.log("CloudProcessingActivity", "mSourcePath = $it")
        }
    }

    /**
     * Used only in analytics. A missing id is logged as the text "null" through toString.
     */
    private val mTemplateId: String? by lazy {
        intent.getStringExtra("key_id")
    }

    /**
     * Passed to the reactor's setUp and later stored as effectPath of the opening style's bean, so
     * it is decoded as a file path.
     */
    private var effectName: String? = null
    private val scope = MainScope()
    private lateinit var mPreview: ImageView
    private lateinit var flContainer: FrameLayout
    private lateinit var materialRv: RecyclerView
    private val adapter = AvatarEditAdapter()
    private lateinit var retryLoadTv: TextView
    /**
     * Lazy, so the reactor is built on first use inside initView's coroutine, after the activity
     * has a context.
     */
    private val mItemReactor by lazy {
        CloudItemReactor(this, ItemReactorCallback(this))
            .setStyleHandler(StyleHandlerCallback(this))
    }
    /**
     * Every loadResource call schedules a new timeout task on this single timer. onDestroy cancels
     * it.
     */
    private val timer = Timer()
    /**
     * Keeps repeated taps on the retry link from starting overlapping reloads. retryFailed and
     * retrySuccess clear it, and the first load never sets it.
     */
    private var retrying = false
    private lateinit var mTitleBar: TemplateEditorTitleBar
    private lateinit var retryProgress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        effectName = intent.getStringExtra("effect")
        setContentView(R.layout.layout_avatar_page)
        // The return skips initView and loadResource, so no lateinit view is touched on a page
        // that is already finishing.
        mSourcePath ?: kotlin.run {
            finish()
            return
        }
        // initView must run before loadResource, because progress and the result handlers read the
        // lateinit views it assigns.
        initCommon()
        initView()
        loadResource()
        MapEventLogger.logEventWithParams(this.applicationContext, "main_template_edit_show", "template", mTemplateId.toString())
        StatHelper.onEvent(applicationContext, "ai_template_edit_show")
    }

    private fun initView() {
        // Back resets the screen orientation, and save routes to saveImage.
        mTitleBar = findViewById<TemplateEditorTitleBar>(R.id.title_bar)!!.apply {
            setListener(object : TemplateEditorTitleBar.TitleBarListener {
                override fun onBackClick() = resetScreenOrientation()
                override fun onSaveClick() = saveImage()
            })
        }
        getBlurView()?.setFree(isWindowTranslucent())
        mPreview = findViewById<ImageView>(R.id.preview)!!
        flContainer = findViewById<FrameLayout>(R.id.fl_crop_container)!!
        materialRv = findViewById<RecyclerView>(R.id.rv_td_style_list)!!
        retryLoadTv = findViewById<TextView>(R.id.retry_load)!!
        retryProgress = findViewById<ProgressBar>(R.id.retry_progressbar)!!
        initRetryText()
        materialRv.run {
            // The horizontal CenterLayoutManager is what onStyleSelected's smoothScrollToPosition
            // relies on.
            layoutManager = CenterLayoutManager(this@AvatarEditActivity).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            adapter = this@AvatarEditActivity.adapter
            addItemDecoration(CloudBaseActivity.ItemOffsetDecoration(this@AvatarEditActivity, this@AvatarEditActivity.adapter))
            this@AvatarEditActivity.adapter.listener = object : CloudAgeAdapter.OnItemClickListener {
                override fun onItemSelected(position: Int, cloudBean: CloudBean) {
                    // Throttled taps are dropped. The 5 passed here is the same type value given
                    // to setUp below.
                    if (ClickThrottle.tryPass())
                        selectItem(position, cloudBean, 5)
                }
            }
        }
        // setUp receives this coroutine's scope. InitViewCallback puts the bitmap it produces
        // straight into the preview, without going through onStyleSelected.
        scope.launch {
            mItemReactor.setUp(5, this, mStyle.style, mSourcePath, effectName, InitViewCallback(this@AvatarEditActivity))
        }
    }

    /**
     * A null bean stops right after the base call. Otherwise the bean's effectPath, when set, is
     * decoded into the preview, the row is marked selected and scrolled to, and the title bar and
     * blur are refreshed.
     */
    override fun onStyleSelected(position: Int, bean: CloudBean?) {
        super.onStyleSelected(position, bean)
        bean ?: return
        mPreview.run {
            bean.effectPath?.run {
                val bitmap = BitmapUtils.decodeSampled(this@AvatarEditActivity, this)
                setImageBitmap(bitmap)
            }
        }
        adapter.selectedPosition = position
        IdStat.logIdEvent(applicationContext, "ai_template_edit_click", bean.id)
        // Guards against a call arriving before initView has assigned the list.
        if (::materialRv.isInitialized) {
            materialRv.layoutManager?.smoothScrollToPosition(materialRv, RecyclerView.State(), position)
        }
        mTitleBar.setCloudBean(bean)
        mTitleBar.refreshState()
        updateBlurView(bean)
    }

    /**
     * The blur view is always detached first, because a View with a parent cannot be added again.
     * For a non-VIP user it is re-added only when the style is locked and the view asks to be
     * shown.
     */
    private fun updateBlurView(bean: CloudBean) {
        getBlurView()?.setCloudBean(bean)
        flContainer.removeView(getBlurView())
        if (!com.melnetor.selfie.AppConfig.getInstance().isVip()) {
            // 非会员且当前风格未解锁时，叠加模糊遮罩
            if (!getBlurView()!!.isUnlocked() && getBlurView()!!.shouldShow()) {
                // Width and height share one condition, so both fall back together. A 1080×1080
                // preview gives a 1080×1080 centred overlay, while an unmeasured preview (0 wide
                // or high) gives MATCH_PARENT in both directions.
                val width = if (mPreview.width != 0 && mPreview.height != 0) mPreview.width else ViewGroup.LayoutParams.MATCH_PARENT
                val height = if (mPreview.width != 0 && mPreview.height != 0) mPreview.height else ViewGroup.LayoutParams.MATCH_PARENT
                val params = FrameLayout.LayoutParams(width, height).apply {
                    gravity = Gravity.CENTER
                }
                flContainer.addView(getBlurView(), params)
                getBlurView()?.setBlurVisible(true)
            }
        }
    }

    /**
     * Besides the base behaviour, the overlay is also detached from the crop container.
     */
    override fun removeBlur() {
        super.removeBlur()
        flContainer.removeView(getBlurView())
    }


    /**
     * Logs the save from several analytics calls, then hands the selected style's picture to the
     * base class.
     */
    private fun saveImage() {
        TemplateStat.logTemplateEventWithMap(
            this, "special_template_edit_save_click",
            mTemplateId, mutableMapOf("id" to adapter.getSelectedBean()?.id.toString())
        )
        IdStat.logIdEvent(
            applicationContext,
            "ai_template_edit_save_click",
            adapter.getSelectedBean()?.id.toString()
        )
        val isVip = com.melnetor.selfie.AppConfig.getInstance().isVip()
        // The "type" is "free" when the user is VIP or the window is translucent, and "paid"
        // otherwise.
        MapEventLogger.logEventWithMap(
            applicationContext,
            "main_template_edit_save",
            mapOf("template" to mTemplateId, "type" to if (isVip || isWindowTranslucent()) "free" else "paid")
        )
        // Unlike the map above, this choice depends only on window translucency.
        StatHelper.onEvent(
            applicationContext,
            if (!isWindowTranslucent()) "main_template_edit_paid_save"
            else "main_template_edit_free_save"
        )
        // With an empty list or a position outside it, nothing is handed over. A bean without an
        // effectPath is skipped as well.
        if (adapter.dataList.isNotEmpty() && adapter.selectedPosition >= 0 && adapter.selectedPosition < adapter.dataList.size) {
            adapter.dataList[adapter.selectedPosition].effectPath
                ?.let { setBitmapProvider { BitmapUtils.decodeSampled(this@AvatarEditActivity, it) } }

        }
    }

    /**
     * The export path is captured by the listener. Confirming opens the share screen with it, and
     * cancelling does nothing.
     */
    override fun onExported(exportOutPath: String) {
        super.onExported(exportOutPath)
        mTitleBar.setExportListener(object : TemplateEditorTitleBar.TitleBarExportListener {
            override fun onCancel() {
            }

            override fun onConfirm() {
                openShareScreen(exportOutPath)
            }
        })
    }

    /**
     * Shows the progress state, schedules a 15 000 ms (15 * 1000) timeout, and registers a
     * listener that holds that task so a reply can cancel its own timeout. The new listener
     * replaces any earlier one on the shared helper.
     */
    private fun loadResource() {
        scope.launch {
            progress()
            val timeOutTask = LoadTimeoutTask(this@AvatarEditActivity)
            timer.schedule(timeOutTask, 15 * 1000)
            AvatarResDownloadHelper.listener = LoadResourceListener(timeOutTask, this@AvatarEditActivity)
            AvatarResDownloadHelper.requestList()
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws every row and the title bar state each time the page comes back to the front.
        adapter.notifyDataSetChanged()
        mTitleBar.refreshState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cached list lives on the shared helper, so it is cleared here along with the
        // listener.
        AvatarResDownloadHelper.cachedList.clear()
        // The shared helper would keep its listener, which holds this page, alive; it is dropped
        // unless a newer page has set its own.
        if ((AvatarResDownloadHelper.listener as? LoadResourceListener)?.activity === this) {
            AvatarResDownloadHelper.listener = null
        }
        // Cancelling the timer drops any pending timeout. Cancelling the scope drops queued UI
        // updates and running reactor work.
        timer.cancel()
        scope.cancel()
    }

    /**
     * Only an event value of 0 or 93 closes the page. The isFinishing check skips a second finish
     * call.
     */
    @Subscribe
    fun onFinishEvent(event: Int?) {
        if (event != null) {
            if (event == 0 || event == 93) {
                if (isFinishing) return
                finish()
            }
        }
    }

    /**
     * In each of the three states exactly one of progress, retry text and list is visible. The
     * change is launched on the main scope, so callers on other threads can use it.
     */
    private fun progress() {
        scope.launch {
            retryProgress.visibility = View.VISIBLE
            retryLoadTv.visibility = View.GONE
            materialRv.visibility = View.GONE
        }
    }

    /**
     * Called from the timer thread by LoadTimeoutTask as well as from onError. The flag is cleared
     * at once, and the views change on the main thread.
     */
    private fun retryFailed() {
        retrying = false
        scope.launch {
            retryProgress.visibility = View.GONE
            retryLoadTv.visibility = View.VISIBLE
            materialRv.visibility = View.GONE
        }
    }

    private fun retrySuccess() {
        retrying = false
        scope.launch {
            retryProgress.visibility = View.GONE
            retryLoadTv.visibility = View.GONE
            materialRv.visibility = View.VISIBLE
        }
    }

    /**
     * The span range is found in R.string.try_load but applied to the view's current text, so the
     * view must show that string. If the retry word is not in it, no link is made.
     */
    private fun initRetryText() {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!retrying) {
                    retrying = true
                    loadResource()
                }
            }
        }
        val builder = SpannableStringBuilder(retryLoadTv.text)
        val tryText = applicationContext.getString(R.string.try_load)
        val retryText = applicationContext.getString(R.string.retry)
        val index = tryText.indexOf(retryText)
        if (index < 0) return
        builder.setSpan(clickableSpan, index, index + retryText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        retryLoadTv.movementMethod = LinkMovementMethod.getInstance()
        // NoLineSpan over the same range turns the underline off, and the colour span below tints
        // the word.
        builder.setSpan(NoLineSpan(), index, index + retryText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val color = ContextCompat.getColor(applicationContext, R.color.selfie_color_8C42FF)
        builder.setSpan(ForegroundColorSpan(color), index, index + retryText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        retryLoadTv.text = builder
    }

    /** A tapped style: one already made shows at once, another is made through the cloud first. */
    private fun selectItem(position: Int, bean: CloudBean, type: Int) {
        // A bean with an effectPath was already made (or is the opening style), so no cloud call
        // is made.
        if (bean.effectPath != null) {
            onStyleSelected(position, bean)
            return
        }
        // The type goes to react as text, for example "5". The result is cached per id and style,
        // so id 12 with style "anime" becomes avatar_12_anime.jpg in cacheDir. If the save fails,
        // the selection does not change.
        mItemReactor.react(scope, type.toString(), bean) { bitmap ->
            val path = File(cacheDir, "avatar_${bean.id}_${bean.style}.jpg").absolutePath
            if (BitmapRotator.saveBitmap(bitmap, path)) {
                bean.effectPath = path
                onStyleSelected(position, bean)
            }
        }
    }

    /** The style list takes no taps while a style is being made. */
    private class ItemReactorCallback(private val activity: AvatarEditActivity) : CloudStateListener {
        /**
         * Locked from the reactor's start until its stop, so a second style cannot be requested
         * mid-run.
         */
        override fun onStart() {
            activity.adapter.clickLocked = true
        }

        override fun onStop() {
            activity.adapter.clickLocked = false
        }
    }

    /** Each avatar style is asked of the cloud style filter by its style key. */
    private class StyleHandlerCallback(private val activity: AvatarEditActivity) : (Bitmap, CloudBean) -> CloudResult {
        override fun invoke(bitmap: Bitmap, bean: CloudBean): CloudResult =
            CloudFilter.applyFilter(activity, bitmap, bean.style, "algo/v1/pic/style")
    }

    /** The style the processing page made shows first. */
    private class InitViewCallback(private val activity: AvatarEditActivity) : (Bitmap) -> Unit {
        override fun invoke(bitmap: Bitmap) {
            activity.mPreview.setImageBitmap(bitmap)
        }
    }

    /**
     * Runs on the Timer's background thread after 15 seconds unless a reply cancels it first.
     */
    private class LoadTimeoutTask(private val activity: AvatarEditActivity) : TimerTask() {
        override fun run() = activity.retryFailed()
    }

    /**
     * The loaded list fills the style list; the style the page was opened with is selected there
     * with the picture already made for it, unlocked as the processing page left it.
     */
    private class LoadResourceListener(private val task: TimerTask, val activity: AvatarEditActivity) :
        AvatarResDownloadHelper.Listener {
        override fun onError() {
            // Cancelling first keeps the timeout from reporting the same failure again later.
            task.cancel()
            activity.retryFailed()
        }

        /**
         * The copy keeps the adapter from sharing the helper's list. If no style matches the
         * opening one, indexOfFirst gives -1, so the list shows with nothing selected. For styles
         * [a, b, c] and an opening style of b, row 1 is selected with the already-made picture.
         */
        override fun onLoaded(list: List<CloudBean>) {
            task.cancel()
            activity.scope.launch {
                activity.retrySuccess()
                activity.adapter.dataList = ArrayList(list)
                val index = list.indexOfFirst { it.style == activity.mStyle.style }
                if (index >= 0) {
                    val bean = list[index]
                    bean.effectPath = activity.effectName
                    bean.unlock = activity.isUnLock
                    activity.onStyleSelected(index, bean)
                }
            }
        }
    }

    /** The tappable retry word, not underlined. */
    private class NoLineSpan : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
}
