package com.calnonex.component.base.component.res

/** Progress and end of one resource download. */
interface IDownloadCallback {
    fun onStart()

    fun onProgress(progress: Int)

    fun onFinish(path: String?)

    fun onFail(errcode: ResourceDownloadState, errMsg: String?)
}

/** Progress and end of a batch of downloads; onFinish gets the state of each resource. */
interface IMultiDownloadCallback {
    fun onStart() {}

    fun onProgress(resName: String, progress: Int)

    fun onFinish(states: List<ResourceState>?)

    fun onFail(errcode: ResourceDownloadState, errMsg: String?) {}
}

/** Server options: whether to ask for CDN links and translated names. */
interface IResConfig {
    val ifCdn: Boolean
    val ifTran: Boolean
}

/** Where a resource stands between the request and its unzipped folder. */
enum class ResourceDownloadState {
    EMPTY, LOADING, LOAD_SUCCESS, LOAD_FAILED, UN_ZIP, ZIP_ING, ZIP_SUCCESS, ZIP_FAILED, SAVE_ZIP_FAILED,
    NETWORK_ERROR, PARAMS_ERROR, RESOURCE_NOT_EXIST, CANCEL
}
