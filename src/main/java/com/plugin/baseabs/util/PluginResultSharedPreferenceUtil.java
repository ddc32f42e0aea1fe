/*
 * Stores one long per feature (memory, flow, battery, cpu) in the preference file named
 * PLUGIN_RESULT, through the parent's putLong and getLong with one fixed key each.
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
     * straight through to getLong.
     */
    public void setMemoryTime(long value)
    {
        putLong(memoryKey, value);
    }

    public long getMemoryTime(long defValue)
    {
        return getLong(memoryKey, defValue);
    }

    public void setFlowTime(long value)
    {
        putLong(flowKey, value);
    }

    public long getFlowTime(long defValue)
    {
        return getLong(flowKey, defValue);
    }

    public void setBatteryTime(long value)
    {
        putLong(batteryKey, value);
    }

    public long getBatteryTime(long defValue)
    {
        return getLong(batteryKey, defValue);
    }

    public void setCpuTime(long value)
    {
        putLong(cpuKey, value);

    }

    public long getCpuTime(long defValue)
    {
        return getLong(cpuKey, defValue);
    }

}
