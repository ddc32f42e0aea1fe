/*
 * Resource access in two halves. One half is calls to the resource server, whose answers come back
 * through nullable failBlock and successBlock lambdas or through the download callbacks. The other
 * is a local registry that registerLocalResource fills from assets and that getLocalResource and
 * getLocalResourceList read back. Both init overloads take the server host; only the second takes
 * an IResConfig, and getConfig's result is nullable.
 */
package com.calnonex.component.base.component.res

import android.content.Context
import android.util.Pair
import com.calnonex.component.base.component.res.news.Category

/**
 * Remote resources (lists from the resource server, downloads unzipped into the app's files) and
 * the local registry of resources copied from assets.
 */
interface IResComponent {
    fun init(context: Context, host: String)
    /**
     * The IResConfig given here carries ifCdn and ifTran, the CDN-link and translated-name
     * options.
     */
    fun init(context: Context, host: String, config: IResConfig)
    fun getConfig(): IResConfig?
    fun getRemoteResGroupList(resTypeId: Int): List<String>?
    fun getRemoteResPath(context: Context, resTypeId: Int, resName: String): String?
    fun getRemoteFontPath(context: Context, resTypeId: Int, fontName: String): String?
    fun getLocalResPath(context: Context, resTypeId: Int, resName: String): String?
    fun getRemoteResGroupList(context: Context, resTypeId: Int, sortOrder: Int, country: String, failBlock: ((errorInfo: String) -> Unit)?, successBlock: ((remoteGroupList: List<ResourceGroup>?) -> Unit)? )
    /**
     * Same query as the single-type overload, but for several type ids in one call; successBlock's
     * list is itself nullable.
     */
    fun getRemoteResGroupList(context: Context, resTypeIds: ArrayList<Int>, sortOrder: Int, country: String, failBlock: ((errorInfo: String) -> Unit)?, successBlock: ((remoteGroupList: List<ResourceGroup>?) -> Unit)? )
    fun getRemoteResCategoryGroupList(context: Context, resTypeId: Int, sortOrder: Int, failBlock: ((errorInfo: String) -> Unit)?, successBlock: ((remoteCategoryList: List<Category>?) -> Unit)? )
    fun requestRemoteRes(context: Context, resName: String, resTypeId: Int, sortOrder: Int, downloadUrl: String?, callback: IDownloadCallback? )
    fun downloadResLimited(url: String, context: Context, resName: String, resType: Int, callback: IDownloadCallback? )
    fun downloadRes(url: String, context: Context, resName: String, resType: Int, callback: IDownloadCallback? )
    /**
     * resourceMap is keyed by resource name, and each value is an android.util.Pair, read through
     * first and second rather than destructured, of an Int and a nullable String.
     */
    fun requestMultieRemoteRes(context: Context, sortOrder: Int, resourceMap: Map<String, Pair<Int, String?>>, callback: IMultiDownloadCallback? )
    fun setDownloadRootPath(rootPath: String)
    fun setLocalRootPath(rootPath: String)
    fun registerLocalResource(context: Context, resType: Int, assetsPath: String)
    fun getLocalResource(resType: Int, resName: String): LocalResource?
    fun getLocalResourceList(resType: Int): List<LocalResource>
    fun getLocalResGroupJsonPath(resTypeId: Int, fileName: String): String
    fun isUpdateRes(context: Context, downloadUrl: String, resTypeId: Int, resName: String): Boolean
}
