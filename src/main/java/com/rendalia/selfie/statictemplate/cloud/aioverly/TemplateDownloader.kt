/*
 * Downloads a template's 7z package into a folder named by resIdText under the root path. It
 * treats the package as present only when the prefs record for resId matches packageUrl and the
 * folder checks out. One DownloadCallbackAdapter per file name is kept and given to the network
 * layer. That adapter records the end state in downloadStates, saves the prefs record on success,
 * and forwards every event to the current caller's listener on the UI thread.
 */
package com.rendalia.selfie.statictemplate.cloud.aioverly

import android.content.Context
import com.melnetor.bean.TemplateItem
import com.melnetor.util.AppHelper2
import com.melnetor.util.HandlerUtils
import com.melnetor.util.TemplatePrefs
import com.rendalia.selfie.mv.http.api.DownloadListener
import com.rendalia.selfie.statictemplate.http.model.DownLoadType
import com.rendalia.selfie.statictemplate.http.StNetWorkEntity
import com.rendalia.selfie.statictemplate.utils.PathUtils
import com.rendalia.selfie.statictemplate.utils.TemplateResUtils
import com.cydelor.shop.extension.model.ShopApiManager
import java.io.File

object TemplateDownloader {

    private val appContext: Context = AppHelper2.getInstance().context
    private val netWork = StNetWorkEntity
    /**
     * Keyed by resIdText; entries stay after a download finishes, so a later download of the same
     * file reuses its adapter.
     */
    private val downloadListeners: MutableMap<String, DownloadListener> = HashMap()
    @JvmStatic
    val downloadStates: MutableMap<String, Int> = HashMap()

    fun isDownloaded(item: TemplateItem?): Boolean {
        if (item == null) return false
        val filePath: String = PathUtils.getRootPath(appContext).run {
            this + File.separator + item.resIdText
        }
        // Both checks must pass: if packageUrl changes, the first check fails even when the old
        // files are still there.
        return TemplatePrefs.isSameTemplate(item.resId.toString(), item.packageUrl) &&
                TemplateResUtils.isResourceDownloaded(filePath)
    }

    /**
     * Returns false on every path, so callers learn the outcome only through the listener. Early
     * failures call onFailure directly on the caller's thread, not through the UI-thread post.
     */
    fun download(templateItem: TemplateItem, listener: DownloadListener): Boolean {
        val fileName = templateItem.resIdText
        if (fileName.isEmpty()) {
            listener.onFailure("fileName is null")
            return false
        }

        val path = PathUtils.getRootPath(appContext).run {
            this + File.separator + templateItem.resIdText
        }
        if (TemplatePrefs.isSameTemplate(templateItem.resId.toString(), templateItem.packageUrl) &&
            TemplateResUtils.isResourceDownloaded(path)
        ) {
            // An up-to-date package is reported through onFailure rather than success.
            listener.onFailure("root path is exist")
            return false
        }

        // One adapter is kept per file; the latest caller's listener replaces the one before it.
        if (!downloadListeners.containsKey(fileName)) {
            // A listener set later takes over the events of a download that is already running.
            downloadListeners[fileName] = DownloadCallbackAdapter(listener, fileName, templateItem)
        } else {
            // The kept listener records the item of this latest download, new package URL included.
            (downloadListeners[fileName] as DownloadCallbackAdapter).templateItem = templateItem
            (downloadListeners[fileName] as DownloadCallbackAdapter).listener = listener
        }

        // itemId names the task, and the URL gets the CDN suffix before the request.
        netWork.download(
            templateItem.itemId.toString(),
            ShopApiManager.addCdnSuffix(appContext, templateItem.packageUrl),
            path,
            templateItem.packageSize.toInt(),
            DownLoadType._7Z,
            downloadListeners[fileName]
        )
        return false
    }

    /**
     * listener and templateItem are vars so download can point an existing adapter at the latest
     * caller and item.
     */
    private class DownloadCallbackAdapter(
        var listener: DownloadListener,
        private val fileName: String,
        var templateItem: TemplateItem
    ) : DownloadListener {

        override fun onStart() {
            notifyStarted(listener)
        }

        override fun onProgress(progress: Int) {
            notifyProgress(listener, progress)
        }

        override fun onSuccess(path: String) {
            // Mark as downloaded.
            downloadStates[fileName] = 3
            // Recording resId with packageUrl here is what lets isDownloaded and download see this
            // package as current.
            TemplatePrefs.saveTemplate(templateItem.resId.toString(), templateItem.packageUrl)
            notifySuccess(listener, path)
        }

        override fun onFailure(message: String) {
            // Mark as failed.
            downloadStates[fileName] = 4
            notifyFailed(listener, message)
        }

        /**
         * Each notify method posts to the UI thread with the listener that was current when the
         * event arrived.
         */
        private fun notifyStarted(listener: DownloadListener) {
            HandlerUtils.runOnUiThread { listener.onStart() }
        }

        private fun notifySuccess(listener: DownloadListener, path: String) {
            HandlerUtils.runOnUiThread { listener.onSuccess(path) }
        }

        private fun notifyProgress(listener: DownloadListener, progress: Int) {
            HandlerUtils.runOnUiThread { listener.onProgress(progress) }
        }

        private fun notifyFailed(listener: DownloadListener, message: String) {
            HandlerUtils.runOnUiThread { listener.onFailure(message) }
        }

    }

}
