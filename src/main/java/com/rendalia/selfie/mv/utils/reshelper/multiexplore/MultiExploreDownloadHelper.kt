/*
 * Loads a list of multi-explore resource entries, keeps it in memory and in a JSON cache file, and
 * passes single-resource downloads through to callers. requestList picks one of three sources: the
 * list already in memory, the cache file, or a remote fetch. The remote result is deduplicated
 * into resultList, stamped with a time, written to the file and handed to the one listener.
 * requestState is shared by these paths and by a 15-second timeout. downloadResource keeps each
 * caller's callback by name, and a wrapper forwards the results to it.
 */
package com.rendalia.selfie.mv.utils.reshelper.multiexplore

import android.os.Handler
import android.os.Looper
import com.melnetor.selfie.AppConfig
import com.melnetor.util.AppHelper2
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.storagesdk.KeyValueStore
import com.cydelor.storagesdk.StorageSdk
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.base.utils.json.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

object MultiExploreDownloadHelper {
    @Volatile
    private var requestState = 0 //0: unload 1: loading 2:loaded
    private var resType = ResType.MULTIEXP.id
    private val appContext = AppHelper2.getInstance().context
    private val cacheFilePath =
        appContext.cacheDir.toString() + File.separator + "resMultiExplore.json"

    interface RequestListener2 {
        fun onError()
        fun onLoaded(list: MutableList<ResDownloadBean>)
    }

    var listener: RequestListener2? = null
    val resultList = mutableListOf<ResDownloadBean>()
    private val pendingCallbacks = mutableMapOf<String, IDownloadCallback?>()
    private val mainHandler = Handler(Looper.getMainLooper())

    private val spStorage: KeyValueStore = StorageSdk.getInstance()

    private val resComponent = ComponentFactory.getInstance().getResComponent()

    fun requestList() {
        //防止重复请求列表
        if (requestState == 1) {
            return
        }

        // This timestamp is written only after a fetch that returns a non-empty list. 86400000 ms
        // is 24 hours, so a list fetched 23 hours ago is reused and one fetched 25 hours ago is
        // fetched again.
        val preTime = spStorage.getLong("SP_KEY_RES_MULTI_EXPLORE_LIST", 0)
        val curTime = System.currentTimeMillis()
        if (requestState == 2 && preTime != 0L && curTime - preTime <= 86400000L) {
            listener?.onLoaded(resultList)
            return
        }

        requestState = 1
        // The work runs on the main thread, so resultList and listener are touched there. Only the
        // file read moves to IO.
        GlobalScope.launch(Dispatchers.Main) {
            // A list that was never fetched or is stale is cleared and fetched again. Otherwise
            // the order is: memory first, then the cache file, then a remote fetch if both are
            // empty.
            if (preTime == 0L || curTime - preTime > 86400000L) {
                resultList.clear()
                requestRemoteList()
            } else {
                if (resultList.isEmpty()) {
                    val list = withContext(Dispatchers.IO) {
                        readLocalCache()
                    }
                    list?.forEach {
                        resultList.add(it)
                    }
                }
                if (resultList.isEmpty()) {
                    requestRemoteList()
                } else {
                    requestState = 2
                    listener?.onLoaded(resultList)
                }
            }
        }

    }

    /**
     * The timeout is posted before the request. Each result callback calls
     * removeCallbacksAndMessages(null), which drops every pending message on mainHandler,
     * including that timeout.
     */
    private fun requestRemoteList() {
        //loading timeout handler
        mainHandler.postDelayed({ onRequestTimeout() }, 15_000)

        //request resource group list.
        resComponent?.getRemoteResGroupList(appContext, resType,
            AppConfig.getInstance().dataVersion, AppConfig.getInstance().countryCode,
            { _ ->
                mainHandler.removeCallbacksAndMessages(null)
                requestState = 2
                listener?.onError()
            }, { remoteResGroups ->
                mainHandler.removeCallbacksAndMessages(null)
                // Duplicates are filtered with contains, so this depends on how ResDownloadBean
                // defines equality. resultList is not cleared here, so any entries already in it
                // stay.
                remoteResGroups?.forEach { group ->
                    group.resourceList.forEach { resource ->
                        val n = resource.resShowName ?: ""
                        val bean = ResDownloadBean(
                            ResType.MULTIEXP, group.groupName,
                            n, resource.v1PreviewUrl,
                            resource.packageUrl, resource.chargeLevel
                        )

                        if (!resultList.contains(bean)) {
                            resultList.add(bean)
                        }
                    }
                }
                // An empty response reports an error and leaves the timestamp and cache file as
                // they were.
                if (resultList.isNullOrEmpty()) {
                    requestState = 2
                    listener?.onError()
                } else {
                    spStorage.putLong("SP_KEY_RES_MULTI_EXPLORE_LIST", System.currentTimeMillis())
                    VibeFileUtil.writeText(JsonUtils.toJson(resultList), cacheFilePath)
                    requestState = 2
                    listener?.onLoaded(resultList)
                }
            })
    }

    /**
     * The timeout reports an error and resets requestState to 0, so a later requestList call can
     * fetch again.
     */
    private fun onRequestTimeout() {
        requestState = 0
        listener?.onError()
    }

    private fun readLocalCache(): MutableList<ResDownloadBean>? {
        return VibeFileUtil.readText(
            appContext,
            cacheFilePath
        )?.let {
            JsonUtils.fromJsonList(it, ResDownloadBean::class.java)?.toMutableList()
        }
    }

    fun downloadResource(
        name: String,
        fUrl: String?,
        data: ResDownloadBean,
        callback: IDownloadCallback
    ) {
        // A second call with the same name replaces the stored callback. The wrapper looks up the
        // map each time it fires, so results go to the latest callback.
        pendingCallbacks[name] = callback
        resComponent?.requestRemoteRes(appContext, name, ResType.MULTIEXP.id,
            AppConfig.getInstance().dataVersion, fUrl,
            object : IDownloadCallback {
                override fun onStart() {}
                override fun onFail(errcode: ResourceDownloadState, errMsg: String?) {
                    // A failure whose message contains "resource is loading" is dropped. The
                    // callback stays registered, so it can still be told the final outcome.
                    if (errMsg?.contains("resource is loading") != true) {
                        data.isDownloading = false
                        pendingCallbacks[name]?.onFail(errcode, errMsg)
                        // The entry is set to null rather than removed, so the name stays in the
                        // map.
                        pendingCallbacks[name] = null
                    }
                }

                override fun onFinish(path: String?) {
                    if (path.isNullOrEmpty() || !File(path).exists()) {
                        data.isDownloading = false
                        // This calls the wrapper's own onFail with a message that passes the
                        // filter above, so the caller receives LOAD_FAILED.
                        onFail(ResourceDownloadState.LOAD_FAILED, "path null")
                    } else {
                        pendingCallbacks[name]?.onFinish(path)
                        pendingCallbacks[name] = null
                    }
                }

                override fun onProgress(progress: Int) {
                    pendingCallbacks[name]?.onProgress(progress)
                }
            })
    }

    /**
     * After this, wrappers that are still running find no callback and forward nothing.
     */
    fun clearCallbacks() = pendingCallbacks.clear()

}
