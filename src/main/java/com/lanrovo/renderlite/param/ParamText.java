package com.lanrovo.renderlite.param;

import android.text.TextUtils;

/**
 * 渲染-文字参数
 */
public class ParamText extends ParamBase {
    //indicate whether text is turn on
    public boolean enabled = false;
    //text display mode
    public int mode = 0;
    //text to display
    public String text;
    //font size
    public float size;
    //shift and scale value
    public float offsetX, offsetY, scaleX = 1.0f, scaleY = 1.0f;


    @Override
    public boolean isDefault() {
        // Null and empty text both count as default.
        return TextUtils.isEmpty(text);
    }
}
