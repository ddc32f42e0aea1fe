/*
 * Loads the avatar resource list once, shares it through a single cachedList and reports each
 * outcome to listener as onLoaded or onError. requestList first serves memory while the saved
 * timestamp is under a day old. Otherwise it falls back to the JSON file in the cache dir, and
 * then to a remote request. A remote request is raced against a 15-second timeout posted on the
 * main handler, and the state field lets only the first of response, error or timeout finish it. A
 * successful remote load appends to cachedList, then saves the timestamp and the file.
 */
package com.rendalia.selfie.statictemplate.cloud.avatar

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.melnetor.bean.TemplateItem
import com.melnetor.bean.TemplateListResponse
import com.melnetor.util.AppHelper2
import com.rendalia.selfie.statictemplate.cloud.CloudBean
import com.rendalia.selfie.statictemplate.request.TemplateRequest
import com.cydelor.storagesdk.KeyValueStore
import com.cydelor.storagesdk.StorageSdk
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.base.utils.json.JsonUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AvatarResDownloadHelper {
    private val appContext: Context = AppHelper2.getInstance().context
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    // 0: idle, 1: requesting, 2: finished
    @Volatile
    private var state: Int = 0
    private val storage: KeyValueStore = StorageSdk.getInstance()
    var listener: Listener? = null
    private val cachePath: String = appContext.cacheDir.toString() + File.separator + "resAvatar.json"
    val cachedList: MutableList<CloudBean> = mutableListOf()

    fun requestList() {
        // A call made while a request is in flight returns at once; the caller gets the in-flight
        // result through listener.
        if (state == 1) {
            return
        }

        // 更新逻辑
        val preTime: Long = storage.getLong("SP_KEY_AVATAR_RES_LIST", 0L)
        val currentTime: Long = System.currentTimeMillis()
        // 86400000 ms is one day; for example, a list loaded three hours ago in this process is
        // handed back with no work.
        if (state == 2 && preTime != 0L && currentTime - preTime <= 86400000 && cachedList.isNotEmpty()) {
            listener?.onLoaded(cachedList)
            return
        }

        // 开始请求
        state = 1
        GlobalScope.launch(Dispatchers.Main) {
            // Stale or never-saved timestamp: memory is dropped and the server is asked. Otherwise
            // the file cache is tried first.
            if (preTime == 0L || currentTime - preTime > 86400000) {
                // 清除过期数据
                cachedList.clear()
                // 1天更新一次
                requestRemote()
            } else {
                // 未成功加载到数据，再尝试加载本地数据
                if (cachedList.isEmpty()) {
                    val localList: List<CloudBean>? = withContext(Dispatchers.IO) {
                        loadLocalCache()
                    }
                    localList?.forEach { cachedList.add(it) }
                }
                // A missing or empty file still leads to a remote request.
                if (cachedList.isEmpty()) {
                    requestRemote()
                } else {
                    state = 2
                    listener?.onLoaded(cachedList)
                }
            }
        }
    }

    private fun loadLocalCache(): List<CloudBean>? {
        val file: String? = VibeFileUtil.readText(appContext, cachePath)
        // An unreadable file yields null, which leaves cachedList unchanged.
        if (file == null) {
            return null
        }
        return JsonUtils.fromJsonList(file, CloudBean::class.java)?.toMutableList()
    }

    private fun requestRemote() {
        // After 15 s onError fires and the request is finished; a late response is then ignored.
        mainHandler.postDelayed(Runnable { notifyTimeout() }, 15000L)
        TemplateRequest.getInstance().request(appContext, TemplateRequest.getUrl(), { errMsg: String ->
            if (state != 1) return@request
            // Clears every pending message on mainHandler, which here means the timeout runnable.
            mainHandler.removeCallbacksAndMessages(null as Any?)
            state = 2
            listener?.onError()
        }, { response: TemplateListResponse ->
            if (state != 1) return@request
            mainHandler.removeCallbacksAndMessages(null as Any?)
            val parsedList: ArrayList<CloudBean> = ArrayList<CloudBean>()
            val resourceList: List<TemplateItem>? = response.data?.groupList
            if (resourceList != null) {
                for (res: TemplateItem in resourceList) {
                    // Only entries with a non-empty preview URL and non-empty extra text are kept;
                    // the same text fills two fields, and `in` drops beans that CloudBean's equals
                    // treats as duplicates.
                    if (!res.v1PreviewUrl.isNullOrEmpty()) {
                        val ext = res.extraObject
                        if (!ext?.text.isNullOrEmpty()) {
                            val vip: CloudBean = CloudBean(
                                res.resId.toString(),
                                res.resShowName ?: "",
                                "",
                                res.v1PreviewUrl ?: "",
                                ext?.text ?: "",
                                ext?.text ?: "",
                                "",
                                false,
                                res.isChargeLevelEmpty,
                                res.chargeLevel
                            )
                            if (vip !in parsedList) {
                                parsedList.add(vip)
                            }
                        }
                    }
                }
            }
            if (parsedList.isNotEmpty()) {
                cachedList.addAll(parsedList)
            }
            // Nothing usable means no timestamp is saved, so the next requestList goes to the
            // server again.
            if (cachedList.isEmpty()) {
                state = 2
                listener?.onError()
                return@request
            }
            // 保存更新时间
            storage.putLong("SP_KEY_AVATAR_RES_LIST", System.currentTimeMillis())

            // The whole merged list is written, so the file matches what listeners receive.
            VibeFileUtil.writeText(JsonUtils.toJson(cachedList), cachePath)

            state = 2
            listener?.onLoaded(cachedList)
        })
    }

    private fun notifyTimeout() {
        // A late timeout after a response or error has already finished the request does nothing.
        if (state != 1) return
        state = 2
        listener?.onError()
    }

    interface Listener {
        fun onError()

        fun onLoaded(list: List<CloudBean>)
    }
}
