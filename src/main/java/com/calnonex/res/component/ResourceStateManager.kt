package com.calnonex.res.component

import android.content.Context
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.res.component.request.ServerRequestManager
import com.calnonex.res.component.requestqueue.RQModel
import com.calnonex.res.component.requestqueue.RequestQueueManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Download states of resources: in memory while a download runs, and saved with ResourceStateStore
 * (the url's md5 and the last state) so that a resource unzipped before is not fetched again.
 * download and downloadAsync fetch a package, save it and unzip it into downloadPath/resName.
 */
class ResourceStateManager private constructor() {

    companion object {
        private val instance = ResourceStateManager()

        /** States of the downloads of this run, by resource name. */
        val loadingMap = ConcurrentHashMap<String, ResourceDownloadState>()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getStateMap(): Map<String, ResourceDownloadState> = loadingMap
    }

    fun getResourceState(context: Context?, resName: String): ResourceState? =
        ResourceStateStore.instance.getResourceState(context, resName)

    fun saveResourceState(context: Context?, resourceState: ResourceState) {
        ResourceStateStore.instance.saveResourceState(context, resourceState)
    }

    /** Sets a resource's state, in memory and in its saved record. */
    fun updateResourceState(context: Context?, resName: String, state: ResourceDownloadState) {
        loadingMap[resName] = state
        getResourceState(context, resName)?.let {
            it.state = state
            saveResourceState(context, it)
        }
    }

    fun updateState(context: Context?, resName: String, state: ResourceDownloadState) =
        updateResourceState(context, resName, state)

    fun setState(context: Context?, resName: String, state: ResourceDownloadState) =
        updateResourceState(context, resName, state)

    fun getState(resName: String): ResourceDownloadState? = loadingMap[resName]

    fun getDownloadState(resName: String): ResourceDownloadState? = loadingMap[resName]

    fun download(url: String, downloadPath: String, resType: Int, context: Context, resName: String, callback: IDownloadCallback?) {
        callback?.onStart()
        ServerRequestManager.getInstance().loadSingleTemplateViaServer(context, resName, url,
            { state, msg -> callback?.onFail(state, msg) }) { response ->
            saveAndUnzip(context, response, url, downloadPath, resType, resName, callback)
        }
    }

    /**
     * Like download, but at most a few downloads run at once: past that the request waits in
     * RequestQueueManager's queue and starts when one of them ends.
     */
    fun downloadAsync(url: String, downloadPath: String, resType: Int, context: Context, resName: String, callback: IDownloadCallback?) {
        if (!RequestQueueManager.instance.offer(RQModel(context, resName, resType, 0, url, callback))) return
        callback?.onStart()
        ServerRequestManager.getInstance().limitedLoadSingleTemplateViaServer(context, resName, url,
            { state, msg -> callback?.onFail(state, msg) }) { response ->
            saveAndUnzip(context, response, url, downloadPath, resType, resName, callback)
        }
    }

    private fun saveAndUnzip(
        context: Context, response: Response<ResponseBody>, url: String, downloadPath: String,
        resType: Int, resName: String, callback: IDownloadCallback?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val dstFile = File(downloadPath, resName)
            val zipManager = ZipFileManager.getInstance()
            val temp = zipManager.saveZipFile(context, resName, response, "${dstFile.absolutePath}.7z", url, callback)
                ?: return@launch
            zipManager.unzipResource(context, resName, temp, dstFile, { state, msg ->
                launch(Dispatchers.Main) { callback?.onFail(state, msg) }
            }) {
                updateResourceState(context, resName, ResourceDownloadState.ZIP_SUCCESS)
                val path = if (resType == ResType.FONT.id) dstFile.absolutePath else dstFile.absolutePath + "/"
                launch(Dispatchers.Main) { callback?.onFinish(path) }
            }
        }
    }
}
