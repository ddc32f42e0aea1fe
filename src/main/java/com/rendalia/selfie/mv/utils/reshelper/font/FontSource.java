package com.rendalia.selfie.mv.utils.reshelper.font;

import android.graphics.Typeface;

/**
 * 字体源接口，用于获取可用的字体
 */
public interface FontSource extends TypefaceProvider {
    /**
     * 获取字体
     * @return Typeface对象
     */
    Typeface getTypeface();

    /**
     * 获取字体显示名称
     * @return 字体在UI上显示的名称
     */
    String getFontName();
}
