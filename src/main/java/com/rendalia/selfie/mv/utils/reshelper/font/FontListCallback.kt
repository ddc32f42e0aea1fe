/*
 * Callback through which FontDownloadHelper reports the font list once available.
 */
package com.rendalia.selfie.mv.utils.reshelper.font

/**
 * 功能：字体列表加载结果回调
 */
interface FontListCallback {
    fun onFontsLoaded(fontItems: List<ErpFontItem>)
}
