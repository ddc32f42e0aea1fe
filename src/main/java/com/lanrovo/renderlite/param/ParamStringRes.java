/*
 * Text parameter with a resource path; default only when the path is empty and the parent check
 * agrees.
 */
package com.lanrovo.renderlite.param;

import android.text.TextUtils;

/**
 * 文字素材
 */
public class ParamStringRes extends ParamText {

    public String resPath;

    @Override
    public boolean isDefault() {
        return TextUtils.isEmpty(resPath) && super.isDefault();
    }
}
