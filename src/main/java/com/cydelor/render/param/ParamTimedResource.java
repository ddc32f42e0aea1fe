/*
 * Holds a resource path played over a time window, with loop and speed settings.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamTimedResource extends ParamBase {
    public String resPath;
    public long startTime = 0l;//开始时间
    /**
     * Defaults to Long.MAX_VALUE, which leaves the window open-ended.
     */
    public long endTime = Long.MAX_VALUE;//结束时间
    public boolean loop = true;
    public float speed = 100f;


    public boolean isPathEmpty() {
        return TextUtils.isEmpty(resPath);
    }

    @Override
    public void reset() {
        // Restores loop to true but leaves the times and speed unchanged.
        super.reset();
        loop = true;
    }
}
