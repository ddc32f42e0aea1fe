/*
 * Holds notification settings: on-off flags for four features and the lock notification,
 * per-feature intervals, a CPU temperature threshold and a package white list. Flags are ints, and
 * only 1 counts as enabled, so 0 or any other value reads as off. The intervals and the threshold
 * get defaults from the field initializers. packageWhite stays null until its setter runs.
 */
package com.plugin.lockscreen.notification;

import android.util.Log;

public class NotificationConfig {
    /**
     * All five flags start at 1, so a config that is never changed has every notification enabled.
     */
    private int memoryEnabled = 1;
    private int cpuEnabled = 1;
    private int powerEnabled = 1;
    private int cellDataEnabled = 1;
    private int lockEnabled = 1;

    /**
     * The intervals are raw longs with a different default for each feature. Nothing here checks
     * that they are positive.
     */
    private long memoryInterval = 1800000;
    private long cpuInterval = 3660000;
    private long powerInterval = 2760000;
    private long cellDataInterval = 14460000;

    /**
     * The threshold is a float, while NotificationSp stores the CPU temperature as an int.
     */
    private float cpuTempThreshold = 40;

    private String packageWhite;

    public boolean isMemoryEnabled() {
        return memoryEnabled == 1;
    }

    public void setMemoryEnabled(int memoryEnabled) {
        this.memoryEnabled = memoryEnabled;
    }

    public boolean isCpuEnabled() {
        return cpuEnabled == 1;
    }

    public void setCpuEnabled(int cpuEnabled) {
        this.cpuEnabled = cpuEnabled;
    }

    public boolean isPowerEnabled() {
        return powerEnabled == 1;
    }

    public void setPowerEnabled(int powerEnabled) {
        this.powerEnabled = powerEnabled;
    }

    public boolean isCellDataEnabled() {
        return cellDataEnabled == 1;
    }

    public void setCellDataEnabled(int cellDataEnabled) {
        this.cellDataEnabled = cellDataEnabled;
    }

    public boolean isLockEnabled() {
        return lockEnabled == 1;
    }

    public void setLockEnabled(int lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public long getMemoryInterval() {
        return memoryInterval;
    }

    public void setMemoryInterval(long memoryInterval) {
        this.memoryInterval = memoryInterval;
    }

    public long getCpuInterval() {
        return cpuInterval;
    }

    public void setCpuInterval(long cpuInterval) {
        this.cpuInterval = cpuInterval;
    }

    public long getPowerInterval() {
        return powerInterval;
    }

    public void setPowerInterval(long powerInterval) {
        this.powerInterval = powerInterval;
    }

    public long getCellDataInterval() {
        return cellDataInterval;
    }

    public void setCellDataInterval(long cellDataInterval) {
        this.cellDataInterval = cellDataInterval;
    }

    public float getCpuTempThreshold() {
        return cpuTempThreshold;
    }

    public void setCpuTempThreshold(float cpuTempThreshold) {
        this.cpuTempThreshold = cpuTempThreshold;
    }

    public String getPackageWhite() {
        return packageWhite;
    }

    public void setPackageWhite(String packageWhite) {
        this.packageWhite = packageWhite;
        // Every new value is logged under the devlog tag, including null.
        Log.i("devlog", "packageWhite==" + packageWhite);
    }
}
