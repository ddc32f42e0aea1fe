/*
 * Lets the user choose a filter and a strength for each photo of a static template, then either
 * saves the edits or rolls them back and reports the outcome to the calling activity. Intent
 * extras supply the photo paths and per-photo VIP flags. These are paired with the template's
 * image layers into StaticElement objects, which the photo adapter and StPhotoEngine share.
 * Picking a filter or releasing the strength bar marks the screen busy and asks the engine to
 * render. The engine's onStart callback clears that state and refreshes the preview, and its
 * onSaved callback returns the result.
 */
package com.rendalia.selfie.statictemplate.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melnetor.util.GlobalPrefs as PreferenceUtils
import com.melnetor.selfie.BaseActivity
import com.melnetor.ui.LoadingDialog as ToolbarHelper
import com.rendalia.selfie.mv.activity.MvEditorActivity
import com.rendalia.selfie.mv.filter.MvFilterView
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.adapter.StaticElementAdapter
import com.rendalia.selfie.statictemplate.filter.StPhotoEngine
import com.cydelor.advanceditor.view.filter.FilterDisplayView
import com.cydelor.advanceditor.view.filter.FilterSelectListener
import com.cydelor.mediabridgelib.bean.Filter
import com.cydelor.mvengine.bean.StaticElement
import com.calnonex.component.base.ComponentFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is its own seek bar listener, so a new strength reaches the engine only when the
 * user lifts their finger, not on every progress step.
 */
class StFilterActivity : BaseActivity(), SeekBar.OnSeekBarChangeListener {

    companion object {
        /**
         * Result extra key whose value is the chosen filter's category and name joined by an
         * underscore.
         */
        const val ST_FILTER_RESULT_NAME = "ST_FILTER_RESULT_NAME"
        private const val TAG = "StFilterActivity"
        const val KEY_CHARGES = "key_charges" //通过KEY_ELEMENT的顺序标识第几个图片有没有vip效果
        const val KEY_ELEMENT = "key_element" //传入一个小图的list
    }

    private val loadingDialog: ToolbarHelper by lazy {
        ToolbarHelper.create(this)
    }
    /**
     * Index into photoList of the photo shown in the preview. The adapter's init callback and
     * photo taps set it, and photoFilterChargeList uses the same index.
     */
    private var currentPhotoIndex = 0
    private lateinit var filterView: MvFilterView
    private lateinit var photoEngine: StPhotoEngine
    /**
     * Set to true only after the engine has rendered a filter. Confirm saves only when it is true,
     * and cancel rolls edits back only when it is true.
     */
    private var filterChanged = false
    private var currentFilter: Filter? = null
    /**
     * True from a filter or strength request until the engine's onStart callback runs. While it is
     * set, confirm and cancel return at once.
     */
    private var filterBusy = false
    private var panelHeight = 0
    /**
     * Cleared when saving starts, so onKeyDown swallows every key until the activity finishes.
     */
    private var keyEnabled = true
    private val staticEditComponent = ComponentFactory.ComponentManager.getInstance().getStaticEditComponent()
    private val editorComponent = ComponentFactory.ComponentManager.getInstance().getDynamicComponent()
    private lateinit var photoList: ArrayList<StaticElement>
    /**
     * One flag per element, in photoList order. onFilterSelected stores the picked filter's pro
     * flag here, and the array goes back to the caller in the result intent.
     */
    private lateinit var photoFilterChargeList: BooleanArray
    /**
     * Strength from 0 to 1 shared by all elements. The seek bar shows it times 100, so the default
     * 0.7 shows as 70.
     */
    private var filterStrength = 0.7f

    override fun isFullScreen(): Boolean = true

    override fun isForceLtr(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_st_filter_editor)

        // readIntentData must run before setupListeners and initRender: the lazy photoAdapter
        // reads the lateinit photoList the first time it is touched, which happens in
        // setupListeners.
        initAnalytics()

        readIntentData()
        setupListeners()
        initRender()

    }

    private fun setPreviewImage(img: Bitmap) {
        // Preview updates can come from engine callbacks after the user has left, so they are
        // dropped once the activity is finishing or destroyed.
        if (!isDestroyed && !isFinishing) {
            filterView.setImage(img)
        }
    }

    private fun setPreviewImagePath(path: String?) {
        if (!isDestroyed && !isFinishing && path != null) {
            filterView.setImage(path)
        }
    }

    private fun showLoading() {
        if (!isFinishing) {
            loadingDialog.show()
        }
    }

    private fun hideLoading() {
        if (!isFinishing) {
            loadingDialog.dismiss()
        }
    }

    private fun toggleCheckBox(v: View?) {
        Log.d(TAG, "onCheckBoxClick")
        // Null or false becomes true and true becomes false; a null view is left alone. The
        // selected state serves as the apply-to-all flag for strength changes and is stored on
        // save.
        v?.isSelected = v?.isSelected != true
    }

    /**
     * A null or empty path gives null, which every caller treats as "no filter".
     */
    private fun createFilter(path: String?): Filter? {
        if (path.isNullOrEmpty()) {
            return null
        }
        return Filter(this, path)
    }

    private fun readIntentData() {
        //待赋值图片的路径列表
        val localVoiceTrackPathList = intent.getStringArrayListExtra(KEY_ELEMENT)!!
        photoList = ArrayList()
        // The i-th path is paired with the i-th template image layer. Extra paths are dropped, and
        // a null layer list drops all of them: 3 paths and 2 layers give 2 elements.
        val layerData = MvEditorActivity.getEditableLayers(staticEditComponent)
        //生成待赋值的元素列表
        for ((i, localImgPath) in localVoiceTrackPathList.withIndex()) {
            if (layerData != null && i < layerData.size) {
                val element = StaticElement()
                element.id = layerData[i]?.layerId
                element.setLocalImageTargetPath(localImgPath)
                photoList.add(element)
            }
        }
        // With no paired element there is nothing to edit, so the activity finishes.
        if (photoList.isEmpty()) {
            Log.e(TAG, "photo list is null")
            finish()
            return
        }
        // If the caller sent no flags, every element starts as not charged.
        photoFilterChargeList = intent.getBooleanArrayExtra(KEY_CHARGES) ?: BooleanArray(photoList.size)
    }

    /**
     * With changes, this releases the filter strip, blocks keys, shows loading and asks the engine
     * to save; onSaved in initRender finishes the work. Without changes it behaves exactly like
     * cancel.
     */
    private fun onConfirmClick() {
        if (filterBusy) {
            return
        }
        if (filterChanged) {
            findViewById<FilterDisplayView>(R.id.fdv)!!.release()
            keyEnabled = false
            Log.d(TAG, "onConfirmClick")
            showLoading()
            photoEngine.saveEffect()
        } else {
            onCancelClick()
        }
    }

    /**
     * Ends with RESULT_CANCELED. When filters were rendered, cancelFilterEdits runs on the IO
     * dispatcher, and release and finish are posted back to the main thread; otherwise release and
     * finish happen at once.
     */
    private fun onCancelClick() {
        if (filterBusy) {
            return
        }
        if (!isFinishing) {
            findViewById<FilterDisplayView>(R.id.fdv)!!.release()
            if (filterChanged) {
                showLoading()
                CoroutineScope(Dispatchers.IO).launch {
                    photoEngine.cancelFilterEdits()
                    withContext(Dispatchers.Main) {
                        editorComponent?.release()
                        hideLoading()
                        photoEngine.release()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            } else {
                editorComponent?.release()
                photoEngine.release()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * The adapter calls this once its photos are ready, passing the index to show. The photo's
     * layer params are read; if they hold a filter path, the filter is rebuilt and its strength
     * adopted, falling back to 0.7. Only the current element gets the filter, with an empty path
     * when there is none, but every element gets the strength.
     */
    private fun onPhotosInitDone(position: Int) {
        Log.d(TAG, "photosInitDone")
        currentPhotoIndex = position

        val ele = photoList.getOrNull(currentPhotoIndex)
        if (ele != null) {
            val filterOption = staticEditComponent?.getFilterEditParam(ele.id, false)
            val filterPath = filterOption?.getFilterPath()
            var filter: Filter? = null
            if (!filterPath.isNullOrEmpty()) {
                filter = createFilter(filterPath)
                filterStrength = filterOption?.getFilterStrength() ?: 0.7f
            }
            photoList.forEachIndexed { ind, photoElement ->
                if (ind == currentPhotoIndex) {
                    photoElement.setFilter(filter)
                    photoElement.setFilterPath(filter?.mRoot ?: "")
                }
                photoElement.filterStrength = filterStrength
            }
            setPreviewImagePath(ele.getImagePath())
            applyFilterPreview(filter, true)
        }
    }

    /**
     * applyAll here only controls whether the filter strip selects the filter too. The strength
     * bar is always set from filterStrength, so 0.45 becomes 45.
     */
    private fun applyFilterPreview(filter: Filter?, applyAll: Boolean) {
        if (applyAll) {
            findViewById<FilterDisplayView>(R.id.fdv)!!.selectFilter(filter)
        }
        updateStrengthBar(filter, (filterStrength * 100).toInt())
    }

    /**
     * With applyAll, the filter, its path and the strength go to every element. Otherwise they go
     * only to the current one, and an out-of-range index changes nothing.
     */
    private fun applyFilterToElements(filter: Filter?, applyAll: Boolean) {
        if (applyAll) {
            photoList.forEach { photoElement ->
                photoElement.setFilter(filter)
                photoElement.setFilterPath(filter?.mRoot ?: "")
                photoElement.filterStrength = filterStrength
            }
        } else {
            photoList.getOrNull(currentPhotoIndex)?.let { photoElement ->
                photoElement.setFilter(filter)
                photoElement.setFilterPath(filter?.mRoot ?: "")
                photoElement.filterStrength = filterStrength
            }
        }
    }

    /**
     * The bar shows only while the strip reports this filter as selected. INVISIBLE keeps the
     * bar's layout space, so the panel does not jump.
     */
    private fun updateStrengthBar(filter: Filter?, progress: Int) {
        val bar = findViewById<SeekBar>(R.id.filterStrengthBar)!!
        bar.visibility = if (findViewById<FilterDisplayView>(R.id.fdv)!!.isFilterGroupSelectable(filter)) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        bar.progress = progress
    }

    /**
     * The saved filter of the tapped photo is selected in the strip before that photo becomes
     * current and receives it. If no filter path is stored, filterStrength keeps its previous
     * value. The preview prefers a mutable ARGB_8888 copy of the transformed bitmap and falls back
     * to the image path.
     */
    private fun onPhotoClick(position: Int) {
        Log.d(TAG, "photoClick: $position")
        val ele = photoList.getOrNull(position)
        if (ele != null) {
            val filterOption = staticEditComponent?.getFilterEditParam(ele.id, false)
            val filterPath = filterOption?.getFilterPath()
            var filter: Filter? = null
            if (!filterPath.isNullOrEmpty()) {
                filter = createFilter(filterPath)
                filterStrength = filterOption!!.getFilterStrength()
            }
            applyFilterPreview(filter, true)

            currentPhotoIndex = position
            applyFilterToElements(filter, false)
            val img = photoList[currentPhotoIndex].getTransBmp()?.copy(Bitmap.Config.ARGB_8888, true)
            if (img != null && !img.isRecycled) {
                setPreviewImage(img)
            } else {
                setPreviewImagePath(photoList[currentPhotoIndex].getImagePath())
            }
        }
    }

    /**
     * Adds a 10dp right gap after each item whose element has a valid target image. A view with no
     * adapter position gives a null element from getOrNull, and so no gap.
     */
    private class PhotoSpacingDecoration(private val recyclerView: RecyclerView, private val activity: StFilterActivity) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            val ele = activity.photoAdapter.getElements().getOrNull(position)
            if (ele != null && ele.valideTargetImage()) {
                outRect.right = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_10)
            }
        }

    }

    /**
     * Built on first access. Its init callback feeds onPhotosInitDone and its item taps feed
     * onPhotoClick.
     */
    private val photoAdapter by lazy {
        StaticElementAdapter(this).apply {
            setElements(photoList) {
                onPhotosInitDone(it)
            }
            setListener {
                it.action = { position ->
                    onPhotoClick(position)
                }
            }
        }
    }

    /**
     * After 500 ms, if the percent label is still visible, it plays the push-out animation and
     * sets the label to GONE when the animation ends. onStartTrackingTouch clears the animation so
     * a new drag keeps the label on screen.
     */
    private fun hidePercentTextDelayed() {
        messageHandler.postDelayed(Runnable {
            val tv = findViewById<TextView>(R.id.percentTxt)!!
            if (tv.visibility == View.VISIBLE) {
                percentAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(arg0: Animation) {}
                    override fun onAnimationRepeat(arg0: Animation) {}
                    override fun onAnimationEnd(arg0: Animation) {
                        findViewById<TextView>(R.id.percentTxt)!!.visibility = View.GONE
                    }
                })
                findViewById<TextView>(R.id.percentTxt)!!.startAnimation(percentAnimation)
            }
        }.also { hidePercentRunnable = it }, 500)
    }

    private var hidePercentRunnable: Runnable? = null

    /**
     * One animation instance, loaded on first use and reused by every delayed hide; its listener
     * is replaced each time.
     */
    private val percentAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.adedit_push_out)
    }

    private fun setupListeners() {
        findViewById<SeekBar>(R.id.filterStrengthBar)!!.setOnSeekBarChangeListener(this)
        findViewById<ImageView>(R.id.filterCloseBtn)!!.setOnClickListener {
            onCancelClick()
        }
        findViewById<ImageView>(R.id.filterConfirmBtn)!!.setOnClickListener {
            onConfirmClick()
        }
        findViewById<LinearLayout>(R.id.filterCheckBox)!!.let {
            it.isSelected = false
            it.setOnClickListener { v -> toggleCheckBox(v) }
        }
        // While the button is held, the preview shows the current layer's source image; on release
        // it goes back to the filtered bitmap or the image path. Returning true consumes
        // ACTION_DOWN, which is needed for ACTION_UP to reach this listener.
        findViewById<ImageView>(R.id.originBtn)!!.setOnTouchListener { _, event ->
            if (isFinishing) {
                return@setOnTouchListener false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    findViewById<ImageView>(R.id.originBtn)!!.isSelected = true
                    var img: String? = null
                    staticEditComponent?.let {
                        val layerId = photoList[currentPhotoIndex].id
                        img = it.getCellViewViaLayerId(layerId)?.staticElement?.localImageSrcPath
                    }
                    if (img != null) {
                        setPreviewImagePath(img)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    findViewById<ImageView>(R.id.originBtn)!!.isSelected = false
                    val photoBmp = photoList[currentPhotoIndex].getTransBmp()?.copy(Bitmap.Config.ARGB_8888, true)
                    if (photoBmp != null && !photoBmp.isRecycled) {
                        setPreviewImage(photoBmp)
                    } else {
                        setPreviewImagePath(photoList[currentPhotoIndex].getImagePath())
                    }
                }
            }
            return@setOnTouchListener true
        }

        // Disables the strip, shows loading and marks the screen busy; the engine's onStart
        // callback undoes all three. The filter is stored only on the current photo, its pro flag
        // is recorded at that index, and the engine gets the same first argument that
        // onStopTrackingTouch passes when apply-to-all is off.
        class MFilterSelectCallback : FilterSelectListener {
            override fun onFilterSelected(filter: Filter, name: String?, pro: Boolean) {
                findViewById<FilterDisplayView>(R.id.fdv)!!.selectable = false
                showLoading()
                filterBusy = true
                applyFilterPreview(filter, false)
                applyFilterToElements(filter, false)
                currentFilter = filter
                photoFilterChargeList[currentPhotoIndex] = pro
                photoEngine.setFilter(0, currentPhotoIndex, filter, filterStrength)
            }
        }
        findViewById<FilterDisplayView>(R.id.fdv)!!.mViewCallback = MFilterSelectCallback()

        // Horizontal strip of photo thumbnails, with spacing from PhotoSpacingDecoration.
        findViewById<RecyclerView>(R.id.photoRecyclerView)!!.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = photoAdapter
            addItemDecoration(PhotoSpacingDecoration(this, this@StFilterActivity))
            // zero the item animator's durations
            itemAnimator?.changeDuration = 0L
            itemAnimator?.addDuration = 0L
            itemAnimator?.removeDuration = 0L
        }
    }

    private fun initRender() {
        panelHeight = resources.getDimensionPixelOffset(R.dimen.dp_48)

        // The engine shares the adapter's elements and draws into pixelGroup. Its callbacks below
        // drive the busy, loading and result flow.
        photoEngine = StPhotoEngine(this, photoAdapter, findViewById<FrameLayout>(R.id.pixelGroup)!!).apply {
            setCallback {
                // Runs after a filter or strength request: hides loading, sets filterChanged so
                // confirm will save, shows the current photo's transformed bitmap or falls back to
                // its path, and re-enables the strip.
                onStart {
                    if (currentPhotoIndex == -1) {
                        return@onStart
                    }
                    findViewById<FilterDisplayView>(R.id.fdv)!!.selectable = true

                    hideLoading()
                    filterChanged = true
                    val photoBmp = photoList[currentPhotoIndex].getTransBmp()?.copy(Bitmap.Config.ARGB_8888, true)
                    if (photoBmp != null && !photoBmp.isRecycled) {
                        setPreviewImage(photoBmp)
                    } else {
                        setPreviewImagePath(photoList[currentPhotoIndex].getImagePath())
                    }
                    filterBusy = false
                }
                // The engine turns filter paths into Filter objects through createFilter, so an
                // empty path gives null.
                getFilter { filterPath ->
                    createFilter(filterPath)
                }
                // Switches to the main thread and stores the apply-to-all checkbox state in
                // preferences. It then releases the components and returns the filter name and
                // charge flags in the incoming intent. With no filter chosen, both template parts
                // print "null", giving "null_null".
                onSaved {
                    runOnUiThread {
                        hideLoading()

                        PreferenceUtils.put("st_filter_apply_all", findViewById<LinearLayout>(R.id.filterCheckBox)!!.isSelected)

                        hideLoading()

                        editorComponent?.release()
                        photoEngine.release()
                        intent.putExtra(ST_FILTER_RESULT_NAME, "${currentFilter?.getCategoryName(null)}_${currentFilter?.getName()}")
                        intent.putExtra(KEY_CHARGES, photoFilterChargeList)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }

        // The preview fills contentLayout and is inserted at index 0, so the other children draw
        // on top of it.
        filterView = MvFilterView(this)
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        findViewById<RelativeLayout>(R.id.contentLayout)!!.addView(filterView, 0, lp)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching the adapter and clearing Glide's memory cache frees thumbnails once the screen
        // is gone.
        findViewById<RecyclerView>(R.id.photoRecyclerView)!!.adapter = null
        Glide.get(this).clearMemory()
    }

    override fun onBackPressed() {
        onCancelClick()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While saving, every key is consumed, which keeps back from running cancel mid-save.
        if (!keyEnabled) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The dynamic editor component follows the activity's pause and resume.
     */
    override fun onPause() {
        super.onPause()
        editorComponent?.pauseRender()
    }

    override fun onResume() {
        super.onResume()
        editorComponent?.resume()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        Log.d(TAG, "onProgressChanged")
        // Only user drags update the label. Progress set in code by updateStrengthBar leaves it
        // hidden.
        if (fromUser) {
            findViewById<TextView>(R.id.percentTxt)!!.apply {
                visibility = View.VISIBLE
                text = "$progress%"
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        Log.d(TAG, "onStartTrackingTouch")
        hidePercentRunnable?.let { messageHandler.removeCallbacks(it) }
        findViewById<TextView>(R.id.percentTxt)!!.clearAnimation()
    }

    /**
     * Progress becomes a strength out of 100, so 35 gives 0.35. The current photo's filter is
     * reapplied at that strength: with the apply-to-all checkbox selected it goes to every element
     * and the engine gets 1; otherwise only the current element and 0.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        Log.d(TAG, "onStopTrackingTouch ${seekBar?.progress}")
        hidePercentTextDelayed()
        if (seekBar != null) {
            filterStrength = seekBar.progress.toFloat() / 100
            val filter = photoList.getOrNull(currentPhotoIndex)?.getFilter() as Filter?
            findViewById<FilterDisplayView>(R.id.fdv)!!.selectable = false
            showLoading()
            filterBusy = true

            findViewById<LinearLayout>(R.id.filterCheckBox)!!.let {
                applyFilterToElements(filter, it.isSelected)
                photoEngine.setFilter(if (it.isSelected) 1 else 0, currentPhotoIndex, filter, filterStrength)
            }
        }
    }
}
