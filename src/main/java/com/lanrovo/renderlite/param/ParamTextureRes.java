/*
 * Texture resource with a path, a ratio starting at 0.5 and an optional extra key/value pair; only
 * the path decides isDefault.
 */
package com.lanrovo.renderlite.param;

import android.text.TextUtils;
import android.util.Pair;

public class ParamTextureRes extends ParamBase {

    public String path;
    public float ratio = 0.5f;

    /**
     * 扩展字段
     */
    public Pair<String, Object> extra = null;

    @Override
    public boolean isDefault() {
        return TextUtils.isEmpty(path);
    }
}
