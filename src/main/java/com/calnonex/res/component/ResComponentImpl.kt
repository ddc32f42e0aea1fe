/*
 * Implements the resource component by delegating to three managers: TemplateSourceManager answers
 * local lookups and paths, ServerRequestManager queries the server for lists and download URLs,
 * and ResourceStateManager stores per-name download state and runs downloads. A download is
 * skipped when the stored state for the name has the same URL MD5 and is ZIP_SUCCESS; otherwise a
 * fresh EMPTY state is saved first and the download is handed off. init must run before the other
 * calls, since it sets the server host and initializes TemplateSourceManager with the context.
 * requestMultieRemoteRes runs several single requests on a thread pool and merges their outcomes
 * into one list.
 */
package com.calnonex.res.component

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.IResConfig
import com.calnonex.component.base.component.res.LocalResource
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.ResourceGroup
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.component.res.news.Category
import com.calnonex.res.component.request.ServerRequestManager
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

class ResComponentImpl : IResComponent {

    private val tag = "ResComponent"

    /**
     * Stays null until the three-argument init runs, so getConfig returns null after a call to the
     * two-argument init alone.
     */
    private var config: IResConfig? = null

    /**
     * The server host is set before TemplateSourceManager is initialized; both managers are shared
     * singletons, so a second init call reconfigures them for every user.
     */
    override fun init(context: Context, host: String) {
        ServerRequestManager.init(host)
        TemplateSourceManager.getInstance().initialize(context)
    }

    override fun init(context: Context, host: String, config: IResConfig) {
        // The config is handed to ServerRequestManager before init runs. The config field here
        // keeps it for getConfig.
        this.config = config
        ServerRequestManager.setResConfig(config)
        init(context, host)
    }

    override fun getConfig(): IResConfig? {
        return config
    }

    override fun getRemoteResGroupList(resTypeId: Int): List<String>? {
        return TemplateSourceManager.getInstance().listResourceNames(resTypeId)
    }

    override fun getRemoteResPath(context: Context, resTypeId: Int, resName: String): String? {
        return TemplateSourceManager.getInstance().getDownloadPath(context, resTypeId, resName)
    }

    /**
     * Fonts are resolved through findResourceFile rather than getDownloadPath, so the result is
     * looked up as a single file, not as a resource directory.
     */
    override fun getRemoteFontPath(context: Context, resTypeId: Int, fontName: String): String? {
        return TemplateSourceManager.getInstance().findResourceFile(context, resTypeId, fontName)
    }

    override fun getLocalResPath(context: Context, resTypeId: Int, resName: String): String? {
        return TemplateSourceManager.getInstance().getAssetsResourcePath(context, resTypeId, resName)
    }

    /**
     * Wraps the single type id in a one-element list and reuses the same server call as the list
     * overload; a null failBlock or successBlock means that outcome is dropped.
     */
    override fun getRemoteResGroupList(
        context: Context,
        resTypeId: Int,
        sortOrder: Int,
        country: String,
        failBlock: ((errorInfo: String) -> Unit)?,
        successBlock: ((remoteGroupList: List<ResourceGroup>?) -> Unit)?
    ) {
        ServerRequestManager.getInstance().loadResourceListDataViaServer(
            context,
            arrayListOf(resTypeId),
            { errInfo ->
                failBlock?.invoke(errInfo)
            },
            { data ->
                successBlock?.invoke(data)
            },
            sortOrder,
            country
        )
    }

    override fun getRemoteResGroupList(
        context: Context,
        resTypeIds: ArrayList<Int>,
        sortOrder: Int,
        country: String,
        failBlock: ((errorInfo: String) -> Unit)?,
        successBlock: ((remoteGroupList: List<ResourceGroup>?) -> Unit)?
    ) {
        ServerRequestManager.getInstance().loadResourceListDataViaServer(
            context,
            resTypeIds,
            { errInfo ->
                failBlock?.invoke(errInfo)
            },
            { data ->
                successBlock?.invoke(data)
            },
            sortOrder,
            country
        )
    }

    /**
     * Uses a separate server call that takes one type id and no country, and delivers categories
     * rather than resource groups.
     */
    override fun getRemoteResCategoryGroupList(
        context: Context,
        resTypeId: Int,
        sortOrder: Int,
        failBlock: ((errorInfo: String) -> Unit)?,
        successBlock: ((remoteCategoryList: List<Category>?) -> Unit)?
    ) {
        ServerRequestManager.getInstance().loadResourceListDataFromServer(context, resTypeId, {
            failBlock?.invoke(it)
        }, { data ->
            successBlock?.invoke(data)
        }, sortOrder)
    }

    override fun requestRemoteRes(
        context: Context,
        resName: String,
        resTypeId: Int,
        sortOrder: Int,
        downloadUrl: String?,
        callback: IDownloadCallback?
    ) {
        // An empty or null name records PARAMS_ERROR under the empty key and fails at once, so
        // nothing is fetched or downloaded.
        if (TextUtils.isEmpty(resName)) {
            ResourceStateManager.getInstance().updateResourceState(context, "", ResourceDownloadState.PARAMS_ERROR)
            callback?.onFail(ResourceDownloadState.PARAMS_ERROR, "resName parse error")
            return
        }
        // With no URL supplied, the server is asked for one by type id, name and sort order; a
        // request failure stores NETWORK_ERROR for resName before the callback is told.
        if (TextUtils.isEmpty(downloadUrl)) {
            ServerRequestManager.getInstance().loadResourceNameViaServer(context, resTypeId, resName, sortOrder, { errInfo: String ->
                Logger.d(tag, "downloadRes fail:$errInfo")
                ResourceStateManager.getInstance().updateResourceState(context, resName, ResourceDownloadState.NETWORK_ERROR)
                callback?.onFail(ResourceDownloadState.NETWORK_ERROR,"network error")
            }) { downloadUrlInLine: String? ->
                if (TextUtils.isEmpty(downloadUrlInLine)) {
                    callback?.onFail(ResourceDownloadState.RESOURCE_NOT_EXIST,"network error")
                } else {
                    Logger.d(tag, "downloadRes success:$downloadUrlInLine")
                    downloadRes(downloadUrlInLine!!, context, resName, resTypeId, callback)
                }
            }
        } else {
            // TextUtils.isEmpty is true for null, so reaching this branch means downloadUrl is
            // non-null and the assertion holds.
            downloadRes(downloadUrl!!, context, resName, resTypeId, callback)
        }
    }

    /**
     * Same flow as downloadRes; the only difference is that the final handoff goes to
     * downloadAsync instead of download.
     */
    override fun downloadResLimited(
        url: String,
        context: Context,
        resName: String,
        resType: Int,
        callback: IDownloadCallback?
    ) {
        // The local copy counts as current only if a stored state exists, its urlMd5 equals the
        // MD5 of this URL, and it is ZIP_SUCCESS; a changed URL or any other state forces a new
        // download.
        var isLatest = false
        val state = ResourceStateManager.getInstance().getResourceState(context, resName)
        if (state != null) {
            val newUrlMd5 = Md5Utils.md5(url)
            if (newUrlMd5 == state.urlMd5 && state.state == ResourceDownloadState.ZIP_SUCCESS) {
                isLatest = true
            }
        }
        if (isLatest) {
            // With a root of "/r/", type 3 and name "abc", a font gives "/r/3/abc" (a file) and
            // any other type gives "/r/3/abc/" (a directory).
            val resultPath =
                if (resType == ResType.FONT.id) {
                    TemplateSourceManager.downloadRootPath + resType + "/" + resName
                } else {
                    TemplateSourceManager.downloadRootPath + resType + "/" + resName + "/"
                }
            callback?.onFinish(resultPath)
            Logger.d(tag, "local is latest")
            if (state!!.state != ResourceDownloadState.ZIP_SUCCESS) {   // 如果之前状态不为成功，则更新状态为成功
                ResourceStateManager.getInstance().updateResourceState(context, resName, ResourceDownloadState.ZIP_SUCCESS)
            }
        } else {
            // Guards against duplicate work: a name already in loadingMap whose state is LOADING,
            // LOAD_SUCCESS, UN_ZIP or ZIP_ING makes this caller fail with that state, and its
            // callback is not attached to the running download.
            val downloadState = ResourceStateManager.getInstance().getDownloadState(resName)
            if (ResourceStateManager.loadingMap.containsKey(resName) && (downloadState == ResourceDownloadState.LOADING || downloadState == ResourceDownloadState.LOAD_SUCCESS || downloadState == ResourceDownloadState.UN_ZIP || downloadState == ResourceDownloadState.ZIP_ING)) {
                callback?.onFail(downloadState, "resource is loading")
                return
            }
            // Saving EMPTY with the new URL hash before the download starts means later currency
            // checks compare against this URL, even if the download fails.
            val resourceState = ResourceState(resName, resType, Md5Utils.md5(url), ResourceDownloadState.EMPTY)
            ResourceStateManager.getInstance().saveResourceState(context, resourceState)
            // The target is the type directory without a trailing slash, e.g. "/r/" with type 3
            // gives "/r/3"; the per-name path is left to the download call.
            val downloadPath = TemplateSourceManager.downloadRootPath + resType
            ResourceStateManager.getInstance().downloadAsync(url, downloadPath, resType, context, resName, callback)
        }
    }

    /**
     * Blocking-style counterpart of downloadResLimited with identical currency and duplicate
     * checks, ending in ResourceStateManager.download.
     */
    override fun downloadRes(
        url: String,
        context: Context,
        resName: String,
        resType: Int,
        callback: IDownloadCallback?
    ) {
        var isLatest = false
        val state = ResourceStateManager.getInstance().getResourceState(context, resName)
        if (state != null) {
            val newUrlMd5 = Md5Utils.md5(url)
            if (newUrlMd5 == state.urlMd5 && state.state == ResourceDownloadState.ZIP_SUCCESS) {
                isLatest = true
            }
        }
        if (isLatest) {
            val resultPath =
                if (resType == ResType.FONT.id) {
                    TemplateSourceManager.downloadRootPath + resType + "/" + resName
                } else {
                    TemplateSourceManager.downloadRootPath + resType + "/" + resName + "/"
                }
            callback?.onFinish(resultPath)
            Logger.d(tag, "local is latest")
            if (state!!.state != ResourceDownloadState.ZIP_SUCCESS) {   // 如果之前状态不为成功，则更新状态为成功
                ResourceStateManager.getInstance().updateResourceState(context, resName, ResourceDownloadState.ZIP_SUCCESS)
            }
        } else {
            val downloadState = ResourceStateManager.getInstance().getDownloadState(resName)
            if (ResourceStateManager.loadingMap.containsKey(resName) && (downloadState == ResourceDownloadState.LOADING || downloadState == ResourceDownloadState.LOAD_SUCCESS || downloadState == ResourceDownloadState.UN_ZIP || downloadState == ResourceDownloadState.ZIP_ING)) {
                callback?.onFail(downloadState, "resource is loading")
                return
            }
            val resourceState = ResourceState(resName, resType, Md5Utils.md5(url), ResourceDownloadState.EMPTY)
            ResourceStateManager.getInstance().saveResourceState(context, resourceState)
            val downloadPath = TemplateSourceManager.downloadRootPath + resType
            ResourceStateManager.getInstance().download(url, downloadPath, resType, context, resName, callback)
        }
    }

    /**
     * resourceMap maps each name to a Pair of type id and optional URL; waitCount holds the number
     * of outcomes still expected, one per entry.
     */
    override fun requestMultieRemoteRes(
        context: Context,
        sortOrder: Int,
        resourceMap: Map<String, Pair<Int, String?>>,
        callback: IMultiDownloadCallback?
    ) {
        val resourceStateList = ArrayList<ResourceState>()
        val waitCount = AtomicInteger(resourceMap.size)
        // An empty map reports onFinish(null) immediately; the rest of the method then submits no
        // tasks and just shuts the pool down.
        if (waitCount.get() == 0 && callback != null) {
            callback.onFinish(null)
        }
        // A new cached pool is created per call and shut down in finally; shutdown lets already
        // submitted tasks finish.
        val es = Executors.newCachedThreadPool()
        try {
            val completionService = ExecutorCompletionService<String>(es)
            val futureList = ArrayList<Future<String>>()
            for ((resName, value) in resourceMap) {
                // Each task only starts requestRemoteRes and returns the name; the per-resource
                // outcome arrives through the callback object below, not through the Future.
                val future = completionService.submit(Callable {
                    requestRemoteRes(context, resName, value.first, sortOrder, value.second, object : IDownloadCallback {

                        override fun onStart() {

                        }

                        override fun onProgress(progress: Int) {
                            callback?.onProgress(resName, progress)
                        }

                        override fun onFinish(path: String?) {
                            val resourceState = ResourceStateManager.getInstance().getResourceState(context, resName)
                            // Callbacks may arrive on different threads, so appends to this
                            // shared ArrayList take its lock; the non-null assertion throws if no
                            // stored state exists for resName at finish time.
                            synchronized(resourceStateList) { resourceStateList.add(resourceState!!) }
                            // Only the callback that brings the count to zero delivers the list,
                            // so onFinish fires once, with states in the order outcomes arrived;
                            // e.g. with three entries, the third outcome to arrive triggers it.
                            if (waitCount.decrementAndGet() == 0) {
                                callback?.onFinish(resourceStateList)
                            }
                        }

                        // When no state was stored, as in a server lookup that returned no URL,
                        // one is built from the map entry with the error code as its state and the
                        // supplied URL or an empty string.
                        override fun onFail(errcode: ResourceDownloadState, errMsg: String?) {
                            var resourceState = ResourceStateManager.getInstance().getResourceState(context, resName)
                            if (resourceState == null) {
                                val url = if (TextUtils.isEmpty(value.second))"" else value.second
                                resourceState = ResourceState(resName, value.first, url!!, errcode)
                            }
                            synchronized(resourceStateList) { resourceStateList.add(resourceState) }
                            if (waitCount.decrementAndGet() == 0) {
                                callback?.onFinish(resourceStateList)
                            }
                        }
                    })
                    resName
                })
                futureList.add(future)
            }
            // wait until every submitted request has been started
            for (i in futureList.indices) {
                // take() blocks until some task completes, so one pass per submitted future makes
                // this method return only after every requestRemoteRes call has returned.
                completionService.take()
            }
        } catch (e: Exception) {
            // Exceptions, including interruption while waiting, are printed and not rethrown to
            // the caller.
            e.printStackTrace()
        } finally {
            es.shutdown()
        }
    }

    /**
     * Paths are built by appending the type id directly to this root, so "/r/" with type 3 gives
     * "/r/3", while "/r" would give "/r3".
     */
    override fun setDownloadRootPath(rootPath: String) {
        TemplateSourceManager.downloadRootPath = rootPath
    }

    override fun setLocalRootPath(rootPath: String) {
        TemplateSourceManager.assetsRootPath = rootPath
    }

    /**
     * Assets from assetsPath are copied into a per-type directory, e.g. root "/a/" and type 2 give
     * "/a/2/", which is where later local lookups for that type can find them.
     */
    override fun registerLocalResource(context: Context, resType: Int, assetsPath: String) {
        val targetPath = TemplateSourceManager.assetsRootPath + resType + "/"
        TemplateSourceManager.getInstance().copyAssets(context, assetsPath, targetPath)
    }

    override fun getLocalResource(resType: Int, resName: String): LocalResource? {
        return TemplateSourceManager.getInstance().loadLocalResource(resType, resName)
    }

    override fun getLocalResourceList(resType: Int): List<LocalResource> {
        return TemplateSourceManager.getInstance().listResources(resType)
    }

    override fun getLocalResGroupJsonPath(resTypeId: Int, fileName: String): String {
        return TemplateSourceManager.getInstance().getResourcePath(resTypeId, fileName)
    }

    /**
     * Inverse of the currency check used before downloading: true when no state is stored, the URL
     * hash differs, or the stored state is not ZIP_SUCCESS.
     */
    override fun isUpdateRes(context: Context, downloadUrl: String, resTypeId: Int, resName: String): Boolean {
        var isUpdate = true
        val state = ResourceStateManager.getInstance().getResourceState(context, resName)
        if (state != null) {
            val newUrlMd5 = Md5Utils.md5(downloadUrl)
            if (newUrlMd5 == state.urlMd5 && state.state == ResourceDownloadState.ZIP_SUCCESS) {
                isUpdate = false
            }
        }
        return isUpdate
    }
}
