/*
 * Newer text parameter with its own resource path; default requires an empty path plus a default
 * parent.
 */
package com.lanrovo.renderlite.param;

import android.text.TextUtils;

/**
 * 文字(迭代)素材
 */
public class ParamStringRes2 extends ParamText {

    public String resPath;


    @Override
    public boolean isDefault() {
        return TextUtils.isEmpty(resPath) && super.isDefault();
    }
}
