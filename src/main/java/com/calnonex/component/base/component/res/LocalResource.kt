package com.calnonex.component.base.component.res

/** A resource registered from the app's assets: its folder and preview. */
class LocalResource {
    var resTypeId: Int = 0
    var resShowName: String? = null
    var path: String? = null
    var v1PreviewUrl: String? = null
}
