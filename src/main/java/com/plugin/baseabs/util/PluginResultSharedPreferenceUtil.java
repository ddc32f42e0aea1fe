/*
 * Stores one long per feature (memory, flow, battery, cpu) in the preference file named
 * PLUGIN_RESULT, through the parent's putLong2 and getLong2 with one fixed key each.
 */
package com.plugin.baseabs.util;

import android.content.Context;

import com.plugin.util.util.SharedPreferenceUtil;

public class PluginResultSharedPreferenceUtil extends SharedPreferenceUtil {
    /**
     * These key strings are what the stored values live under, so renaming one leaves earlier
     * saved values behind under the old key.
     */
    private final String memoryKey = "result_memory_time";
    private final String flowKey = "result_flow_time";
    private final String batteryKey = "result_battery_time";
    private final String cpuKey = "result_cpu_time";
    public PluginResultSharedPreferenceUtil(Context context) {
        super(context, "PLUGIN_RESULT");
    }

    /**
     * Each setter overwrites the previous value for its key, and each getter passes its defValue
     * straight through to getLong2.
     */
    public void setMemoryTime(long value)
    {
        putLong2(memoryKey, value);
    }

    public long getMemoryTime(long defValue)
    {
        return getLong2(memoryKey, defValue);
    }

    public void setFlowTime(long value)
    {
        putLong2(flowKey, value);
    }

    public long getFlowTime(long defValue)
    {
        return getLong2(flowKey, defValue);
    }

    public void setBatteryTime(long value)
    {
        putLong2(batteryKey, value);
    }

    public long getBatteryTime(long defValue)
    {
        return getLong2(batteryKey, defValue);
    }

    public void setCpuTime(long value)
    {
        putLong2(cpuKey, value);

    }

    public long getCpuTime(long defValue)
    {
        return getLong2(cpuKey, defValue);
    }

}
