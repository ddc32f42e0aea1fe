package com.cydelor.bzmedia.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Stand-in for the BZMedia SDK's device probe: the device's total memory in bytes.
 */
public final class BZCPUTool {
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info.totalMem;
    }
}
