/*
 * Shows filter groups in one horizontal list and the current group's items in a second one, with a
 * separate default thumbnail that stands for no filter. On creation it inflates the layout, wires
 * both adapters, registers a listener with FilterDownloadHelper and requests the group list. When
 * the list arrives, onLoaded resets every selected flag, fills the adapters on the main scope and
 * replays any selection asked for before loading. Tapping an item applies a downloaded filter at
 * once; otherwise it starts a download, and the filter is applied on completion only if that item
 * is still the latest pending choice. Selections are saved to preferences and reported through
 * mViewCallback, and release() detaches the view from the downloader.
 */
package com.cydelor.advanceditor.view.filter

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cydelor.advanceditor.adapter.EffectGroupAdapter
import com.cydelor.advanceditor.adapter.EffectItemAdapter
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.advanceditor.bean.ResDownloadGroupBean
import com.cydelor.advanceditor.editbase.util.SharedPrefUtil
import com.cydelor.advanceditor.photoedit.R
import com.cydelor.advanceditor.photoedit.util.ClickThrottle
import com.cydelor.advanceditor.util.DisplayUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.ToastUtils
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 1.订阅RES资源事件
 * 2.按需获取对应数据
 *
 */
class FilterDisplayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "FilterDisplayView"
    }

    /**
     * Gets every user-driven selection through onFilterSelected; an empty path and empty name mean
     * no filter. release() sets it back to null.
     */
    var mViewCallback: FilterSelectListener? = null

    private lateinit var groupRecycler: RecyclerView
    private lateinit var listRecycler: RecyclerView
    private lateinit var defaultSelectView: View
    private lateinit var defaultSelectIcon: View
    private lateinit var defaultThumb: ImageView
    private lateinit var groupAdapter: EffectGroupAdapter
    private lateinit var listAdapter: EffectItemAdapter
    /**
     * Holds one saved layout-manager state per group, indexed like groupAdapter.groups; it is
     * assigned only when the group list loads, with a null entry for each group.
     */
    private lateinit var scrollStates: MutableList<Parcelable?>
    private var nameView: TextView? = null
    private var loadingBar: ProgressBar? = null
    /**
     * A selection requested before loading is kept here; each new request clears the other field,
     * so at most one of pendingPoint and pendingFilter is replayed.
     */
    private var pendingPoint: Point? = null
    private var pendingFilter: Filter? = null

    private val coroutineScope = MainScope()
    private val downloader = FilterDownloadHelper
    private val downloadCallback = ListFetchCallback()

    /**
     * True while the default thumbnail is highlighted; taps on the thumbnail are ignored in that
     * state.
     */
    private var defaultSelected = true
    private var lastClickTime: Long = -1
    private var dataLoaded = false
    /**
     * groupPosition is the group whose items are on screen, while selectedGroup and itemPosition
     * locate the selected item, which may sit in another group; -1 means no item.
     */
    private var groupPosition = 0
    private var itemPosition = -1
    private var selectedGroup = groupPosition
    /**
     * The last not-yet-downloaded item the user tapped; a finished download applies its filter
     * only while these still point at it.
     */
    private var pendingGroup = -1
    private var pendingItem = -1
    /**
     * Minimum gap in milliseconds between scrollToNeighbor steps, measured against lastClickTime.
     */
    private val clickIntervalMs = 500
    /**
     * When false, taps on the default thumbnail and on items do nothing.
     */
    var selectable = true

    init {
        initViews()
    }

    // 初始化视图
    private fun initViews() {
        // Passing this as the root attaches the layout, so the findViewById calls in bindViews
        // resolve its children.
        inflate(context, R.layout.adedit_filter_display_view, this)
        bindViews()
        // Runs after bindViews, so both adapters and the loading bar exist before the listener can
        // deliver data.
        initDownloader()
    }

    // 绑定按钮点击事件、默认选项Glide加载
    private fun bindViews() {
        loadingBar = findViewById(R.id.pb_loading)
        nameView = findViewById(R.id.tv_name)
        defaultSelectView = findViewById<View>(R.id.fg_select)!!
        defaultSelectIcon = findViewById<View>(R.id.fg_select_ic)!!
        defaultThumb = findViewById<ImageView>(R.id.iv_thumb)!!

        Glide.with(defaultThumb.context)
            .load(R.drawable.adedit_filter_default_thumb)
            .apply(
                RequestOptions.bitmapTransform(RoundedCorners(DisplayUtils.dpToPx(4)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .into(defaultThumb)

        // A tap on the default thumbnail is ignored while not selectable, within 500 ms of an
        // earlier throttled tap, before any group is loaded, or when the default is already
        // selected.
        defaultThumb.setOnClickListener {
            if (!selectable) return@setOnClickListener
            if (!ClickThrottle.allowTrigger(500)) return@setOnClickListener
            if (groupAdapter.groups.isEmpty()) return@setOnClickListener
            if (defaultSelected) return@setOnClickListener
            restoreDefaultSelection()
        }

        initRecyclerViews()
    }

    // 组、项适配器初始化、给最后一项添加右侧间距
    private fun initRecyclerViews() {
        // 组适配器
        groupAdapter = EffectGroupAdapter(mutableListOf()) { newIndex ->
            showGroup(newIndex)
        }
        groupRecycler = findViewById<RecyclerView>(R.id.rv_group)!!
        groupRecycler.apply {
            layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = groupAdapter
        }

        // 项适配器
        listAdapter = EffectItemAdapter(
            mutableListOf(), R.layout.adedit_effect_editor_filter_item_content
        ) { position ->
            if (!selectable) return@EffectItemAdapter
            if (!ClickThrottle.allowTrigger(500)) return@EffectItemAdapter
            if (groupAdapter.groups.isEmpty()) return@EffectItemAdapter
            // Tapping the item that is already selected in the shown group does nothing, so the
            // filter is not applied twice.
            if (selectedGroup == groupPosition && itemPosition == position) return@EffectItemAdapter

            handleItemClick(position)
        }
        listRecycler = findViewById<RecyclerView>(R.id.rv_item)!!
        listRecycler.apply {
            layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = listAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view)
                    // Only the last item gets a 12 dp right gap; every other child is reset to 0
                    // because item views are recycled.
                    if (position == listAdapter.items.size - 1) {
                        outRect.right = DisplayUtils.dpToPx(12)
                    } else {
                        outRect.right = 0
                    }
                }
            })
        }
    }

    // 资源URL适配：低版本系统改用http
    private fun toSafeUrl(url: String?): String? {
        if (url.isNullOrEmpty()) return url
        return if (Build.VERSION.SDK_INT < 21
            && url.startsWith("https://")
        ) url.replace("https://", "http://")
        else url
    }

    // 已下载则应用选择，否则开始下载
    private fun handleItemClick(position: Int) {
        // Guards against a position that is unbound or that no longer fits the current list.
        if (position == -1 || position >= listAdapter.items.size) return // Invalid hit

        val item = listAdapter.items[position]
        val visible = item.isDownloaded()
        val locked = item.isDownloading
        // An item already downloading and not yet downloaded only records the pending position; no download is
        // started.
        val canQuit = locked && !visible
        if (visible) {
            updateItemSelection(position)
            saveSelection(groupPosition, itemPosition, item.isPro())
            applyFilter(item)
        } else if (canQuit) {
            pendingItem = position
        } else {
            // The group is recorded along with the item so the completion handler can tell whether
            // the user is still on the same list.
            pendingItem = position
            pendingGroup = groupPosition
            // The flag is set and the item redrawn before the request, so a second tap during the
            // download takes the canQuit branch.
            item.isDownloading = true
            listAdapter.notifyItemChanged(position)
            val path = item.getResName()
            // A download is requested only when the item has a resource name.
            if (path != null) {
                downloader.requestResource(path,
                    toSafeUrl(item.getDownloadUrl()),
                    item,
                    object : IDownloadCallback {
                        override fun onStart() {
                        }

                        override fun onProgress(progress: Int) {
                        }

                        // Failure handling is posted to the UI thread: a network toast appears and
                        // the item is redrawn.
                        override fun onFail(errcode: ResourceDownloadState, message: String?) {
                            post {
                                showNetworkError()
                                listAdapter.notifyItemChanged(position)
                            }
                        }

                        override fun onFinish(message: String?) {
                            post {
                                Log.d(TAG, "onFinish")
                                // A finished download is applied only if the user is still on that
                                // group and this item is still the latest pending tap. For
                                // example, tap item 3 and then item 5 while item 3 downloads: when
                                // item 3 finishes, pendingItem is 5, so item 3 is only redrawn.
                                if (pendingGroup == groupPosition) {
                                    if (pendingItem == position) {
                                        updateItemSelection(position)
                                        saveSelection(groupPosition, itemPosition, item.isPro())
                                        applyFilter(item)
                                    } else {
                                        listAdapter.notifyItemChanged(position)
                                    }
                                }
                            }
                        }
                    })
            }
        }

    }

    // 写入选择点坐标、锁定状态
    private fun saveSelection(group: Int, position: Int, locked: Boolean) {
        //保存本次下载选中项
        SharedPrefUtil.putValueInPrefs(context, "config_pref", "res_download_filter_select_group_position", group)
        SharedPrefUtil.putValueInPrefs(context, "config_pref", "res_download_filter_select_item_position", position)
        //保存本次加锁的锁状态
        SharedPrefUtil.putValueInPrefs(
            context,
            "config_pref",
            "res_download_filter_select_need_charge",
            locked
        )
    }

    /**
     * Builds a Filter from the item's local path and reports it with the resource name and pro
     * flag; both callers save the selection before this runs.
     */
    private fun applyFilter(item: ResDownloadBean) {
        val targetPath = item.getLocalPath(context)
        val filter = Filter(context, targetPath)
        mViewCallback?.onFilterSelected(filter, item.getResName(), item.isPro())
    }

    // 标记点击项 -> 重绘默认项状态
    private fun updateItemSelection(position: Int) {
        val list = listAdapter.items
        // The previous item is looked up in selectedGroup's list, which may differ from the group
        // now shown, and is cleared before the new index is stored.
        if (itemPosition != -1) { // Reset the previously selected item
            if (groupAdapter.groups[selectedGroup].resList.isNotEmpty()) {
                groupAdapter.groups[selectedGroup].resList[itemPosition].setSelected(false)
                listAdapter.notifyItemChanged(itemPosition)
            }
        }
        // Selection moves to the shown group; position -1 records that no item is selected and
        // leaves the default highlight as it is.
        selectedGroup = groupPosition
        itemPosition = position
        if (position == -1) return // NoFilterItem
        if (list.size > position) {
            list[position].setSelected(true)
            listAdapter.notifyItemChanged(position)
            listRecycler.post {
                listRecycler.smoothScrollToPosition(position)
            }
            // Selecting a real item hides the default highlight and marks the default as not
            // selected.
            defaultSelectView.visibility = GONE
            defaultSelectIcon.visibility = GONE
            defaultSelected = false
        }
    }

    // 显示目标组 -> 保存/恢复列表滚动位置 -> Reset项数据
    private fun showGroup(newIndex: Int) {
        val previousGroup = groupPosition
        updateGroupSelection(newIndex)
        // The scroll state is captured before the items are swapped, so it belongs to the previous
        // group's list.
        val parcelable = listRecycler.layoutManager!!.onSaveInstanceState() // Remember scroll state
        scrollStates[previousGroup] = parcelable
        if (newIndex >= 0 && newIndex < groupAdapter.groups.size) {
            listAdapter.items = groupAdapter.groups[newIndex].resList
        }

        // A group with no saved state keeps whatever scroll offset the layout manager already has.
        val savedState = scrollStates[newIndex]
        savedState?.let { listRecycler.layoutManager?.onRestoreInstanceState(it) }
    }

    // 标记选中组 -> 滚动到该组
    private fun updateGroupSelection(newIndex: Int) {
        val groupList = groupAdapter.groups
        // The old group is unmarked only if its index still fits the list; an out-of-range
        // newIndex returns without marking any group.
        if (groupList.size > groupPosition) {
            groupList[groupPosition].setSelected(false)
            groupAdapter.notifyItemChanged(groupPosition)
        }
        if (newIndex < 0 || groupList.size <= newIndex) return
        groupPosition = newIndex
        groupList[newIndex].setSelected(true)
        groupAdapter.notifyItemChanged(newIndex)
        groupRecycler.post {
            groupRecycler.smoothScrollToPosition(newIndex)
        }
    }

    // 复位默认项选择状态 -> 复位选择项样式数据 -> 清除选择项缓存
    private fun restoreDefaultSelection() {
        // The default highlight is restored even before loading, but the selected item is cleared
        // only once data exists, since the groups list is empty before then.
        defaultSelected = true
        defaultSelectView.visibility = VISIBLE
        defaultSelectIcon.visibility = VISIBLE
        if (dataLoaded) {
            if (itemPosition != -1) {
                val previousItem = groupAdapter.groups[selectedGroup].resList[itemPosition]
                previousItem.setSelected(false)
                listAdapter.notifyItemChanged(itemPosition)
                itemPosition = -1
            }
        }
        // Saving -1, -1 and false records no selection, and then an empty filter is reported.
        saveSelection(-1, -1, false)
        notifyNoFilter()
    }

    private fun notifyNoFilter() {
        // An empty path is what listeners receive as no filter.
        val filter = Filter(context, "")
        mViewCallback?.onFilterSelected(filter, "", false)
    }

    // 初始化下载器、接收回调
    private fun initDownloader() {
        downloader.listener = downloadCallback
        downloader.requestList()
    }

    // 错误时提示Toast
    private fun showNetworkError() {
        ToastUtils.show(context, R.string.adedit_common_network_error)
    }

    fun release() {
        Log.d(TAG, "detach")
        // Cancelling the scope drops onLoaded or onFailed work that has not yet run, and work
        // launched later on it never runs, so the view cannot reload after release.
        coroutineScope.cancel()
        mViewCallback = null
        downloader.listener = null
        downloader.clearCallbacks()
    }

    // 根据开关改变UI交互状态：颜色+点击事件
    fun setInteractive(interactive: Boolean) {
        // Each adapter gets the inverse of interactive; only the group adapter is redrawn here.
        groupAdapter.selectable = !interactive
        listAdapter.selectable = !interactive
        // The name label turns dark grey when interactive is true and white otherwise.
        if (interactive) {
            if (nameView != null) {
                nameView!!.setTextColor(
                    ContextCompat.getColor(
                        nameView!!.context, R.color.color_4D4D4D
                    )
                )
            }
        } else {
            if (nameView != null) {
                nameView!!.setTextColor(
                    ContextCompat.getColor(
                        nameView!!.context, R.color.white
                    )
                )
            }
        }
        groupAdapter.notifyDataSetChanged()
    }

    // 根据组索引、项索引处理选择显示状态
    fun selectPosition(groupIndex: Int, itemIndex: Int) {
        var safeGroup = groupIndex
        // A group index of -1 is treated as group 0.
        if (safeGroup == -1) safeGroup = 0
        if (dataLoaded) {
            if (safeGroup >= groupAdapter.groups.size) return
            val list = groupAdapter.groups[safeGroup].resList
            // Of the out-of-range item indexes, only -1 is acted on: it shows the group with the
            // default highlight and clears the item selection. Any other bad index is ignored.
            if (itemIndex < 0 || itemIndex >= list.size) {
                if (itemIndex == -1) {
                    defaultSelected = true
                    defaultSelectView.visibility = VISIBLE
                    defaultSelectIcon.visibility = VISIBLE
                    showGroup(safeGroup)
                    groupRecycler.post {
                        groupRecycler.smoothScrollToPosition(
                            safeGroup
                        )
                    }
                    // Passing -1 clears the previous item and sets itemPosition to -1 without
                    // hiding the default highlight.
                    updateItemSelection(itemIndex)
                    listRecycler.post {
                        listRecycler.smoothScrollToPosition(
                            if (itemIndex < 0) 0 else itemIndex
                        )
                    }
                }
                return
            }
            // Only downloaded items are selected; others are ignored without starting a
            // download.
            if (list[itemIndex].isDownloaded()) {
                // This path changes only the display: it saves nothing to preferences and never
                // calls mViewCallback.
                showGroup(safeGroup)
                groupRecycler.post {
                    groupRecycler.smoothScrollToPosition(
                        safeGroup
                    )
                }
                updateItemSelection(itemIndex)
                listRecycler.post {
                    listRecycler.smoothScrollToPosition(
                        if (itemIndex < 0) 0 else itemIndex
                    )
                }
            }
        } else {
            // Before loading, the request is stored and replayed by onLoaded once the groups
            // arrive.
            pendingPoint = Point(safeGroup, itemIndex)
            pendingFilter = null
        }
    }


    /**
     * Null selects the default in group 0, and a filter with a null path is ignored; before
     * loading, the filter waits in pendingFilter.
     */
    fun selectFilter(filter: Filter?) {
        if (dataLoaded) {
            if (filter == null) {
                selectPosition(0, -1)
            } else if (filter.path != null) {
                selectByPath(filter.path)
            }
        } else {
            pendingFilter = filter
            pendingPoint = null
        }
    }

    fun isCurrentGroupSelectable(): Boolean {
        if (dataLoaded) {
            // Returns false before loading, when no item is selected, or when there are no groups;
            // otherwise it checks the shown group's name, not selectedGroup's.
            return if (itemPosition == -1) {
                false
            } else if (groupAdapter.groups.size == 0) {
                false
            } else {
                isSelectableGroup(groupAdapter.groups[groupPosition].groupName)
            }
        } else {
            return false
        }
    }

    fun isFilterGroupSelectable(filter: Filter?): Boolean {
        if (filter == null) {
            return false
        }
        // Every group's items are scanned for a matching local path; an unknown path yields an
        // empty name, which is never selectable.
        val groupName = findGroupNameByPath(filter.path)
        return isSelectableGroup(groupName)
    }

    fun isSelectableGroup(groupName: String): Boolean {
        // A group is selectable when its name is non-empty and is none of the three excluded
        // names.
        return if (groupName.isNotEmpty() && groupName != "origin" && (groupName != "bling") && groupName != "videomagic") {
            true
        } else {
            false
        }
    }

    private fun findGroupNameByPath(path: String?): String {
        if (path == null) return ""
        val groups = groupAdapter.groups
        for (groupList in groups) {
            for (item in groupList.resList) {
                if (item.getLocalPath(context) == path) return groupList.groupName
            }
        }
        return ""
    }

    /**
     * The downloader gives x as the group and y as the item, and both go straight to
     * selectPosition; a null result leaves the selection unchanged.
     */
    fun findPositionByName(name: String): Point? {
        val point = downloader.locateByName(name)
        if (point != null) selectPosition(point.x, point.y)
        return point
    }

    fun selectByPath(path: String) {
        val point = downloader.locateByPath(path)
        if (point != null) selectPosition(point.x, point.y)
    }

    fun scrollToNeighbor(step: Int) {
        if (!dataLoaded) return
        if (groupAdapter.groups.isEmpty()) return
        val now = System.currentTimeMillis()
        // A time-based throttle of its own, separate from the ClickThrottle used for taps.
        if (now - this.lastClickTime < this.clickIntervalMs) return
        this.lastClickTime = now
        if (step > 0) {
            var targetGroup: Int
            var targetPosition: Int
            targetGroup = groupPosition
            targetPosition = itemPosition

            // 向后查找可选择项，直到越过最后一组
            var found = false
            var exhausted = false
            // The search starts after the current item, moves into the next group at index 0, and
            // stops at the first downloaded item; an empty next group ends the search.
            while (!found && !exhausted) {
                // Example with group sizes [2, 3], starting at group 0 item 1: the index becomes
                // 2, which passes the end, so the search moves to group 1 item 0 and stops there
                // if that item is downloaded. If it is not, the next pass tries item 1.
                val group = groupAdapter.groups[targetGroup]
                targetPosition++
                if (targetPosition >= group.resList.size) {
                    targetGroup++
                    targetPosition = 0
                    if (targetGroup >= groupAdapter.groups.size) {
                        exhausted = true
                        continue
                    }
                    val items = groupAdapter.groups[targetGroup].resList
                    if (targetPosition < 0 || targetPosition >= items.size) {
                        return
                    }
                    if (items[targetPosition].isDownloaded()) found = true
                    continue
                }
                if (targetPosition < 0 || targetPosition >= group.resList.size) {
                    return
                }
                if (group.resList[targetPosition].isDownloaded()) found = true
            }
            if (found) {
                // Moving goes through the tap listeners: the group switch runs first, and the item
                // tap is posted so it sees the new list and still passes the selectable, throttle
                // and download checks.
                groupAdapter.clickListener.invoke(targetGroup)
                listRecycler.post { listAdapter.clickListener.invoke(targetPosition) }
            }
        } else if (step < 0) {
            var targetGroup: Int
            var targetPosition: Int
            targetGroup = groupPosition
            targetPosition = itemPosition

            // Seek backwards to a selectable item; before the first group, select the default item
            var found = false
            var exhausted = false
            while (!found && !exhausted) {
                // Example: from group 1 item 0, the index drops to -1, so the search moves to
                // group 0 at its last index.
                val group = groupAdapter.groups[targetGroup]
                targetPosition--
                if (targetPosition < 0) {
                    targetGroup--
                    if (targetGroup < 0) {
                        // Stepping back before the first group taps the default thumbnail, which
                        // is subject to that listener's own guards.
                        defaultThumb.performClick()
                        exhausted = true
                        continue
                    }
                    val items = groupAdapter.groups[targetGroup].resList
                    // An empty previous group gives -1 and ends the search without moving.
                    val lastIndex = items.size - 1
                    targetPosition = lastIndex
                    if (targetPosition < 0 || targetPosition >= items.size) {
                        return
                    }
                    if (items[targetPosition].isDownloaded()) found = true
                    continue
                }
                if (targetPosition < 0 || targetPosition >= group.resList.size) {
                    return
                }
                if (group.resList[targetPosition].isDownloaded()) found = true
            }
            if (found) {
                groupAdapter.clickListener.invoke(targetGroup)
                listRecycler.post { listAdapter.clickListener.invoke(targetPosition) }
            }
        }
    }

    private inner class ListFetchCallback : FilterDownloadHelper.Listener {
        override fun onLoaded(filterList: List<ResDownloadGroupBean>) {
            // Every group and item is reset to unselected, and the item downloading flag is cleared, before
            // the adapters see the data.
            for (bean in filterList) {
                bean.setSelected(false)
                Logger.log(
                    TAG,
                    "Bean list=" + bean.resList
                )
                val subList = bean.resList
                for (bean1 in subList) {
                    bean1.setSelected(false)
                    bean1.isDownloading = false
                }
            }

            // Adapter and view updates run in MainScope, which uses the main dispatcher.
            coroutineScope.launch {
                // One null scroll state is added per group, matching the group indexes that
                // showGroup uses.
                scrollStates = ArrayList()
                for (ignored in filterList) scrollStates.add(null)
                // An empty list leaves dataLoaded false and the loading bar visible, so any
                // pending request stays unapplied.
                if (filterList.isNotEmpty()) {
                    filterList[0].setSelected(true)
                    groupAdapter.groups = (filterList)
                    listAdapter.items = filterList[0].resList
                    loadingBar?.visibility = GONE
                    dataLoaded = true
                    // A pending point takes priority, and pendingFilter is replayed only when no
                    // point was stored.
                    pendingPoint?.let { point ->
                        selectPosition(point.x, point.y)
                    } ?: pendingFilter?.let { selectFilter(it) }
                }
            }
        }

        /**
         * On failure the loading bar is hidden and a toast appears; dataLoaded stays false, so
         * later selection requests are still deferred.
         */
        override fun onFailed() {
            Log.d(TAG, "onList fail")
            coroutineScope.launch {
                loadingBar?.visibility = GONE
                showNetworkError()
            }
        }
    }
}
