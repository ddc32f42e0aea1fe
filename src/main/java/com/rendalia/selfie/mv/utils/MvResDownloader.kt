/*
 * Starts the download of the template at MvResManager.currentIndex and reports its state through
 * EventBus as MvDownloadResourceEvent values keyed by resIdText. downloadCurrentTemplate first
 * checks the list, the index and resIdText. It skips items whose saved prefs match and whose path
 * exists, posting state 3. Otherwise it registers a MvResDownloadCallback, marks state 1 and calls
 * netWorkEntity.download. The callback later sets state 3 and saves the template to prefs, or sets
 * state 4 on failure.
 */
package com.rendalia.selfie.mv.utils

import com.melnetor.bean.TemplateItem
import com.melnetor.util.AppHelper2
import com.melnetor.util.TemplatePrefs
import com.rendalia.selfie.mv.bean.MvDownloadResourceEvent
import com.rendalia.selfie.mv.http.MvNetWorkEntity
import com.rendalia.selfie.mv.http.api.DownloadListener
import com.rendalia.selfie.statictemplate.http.model.DownLoadType
import com.rendalia.selfie.statictemplate.utils.PathUtils
import com.cydelor.shop.extension.model.ShopApiManager
import org.greenrobot.eventbus.EventBus
import java.io.File

object MvResDownloader {

    private val appContext = AppHelper2.getInstance().context
    private val netWorkEntity = MvNetWorkEntity.INSTANCE

    // 下载任务回调 resIdText -> DownloadListener
    private val downloadingCallbacks: MutableMap<String, DownloadListener> = hashMapOf()

    // 资源下载状态 resIdText -> state
    // 1 正在下载，3 下载完成， 4 下载失败
    private val downloadStates: MutableMap<String, Int> = hashMapOf()


    /**
     * Returns true only when a new download was started; it returns false for an empty list, an
     * out-of-range index, a null item, an empty resIdText, a resource already present, or a
     * download already running for that key.
     */
    fun downloadCurrentTemplate(): Boolean {
        if (MvResManager.templateDataList.isEmpty()) {
            return false
        }

        if (MvResManager.currentIndex >= MvResManager.templateDataList.size) {
            return false
        }

        val templateItem = MvResManager.templateDataList[MvResManager.currentIndex] ?: return false

        val resTypeText = templateItem.resIdText
        if (resTypeText.isEmpty()) {
            return false
        }

        // The template directory plus resIdText, e.g. "<dir>/abc" for resIdText "abc", serves both
        // as the download target and as the existence check.
        val filePath = PathUtils.getTemplateDir(appContext) + File.separator + resTypeText
        // Both conditions must hold, so a changed packageUrl for the same resId forces a new
        // download even when the path already exists.
        if (TemplatePrefs.isSameTemplate(templateItem.resId.toString(), templateItem.packageUrl)
            && ResFileChecker.isExist(filePath)
        ) {
            EventBus.getDefault().post(MvDownloadResourceEvent(resTypeText, 3))
            return false
        }

        // The callback is created again for each new download of a resIdText, so it captures
        // the current item for that key.
        if (downloadStates[resTypeText] != 1) {
            downloadingCallbacks[resTypeText] = MvResDownloadCallback(resTypeText, templateItem)
        }
        // State 1 is the in-progress guard, so a second call during a download returns false
        // without another request. States 3 and 4 both allow a retry.
        if (downloadStates[resTypeText] != 1) {
            downloadStates[resTypeText] = 1
            EventBus.getDefault().post(MvDownloadResourceEvent(resTypeText, 1))
            val downloadListener = downloadingCallbacks[resTypeText]
            netWorkEntity.download(
                templateItem.id.toString(),
                ShopApiManager.addCdnSuffix(appContext, templateItem.packageUrl),
                filePath,
                templateItem.packageSize.toInt(),
                DownLoadType._7Z,
                downloadListener
            )
            return true
        }
        return false
    }


    /**
     * The callback is bound to one resIdText and item. onStart and onProgress do nothing, so only
     * the end states reach EventBus.
     */
    class MvResDownloadCallback(private val resIdText: String, private val item: TemplateItem): DownloadListener {

        override fun onStart() {
        }

        override fun onProgress(progress: Int) {

        }

        override fun onSuccess(path: String?) {
            downloadStates[resIdText] = 3
            // Recording resId with packageUrl lets the next isSameTemplate check match and skip
            // the download.
            TemplatePrefs.saveTemplate(item.resId.toString(), item.packageUrl)
            EventBus.getDefault().post(MvDownloadResourceEvent(resIdText, 3))
        }

        override fun onFailure(message: String?) {
            downloadStates[resIdText] = 4
            EventBus.getDefault().post(MvDownloadResourceEvent(resIdText, 4))
        }
    }
}
