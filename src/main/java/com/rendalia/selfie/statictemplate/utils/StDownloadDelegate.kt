/*
 * Starts the download of the template package at MvResManager's current index and reports each
 * outcome through EventBus as MvDownloadResourceEvent with state 1, 3 or 4.
 * downloadCurrentResource first checks that TemplatePrefs has a record for the template and that
 * its directory is on disk. If both hold, it goes straight to postSuccessAfterResDownload;
 * otherwise it marks the template downloading and hands StNetWorkEntity a listener that saves the
 * prefs record on success and then calls that same method. postSuccessAfterResDownload parses the
 * item's dependency JSON strings, requests missing fonts and MULTIEXP resources from the resource
 * component, and only then posts the final state. The three maps keyed by resIdText carry the
 * listener, the state and the latest item from each call to its callbacks.
 */
package com.rendalia.selfie.statictemplate.utils

import android.util.Pair
import com.melnetor.bean.ResBean
import com.melnetor.bean.TemplateItem
import com.melnetor.selfie.AppConfig
import com.melnetor.util.AppHelper2
import com.melnetor.util.TemplatePrefs
import com.rendalia.selfie.mv.bean.MvDownloadResourceEvent
import com.rendalia.selfie.mv.http.api.DownloadListener
import com.rendalia.selfie.statictemplate.http.model.DownLoadType
import com.rendalia.selfie.mv.utils.MvResManager
import com.rendalia.selfie.statictemplate.http.StNetWorkEntity
import com.rendalia.selfie.statictemplate.text.TextFontCache
import com.cydelor.shop.extension.model.ShopApiManager
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.utils.FontUtils
import com.calnonex.component.base.utils.json.JsonUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.HashMap

object StDownloadDelegate {

    private val context = AppHelper2.getInstance().context
    private val netWorkEntity: StNetWorkEntity = StNetWorkEntity.INSTANCE

    private val downloadListeners: MutableMap<String, DownloadListener> = HashMap()

    // Download state per template: 1 = downloading, 3 = done, 4 = failed
    private val downloadStates: MutableMap<String, Int> = HashMap()

    // Item whose package is being downloaded per template name
    private val downloadItems: MutableMap<String, TemplateItem> = HashMap()

    /**
     * Every path returns false, so callers learn the result only from posted events. An empty
     * list, an index past the end, a null item or an empty resIdText returns before anything is
     * posted.
     */
    fun downloadCurrentResource(): Boolean {
        if (MvResManager.templateDataList.isNullOrEmpty()) {
            return false
        }
        if (MvResManager.currentIndex >= MvResManager.templateDataList.size) {
            return false
        }
        val item = MvResManager.templateDataList[MvResManager.currentIndex] ?: return false
        val itemName: String = item.resIdText

        if (itemName.isEmpty()) {
            return false
        }

        // The same path is built in isTemplateDownloaded and getTemplateFilePath, so all three
        // agree on where a template lives; resIdText "abc" gives the template dir plus "/abc".
        val resDir =
            PathUtils.getTemplateDir(context) + File.separator + item.resIdText

        // The network is skipped only when the prefs record matches this resId and packageUrl and
        // the directory exists. Dependencies are still resolved, so the success event arrives the
        // same way as after a fresh download.
        if (TemplatePrefs.isSameTemplate(
                item.resId.toString(),
                item.packageUrl
            ) && TemplateResUtils.isResourceDownloaded(resDir)
        ) {
            val list = item.extraObject?.resDep
            postSuccessAfterResDownload(list, itemName)
            return false
        }

        // One listener per template name is created and reused, so repeated calls never stack
        // callbacks; it reads the item of the latest started download under that name.
        if (!downloadListeners.containsKey(itemName)) {
            downloadListeners[itemName] = object :
                DownloadListener {


                override fun onSuccess(name: String?) {

                    downloadStates[itemName] = 3
                    // downloadItems is set before every download, so this normally reads the item
                    // of the latest call rather than the one captured when the listener was made.
                    val current = downloadItems[itemName] ?: item
                    TemplatePrefs.saveTemplate(
                        current.resId.toString(),
                        current.packageUrl
                    )
                    val list = current.extraObject?.resDep
                    postSuccessAfterResDownload(list, itemName)
                }

                override fun onFailure(name: String?) {
                    downloadStates[itemName] = 4
                    EventBus.getDefault().post(
                        MvDownloadResourceEvent(
                            itemName,
                            4
                        )
                    )
                }

                override fun onProgress(progress: Int) {
                }

                override fun onStart() {
                }
            }
        }
        // A second call while the state is 1 returns without posting or downloading again; states
        // 3 and 4, or no state, allow a new attempt.
        val state: Int? = downloadStates[itemName]
        if (state != null && state == 1) {
            return false
        }
        // State and item are stored before download() is called, so the listener already finds
        // this item when it runs.
        downloadStates[itemName] = 1
        downloadItems[itemName] = item
        EventBus.getDefault().post(
            MvDownloadResourceEvent(
                itemName, 1
            )
        )

        val url: String = ShopApiManager.addCdnSuffix(context, item.packageUrl)
        // The download is keyed by item.id while the maps here use resIdText. packageSize is
        // truncated to Int, and the CDN-suffixed url is used only for fetching, while the prefs
        // record keeps the raw packageUrl.
        netWorkEntity.download(
            item.id.toString(),
            url,
            resDir, item.packageSize.toInt(), DownLoadType._7Z,
            downloadListeners[itemName]
        )
        return false
    }

    fun isTemplateDownloaded(bean: TemplateItem): Boolean {
        val resDir = PathUtils.getTemplateDir(context) + File.separator + bean.resIdText
        return TemplatePrefs.isSameTemplate(
            bean.resId.toString(),
            bean.packageUrl
        ) && TemplateResUtils.isResourceDownloaded(resDir)
    }

    fun getTemplateFilePath(templateItem: TemplateItem): String? {
        if (!isTemplateDownloaded(templateItem)) return null
        return PathUtils.getTemplateDir(context) + File.separator + templateItem.resIdText
    }

    /**
     * The font state map is cleared first, so afterwards it holds only this template's fonts. A
     * null list posts 3 at once on the calling thread; otherwise the work runs in a GlobalScope
     * coroutine.
     */
    private fun postSuccessAfterResDownload(list: List<String>?, name: String) {
        TextFontCache.getFontStateMap().clear()
        if (list == null) {
            EventBus.getDefault().post(MvDownloadResourceEvent(name, 3))
            return
        }
        GlobalScope.launch {
            val resCt: IResComponent? = ComponentFactory.instance.resComponent
            val reqResList = mutableMapOf<String, Pair<Int,String?>>()
            for (item in list) {
                val bean = JsonUtils.fromJson(item, ResBean::class.java)
                // Entries that fail to parse or lack a path or type are skipped silently.
                if (bean?.path == null || bean?.type == null) {
                    continue
                }
                val type = bean.type!!.toInt()
                // MULTIEXP entries are always requested, fonts only when FontUtils.resolve finds
                // none locally, and other types are ignored. With one MULTIEXP entry and one
                // installed font, reqResList holds only the MULTIEXP path and the font is marked
                // true.
                if (type == ResType.MULTIEXP.id){
                    reqResList[bean.path!!] = Pair(type,"")
                } else if (type == ResType.FONT.id) {
                    val fontRes = FontUtils.resolve(context,bean.path!!)
                    val isDownloaded = fontRes != null
                    if (!isDownloaded) {
                        TextFontCache.getFontStateMap().put(bean.path!!, false)
                        reqResList[bean.path!!] = Pair(type, "")
                    }else{
                        TextFontCache.getFontStateMap().put(bean.path!!, true)
                    }
                }
            }
            // An empty list or a missing component posts 3 directly. A non-empty list whose
            // entries were all skipped still sends an empty request.
            if (list.isNotEmpty() && resCt != null) {
                resCt.requestMultieRemoteRes(context,AppConfig.getInstance().getDataVersion(),reqResList,object :
                    IMultiDownloadCallback {
                    // forEach is inline, so the return leaves onFinish: the first MULTIEXP that is
                    // not ZIP_SUCCESS posts 4 and no success follows. Fonts that failed stay false
                    // in the map.
                    override fun onFinish(resList: List<ResourceState>?) {
                        var multieResName = ""
                        resList?.forEach {
                            val state = it.state
                            if (it.resTypeId == ResType.MULTIEXP.id){
                                multieResName = it.resName
                                if (state != ResourceDownloadState.ZIP_SUCCESS) {
                                    EventBus.getDefault().post(MvDownloadResourceEvent(name, 4))
                                    return
                                }
                            }else if (it.resTypeId == ResType.FONT.id) {
                                if (state == ResourceDownloadState.ZIP_SUCCESS) {
                                    TextFontCache.getFontStateMap().put(it.resName, true)
                                }
                            }
                        }
                        // When several MULTIEXP entries succeed, the event carries the name of the
                        // last one seen.
                        val state = if (!multieResName.isEmpty()) {
                            MvDownloadResourceEvent(name, 3, 3, multieResName)
                        } else {
                            MvDownloadResourceEvent(name, 3)
                        }
                        EventBus.getDefault().post(state)
                    }
                    override fun onStart() {
                    }

                    override fun onProgress(resName: String, progress: Int) {
                    }
                })
            }else{
                EventBus.getDefault().post(MvDownloadResourceEvent(name, 3))
            }
        }

    }
}
