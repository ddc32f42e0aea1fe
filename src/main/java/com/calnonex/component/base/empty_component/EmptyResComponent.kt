package com.calnonex.component.base.empty_component

import android.content.Context
import android.util.Pair
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.IResConfig
import com.calnonex.component.base.component.res.LocalResource
import com.calnonex.component.base.component.res.ResourceGroup
import com.calnonex.component.base.component.res.news.Category

class EmptyResComponent : IResComponent {
    override fun init(context: Context, host: String) {
        TODO("Not yet implemented")
    }

    override fun init(context: Context, host: String, config: IResConfig) {
        TODO("Not yet implemented")
    }

    override fun getConfig(): IResConfig {
        TODO("Not yet implemented")
    }

    /**
     * This overload takes only a resource type. The other two take a Context, a page and a country
     * and answer through callbacks, but all three throw before doing any of that.
     */
    override fun getRemoteResGroupList(resType: Int): MutableList<String> {
        TODO("Not yet implemented")
    }

    override fun getRemoteResPath(context: Context, resType: Int, resName: String): String {
        TODO("Not yet implemented")
    }

    override fun getRemoteFontPath(context: Context, resType: Int, fontName: String): String {
        TODO("Not yet implemented")
    }

    override fun getLocalResPath(context: Context, resType: Int, resName: String): String {
        TODO("Not yet implemented")
    }

    override fun getRemoteResCategoryGroupList(
        context: Context,
        resType: Int,
        page: Int,
        onError: ((String) -> Unit)?,
        onSuccess: ((List<Category>?) -> Unit)?,
    ) {
        TODO("Not yet implemented")
    }

    override fun requestRemoteRes(
        context: Context,
        resName: String,
        resType: Int,
        resVersion: Int,
        downloadUrl: String?,
        callback: IDownloadCallback?,
    ) {
        TODO("Not yet implemented")
    }

    override fun downloadRes(
        url: String,
        context: Context,
        resName: String,
        resType: Int,
        callback: IDownloadCallback?,
    ) {
        TODO("Not yet implemented")
    }

    override fun downloadResLimited(
        url: String,
        context: Context,
        resName: String,
        resType: Int,
        callback: IDownloadCallback?,
    ) {
        TODO("Not yet implemented")
    }

    /**
     * The values in resourceMap are android.util.Pair, from this file's import, not kotlin.Pair.
     * The map is never read because the method throws first.
     */
    override fun requestMultieRemoteRes(
        context: Context,
        resType: Int,
        resourceMap: Map<String, Pair<Int, String?>>,
        callback: IMultiDownloadCallback?,
    ) {
        TODO("Not yet implemented")
    }

    override fun getRemoteResGroupList(
        context: Context,
        resType: Int,
        page: Int,
        country: String,
        onError: ((String) -> Unit)?,
        onSuccess: ((List<ResourceGroup>?) -> Unit)?,
    ) {
        TODO("Not yet implemented")
    }

    /**
     * This overload differs from the one above only in taking a list of type ids instead of a
     * single resType.
     */
    override fun getRemoteResGroupList(
        context: Context,
        resTypeIds: ArrayList<Int>,
        page: Int,
        country: String,
        onError: ((String) -> Unit)?,
        onSuccess: ((List<ResourceGroup>?) -> Unit)?,
    ) {
        TODO("Not yet implemented")
    }

    override fun setDownloadRootPath(rootPath: String) {
        TODO("Not yet implemented")
    }

    override fun setLocalRootPath(rootPath: String) {
        TODO("Not yet implemented")
    }

    override fun registerLocalResource(
        context: Context,
        resType: Int,
        rootPath: String,
    ) {
        TODO("Not yet implemented")
    }

    /**
     * No empty LocalResource or empty list is returned here or in getLocalResourceList. A lookup
     * ends in the exception whatever resType or resName is passed.
     */
    override fun getLocalResource(resType: Int, resName: String): LocalResource {
        TODO("Not yet implemented")
    }

    override fun getLocalResourceList(resType: Int): MutableList<LocalResource> {
        TODO("Not yet implemented")
    }

    override fun getLocalResGroupJsonPath(resType: Int, fileName: String): String {
        TODO("Not yet implemented")
    }

    /**
     * The method throws instead of answering false, so an update check that reaches this class
     * gets no Boolean at all.
     */
    override fun isUpdateRes(
        context: Context,
        downloadUrl: String,
        resType: Int,
        resName: String,
    ): Boolean {
        TODO("Not yet implemented")
    }

}
