/*
 * The fragment is the float-mode panel of the effect editor. Groups come from FloatDownloadHelper,
 * whose shared listener this view sets on creation and clears on destruction. Taps are refused
 * until setOrigin marks the photos as ready. Each download runs with the host's progress shown,
 * and its result is posted back to the view's thread. There it replaces the float layer through
 * the static edit component and becomes the selected source, which the charge, name and selection
 * queries read.
 */
package com.rendalia.selfie.statictemplate.fragment

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.advanceditor.bean.ResDownloadGroupBean
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.cydelor.advanceditor.adapter.EffectGroupAdapter
import com.cydelor.advanceditor.adapter.EffectItemAdapter
import com.rendalia.selfie.mv.utils.reshelper.float_.FloatDownloadHelper
import com.rendalia.selfie.statictemplate.R

/**
 * The float mode's bottom panel of StEffectEditorActivity: the float sources by group
 * (FloatDownloadHelper), crop and cut-out. A tapped source is downloaded and replaces the
 * template's float layer (the layer its refs float over the photo): its foreground goes above the
 * photo, its background below.
 */
class EffectEditorFloatFragment : Fragment(), StaticLayerEditor {

    private lateinit var activityListener: EffectActivityListener
    private lateinit var groupAdapter: EffectGroupAdapter
    private lateinit var itemAdapter: EffectItemAdapter
    /**
     * The last source applied; null until one succeeds.
     */
    private var selected: ResDownloadBean? = null
    /**
     * Set only by setOrigin; it gates taps and isEnabled.
     */
    private var ready = false

    companion object {
        /**
         * The source package's picture folders of the part above and the part below the photo: the
         * static editor copies each into its layer's folder, where the layer reads staticImage/.
         */
        const val FOREGROUND = "/foreground/staticImage"
        const val BACKGROUND = "/background/staticImage"

        fun newInstance(): EffectEditorFloatFragment = EffectEditorFloatFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement EffectActivityListener, or the cast throws.
        activityListener = context as EffectActivityListener
        // The photos may be in before the panel is attached.
        if (ready) activityListener.onEditViewReady()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.effect_editor_float_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.iv_crop)!!.setOnClickListener { activityListener.onCropClick() }
        view.findViewById<View>(R.id.iv_erase)!!.setOnClickListener { activityListener.onCutoutClick() }
        groupAdapter = EffectGroupAdapter(emptyList()) { selectGroup(it) }
        itemAdapter = EffectItemAdapter(emptyList(), R.layout.adedit_effect_editor_filter_item_content) { onItemClick(it) }
        itemAdapter.selectable = true
        view.findViewById<RecyclerView>(R.id.rv_group)!!.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = groupAdapter
        }
        view.findViewById<RecyclerView>(R.id.rv)!!.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = itemAdapter
        }
        // This listener is shared on the helper object, so only the latest created view receives
        // lists.
        FloatDownloadHelper.listener = object : FloatDownloadHelper.FloatResListener {
            override fun onEmpty() {}

            override fun onLoaded(groupList: MutableList<ResDownloadGroupBean>) {
                // Posted to the view's thread. The isAdded check drops a list that arrives after
                // the fragment left, and the copy keeps later changes to the helper's list out of
                // the adapter.
                view.post { if (groupList.isNotEmpty() && isAdded) selectGroup(0, groupList.toList()) }
            }
        }
        FloatDownloadHelper.requestList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        FloatDownloadHelper.listener = null
        // Pending callbacks are cleared so no result arrives for a destroyed view.
        FloatDownloadHelper.clearPendingCallbacks()
    }

    /**
     * With no groups argument, the adapter's current groups are reused, so a tap only moves the
     * selection.
     */
    private fun selectGroup(position: Int, groups: List<ResDownloadGroupBean> = groupAdapter.groups) {
        // An out-of-range index, such as 0 on an empty list, changes nothing.
        if (position !in groups.indices) return
        // Exactly the group at position ends up selected.
        groups.forEachIndexed { i, group -> group.setSelected(i == position) }
        groupAdapter.groups = groups
        itemAdapter.items = groups[position].resList
    }

    private fun onItemClick(position: Int) {
        val bean = itemAdapter.items.getOrNull(position) ?: return
        // Taps are ignored before the photos are ready, while this item downloads, or while the
        // host is busy.
        if (!ready || bean.isDownloading || activityListener.isProcessing()) return
        // The flag blocks repeat taps on this item while its download runs.
        bean.isDownloading = true
        itemAdapter.notifyItemChanged(position)
        activityListener.showProgress(false)
        FloatDownloadHelper.requestResource(bean.getResName(), bean.getDownloadUrl(), bean, object : IDownloadCallback {
            override fun onStart() {}

            override fun onProgress(progress: Int) {}

            override fun onFinish(filePath: String?) {
                // If the view is already gone, the result is dropped.
                view?.post { applySource(bean, filePath!!) }
            }

            override fun onFail(errcode: ResourceDownloadState, msg: String?) {
                view?.post {
                    itemAdapter.notifyDataSetChanged()
                    activityListener.hideProgress(false)
                }
            }
        })
    }

    private fun applySource(bean: ResDownloadBean, path: String) {
        bean.isDownloading = false
        activityListener.hideProgress(false)
        // Without the static edit component, the progress is hidden but the selection stays as it
        // was.
        val component = ComponentFactory.getInstance().getStaticEditComponent() ?: return
        // The downloaded package, with its foreground and background folders, replaces the source
        // of the layer getLayerId finds.
        component.replaceFloatSource(createFloatSource(path, FOREGROUND, BACKGROUND), getLayerId(), true)
        // The previous source is unmarked so only one item shows as selected.
        selected?.setSelected(false)
        bean.setSelected(true)
        selected = bean
        itemAdapter.notifyDataSetChanged()
        activityListener.refreshTitleBar()
        activityListener.onEffectChanged()
    }

    override fun confirmEdit() {}

    override fun show() {
        view?.visibility = View.VISIBLE
    }

    override fun hide() {
        view?.visibility = View.GONE
    }

    override fun startEdit() {}

    override fun onEnd() {}

    override fun isEnabled(): Boolean = ready

    /** The template's float layer: the one whose refs scale it over the photo. */
    override fun getLayerId(): String {
        val layers = ComponentFactory.getInstance().getStaticEditComponent()?.getLayers().orEmpty()
        // The first layer with either floating scale ref is used. When there is none, the id is
        // the empty string.
        return layers.firstOrNull { layer ->
            layer.refs?.any { it.type == "floating_scale_x" || it.type == "floating_scale_y" } == true
        }?.id ?: ""
    }

    override fun isSelected(): Boolean = selected != null

    override fun refresh() {
        // refresh can arrive before onViewCreated has built the adapter.
        if (::itemAdapter.isInitialized) itemAdapter.notifyDataSetChanged()
    }

    /** The photos are in the template: sources may now be applied, and the host stops loading. */
    override fun setOrigin(point: Point) {
        ready = true
        // When the fragment is not yet attached, onAttach sends this event instead.
        if (isAdded) activityListener.onEditViewReady()
    }

    /** A cropped or replaced photo goes back into the template through the host. */
    override fun refreshAfterCrop() = activityListener.afterFragImgCrop()

    override fun replacePhoto() = activityListener.afterFragImgCrop()

    /**
     * It is false when no source has been applied.
     */
    override fun isChargeEffect(): Boolean = selected?.isPro() == true

    /**
     * It is "default" until a source is applied.
     */
    override fun getCurrentEffectName(): String = selected?.getResName() ?: "default"
}
