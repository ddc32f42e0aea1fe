/*
 * Keeps a process-wide list of downloadable fonts and tells one listener when it is ready.
 * requestFontData chooses between the in-memory list, a JSON copy in the cache directory and a
 * remote fetch. The choice depends on a timestamp in shared preferences, which is written only
 * after a successful remote fetch. The remote path may retry once, then writes the JSON file,
 * stamps the time and notifies the listener, while requestState keeps overlapping calls out.
 */
package com.rendalia.selfie.mv.utils.reshelper.font

import android.util.Pair
import com.melnetor.selfie.AppConfig
import com.melnetor.util.AppHelper2
import com.melnetor.util.SharedPrefsUtil
import com.melnetor.util.ToastUtils
import com.rendalia.selfie.mv.R
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.base.utils.json.JsonUtils
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FontDownloadHelper {
    // The app's context and resource component are read at each use, not kept from the first one,
    // so that a later Application (a new test's) is served with its own.
    private val appContext get() = AppHelper2.getInstance().context
    private val resComponent get() = ComponentFactory.instance.resComponent
    /**
     * Live list handed to getFontItems callers and to the listener; it is cleared only when the
     * stored timestamp has expired.
     */
    private val fontItems = ArrayList<ErpFontItem>()
    /**
     * Maps a font name to (font resource type id, package url), filled alongside fontItems for
     * each item that has a name.
     */
    private val fontInfoMap = linkedMapOf<String, Pair<Int, String?>>()
    /**
     * loadLocalFonts reads this file, and it is overwritten after each successful remote fetch.
     */
    private val localCachePath get() = appContext.cacheDir.toString() + File.separator + "fontRes.json"

    // 用于控制请求状态的标志位，防止重复加载
    @Volatile
    private var requestState = 0 // 0: 未开始，1: 进行中，2: 已完成
    var listener: FontListCallback? = null
    @Volatile
    private var retryState = 1
    /**
     * Returns the backing list itself, so callers see later additions and clears.
     */
    fun getFontItems(): List<ErpFontItem> {
        return fontItems
    }

    fun requestFontData() {
        // While a load is in flight the caller gets no direct answer and relies on the listener
        // being notified when that load ends.
        if (requestState == 1) return
        var preTime = SharedPrefsUtil.getValue(appContext, "sp_key_font_download", 0L) as Long
        var curTime = System.currentTimeMillis()

        // Already finished and stamped less than 86400000 ms (24 hours) ago, so the in-memory list
        // is reported synchronously.
        if (requestState == 2 && preTime != 0L && curTime - preTime <= 86400000L) {
            listener?.onFontsLoaded(fontItems)
            return
        }

        requestState=1
        GlobalScope.launch(Dispatchers.Main) {
            // 检查缓存时间
            val canUseCache = preTime != 0L && curTime - preTime <= 86400000L
            // 缓存过期，清理本地资源并重新请求远程
            if (!canUseCache) {
                // The stamp is missing or outside the window, so stale entries are dropped before
                // the remote result is appended.
                fontItems.clear()
                requestRemoteFonts()
                return@launch
            }
            // The file is parsed off the main thread and only when nothing is in memory, so its
            // items are not appended on top of existing ones.
            if (fontItems.isEmpty()) {
                // 缓存未过期，先尝试加载本地资源
                var localItems = withContext(Dispatchers.IO) {
                    loadLocalFonts()
                }
                localItems?.onEach {
                    // Items are kept only when the resource component exists and the item has a
                    // name; others are skipped silently.
                    resComponent?.apply {
                        if (it.fontName != null) {
                            fontItems.add(it)
                            fontInfoMap[it.fontName!!] = Pair(ResType.FONT.id, it.url)
                        }
                    }
                }
            }

            // 本地资源为空，请求远程资源
            if (fontItems.isEmpty()) {
                // An empty or unreadable file despite a fresh stamp falls back to the network.
                requestRemoteFonts()
            } else {
                // 本次已经使用了 本地缓存
                // 标记已经更新
                requestState = 2
                listener?.onFontsLoaded(fontItems)
            }
        }
    }

    private fun loadLocalFonts(): MutableList<ErpFontItem>? {
        val json = VibeFileUtil.readText(appContext, localCachePath)
        // If readText or parsing gives null, the result is null and the caller treats it like an
        // empty list.
        return json?.let { JsonUtils.fromJsonList(it, ErpFontItem::class.java)?.toMutableList() }
    }

    private fun requestRemoteFonts() {
        // The first lambda only retries or reports an error; the second flattens every group's
        // resourceList into fontItems.
        resComponent?.getRemoteResGroupList(
            appContext,
            ResType.FONT.id,
            AppConfig.getInstance().dataVersion,
            AppConfig.getInstance().countryCode,
            {
                retryOrShowError()
            },
            { resList ->
                resList?.flatMap { it.resourceList }?.forEach {
                    val item = ErpFontItem(it.resShowName, it.packageUrl)
                    // Entries already present by ErpFontItem equality are skipped, so a retry does
                    // not duplicate them.
                    if(!fontItems.contains(item)){
                        fontItems.add(item)
                        item.fontName?.let { name ->
                            fontInfoMap[name] = Pair(ResType.FONT.id, item.url)
                        }
                    }
                }
                // A response with no usable fonts counts as a failure and takes the same retry
                // path.
                if (fontItems.isEmpty()) {
                    retryOrShowError()
                } else {
                    VibeFileUtil.writeText(JsonUtils.toJson(fontItems),localCachePath)
                    handleDownloadSuccess()
                }
            }
        )
    }
    private fun retryOrShowError() {
        // Example: the first failure sees 1, sets 0 and requests again; a second failure sees 0,
        // ends with state 2 and shows the network error toast without notifying the listener.
        when (retryState) {
            0 -> {
                requestState = 2 // 标记为失败状态
                ToastUtils.showShortRes(appContext, R.string.common_network_error)
            }
            1 -> {
                retryState = 0 // 标记已经请求过
                requestRemoteFonts()
            }
        }
    }

    private fun handleDownloadSuccess() {
        requestState = 2 // 标记已完成
        if (fontItems.isNotEmpty()) {
            SharedPrefsUtil.putValue(
                appContext,
                "sp_key_font_download",
                System.currentTimeMillis()
            )
            listener?.onFontsLoaded(fontItems)
        } else {
            ToastUtils.showShortRes(appContext, R.string.common_network_error)
        }
    }
}
