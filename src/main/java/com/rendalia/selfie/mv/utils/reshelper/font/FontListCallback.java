/*
 * Declares the callback that receives a loaded list of ErpFontItem fonts.
 */
package com.rendalia.selfie.mv.utils.reshelper.font;

import java.util.List;

/**
 * 字体列表回调接口
 */
public interface FontListCallback {
    void onFontsLoaded(List<ErpFontItem> fonts);
}
