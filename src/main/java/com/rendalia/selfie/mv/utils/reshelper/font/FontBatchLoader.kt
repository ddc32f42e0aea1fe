/*
 * Downloads fonts whose typefaces are not loaded yet, in groups of up to 20, one group at a time.
 * loadFonts builds the groups and starts the chain. Each BatchCallback.onFinish reports the
 * finished group's index to the listener and requests the next group, and requestState becomes 2
 * when none remain.
 */
package com.rendalia.selfie.mv.utils.reshelper.font

import android.graphics.Typeface
import android.util.Pair
import com.melnetor.util.AppHelper2
import com.melnetor.selfie.AppConfig
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.utils.FontUtils

object FontBatchLoader {
    private const val RES_BATCH_SIZE = 20 // res download
    private var batches = mutableListOf<MutableMap<String, Pair<Int, String?>>>()
    /**
     * Incremented just before each request, so the first group is reported as 0.
     */
    private var batchIndex = -1
    var listener: ProgressCallback? = null
    @Volatile
    private var requestState = 0

    private fun requestNextBatch() {
        if (batches.isNotEmpty()) {
            val batch = batches.first()
            batches.removeAt(0)
            batchIndex++
            val resComponent = ComponentFactory.getInstance().getResComponent()
            resComponent?.requestMultieRemoteRes(AppHelper2.getInstance().context, AppConfig.getInstance().versionCode, batch.toMutableMap(), BatchCallback())
        } else {
            requestState = 2
        }
    }

    fun loadFonts(fonts: List<ErpFontItem>) {
        if (fonts.isEmpty()) {
            return
        }
        if (requestState == 1) {
            return
        }
        requestState = 1
        val fontList = fonts.toMutableList()
        // The first font in the list is dropped and is never downloaded here.
        fontList.removeAt(0)
        val requestFonts = fontList.filter {
            it.getCachedTypeface() == null || it.getCachedTypeface() == Typeface.DEFAULT
        }
        batches.clear()
        var batchCount = 0
        var needNewBatch = true
        requestFonts.forEachIndexed { size, font ->
            if (size >= batchCount * RES_BATCH_SIZE) {
                batchCount++
                needNewBatch = true
            }
            if (needNewBatch) {
                batches.add(mutableMapOf())
                needNewBatch = false
            }
            font.key?.let {
                // Only fonts that FontUtils cannot already resolve go into the map, so a group can
                // end up empty and is still requested.
                if (FontUtils.loadTypeface(AppHelper2.getInstance().context, it) == null) { // 当缓存中不存在该字体资源的情况下，才去下载
                    batches.last()[it] = Pair(ResType.FONT.getId(), font.url)
                }
            }
        }
        batchIndex = -1
        requestNextBatch()
    }

    private class BatchCallback : IMultiDownloadCallback {
        override fun onStart() {

        }

        override fun onProgress(resName: String, overFlow: Int) {

        }

        /**
         * Moves the chain on whatever states are passed in, reporting the index of the group that
         * just ended.
         */
        override fun onFinish(firedStates: List<ResourceState>?) {
            listener?.onProgress(batchIndex)
            requestNextBatch()
        }

    }
}
