/*
 * Loads the filter resource catalogue, caches it, and forwards single-resource downloads.
 * requestList chooses between three sources: the in-memory groupList, a JSON cache file written
 * less than a day ago, or a remote fetch through the resource component. The result goes to the
 * single Listener on the main thread. A successful remote fetch rewrites the timestamp, the cache
 * file and the saved filter selection. requestResource registers the caller's callback under the
 * resource name and relays the component's events through ResourceDownloadCallback. The locate and
 * get methods map names or local paths to group and item indices in groupList.
 */
package com.cydelor.advanceditor.view.filter

import android.graphics.Point
import android.os.Handler
import android.os.Looper
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.advanceditor.bean.ResDownloadGroupBean
import com.cydelor.advanceditor.editbase.EditConfig
import com.cydelor.advanceditor.editbase.util.SharedPrefUtil
import com.cydelor.common.utils.BackgroundExecutor
import com.cydelor.common.utils.DisplayUtil
import com.cydelor.common.utils.Logger
import com.cydelor.storagesdk.StorageSdk
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.base.utils.json.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

object FilterDownloadHelper {

    private const val TAG = "FilterDownloadHelper"

    /**
     * requestList moves the state from idle to loading; it becomes loaded once a list is
     * delivered, and returns to idle on failure or timeout.
     */
    private const val STATE_IDLE = 0
    private const val STATE_LOADING = 1
    private const val STATE_LOADED = 2

    /**
     * Volatile because the remote success path writes the state from a BackgroundExecutor thread,
     * while requestList reads it on the caller's thread.
     */
    @Volatile
    private var state = STATE_IDLE

    var listener: Listener? = null

    // The app's context, storage and resource component are read at each use, not kept from the
    // first one, so that a later Application (a new test's) is served with its own.
    private val appContext get() = EditConfig.getInstance().context
    /**
     * Carries only the 15-second timeout, so removeCallbacksAndMessages(null) on this handler
     * cancels just that timeout.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val storage get() = StorageSdk.getInstance()
    private val resComponent: IResComponent? get() = ComponentFactory.getInstance().resComponent

    private var resType = ResType.FILTER.id
    private val cachePath get() = appContext.cacheDir.toString() + File.separator + "resFilter.json"

    /**
     * Shared by every caller; the Point values returned below hold the group index in x and the
     * item index in y.
     */
    val groupList = mutableListOf<ResDownloadGroupBean>()

    fun requestList() {
        Logger.i(TAG, "Request list. state=$state")
        // A second call while loading returns without notifying anyone; the listener hears about
        // the first request's outcome only.
        if (state == STATE_LOADING) {
            return
        }

        val preTime = storage.getLong("SP_KEY_RES_FILTER_LIST", 0L)
        val currentTime = System.currentTimeMillis()

        // 86400000 ms is 24 hours; with preTime at 10:00 and a call at 09:59 the next day, the
        // difference is 86340000, so the loaded list is returned at once.
        if (state == STATE_LOADED && preTime != 0L && currentTime - preTime <= 86400000L) {
            listener?.onLoaded(groupList)
            return
        }

        state = STATE_LOADING

        GlobalScope.launch(Dispatchers.Main) {
            // The age check is repeated here because this path is also reached when the state is
            // idle; a stale or missing timestamp always forces a remote fetch.
            if (preTime == 0L || currentTime - preTime > 86400000L) {
                groupList.clear()
                // 读取网络数据
                requestRemote()
            } else {
                // 过期时间内, 可读取本地缓存
                Logger.i(TAG, "Cache list. size=${groupList.size}")
                if (groupList.isEmpty()) {
                    val list = withContext(Dispatchers.IO) {
                        readCache()
                    }
                    Logger.i(TAG, "Local list. size=${list?.size ?: 0}")
                    list?.forEach {
                        groupList.add(it)
                    }
                }

                Logger.i(TAG, "Cache list request done. size=${groupList.size}")
                // An empty or rejected cache falls back to the network instead of reporting an
                // empty list.
                if (groupList.isEmpty()) {
                    requestRemote()
                } else {
                    state = STATE_LOADED
                    listener?.onLoaded(groupList)
                }
            }
        }
    }

    /**
     * Returns null when no text is read; if any group lacks a name or resource list, the whole
     * result is emptied, which sends requestList to the network.
     */
    private fun readCache(): MutableList<ResDownloadGroupBean>? {
        val json = VibeFileUtil.readText(appContext, cachePath)
        Logger.i(TAG, "Cache string=$json")

        var result: MutableList<ResDownloadGroupBean>? = null
        if (json != null) {
            result = JsonUtils.fromJsonList(
                json,
                ResDownloadGroupBean::class.java
            )?.toMutableList()
        }

        var isValid = true
        result?.forEach {
            if (it.groupName == null || it.resList == null) {
                isValid = false
            }
        }

        if (!isValid) {
            Logger.i(TAG, "Cache data is Invalid!! clear!")
            result?.clear()
        }
        return result
    }

    private fun requestRemote() {
        // If neither component callback cancels this within 15 seconds, the request counts as
        // failed; it is also the only way out of loading when resComponent is null.
        mainHandler.postDelayed({
            state = STATE_IDLE
            listener?.onFailed()
        }, 15000L)

        resComponent?.getRemoteResGroupList(
            appContext,
            resType,
            EditConfig.getInstance().defaultLayoutType,
            EditConfig.getInstance().country,
            {
                mainHandler.removeCallbacksAndMessages(null)
                state = STATE_IDLE
                listener?.onFailed()
            },
            { remoteGroupList ->
                mainHandler.removeCallbacksAndMessages(null)
                // groupList is empty on both paths into requestRemote, so these groups make up the
                // whole new list.
                remoteGroupList?.forEach { group ->
                    val itemList = mutableListOf<ResDownloadBean>()

                    group.resourceList.forEach { resourceInfo ->
                        val name = resourceInfo.resShowName ?: ""
                        // Only groups whose chargeLevel is "1" keep each item's own level; every
                        // item in any other group gets "4".
                        val chargeLevel = if (group.chargeLevel == "1")
                            resourceInfo.chargeLevel else "4"
                        val item = ResDownloadBean(
                            ResType.FILTER,
                            group.groupName,
                            name,
                            resourceInfo.v1PreviewUrl,
                            resourceInfo.packageUrl,
                            chargeLevel
                        )
                        // Duplicates, as judged by ResDownloadBean equality, are added only once
                        // per group.
                        if (!itemList.contains(item)) {
                            itemList.add(item)
                        }
                    }

                    // Groups that end up with no items are left out of the list entirely.
                    if (itemList.isNotEmpty()) {
                        val bean = ResDownloadGroupBean(
                            group.groupName,
                            itemList
                        )
                        groupList.add(bean)
                    }
                }

                Logger.i(TAG, "Remote list. size=${groupList.size}")
                if (groupList.isEmpty()) {
                    state = STATE_IDLE
                    listener?.onFailed()
                } else {
                    // The timestamp, the cache file and the preferences are written off the main
                    // thread; the listener is then posted back to the UI thread.
                    BackgroundExecutor.execute {
                        storage.putLong(
                            "SP_KEY_RES_FILTER_LIST",
                            System.currentTimeMillis()
                        )
                        VibeFileUtil.writeText(JsonUtils.toJson(groupList), cachePath)

                        // Each fresh list resets the stored selection to group 0, item -1 and no
                        // charge needed.
                        SharedPrefUtil.putValueInPrefs(
                            appContext,
                            "config_pref",
                            "res_download_filter_select_group_position",
                            0
                        )
                        SharedPrefUtil.putValueInPrefs(
                            appContext,
                            "config_pref",
                            "res_download_filter_select_item_position",
                            -1
                        )
                        SharedPrefUtil.putValueInPrefs(
                            appContext,
                            "config_pref",
                            "res_download_filter_select_need_charge",
                            false
                        )

                        state = STATE_LOADED
                        DisplayUtil.post(Runnable { listener?.onLoaded(groupList) })
                    }
                }
            }
        )
    }

    /**
     * Keyed by resource name, so a second request for the same name replaces the earlier callback;
     * finished entries are set to null rather than removed.
     */
    private val callbacks = mutableMapOf<String, IDownloadCallback?>()

    fun requestResource(
        name: String,
        tag: String?,
        bean: ResDownloadBean,
        callback: IDownloadCallback
    ) {
        // Registered before the request starts, so a callback that fires at once still finds it.
        callbacks[name] = callback

        resComponent?.requestRemoteRes(
            appContext,
            name,
            ResType.FILTER.id,
            EditConfig.getInstance().defaultLayoutType,
            tag,
            ResourceDownloadCallback(bean, name)
        )
    }

    fun clearCallbacks() {
        callbacks.clear()
    }

    class ResourceDownloadCallback(
        private val bean: ResDownloadBean,
        private val name: String
    ) : IDownloadCallback {
        override fun onStart() {
        }

        override fun onProgress(progress: Int) {
        }

        override fun onFinish(s: String?) {
            // A finish with an empty path or a missing file is reported as LOAD_FAILED through
            // onFail, so the caller gets one failure call and the entry is cleared.
            if (s.isNullOrEmpty() || !File(s).exists()) {
                bean.isDownloading = false
                onFail(ResourceDownloadState.LOAD_FAILED, "path null")
            } else {
                callbacks[name]?.onFinish(s)
                callbacks[name] = null
            }
        }

        override fun onFail(errcode: ResourceDownloadState, s: String?) {
            // A "resource is loading" failure is ignored, which keeps the callback registered for
            // the outcome of the download already in progress.
            if (!s.equals("resource is loading")) {
                bean.isDownloading = false
                callbacks[name]?.onFail(errcode, s)
                callbacks[name] = null
            }
        }
    }

    interface Listener {
        fun onLoaded(list: List<ResDownloadGroupBean>)
        fun onFailed()
    }

    /**
     * A linear search in group order that returns the first item whose name matches, or null.
     */
    fun locateByName(name: String): Point? {
        for (groupIndex in groupList.indices) {
            val group = groupList[groupIndex]
            group.resList.forEachIndexed { itemIndex, item ->
                if (item.getResName() == name) {
                    return Point(groupIndex, itemIndex)
                }
            }
        }
        return null
    }

    /**
     * Compares each item's local path under appContext; a null path matches nothing.
     */
    fun locateByPath(matchedPath: String?): Point? {
        if (matchedPath == null) {
            return null
        }
        for (groupIndex in groupList.indices) {
            val group = groupList[groupIndex]
            group.resList.forEachIndexed { itemIndex, item ->
                if (item.getLocalPath(appContext) == matchedPath) {
                    return Point(groupIndex, itemIndex)
                }
            }
        }
        return null
    }

    /**
     * Despite its name, returns the item's local path, or an empty string when either index is out
     * of range.
     */
    fun getItemName(groupIndex: Int, itemIndex: Int): String {
        if (groupIndex >= 0 && groupIndex < groupList.size) {
            val group = groupList[groupIndex]
            if (itemIndex >= 0 && itemIndex < group.resList.size) {
                val item = group.resList[itemIndex]
                return item.getLocalPath(appContext)
            }
        }
        return ""
    }

    /**
     * Same bounds checks as getItemName, but returns the bean itself, or null.
     */
    fun getItem(groupIndex: Int, itemIndex: Int): ResDownloadBean? {
        if (groupIndex >= 0 && groupIndex < groupList.size) {
            val group = groupList[groupIndex]
            if (itemIndex >= 0 && itemIndex < group.resList.size) {
                return group.resList[itemIndex]
            }
        }
        return null
    }
}
