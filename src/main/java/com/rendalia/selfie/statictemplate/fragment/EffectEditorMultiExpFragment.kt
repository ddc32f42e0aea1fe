/*
 * Hosts a multi-exposure blend editor for one static-template layer. It loads the first editable
 * layer's double-exposure parameters on an IO coroutine, then feeds the source, mask and blend
 * filter into the MultiExpComponent view, and lists blend resources in a horizontal RecyclerView.
 * Picking an item applies a ready resource at once, or downloads it and applies it only if it is
 * still the pending choice when the download ends. Rendered results come back through
 * filterCallback and are written through IStaticEditComponent, whose finishSave/finishEdit
 * callbacks report to the host activity through EffectActivityListener. setOrigin must run after
 * onViewCreated, because only it finds the container and starts initComponent.
 */
package com.rendalia.selfie.statictemplate.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.stat.StatApi
import com.melnetor.ui.CenterLayoutManager
import com.melnetor.ui.CircleProgressBar
import com.melnetor.ui.download.DownloadAdapter
import com.melnetor.ui.download.DownloadViewHolder
import com.calnonex.component.base.utils.BitmapUtil
import com.melnetor.gallery.util.ClickUtil
import com.melnetor.util.ToastUtil
import com.melnetor.util.ViewClickEffect
import com.rendalia.selfie.mv.activity.MvEditorActivity
import com.rendalia.selfie.mv.utils.reshelper.multiexplore.MultiExploreDownloadHelper
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.cloud.TemplateEditWatermarkView
import com.rendalia.selfie.statictemplate.view.EditBlurView
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.layer.MaskLayerProperties
import com.calnonex.component.base.component.multiexp.MultiExpCallback
import com.calnonex.component.base.component.multiexp.MultiExpComponent
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.StaticEditError
import com.calnonex.component.staticedit.param.LayerEditParam
import com.calnonex.multiexp.component.MultiExpViewConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements StaticLayerEditor for the host activity. The activity must also implement
 * EffectActivityListener, which onAttach enforces.
 */
class EffectEditorMultiExpFragment : Fragment(), StaticLayerEditor {

    /**
     * Assigned only in setOrigin. Before that, every ?. use of it does nothing, and
     * positionWatermark's !! would throw.
     */
    private var layoutContainer: FrameLayout? = null
    private lateinit var adapter: DownloadAdapter
    private var loadingBar: ProgressBar? = null
    private lateinit var defaultItem: ResDownloadBean
    /**
     * True only while a selection animation runs, and item clicks are ignored then. This is
     * distinct from isBusy(), which looks at selectedPos and isDownloadingRes.
     */
    private var isBusy: Boolean = false
    private var isSaving: Boolean = false
    private var paused: Boolean = false
    private var filter: Filter? = null
    /**
     * Row-major 3x3 identity matrix. It is passed to saveMultiExpResult when editComponentHost
     * returns no matrix, and applyFilterPath resets it to identity.
     */
    private var colorMatrix: FloatArray = floatArrayOf(
        1f, 0f, 0f,
        0f, 1f, 0f,
        0f, 0f, 1f
    )
    /**
     * Empty until initComponent's coroutine picks the first editable layer, and every component
     * call keys on it.
     */
    private var layerId: String = ""
    private var originalBitmap: Bitmap? = null
    private var rootView: View? = null
    /**
     * Copy of the layer's origin bitmap. It is the source sent to setSourceData, the placeholder
     * in thumbView, and the aspect used to place the watermark.
     */
    private var thumbBitmap: Bitmap? = null
    private lateinit var thumbView: ImageView
    private var colorLayer: MaskLayerProperties? = null
    /**
     * Latest rendered output, first a copy of originalBitmap. Whether it is non-null decides if
     * confirm, save and switch go through commitMultiExpEdit or report done at once.
     */
    private var resultBitmap: Bitmap? = null
    private var job: Job? = null
    /**
     * Marks an edit in flight, from applyBlendName or onActionChange until finishEdit or a
     * download failure clears it. While set, clicks are ignored, isBusy() is true, and each render
     * triggers another capture.
     */
    private var isDownloadingRes: Boolean = false
    /**
     * Set by onPause only once isReady is true. While set, a finished download parks its path in
     * pendingBlendName instead of applying it.
     */
    private var isPausedForEdit: Boolean = false
    private var isEditReady: Boolean = false
    private lateinit var recycleView: RecyclerView

    // Pending save action: 0 none, 1 confirm, 2 save, 3 switch
    private var selectedPos: Int = 0
    /**
     * Position whose finished download should be applied, or -1 for none. A later click retargets
     * it, so an earlier download then only redraws its row.
     */
    private var pendingPos: Int = -1
    /**
     * Index into adapter.dataList of the selected item. It starts at 0, the default item.
     */
    private var selectedIndex: Int = 0
    private var clickedPos: Int = -1
    /**
     * Becomes true in onInitFinished. It gates item clicks, isEnabled, and forwarding
     * onResume/onPause to the edit view.
     */
    private var isReady: Boolean = false
    /**
     * Set when initComponent finishes while the fragment is paused, so that onResume runs
     * initMultiExpView instead.
     */
    private var pendingEdit: Boolean = false
    /**
     * Path of a download that finished while paused. onResume applies it once and resets it to
     * empty.
     */
    private var pendingBlendName: String? = ""
    private var maskBitmap: Bitmap? = null
    /**
     * Strength of the layer's existing filter. It stays null when the layer has no filter path.
     */
    private var strength: Float? = null
    /**
     * The layer's existing filter. When non-null, saves store the result as ActionType.FILTER
     * instead of MULTIEXP.
     */
    private var blendFilter: Filter? = null
    private lateinit var watermarkView: TemplateEditWatermarkView
    private var destroyed: Boolean = false
    private lateinit var activityListener: EffectActivityListener
    /**
     * The !! makes construction fail if the factory returns no static edit component.
     */
    private var staticEditComponent: IStaticEditComponent =
        ComponentFactory.getInstance().getStaticEditComponent()!!
    private var editComponentHost: MultiExpComponent? =
        ComponentFactory.getInstance().getMultiExpComponent()

    /**
     * Throws when the attaching context is not an EffectActivityListener, so activityListener is
     * set before any view code uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is EffectActivityListener) {
            throw IllegalArgumentException("not correct implement")
        }
        activityListener = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(
            R.layout.effect_editor_multi_explore_frag,
            container,
            false
        )
    }

    /**
     * Wires the crop and erase buttons to the activity, seeds the list with defaultItem alone,
     * then starts the resource list request in initResources.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        view.findViewById<View>(R.id.iv_crop)!!.setOnClickListener {
            activityListener.onCropClick()
        }
        ViewClickEffect.apply(view.findViewById(R.id.iv_crop), 0.4f, 0.85f)
        view.findViewById<View>(R.id.iv_erase)!!.setOnClickListener {
            activityListener.onCutoutClick()
        }
        ViewClickEffect.apply(view.findViewById(R.id.iv_erase), 0.4f, 0.85f)
        thumbView = view.findViewById(R.id.iv_thumb)!!
        loadingBar = view.findViewById(R.id.pb_loading)
        watermarkView = view.findViewById(R.id.water_mark)!!
        val blendList = mutableListOf<ResDownloadBean>()
        // The item name is the KEY_NAME argument, or "default" when that is absent or empty.
        // onLoaded finds this item with indexOf, so an equal entry in the fetched list takes its
        // place at the front.
        defaultItem = ResDownloadBean(
            ResType.MULTIEXP,
            "",
            arguments?.getString("KEY_NAME").orEmpty().ifEmpty { "default" },
            "",
            "",
            "1",
            true
        )
        blendList.add(defaultItem)

        adapter = DownloadAdapter(
            blendList,
            R.layout.effect_editor_multi_explore_item
        ) { selection ->
            if (ClickUtil.isClickable(500L)) {
                if (!isReady) return@DownloadAdapter
                if (activityListener.isProcessing()) return@DownloadAdapter
                if (isDownloadingRes) return@DownloadAdapter
                if (selectedIndex == selection) return@DownloadAdapter
                if (isBusy) return@DownloadAdapter

                clickedPos = selection
                onItemSelected(selection)
            }
        }

        recycleView = view.findViewById(R.id.rv)!!
        recycleView.layoutManager = CenterLayoutManager(
            requireContext(), RecyclerView.HORIZONTAL, false
        )
        recycleView.adapter = adapter
        recycleView.addItemDecoration(SpacingItemDecoration(recycleView))
        initResources()
        StatApi.onEvent(requireContext(), "template_blend_show")
    }

    /**
     * The deferred initMultiExpView runs before the ready check. A parked blend path is applied
     * only after the edit view has been resumed.
     */
    override fun onResume() {
        super.onResume()
        paused = false
        if (pendingEdit) {
            pendingEdit = false
            initMultiExpView()
        }
        if (isReady) {
            editComponentHost?.onResume()
            isPausedForEdit = false
            if (!pendingBlendName.isNullOrEmpty()) {
                applyBlendName(pendingBlendName)
                pendingBlendName = ""
            }
        }
    }

    /**
     * Only forwards the pause once the edit view is initialised, and marks it so finished
     * downloads wait for onResume.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        if (isReady) {
            isPausedForEdit = true
            editComponentHost?.onPause()
        }
    }

    /**
     * Before every save or edit request, the listener is removed and set again so it is registered
     * once. Each callback removes it again.
     */
    private val componentListener: IParamEditCallback = object : IParamEditCallback {
        override fun finishSave() {
            staticEditComponent.removeEditParamCallback(this)
            // selectedPos selects the follow-up once the component reports the save: 1 stores the
            // bitmap and then confirms, 2 only reports the save, 3 stores the bitmap and then
            // switches. It is reset to 0 at the end, so isBusy() turns false only after this
            // callback runs.
            if (selectedPos == 1) {
                if (resultBitmap != null) {
                    staticEditComponent.saveNewDoubleExposureBmp(layerId, copyBitmap(resultBitmap!!)) {
                        staticEditComponent.saveParamEdit(layerId, true)
                        activityListener.onConfirmEditDone()
                    }
                } else {
                    staticEditComponent.saveParamEdit(layerId, true)
                    activityListener.onConfirmEditDone()
                }
            } else if (selectedPos == 2) {
                activityListener.onSaveReady()
            } else if (selectedPos == 3) {
                if (resultBitmap != null) {
                    staticEditComponent.saveNewDoubleExposureBmp(layerId, copyBitmap(resultBitmap!!)) {
                        staticEditComponent.saveParamEdit(layerId, true)
                        activityListener.onSwitchEditDone()
                    }
                } else {
                    staticEditComponent.saveParamEdit(layerId, true)
                    activityListener.onSwitchEditDone()
                }
            }
            selectedPos = 0
        }

        // Acts only while an edit is in flight. It clears that state, re-enables touch, and tells
        // the activity the edit finished.
        override fun finishEdit() {
            staticEditComponent.removeEditParamCallback(this)
            if (isDownloadingRes) {
                isDownloadingRes = false
                resetEditState()
                activityListener.onEditFinished(true)
            }
        }

        // Errors are ignored here, so isDownloadingRes and the touch lock stay as they were.
        override fun editError(editType: ActionType, error: StaticEditError) {}
    }

    private val filterCallback: MultiExpCallback = object : MultiExpCallback {
        override fun onEditStart() {}

        override fun onMatrixChanged(matrix: FloatArray) {}

        // Action 1 starts capturing a result. A second action 1 while one is in flight is ignored,
        // and touch is locked until finishEdit.
        override fun onActionChange(action: Int) {
            if (action == 1) {
                if (isDownloadingRes) return
                lockEditState()
                isDownloadingRes = true
                showEditPanel()
            }
        }

        // Swaps the placeholder thumbnail for the live edit view and marks the editor ready for
        // clicks and lifecycle forwarding.
        override fun onInitFinished() {
            thumbView.setImageBitmap(null)
            thumbView.visibility = View.GONE
            isReady = true
            layoutContainer?.visibility = View.VISIBLE
            activityListener.onEditViewReady()
        }

        // While an edit is in flight, each finished render captures and stores the result again.
        override fun onRenderFinished() {
            if (isDownloadingRes) showEditPanel()
            if (!isEditReady) isEditReady = true
        }
    }

    // Captures the rendered result and stores it as the layer's multi exposure edit.
    private fun showEditPanel() {
        // Returns early after releaseResources has marked the fragment destroyed. The listener is
        // re-registered before the async capture, so the eventual finishEdit is received.
        if (destroyed) return
        staticEditComponent.removeEditParamCallback(componentListener)
        staticEditComponent.setEditParamCallback(componentListener)
        // Two separate copies are made: one is kept in resultBitmap, the other is handed to
        // saveMultiExpResult. The keepBmpEdit flag false leads to finishEdit rather than
        // finishSave.
        editComponentHost?.getResultBitmap { bitmap ->
            resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val component = ComponentFactory.getInstance().getStaticEditComponent()
            if (resultBitmap != null && component != null) {
                component.saveMultiExpResult(
                    layerId,
                    filter?.path,
                    0f,
                    editComponentHost?.getMatrix() ?: colorMatrix,
                    bitmap.copy(Bitmap.Config.ARGB_8888, true),
                    false
                ) {
                    if (blendFilter != null) {
                        component.keepBmpEdit(layerId, ActionType.FILTER, false)
                    } else {
                        component.keepBmpEdit(layerId, ActionType.MULTIEXP, false)
                    }
                }
            }
        }
    }

    /**
     * Removes the given view from the edit container. It does nothing before setOrigin has found
     * the container.
     */
    fun applyBlurView(mEditBlurView: EditBlurView) {
        layoutContainer?.removeView(mEditBlurView)
    }

    override fun hide() {}

    override fun show() {}

    override fun startEdit() {}

    override fun onEnd() {}

    override fun isEnabled(): Boolean = isReady

    override fun getLayerId(): String = layerId

    private fun reportBlend(blend: String) {
        val data = mutableMapOf<String, String>()
        data["function"] = "blend"
        data["blend"] = blend
        StatApi.onEvent(requireContext(), "template_blend_click", data)
    }

    /**
     * With a result, the save goes through commitMultiExpEdit and onSaveReady comes from
     * finishSave with selectedPos 2. Otherwise the activity is told at once.
     */
    override fun save() {
        if (resultBitmap != null) {
            selectedPos = 2
            commitMultiExpEdit()
        } else {
            activityListener.onSaveReady()
        }
    }

    /**
     * Drops a deferred view init and a parked blend path so that onResume does neither.
     */
    fun clearPending() {
        pendingEdit = false
        pendingBlendName = ""
    }

    /**
     * Example: confirmEdit sets selectedPos to 1, and this stays true until finishSave resets it
     * to 0.
     */
    override fun isBusy(): Boolean {
        return selectedPos != 0 || isDownloadingRes
    }

    /**
     * Shows the result, or the thumbnail when there is none, in thumbView over the edit area. The
     * switch then goes through commitMultiExpEdit with selectedPos 3.
     */
    override fun switchEdit() {
        thumbView.setImageBitmap(if (resultBitmap != null) resultBitmap else thumbBitmap)
        thumbView.visibility = View.VISIBLE
        if (resultBitmap != null) {
            selectedPos = 3
            commitMultiExpEdit()
        } else {
            activityListener.onSwitchEditDone()
        }
    }

    /**
     * Same flow as switchEdit, but selectedPos 1 makes finishSave end in onConfirmEditDone.
     */
    override fun confirmEdit() {
        thumbView.setImageBitmap(if (resultBitmap != null) resultBitmap else thumbBitmap)
        thumbView.visibility = View.VISIBLE
        if (resultBitmap != null) {
            selectedPos = 1
            commitMultiExpEdit()
        } else {
            activityListener.onConfirmEditDone()
        }
    }

    /**
     * When the layout has no fl_container, it reports ready without initialising. Otherwise it
     * clears pending state and loads the layer.
     */
    override fun setOrigin(point: Point) {
        val container = rootView?.findViewById<FrameLayout>(R.id.fl_container)
        layoutContainer = container
        if (container == null) {
            activityListener.onEditViewReady()
            return
        }
        pendingEdit = false
        pendingBlendName = ""
        initComponent()
    }

    /**
     * Needs a non-null resultBitmap, which every caller checks first. After the multi-exposure
     * result is stored, the listener is re-registered and keepBmpEdit with true triggers
     * finishSave. With a blend filter, the filter bitmap is saved first.
     */
    private fun commitMultiExpEdit() {
        staticEditComponent.saveMultiExpResult(
            layerId,
            filter?.path,
            0f,
            editComponentHost?.getMatrix() ?: colorMatrix,
            resultBitmap!!.copy(Bitmap.Config.ARGB_8888, true),
            false
        ) {
            staticEditComponent.removeEditParamCallback(componentListener)
            staticEditComponent.setEditParamCallback(componentListener)
            if (blendFilter != null) {
                staticEditComponent.saveNewFilterBmp(layerId, copyBitmap(resultBitmap!!)) {
                    staticEditComponent.keepBmpEdit(layerId, ActionType.FILTER, true)
                }
            } else {
                staticEditComponent.keepBmpEdit(layerId, ActionType.MULTIEXP, true)
            }
        }
    }

    /**
     * Returns "default" before onViewCreated has built the adapter.
     */
    override fun getCurrentEffectName(): String {
        if (!::adapter.isInitialized) {
            return "default"
        }
        return adapter.dataList[selectedIndex].getResName()
    }

    override fun isSelected(): Boolean {
        if (!::adapter.isInitialized) {
            return false
        }
        return adapter.dataList[selectedIndex].isSelected()
    }

    /**
     * Requires onViewCreated to have run, because accessing the uninitialised lateinit adapter
     * throws.
     */
    override fun refresh() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows the network error and clears the row's downloading flag, so its progress display is
     * redrawn away.
     */
    private fun onDownloadFailedAt(position: Int) {
        scheduleErrorToast()
        adapter.dataList[position].isDownloading = false
        adapter.notifyItemChanged(position)
    }

    /**
     * Only values from 1 to 99 are drawn. Nothing happens when the row is off screen, because
     * findViewByPosition then returns null.
     */
    private fun updateItemProgress(position: Int, progress: Int) {
        if (progress > 0 && progress < 100) {
            val progressBar = recycleView.layoutManager?.findViewByPosition(position)
                ?.findViewById<CircleProgressBar>(R.id.pb_loading)
            progressBar?.setProgress(progress)
        }
    }

    /**
     * Applies a resource path and clears the loading state, for items that are taken without a
     * separate pending step.
     */
    private fun applyDownloadedPath(path: String) {
        applyFilterPath(path)
        activityListener.hideLoading()
        activityListener.onEffectApplied()
    }

    /**
     * A finished download is applied only if it is still pendingPos. If the editor is not ready or
     * busy, the pending choice is dropped and the row redrawn. If paused, the path waits in
     * pendingBlendName.
     */
    private fun onDownloadFinishedAt(position: Int, resPath: String?) {
        if (pendingPos == position) {
            if (!isReady || isBusy()) {
                adapter.dataList
                adapter.notifyItemChanged(position)
                pendingPos = -1
                return
            }
            selectItemAt(position)
            recycleView.layoutManager?.findViewByPosition(position)
                ?.findViewById<CircleProgressBar>(R.id.pb_loading)
                ?.visibility = View.GONE
            if (isPausedForEdit) {
                pendingBlendName = resPath
                return
            }
            applyBlendName(resPath)
        } else {
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Shows loading, marks an edit in flight and locks touch before applying the path. finishEdit
     * later releases the flag and the lock.
     */
    private fun applyBlendName(filterName: String?) {
        activityListener.showLoading(true)
        isDownloadingRes = true
        lockEditState()
        filterName?.let {
            applyFilterPath(it)
            activityListener.hideLoading()
            activityListener.onEffectApplied()
        }
    }

    /**
     * Replaces the blend filter and writes the LUT path into the layer when it is a
     * LayerEditParam. It resets the matrix to identity both locally and on the edit view, then
     * resends the source data with the mask.
     */
    private fun applyFilterPath(path: String) {
        filter = Filter(requireContext(), path)
        (colorLayer as? LayerEditParam)?.setLutPath(path)
        colorMatrix = floatArrayOf(
            1f, 0f, 0f,
            0f, 1f, 0f,
            0f, 0f, 1f
        )
        editComponentHost?.setMatrix(
            floatArrayOf(
                1f, 0f, 0f,
                0f, 1f, 0f,
                0f, 0f, 1f
            )
        )
        editComponentHost?.resetView()
        showEditPanelStatic(true)
    }

    /**
     * Shows the network error toast immediately, using the fragment's context.
     */
    private fun scheduleErrorToast() {
        ToastUtil.show(
            requireContext(),
            R.string.common_network_error
        )
    }

    /**
     * Installs the fetched list, hides the spinners, and tells the activity the effect state
     * changed.
     */
    private fun applyFreshList(freshList: List<ResDownloadBean>) {
        adapter.dataList = freshList
        loadingBar?.visibility = View.GONE
        activityListener.hideLoading()
        activityListener.onEffectApplied()
    }

    /**
     * Fits the thumbnail inside the container and offsets the watermark by the letterbox gap.
     * Example: a 1080x1920 container with a 1000x1000 bitmap gives scale 1.08, height 1080,
     * topMargin 420. A 1080x1080 container with a 500x1000 bitmap gives width 540 and leftMargin
     * 270. It needs both the container and thumbBitmap set.
     */
    private fun positionWatermark() {
        val container: FrameLayout = layoutContainer!!
        val containerRatio: Float = container.width.toFloat() / container.height
        val bmpRatio: Float = thumbBitmap!!.width.toFloat() / thumbBitmap!!.height
        val layoutParams = watermarkView.layoutParams as ConstraintLayout.LayoutParams
        if (containerRatio > bmpRatio) {
            val scale: Float = container.height.toFloat() / thumbBitmap!!.height
            val scaledWidth: Float = scale * thumbBitmap!!.width
            layoutParams.leftMargin = ((container.width - scaledWidth) / 2).toInt()
        } else {
            val scale: Float = container.width.toFloat() / thumbBitmap!!.width
            val scaledHeight: Float = scale * thumbBitmap!!.height
            layoutParams.topMargin = ((container.height - scaledHeight) / 2).toInt()
        }
        watermarkView.layoutParams = layoutParams
        watermarkView.visibility = View.VISIBLE
        watermarkView.bringToFront()
        watermarkView.refresh()
    }

    /**
     * Returns silently while no filter or mask is loaded. withMask false sends no mask pair. The
     * edit view gets its own copy of the thumbnail.
     */
    private fun showEditPanelStatic(withMask: Boolean) {
        val filter = filter ?: return
        val mask = maskBitmap ?: return
        val maskPair = if (withMask) Pair("mask", mask) else null
        BitmapUtil.isBitmapValidWithLog(thumbBitmap)
        BitmapUtil.isBitmapValidWithLog(maskBitmap)
        editComponentHost?.setSourceData(
            filter,
            blendFilter,
            strength,
            copyBitmap(thumbBitmap!!),
            0f,
            maskPair,
            false
        )
    }

    /**
     * On select, the item's top margin shrinks from dp_15 to dp_5 over 300 ms, and it grows back
     * on deselect. The background fades in or out alongside. isBusy blocks clicks until the
     * animation ends.
     */
    private fun animateSelection(
        select: Boolean,
        itemViewHolder: DownloadViewHolder?,
    ) {
        if (itemViewHolder == null) return
        val container = itemViewHolder.rootView
        val animator = if (select) {
            ValueAnimator.ofInt(
                resources.getDimensionPixelOffset(R.dimen.dp_15),
                resources.getDimensionPixelOffset(R.dimen.dp_5)
            )
        } else {
            ValueAnimator.ofInt(
                resources.getDimensionPixelOffset(R.dimen.dp_5),
                resources.getDimensionPixelOffset(R.dimen.dp_15)
            )
        }
        animator.duration = 300
        animator.addUpdateListener { valueAnimator ->
            applyTopMargin(container, valueAnimator)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) { isBusy = true }
            override fun onAnimationEnd(animation: Animator) {
                val anchor = view
                itemViewHolder.selectPoint?.visibility = if (select) View.VISIBLE else View.GONE
                adapter.notifyDataSetChanged()
                isBusy = false
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
        itemViewHolder.selectBackground?.animate()?.setDuration(300)
            ?.alpha(if (select) 1f else 0f)
            ?.start()
    }

    /**
     * Only ConstraintLayout params get the new top margin. Other params are reassigned unchanged.
     */
    private fun applyTopMargin(container: RelativeLayout?, animator: ValueAnimator) {
        val value = animator.animatedValue
        val layoutParams: ViewGroup.LayoutParams? = container?.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.topMargin = value as Int
        }
        container?.layoutParams = layoutParams
    }

    /**
     * Deselects the old item, animating it only if its holder is bound and shown as selected. It
     * then selects the new one, clears pendingPos, and scrolls the new position toward the centre.
     */
    private fun selectItemAt(position: Int) {
        val list = adapter.dataList
        list[selectedIndex].setSelected(false)
        val lastHolder = adapter.getHolderAt(selectedIndex)
        if (lastHolder != null && lastHolder.selected) {
            animateSelection(false, lastHolder)
        }
        selectedIndex = position
        pendingPos = -1
        list[position].setSelected(true)
        val holder = adapter.getHolderAt(selectedIndex)
        if (holder != null) {
            animateSelection(true, holder)
        }
        recycleView.layoutManager?.smoothScrollToPosition(recycleView, RecyclerView.State(), position)
    }

    /**
     * Three cases. Position 0 or an already downloaded item is selected and applied through the
     * helper straight away. An item whose download is running only becomes pendingPos. Any other
     * item starts a download and is applied by onDownloadFinishedAt if still pending.
     */
    private fun onItemSelected(selection: Int) {
        val item = adapter.dataList[selection]
        val isDefaultItem = selection == 0 || item.isDownloaded()
        val needsDownload = item.isDownloading && !isDefaultItem

        // An edit is marked in flight before the helper answers. A failure clears it, re-enables
        // touch and hides loading.
        if (isDefaultItem) {
            activityListener.showLoading(true)
            isDownloadingRes = true
            lockEditState()
            selectItemAt(selection)
            val path = item.getDownloadUrl()
            if (path != null) {
                MultiExploreDownloadHelper.downloadResource(
                    item.getResName(), path, item,
                    object : IDownloadCallback {
                        override fun onFinish(resPath: String?) {
                            if (resPath != null) {
                                // Download callbacks are posted to rootView, so they run on the
                                // main thread and are dropped once the view is released.
                                rootView?.post { applyDownloadedPath(resPath) }
                            }
                        }

                        override fun onProgress(progress: Int) {
                            updateItemProgress(selection, progress)
                        }

                        override fun onFail(
                            code: ResourceDownloadState,
                            cause: String?,
                        ) {
                            rootView?.post {
                                isDownloadingRes = false
                                resetEditState()
                                activityListener.hideLoading()
                                scheduleErrorToast()
                            }
                        }

                        override fun onStart() {}
                    }
                )
            }
        } else if (needsDownload) {
            pendingPos = selection
        } else {
            pendingPos = selection
            item.isDownloading = true
            adapter.notifyItemChanged(selection)
            val path = item.getDownloadUrl()
            if (path != null) {
                MultiExploreDownloadHelper.downloadResource(
                    item.getResName(), path, item,
                    object : IDownloadCallback {
                        override fun onStart() {}

                        override fun onProgress(progress: Int) {
                            updateItemProgress(selection, progress)
                        }

                        override fun onFail(
                            code: ResourceDownloadState,
                            cause: String?,
                        ) {
                            rootView?.post { onDownloadFailedAt(selection) }
                        }

                        override fun onFinish(resPath: String?) {
                            rootView?.post { onDownloadFinishedAt(selection, resPath) }
                        }
                    }
                )
            }
        }
        // The stat name replaces spaces with underscores, e.g. "Soft Light" becomes "Soft_Light".
        // An empty name is reported as "default".
        reportBlend(
            adapter.dataList[selection].getResName().replace(" ", "_").ifEmpty { "default" }
        )
    }

    /**
     * Needs originalBitmap from initComponent. The edit view is configured on the container with a
     * translucent background before the source data is sent.
     */
    private fun initMultiExpView() {
        editComponentHost?.setConfig(MultiExpViewConfig(layoutContainer, true, originalBitmap!!))
        editComponentHost?.setBgColor(resources.getColor(R.color.translucent))
        showEditPanelStatic(true)
    }

    /**
     * Disables touch on the edit view while an edit is applied, and resetEditState re-enables it.
     */
    private fun lockEditState() {
        isSaving = true
        editComponentHost?.setTouchEnable(false, false)
    }

    private fun resetEditState() {
        isSaving = false
        editComponentHost?.setTouchEnable(true, true)
    }

    /**
     * The callback is set first so onInitFinished reaches this fragment. With no editable layers,
     * the activity is told ready at once.
     */
    private fun initComponent() {
        editComponentHost?.setCallback(filterCallback)
        val editLayerIds = MvEditorActivity.getEditableLayers(staticEditComponent)
        if (editLayerIds.isEmpty()) {
            activityListener.onEditViewReady()
            return
        }
        // Parameters are read on IO, and bitmaps and views are touched only inside the main-thread
        // block. The job is kept so releaseResources can cancel it.
        job = CoroutineScope(Dispatchers.IO).launch {
            // Only the first editable layer is edited.
            layerId = editLayerIds[0]!!.layerId
            colorLayer = staticEditComponent.getDoubleExposureEditParam(layerId)
            val filterParam = staticEditComponent.getFilterEditParam(layerId, false)
            if (colorLayer == null) {
                CoroutineScope(Dispatchers.Main).launch { activityListener.onEditViewReady() }
                return@launch
            }
            if (filterParam != null && filterParam.getFilterPath().isNotEmpty()) {
                blendFilter = Filter(context, filterParam.getFilterPath())
                strength = filterParam.getFilterStrength()
            }
            originalBitmap = colorLayer!!.getEditedBitmap() ?: colorLayer!!.getOriginBitmap()
            withContext(Dispatchers.Main) {
                thumbBitmap = colorLayer!!.getOriginBitmap()!!.copy(Bitmap.Config.ARGB_8888, true)
                resultBitmap = originalBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
                layoutContainer?.post { positionWatermark() }
                // Without a mask, the hosting activity is finished.
                if (colorLayer!!.getMaskBitmap() == null) {
                    requireActivity().finish()
                    return@withContext
                }
                maskBitmap = colorLayer!!.getMaskBitmap()!!.copy(Bitmap.Config.ARGB_8888, true)
                // The layer's blend mode is parsed as a number, and anything non-numeric gives -1.
                clickedPos = colorLayer!!.getBlendMode().toIntOrNull() ?: -1
                // Without a LUT path, the activity is told ready but the edit view is never
                // configured.
                if ((colorLayer as LayerEditParam).getLutPath().isEmpty()) {
                    activityListener.onEditViewReady()
                    return@withContext
                }
                filter = Filter(context, (colorLayer as LayerEditParam).getLutPath())
                // While paused, the view init is deferred to onResume through pendingEdit.
                if (paused) {
                    pendingEdit = true
                } else {
                    initMultiExpView()
                }
            }
        }
    }

    /**
     * destroyed is set first so showEditPanel returns early afterwards. The coroutine and the
     * helper callbacks are detached before bitmaps are recycled and the component is torn down.
     */
    private fun releaseResources() {
        destroyed = true
        job?.cancel()
        MultiExploreDownloadHelper.clearCallbacks()
        MultiExploreDownloadHelper.listener = null
        rootView = null
        loadingBar = null
        BitmapUtil.recycleBitmaps(maskBitmap)
        BitmapUtil.recycleBitmaps(thumbBitmap)
        BitmapUtil.recycleBitmaps(resultBitmap)
        thumbBitmap = null
        resultBitmap = null
        maskBitmap = null
        filter = null
        editComponentHost?.onDestroy()
        staticEditComponent.removeEditParamCallback(componentListener)
        editComponentHost?.clearRes()
        editComponentHost?.setCallback(null)
        layoutContainer?.removeAllViews()
    }

    /**
     * All teardown runs with the view, not with the fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    /**
     * Registers the list listener before requesting the list. On error the listener detaches
     * itself, redraws the rows and shows the network toast.
     */
    private fun initResources() {
        MultiExploreDownloadHelper.listener = object : MultiExploreDownloadHelper.RequestListener2 {
            override fun onError() {
                val view = rootView
                if (view != null) {
                    view.post {
                        adapter.notifyDataSetChanged()
                        MultiExploreDownloadHelper.listener = null
                        scheduleErrorToast()
                        loadingBar?.visibility = View.GONE
                    }
                }
            }

            // Resets every item's flags, then puts the entry equal to defaultItem first and
            // selected, or inserts defaultItem itself. Example: [A, default, B] becomes [default,
            // A, B]. The result is applied on the main thread, or dropped if the view is gone.
            override fun onLoaded(freshList: MutableList<ResDownloadBean>) {
                for (item in freshList) {
                    item.setSelected(false)
                    item.isDownloading = false
                }
                val buffer = freshList.toMutableList()
                val orderedList = mutableListOf<ResDownloadBean>()
                val index = buffer.indexOf(defaultItem)
                if (index != -1) {
                    val existing = buffer.removeAt(index)
                    existing.setSelected(true)
                    orderedList.add(existing)
                } else {
                    orderedList.add(
                        defaultItem.apply { setSelected(true) }
                    )
                }
                orderedList.addAll(buffer)
                val delayedView = rootView
                if (delayedView != null) {
                    delayedView.post {
                        applyFreshList(orderedList)
                    }
                }
            }
        }
        MultiExploreDownloadHelper.requestList()
    }

    companion object {
        /**
         * The name becomes the default item's name through KEY_NAME in onViewCreated.
         */
        fun newInstance(name: String): EffectEditorMultiExpFragment {
            val fragment = EffectEditorMultiExpFragment()
            fragment.arguments = Bundle().apply { putString("KEY_NAME", name) }
            return fragment
        }

        /**
         * Returns a new mutable ARGB_8888 copy, so the caller and the receiver do not share one
         * bitmap.
         */
        fun copyBitmap(source: Bitmap): Bitmap {
            return source.copy(Bitmap.Config.ARGB_8888, true)
        }
    }

    /**
     * The first item gets dp_12 on the left and dp_8 on the right, middle items dp_0 on the right,
     * and the last item dp_12 on the right. In a one-item list the last-item rule wins, giving 12
     * on both sides.
     */
    private inner class SpacingItemDecoration(
        private val recycleView: RecyclerView,
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemPosition = parent.getChildAdapterPosition(view)
            if (itemPosition == 0) {
                outRect.left = recycleView.resources.getDimensionPixelOffset(R.dimen.dp_12)
                outRect.right = recycleView.resources.getDimensionPixelOffset(R.dimen.dp_8)
            } else {
                outRect.right = recycleView.resources.getDimensionPixelOffset(R.dimen.dp_0)
            }
            if (parent.getChildAdapterPosition(view) == adapter.dataList.size - 1) {
                outRect.right = recycleView.resources.getDimensionPixelOffset(R.dimen.dp_12)
            } else if (itemPosition != 0) {
                outRect.right = recycleView.resources.getDimensionPixelOffset(R.dimen.dp_0)
            }
        }
    }
}
