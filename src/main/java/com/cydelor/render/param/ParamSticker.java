/*
 * Holds a sticker resource path with auto-play and loop flags and an optional two-dimensional
 * index table.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamSticker extends ParamBase {
    public String resPath;
    public boolean autoPlay = false;
    public boolean loop = false;
    public int[][] indexTable = null;


    public boolean isPathEmpty() {
        // Both null and "" count as empty.
        return TextUtils.isEmpty(resPath);
    }

    @Override
    public String toString() {
        return "ParamSticker{" +
                "isResUpdate" + "=" + resUpdated +
                ", resPath='" + resPath + '\'' +
                '}';
    }
}
