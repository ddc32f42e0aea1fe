/*
 * Fetches resource category lists, resource group lists, resource name URLs and template zip files
 * from a remote server through a Retrofit API, and reports results to callbacks supplied by the
 * caller. The companion object holds one shared Retrofit/API pair that init must build first;
 * until then api is null and every request method returns without calling either callback. List
 * responses are read on an IO coroutine, parsed from JSON, tagged with origin "REMOTE", serialized
 * again and saved through TemplateSourceManager, then handed to the success callback on the main
 * thread. Template downloads check ResourceStateManager, refuse a file that is already in progress
 * or loaded, mark it LOADING, and set LOAD_SUCCESS or LOAD_FAILED when the call ends. The limited
 * variant also registers each call with RequestQueueManager under the MD5 of its URL and removes
 * it when the call ends.
 */
package com.calnonex.res.component.request

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.cydelor.common.utils.AppUtils
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.res.IResConfig
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.ResourceGroup
import com.calnonex.component.base.component.res.ResourceGroupListBean
import com.calnonex.component.base.component.res.news.Category
import com.calnonex.component.base.component.res.news.ResourceGroupListBeanNew
import com.calnonex.component.base.utils.ResTypeUtil
import com.calnonex.component.base.utils.json.JsonUtils
import com.calnonex.res.component.Md5Utils
import com.calnonex.res.component.ResourceStateManager
import com.calnonex.res.component.TemplateSourceManager
import com.calnonex.res.component.requestqueue.RequestQueueManager
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Singleton: the private constructor means getInstance is the only way to obtain the object, while
 * Retrofit, the API and the config live in the companion and are shared by every request.
 */
class ServerRequestManager private constructor() {

    /**
     * The holder object creates the single instance, and the companion copies it into instance
     * when the companion is first initialized.
     */
    private object InstanceHolder {
        val instance = ServerRequestManager()
    }

    companion object {

        private val instance = InstanceHolder.instance

        /**
         * Both stay null until init runs; request methods use api?. so that calls made before init
         * are dropped silently.
         */
        private var retrofit: Retrofit? = null
        private var api: ServerApi? = null

        private val urls: List<String> = ArrayList()
        /**
         * Compared with the host passed to init. If the first init passes this same value,
         * hostChanged is false, but Retrofit is still built because retrofit is null.
         */
        private var baseUrl: String = "https://res.example"

        val TAG = "ServerRequestManager"

        /**
         * When no config is set, requests are sent with cdn = false and tran = 1.
         */
        private var resConfig: IResConfig? = null

        fun setResConfig(config: IResConfig) {
            resConfig = config
        }

        fun getInstance() = instance

        /**
         * Logs the outgoing URL and passes the request on unchanged.
         */
        private fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val original = chain.request()

            Logger.d(TAG, "interceptor url: ${original.url()}")

            return chain.proceed(original)
        }

        /**
         * A new OkHttpClient is built on every call: 20 s connect, 60 s read and 60 s write
         * timeouts. It is used only when Retrofit is rebuilt below.
         */
        fun init(host: String) {
            val interceptor = Interceptor { chain -> intercept(chain) }

            val okHttpClient = OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .build()

            // hostChanged must be read before baseUrl is overwritten; the other order would always
            // yield false.
            val hostChanged = Companion.baseUrl != host
            Companion.baseUrl = host

            // Retrofit and the API are built on the first call, and again when the host changes.
            if (retrofit == null || hostChanged) {
                val builder = Retrofit.Builder()
                        .baseUrl(Companion.baseUrl + File.separator)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okHttpClient)

                retrofit = builder.build()

                api = retrofit!!.create(ServerApi::class.java)
            }
        }
    }

    /**
     * Requests one page of categories for categoryType. The package name is sent as both pkgName
     * and cp, and the version is the app's version code as a string.
     */
    fun loadResourceListDataFromServer(context: Context, categoryType: Int,
                                       failBlock: ((String) -> Unit)?,
                                       successBlock: ((List<Category>) -> Unit)?,
                                       pagenum: Int) {
        val pkgName = context.packageName
        val version = AppUtils.getVersionCode(context).toString()
        val cp = context.packageName
        val platform = "1"
        val cdn = resConfig?.ifCdn ?: false
        // tran is 0 only when a config exists and its ifTran is false; a missing config or ifTran
        // = true gives 1.
        val tran = if (resConfig?.ifTran == false) 0 else 1
        val call: Call<ResponseBody>
        try {
            // If api is null, the method returns here with no callback. An InternalError thrown
            // while creating the call is turned into failBlock("request error").
            call = api?.getResourceCategoryList(pkgName, version, cp, platform, cdn, tran, pagenum, categoryType, android = true) ?: return
        } catch (e: InternalError) {
            Logger.d(TAG, "loadResourceListDataFromServer InternalError fail:${e.cause}")
            failBlock?.invoke("request error")
            return
        }

        // The call runs asynchronously; all later results arrive through ResourceListCallback.
        call.enqueue(ResourceListCallback(failBlock, context, categoryType, successBlock))
    }

    /**
     * Same flow as the category request, but it also sends a country and the resTypeIds after
     * conversion by ResTypeUtil.toLobTypeIds. Results go to ResourceGroupCallback.
     */
    fun loadResourceListDataViaServer(context: Context, resTypeIds: ArrayList<Int>,
                                      failBlock: ((String) -> Unit)?,
                                      successBlock: ((List<ResourceGroup>) -> Unit)?,
                                      categoryType: Int, country: String) {
        val pkgName = context.packageName
        val version = AppUtils.getVersionCode(context).toString()
        val cp = context.packageName
        val platform = "1"
        val cdn = resConfig?.ifCdn ?: false
        val tran = if (resConfig?.ifTran == false) 0 else 1
        val call: Call<ResponseBody>
        try {
            call = api?.getResourceGroupList(pkgName, version, cp, platform, country, cdn, tran, categoryType, ResTypeUtil.toLobTypeIds(resTypeIds), android = true) ?: return
        } catch (e: InternalError) {
            Logger.d(TAG, "loadResourceListDataViaServer InternalError fail:${e.cause}")
            failBlock?.invoke("request error")
            return
        }

        call.enqueue(ResourceGroupCallback(failBlock, context, resTypeIds, successBlock))
    }

    /**
     * Handles the category response: it checks HTTP and body codes, tags resources, saves the JSON
     * under categoryType and delivers the category list.
     */
    class ResourceListCallback(private val failBlock: ((String) -> Unit)?,
                               private val context: Context,
                               private val categoryType: Int,
                               private val successBlock: ((List<Category>) -> Unit)?) : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Logger.d(TAG, "loadResourceListDataFromServer fail:$t")
            Log.d(TAG, "loadResourceListDataFromServer fail:$t")
            // Transport failures pass the throwable's text, not "request error", so callers get
            // the cause.
            failBlock?.invoke(t.toString())
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            Logger.d("edit_param", "onResponse thread :${Thread.currentThread().name}")
            Log.d(TAG, "loadResourceListDataFromServer onResponse")
            // Only exactly HTTP 200 continues; any other 2xx code also counts as failure.
            if (!response.isSuccessful || response.code() != 200) {
                Log.d(TAG, "loadResourceListDataViaServer onResponse request error")
                failBlock?.invoke("request error")
                return
            }
            // A successful response with a null body ends here, and neither callback runs.
            val body = response.body() ?: return
            // body.bytes() reads the network stream, so the parse is done on the IO dispatcher and
            // not on the thread that delivered onResponse.
            CoroutineScope(Dispatchers.IO).launch {
                val jsonStr = String(body.bytes())
                Log.d(TAG, "loadResourceListDataFromServer onResponse jsonStr:$jsonStr")

                val groupListBeanNew = JsonUtils.fromJson(jsonStr, ResourceGroupListBeanNew::class.java)
                Log.d(TAG, "loadResourceListDataFromServer onResponse after gson parse")
                // The JSON carries its own status in c; a parse result of null or any c other than
                // 200 is reported as a failure on the main thread.
                if (groupListBeanNew == null || groupListBeanNew.c != 200) {
                    withContext(Dispatchers.Main) {
                        Log.d(TAG, "loadResourceListDataViaServer onResponse code error" + (groupListBeanNew?.c
                                ?: ""))
                        failBlock?.invoke("request error")
                    }
                    return@launch
                }
                Log.d(TAG, "loadResourceListDataFromServer onResponse code 200")
                // 给新API的资源打一个来源 "REMOTE"
                groupListBeanNew.resourceCategoryList?.forEach {
                    it.groupList.forEach { group ->
                        group.resourceList.forEach { resource ->
                            resource.origin = "REMOTE"
                        }
                    }
                }

                Log.d(TAG, "loadResourceListDataViaServer onResponse get grouplist")

                // The tagged model is serialized again, so the saved template JSON includes origin
                // "REMOTE" for each resource.
                val json = Gson().toJson(groupListBeanNew, ResourceGroupListBeanNew::class.java)
                TemplateSourceManager.getInstance().saveTemplateJson(context, json, categoryType)

                Log.d(TAG, "loadResourceListDataViaServer onResponse save grouplist")
                // Callbacks run on the main thread. An IllegalStateException thrown by
                // successBlock is turned into failBlock, so a caller can see both callbacks for
                // one request.
                withContext(Dispatchers.Main) {
                    try {
                        successBlock?.let {
                            Log.d(TAG, "loadResourceListDataViaServer success data")
                            // A null category list is delivered as an empty list rather than as a
                            // failure.
                            it.invoke(groupListBeanNew.resourceCategoryList ?: emptyList())
                        }
                    } catch (e: IllegalStateException) {
                        Log.d(TAG, "loadResourceListDataViaServer IllegalStateException：${e.cause}")
                        failBlock?.invoke("request error")
                    }
                }
            }
        }
    }

    /**
     * Group-list version of the flow above. The saved JSON is keyed by resTypeIds[0], so the list
     * must not be empty; an empty list throws inside the coroutine before either callback runs.
     */
    class ResourceGroupCallback(private val failBlock: ((String) -> Unit)?,
                                private val context: Context,
                                private val resTypeIds: ArrayList<Int>,
                                private val successBlock: ((List<ResourceGroup>) -> Unit)?) : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Logger.d(TAG, "loadResourceListDataViaServer fail:$t")
            Log.d(TAG, "loadResourceListDataViaServer fail:$t")
            failBlock?.invoke(t.toString())
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            Logger.d("edit_param", "onResponse thread :${Thread.currentThread().name}")
            Log.d(TAG, "loadResourceListDataViaServer onResponse")
            if (!response.isSuccessful || response.code() != 200) {
                Log.d(TAG, "loadResourceListDataViaServer onResponse request error")
                failBlock?.invoke("request error")
                return
            }
            val body = response.body() ?: return
            CoroutineScope(Dispatchers.IO).launch {
                val jsonStr = String(body.bytes())
                Log.d(TAG, "loadResourceListDataViaServer onResponse jsonStr:$jsonStr")

                val groupListBean = JsonUtils.fromJson(jsonStr, ResourceGroupListBean::class.java)
                Log.d(TAG, "loadResourceListDataViaServer onResponse after gson parse")
                if (groupListBean == null || groupListBean.c != 200) {
                    withContext(Dispatchers.Main) {
                        Log.d(TAG, "loadResourceListDataViaServer onResponse code error" + (groupListBean?.c
                                ?: ""))
                        failBlock?.invoke("request error")
                    }
                    return@launch
                }
                Log.d(TAG, "loadResourceListDataViaServer onResponse code 200")
                // 给新API的资源打一个来源 "REMOTE"
                groupListBean.resourceGroupList?.forEach {
                    it.resourceList.forEach { resource ->
                        resource.origin = "REMOTE"
                    }
                }

                Log.d(TAG, "loadResourceListDataViaServer onResponse get grouplist")

                val json = Gson().toJson(groupListBean, ResourceGroupListBean::class.java)
                TemplateSourceManager.getInstance().saveTemplateJson(context, json, resTypeIds[0])

                Log.d(TAG, "loadResourceListDataViaServer onResponse save grouplist")
                withContext(Dispatchers.Main) {
                    try {
                        successBlock?.let {
                            Log.d(TAG, "loadResourceListDataViaServer success data")
                            it.invoke(groupListBean.resourceGroupList ?: emptyList())
                        }
                    } catch (e: IllegalStateException) {
                        Log.d(TAG, "loadResourceListDataViaServer IllegalStateException：${e.cause}")
                        failBlock?.invoke("request error")
                    }
                }
            }
        }
    }

    /**
     * Looks up a resource URL by name and type. Unlike the list requests, it sends no tran value,
     * and version is filled with the package name.
     */
    fun loadResourceNameViaServer(context: Context,
                                  resType: Int,
                                  resName: String,
                                  pageNum: Int,
                                  failBlock: ((String) -> Unit)?,
                                  successBlock: (String?) -> Unit) {
        val pkgName = context.packageName
        val version = context.packageName
        val platform = "1"
        val cdn = resConfig?.ifCdn ?: false
        val call: Call<BaseResponseModel<String>>
        try {
            call = api?.getResourceName(pkgName, version, platform, resName, resType, cdn, pageNum, android = true) ?: return
        } catch (e: InternalError) {
            failBlock?.invoke("request error")
            return
        }
        call.enqueue(ResourceUrlCallback(failBlock, successBlock))
    }

    /**
     * Turns a BaseResponseModel<String> into a URL string, or into null, for successBlock.
     */
    class ResourceUrlCallback(private val failBlock: ((String) -> Unit)?,
                              private val successBlock: (String?) -> Unit) : Callback<BaseResponseModel<String>> {
        override fun onFailure(call: Call<BaseResponseModel<String>>, t: Throwable) {
            failBlock?.invoke(t.toString())
        }

        override fun onResponse(call: Call<BaseResponseModel<String>>, response: Response<BaseResponseModel<String>>) {
            if (!response.isSuccessful || response.code() != 200) {
                failBlock?.invoke("request error")
                return
            }
            try {
                response.body()?.let { baseResponse ->
                    if (baseResponse.code == 200) {
                        // An empty or null data field gives successBlock(null) rather than a
                        // failure.
                        var url = if (TextUtils.isEmpty(baseResponse.data)) null else baseResponse.data
                        url = if (url?.contains("http://") == true) {
                            url.replace("http://", "https://")
                        } else {
                            url
                        }
                        successBlock.invoke(url)
                    } else {
                        failBlock?.invoke("request error")
                    }
                } ?: failBlock?.invoke("request error")
            } catch (e: IllegalStateException) {
                failBlock?.invoke("request error")
            }
        }
    }

    /**
     * Downloads one template zip. fileName is the key in ResourceStateManager that stops duplicate
     * downloads, and successBlock receives the raw response to write to disk.
     */
    fun loadSingleTemplateViaServer(
        context: Context,
        fileName: String,
        zipUrl: String,
        failBlock: (ResourceDownloadState, String) -> Unit,
        successBlock: (Response<ResponseBody>) -> Unit
    ) {
        val rightUrl: String = zipUrl
        val newUrl = if (rightUrl.contains("http://")) rightUrl.replace("http://", "https://") else rightUrl

        val urlStr = "$newUrl?cp=${context.packageName}&platform=1"

        val state = ResourceStateManager.getInstance().getState(fileName)

        Log.d(TAG, "Load State: $state")
        // A file that is LOADING, LOAD_SUCCESS, UN_ZIP or ZIP_ING is refused, and failBlock gets
        // its current state. LOAD_FAILED and other states are let through, so failed downloads can
        // be retried.
        if (ResourceStateManager.getStateMap().containsKey(fileName) &&
            (state == ResourceDownloadState.LOADING ||
                    state == ResourceDownloadState.LOAD_SUCCESS ||
                    state == ResourceDownloadState.UN_ZIP ||
                    state == ResourceDownloadState.ZIP_ING)
        ) {
            failBlock.invoke(state, "resource is loading")
            return
        }
        Log.d(TAG, "Start Loading: $fileName")
        // LOADING is set before the request is created, so a second call for the same fileName is
        // rejected by the check above.
        ResourceStateManager.getInstance().setState(context, fileName, ResourceDownloadState.LOADING)
        val call = api?.downloadTemplate(urlStr) ?: return
        call.enqueue(SingleTemplateCallback(failBlock, context, fileName, successBlock))
    }

    /**
     * Updates the download state when the call ends. onResponse sets LOAD_SUCCESS whenever any
     * response arrives, whatever its status code, so successBlock must check the response itself.
     */
    class SingleTemplateCallback(
        private val failBlock: (ResourceDownloadState, String) -> Unit,
        private val context: Context,
        private val fileName: String,
        private val successBlock: (Response<ResponseBody>) -> Unit
    ) : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            // failBlock runs before the state becomes LOAD_FAILED, so a caller that reads the
            // state inside failBlock still sees LOADING.
            failBlock.invoke(ResourceDownloadState.NETWORK_ERROR, t.toString())
            ResourceStateManager.getInstance().setState(context, fileName, ResourceDownloadState.LOAD_FAILED)
            Log.d(TAG, "Load Fail $fileName")
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            CoroutineScope(Dispatchers.IO).launch {
                // The state is set on IO first, then successBlock runs on the main thread, so the
                // callback already sees LOAD_SUCCESS.
                ResourceStateManager.getInstance().setState(context, fileName, ResourceDownloadState.LOAD_SUCCESS)
                withContext(Dispatchers.Main) {
                    successBlock.invoke(response)
                    Log.d(TAG, "Load Success $fileName")
                }
            }
        }
    }

    /**
     * Same guard and state handling as loadSingleTemplateViaServer, but the call is also tracked
     * in RequestQueueManager, so it can be found and cancelled by its URL key.
     */
    fun limitedLoadSingleTemplateViaServer(
        context: Context,
        fileName: String,
        zipUrl: String,
        failBlock: (ResourceDownloadState, String) -> Unit,
        successBlock: (Response<ResponseBody>) -> Unit
    ) {
        val rightUrl: String = zipUrl
        val newUrl = if (rightUrl.contains("http://")) rightUrl.replace("http://", "https://") else rightUrl

        val urlStr = "$newUrl?cp=${context.packageName}&platform=1"

        val state = ResourceStateManager.getInstance().getState(fileName)

        Log.d(TAG, "Load State: $state")
        if (ResourceStateManager.getStateMap().containsKey(fileName) &&
            (state == ResourceDownloadState.LOADING ||
                    state == ResourceDownloadState.LOAD_SUCCESS ||
                    state == ResourceDownloadState.UN_ZIP ||
                    state == ResourceDownloadState.ZIP_ING)
        ) {
            failBlock.invoke(state, "resource is loading")
            return
        }
        Log.d(TAG, "Start Loading: $fileName")
        ResourceStateManager.getInstance().setState(context, fileName, ResourceDownloadState.LOADING)
        val call = api?.downloadTemplate(urlStr) ?: return
        val requestQueueManager = RequestQueueManager.instance
        // The key is the MD5 of the full query URL. TemplateDownloadCallback gets the same urlStr
        // and hashes it again, so removal uses the same key as addCall.
        val url = Md5Utils.md5(urlStr)
        requestQueueManager.addCall(url, call)
        // The call is registered before enqueue, so a completion that arrives quickly still finds
        // an entry to remove.
        call.enqueue(TemplateDownloadCallback(urlStr, failBlock, context, fileName, successBlock))
    }

    /**
     * Removes the tracked call from RequestQueueManager in both outcomes before the state changes
     * or any callback runs.
     */
    class TemplateDownloadCallback(
        private val newZipUrl: String,
        private val failBlock: (ResourceDownloadState, String) -> Unit,
        private val context: Context,
        private val fileName: String,
        private val successBlock: (Response<ResponseBody>) -> Unit
    ) : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            val requestQueueManager = RequestQueueManager.instance
            val url = Md5Utils.md5(newZipUrl)
            requestQueueManager.removeCall(url)
            // A cancelled call reports CANCEL and any other failure reports NETWORK_ERROR. Both
            // leave the file LOAD_FAILED, which the guard lets through for a retry.
            if (call.isCanceled) {
                failBlock.invoke(ResourceDownloadState.CANCEL, t.toString())
                ResourceStateManager.getInstance().setState(context, fileName, ResourceDownloadState.LOAD_FAILED)
                Log.d(TAG, "Load Fail $fileName")
            } else {
                failBlock.invoke(ResourceDownloadState.NETWORK_ERROR, t.toString())
                ResourceStateManager.getInstance().setState(context, fileName, ResourceDownloadState.LOAD_FAILED)
                Log.d(TAG, "Load Fail $fileName")
            }
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            val requestQueueManager = RequestQueueManager.instance
            val url = Md5Utils.md5(newZipUrl)
            requestQueueManager.removeCall(url)
            CoroutineScope(Dispatchers.IO).launch {
                // As in SingleTemplateCallback, LOAD_SUCCESS is set for any response, before
                // successBlock runs on the main thread.
                ResourceStateManager.getInstance().setState(context, fileName, ResourceDownloadState.LOAD_SUCCESS)
                withContext(Dispatchers.Main) {
                    successBlock.invoke(response)
                    Log.d(TAG, "Load Success $fileName")
                }
            }
        }
    }
}
