/*
 * Reports the fraction of device memory in use, from 0 to 1, through a lazily created singleton.
 */
package com.melnetor.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class MemoryMonitor {

    float threshold = 0.3f;

    public MemoryMonitor() {
    }

    public float getUsageRatio(Context context) {
        // Returns 0.3 unchanged when no ActivityManager is available.
        float ret = 0.3f;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // MemoryInfo.totalMem exists only from Jelly Bean on, so older releases fall back to
            // /proc/meminfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // JELLY_BEAN
                ret = (mi.totalMem - mi.availMem)*1.0f/ mi.totalMem;
            } else {
                //从/proc/meminfo文件中读取MemAvailabe等信息
                long memTotal = MemInfoReader.getMemTotal();
                long availableMem = MemInfoReader.getMemAvailable();
                if(0 == memTotal){
                    // 获取memeTotal失败
                    return threshold;
                }
                // Uses kilobyte counts: 4000000 total and 1000000 available give 0.75, while a
                // failed MemAvailable read counts as 0 and gives 1.0.
                ret =  (memTotal - availableMem)*1.0f/memTotal;
            }
        }

        return ret;
    }

    public static MemoryMonitor getInstance(){
        return MemoryMonitorHolder.INSTANCE;
    }

    /**
     * 单例Helper
     */
    private static class MemoryMonitorHolder {
        private static final MemoryMonitor INSTANCE = new MemoryMonitor();
    }
}
