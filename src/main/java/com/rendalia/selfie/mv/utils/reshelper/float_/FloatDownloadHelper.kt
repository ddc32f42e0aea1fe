/*
 * Loads the FLOAT resource group list and downloads single resources through the IResComponent.
 * requestList uses downloadState as a guard. It serves the in-memory groupList when the list was
 * loaded within 24 hours; otherwise it reads the JSON cache file or asks the remote component,
 * then reports through listener. A successful remote fetch rebuilds groupList, stores the time
 * under a storage key and writes the cache file. requestResource stores the caller's callback by
 * name, and a FloatDownloadCallback relays progress and the final result to that callback, then
 * clears it.
 */
package com.rendalia.selfie.mv.utils.reshelper.float_

import android.os.Handler
import android.os.Looper
import com.melnetor.selfie.AppConfig
import com.melnetor.util.AppHelper2
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.advanceditor.bean.ResDownloadGroupBean
import com.cydelor.storagesdk.KeyValueStore
import com.cydelor.storagesdk.StorageSdk
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.base.utils.json.JsonUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FloatDownloadHelper {

    private val appContext = AppHelper2.getInstance().context
    private val mainHandler = Handler(Looper.getMainLooper())

    private val storage: KeyValueStore = StorageSdk.getInstance()
    // 获取资源组件
    private val resComponent: IResComponent? = ComponentFactory.getInstance().getResComponent()

    private var resTypeId = ResType.FLOAT.id

    /**
     * The cache file is written after a successful fetch. It is read back when the timestamp is
     * under a day old but groupList is empty.
     */
    private val resCachePath: String =              // 资源缓存
        appContext.cacheDir.toString() + File.separator + "resFloat.json"

    // 0 未初始化，1 资源组获取中，2 资源组获取完毕
    @Volatile
    private var downloadState: Int = 0

    interface FloatResListener {
        /**
         * 资源组列表为空或获取失败
         */
        fun onEmpty()

        /**
         * 成功
         */
        fun onLoaded(groupList: MutableList<ResDownloadGroupBean>)
    }

    // 接口监听器
    var listener: FloatResListener? = null

    // 缓存下载的资源组列表
    val groupList: MutableList<ResDownloadGroupBean> = mutableListOf()

    // 缓存下载任务回调 (资源名 -> 回调)
    private val pendingCallbacks = linkedMapOf<String, IDownloadCallback?>()


    fun requestList() {
        // A fetch is running, so the call returns without any callback.
        if (downloadState == 1) {
            return
        }

        val preTime = storage.getLong("SP_KEY_RES_FLOAT_LIST", 0)
        val currentTime = System.currentTimeMillis()

        // 24 * 3600000 ms is 86,400,000 ms, one day. Only state 2 with a fresh stamp answers at
        // once.
        if (downloadState == 2 && preTime != 0L && currentTime - preTime <= 24 * 3600000L) {
            listener?.onLoaded(groupList)  // 已加载过，直接返回
            return
        }

        downloadState = 1

        GlobalScope.launch(Dispatchers.Main) {
            // A missing or stale stamp, e.g. one 25 hours old, clears the list and fetches again.
            if (preTime == 0L || currentTime - preTime > 24 * 3600000L) {
                groupList.clear()
                requestRemoteGroupList()
            } else {
                // With a fresh stamp but an empty memory list, for example state 0 in a new
                // process, the cache is read on IO. Groups whose resList is null are skipped.
                if (groupList.isEmpty()) {
                    val localCache = withContext(Dispatchers.IO) { readLocalGroups() }
                    localCache?.forEach { group ->
                        if (group.resList != null) {
                            groupList.add(group)
                        }
                    }
                }
                // An unreadable or empty cache falls back to the remote fetch.
                if (groupList.isEmpty()) {
                    requestRemoteGroupList()
                } else {
                    downloadState = 2
                    listener?.onLoaded(groupList)
                }
            }
        }
    }

    private fun readLocalGroups(): MutableList<ResDownloadGroupBean>? {
        val filterCache = VibeFileUtil.readText(appContext, resCachePath)
        // Gives null when readText gives null.
        return filterCache?.let {
            JsonUtils.fromJsonList(filterCache, ResDownloadGroupBean::class.java)?.toMutableList()
        }
    }

    private fun requestRemoteGroupList() {
        // A 15 second watchdog reports empty if neither remote callback arrives. Both callbacks
        // remove every pending message on mainHandler to cancel it. The watchdog resets
        // downloadState to 0, so a later requestList call can fetch again.
        mainHandler.postDelayed({
            downloadState = 0
            notifyListenerEmpty()
        }, 15000L)
        // If resComponent is null, nothing is requested, and only the watchdog reports empty after
        // 15 seconds.
        resComponent?.getRemoteResGroupList(
            appContext,
            resTypeId,
            AppConfig.getInstance().dataVersion,
            AppConfig.getInstance().countryCode,
            {
                // The no-argument callback ends the fetch as empty without touching the stamp or
                // the cache.
                mainHandler.removeCallbacksAndMessages(null)
                downloadState = 2
                listener?.onEmpty()
            },
            { groups ->
                mainHandler.removeCallbacksAndMessages(null)
                // Groups are appended to groupList, which is empty at this point on both paths
                // into this method.
                groups?.forEach { group ->
                    val items = mutableListOf<ResDownloadBean>()
                    group.resourceList.forEach { res ->
                        val bean = ResDownloadBean(
                            type = ResType.FLOAT,
                            groupName = group.groupName,
                           resName = res.resShowName ?: "",
                            resTagUrl = res.v1PreviewUrl,
                            resDownloadUrl= res.packageUrl,
                            chargeLevel = res.chargeLevel,
                        )
                        // contains uses equals, so duplicate beans within a group are added once.
                        // A null resShowName becomes "".
                        if (!items.contains(bean)) {
                            items.add(bean)
                        }
                    }
                    // Groups left with no resources are dropped.
                    if (items.isNotEmpty()) {
                        groupList.add(ResDownloadGroupBean(group.groupName, items))
                    }
                }

                if (groupList.isNotEmpty()) {
                    // The stamp and the cache are written only when at least one group survived,
                    // so an empty result keeps the earlier stamp.
                    storage.putLong("SP_KEY_RES_FLOAT_LIST", System.currentTimeMillis())
                    VibeFileUtil.writeText(JsonUtils.toJson(groupList), resCachePath) // 缓存下载的资源组
                    downloadState = 2
                    listener?.onLoaded(groupList)
                } else {
                    downloadState = 2
                    listener?.onEmpty()
                }
            }
        )
    }

    private fun notifyListenerEmpty() {
        listener?.onEmpty()
    }

    /**
     * 下载资源数据
     */
    fun requestResource(name: String, url: String?, bean: ResDownloadBean, callback: IDownloadCallback) {
        // A second request for the same name replaces the earlier callback, so only the latest one
        // receives results.
        pendingCallbacks[name] = callback
        resComponent?.requestRemoteRes(appContext, name, ResType.FLOAT.id,
            AppConfig.getInstance().dataVersion, url, FloatDownloadCallback(bean, name)
        )
    }


    class FloatDownloadCallback(private val bean: ResDownloadBean, private val name: String) : IDownloadCallback {
        override fun onStart() {
        }

        override fun onProgress(progress: Int) {
            pendingCallbacks[name]?.onProgress(progress)
        }

        override fun onFinish(filePath: String?) {
            // A finish counts only if the path is non-empty and exists. Otherwise it becomes
            // LOAD_FAILED with "path null" through onFail.
            if (!filePath.isNullOrEmpty() && File(filePath).exists()) {
                pendingCallbacks[name]?.onFinish(filePath)
                // The key stays but its callback is dropped, so later events for this name go
                // nowhere.
                pendingCallbacks[name] = null
            } else {
                bean.isDownloading = false
                this.onFail(ResourceDownloadState.LOAD_FAILED, "path null")
            }
        }

        override fun onFail(errcode: ResourceDownloadState, msg: String?) {
            // A message containing "resource is loading" is ignored. The callback stays registered
            // and isDownloading is kept, so the running download's later result still reaches the
            // caller.
            if (msg?.contains("resource is loading") != true) {
                bean.isDownloading = false
                pendingCallbacks[name]?.onFail(errcode, msg)
                pendingCallbacks[name] = null
            }
        }
    }

    /**
     * 清除资源下载任务回调
     */
    fun clearPendingCallbacks() {
        // After this, results of running downloads find no callback. onFail still resets
        // bean.isDownloading.
        pendingCallbacks.clear()
    }
}
