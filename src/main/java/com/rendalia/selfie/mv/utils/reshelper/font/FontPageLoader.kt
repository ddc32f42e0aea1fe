/*
 * Downloads fonts that are not yet available on the device, in pages of up to 20 and one page at a
 * time. startPreload drops the first item and keeps items whose typeface is null or default. It
 * then groups the names FontUtils cannot load into ordered maps. loadNextPage sends one map to the
 * resource component, and each finished batch reports its page index to the listener before the
 * next page starts.
 */
package com.rendalia.selfie.mv.utils.reshelper.font

import android.graphics.Typeface
import android.util.Pair
import com.melnetor.selfie.AppConfig
import com.melnetor.util.AppHelper2
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.utils.FontUtils
import java.util.ArrayList

object FontPageLoader {
    /**
     * Pending pages in order; each maps a font name to (font resource type id, package url) and is
     * removed once requested.
     */
    private val fontPages = ArrayList<MutableMap<String, Pair<Int, String?>>>()
    /**
     * Index of the page most recently requested, reset to -1 before each run so the first page
     * reports 0.
     */
    private var currentPage:Int = -1

    private var listener:PageIndexListener? =null

    @Volatile
    private var loadState=0 //0 未启动，1. 进行中，2 完成

    fun getListener(): PageIndexListener? {
        return listener
    }

    fun setListener(listener: PageIndexListener?) {
        this.listener = listener
    }

    fun startPreload(data: List<ErpFontItem>){
        if(data.size==0){
            return
        }
        // A run in progress is not restarted; once it finishes (state 2), a new call rebuilds the
        // pages.
        if(loadState==1){
            return
        }
        loadState=1
        var data=data.toMutableList()
        // 跳过第一项
        data.removeAt(0)
        var toLoad = data.filter { item ->
            if (item.typeface == null || item.typeface == Typeface.DEFAULT){
                return@filter true
            }else{
                return@filter false
            }
        }

        fontPages.clear()
        var pageSize =0
        var index=0
        var isNewPage =true
        // 每页最多20个字体，本地已存在的字体不再下载
        toLoad.forEach{
            // Example: 45 items to load open pages at index 0, 20 and 40, holding 20, 20 and 5
            // items; a page stays empty when all its fonts already load.
            if (index>=pageSize*20){
                pageSize++
                isNewPage = true
            }
            if(isNewPage){
                fontPages.add(linkedMapOf())
                isNewPage=false
            }
            it.fontName?.let { nameAlias->
                if (FontUtils.loadTypeface(AppHelper2.getInstance().context, nameAlias) ==null){
                    fontPages.last()[nameAlias] = Pair(ResType.FONT.id, it.url)
                }
            }
            index++
        }
        currentPage = -1
        loadNextPage()
    }

    class MultiDownloadCallback : IMultiDownloadCallback {
        override fun onProgress(resName: String, progress: Int) {
        }

        override fun onStart() {
        }

        /**
         * Runs when one page's batch finishes, whatever its result; this chain is what advances
         * through the pages.
         */
        override fun onFinish(resources: List<ResourceState>?) {
            listener?.onPageIndex(currentPage)
            loadNextPage()
        }
    }
    private fun loadNextPage(){
        if (fontPages.isNotEmpty()){
            val page= fontPages.removeAt(0)
            currentPage++
            ComponentFactory.instance.resComponent?.apply {
                requestMultieRemoteRes(
                    AppHelper2.getInstance().context,
                    AppConfig.getInstance().dataVersion,
                    page. toMap()
                ,MultiDownloadCallback()
                )
            }
        }else{
            // Also reached at once when no item needed loading.
            loadState=2
        }
    }
}
