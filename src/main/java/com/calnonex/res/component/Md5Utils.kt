package com.calnonex.res.component

/** The md5 that resource states are keyed by: Md5Util's, under the name the callers use. */
object Md5Utils {
    @JvmStatic
    fun md5(text: String?): String = Md5Util.toMd5(text)
}
