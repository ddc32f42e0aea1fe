/*
 * Stores notification state through SharedPreferenceUtil, passing notification_sp_ to the base
 * class. It keeps per-feature last-shown times, enable switches, interval times, a CPU temperature
 * value, the lock notification type and a package list. Each value is a put and get pair on its
 * own key, and the getters supply the defaults. A time never written reads as 0 and every switch
 * reads as true, while the interval and temperature getters take their default from the caller.
 * NotificationBroadcastReceiver writes the feature show times on click and cancel.
 */
package com.plugin.lockscreen.notification;

import android.content.Context;

import com.plugin.util.util.SharedPreferenceUtil;

public class NotificationSp extends SharedPreferenceUtil {

    /**
     * These key strings are the stored names, so renaming one loses access to values already saved
     * under it.
     */
    private final String memoryShowTimeKey = "memory_notification_show_time";
    private final String cpuShowTimeKey = "cpu_notification_show_time";
    private final String powerShowTimeKey = "power_notification_show_time";
    private final String cellDataShowTimeKey = "cell_data_notification_show_time";
    private final String lockShowTimeKey = "lock_notification_show_time";
    private final String lockShowTypeKey = "lock_notification_show_type";

    private final String memoryEnableKey = "memory_notification_enable";
    private final String cpuEnableKey = "cpu_notification_enable";
    private final String powerEnableKey = "power_notification_enable";
    private final String cellDataEnableKey = "cell_data_notification_enable";

    private final String memoryIntervalKey = "memory_notification_interval_time";
    private final String cpuIntervalKey = "cpu_notification_interval_time";
    private final String powerIntervalKey = "power_notification_interval_time";
    private final String cellDataIntervalKey = "cell_data_notification_interval_time";

    private final String cpuTempKey = "cpu_notification_temp";
    private final String residentFunctionKey = "resident_function_enable";
    private final String packageNeverSearchedKey = "package_never_searched";

    public NotificationSp(Context context) {
        super(context, "notification_sp_");
    }

    public void setLockShowType(int type) {
        // Types above 3 are stored as 0, and smaller values, including negatives, pass through.
        // For example, 5 saves 0 and -1 saves -1.
        putInt(lockShowTypeKey, type > 3 ? 0 : type);

    }

    /**
     * Returns the saved lock notification type, or 0 if none was saved.
     */
    public int getLockShowType() {
        return getInt(lockShowTypeKey, 0);
    }

    public void recordLockShowTime() {
        // Show times are wall-clock milliseconds from System.currentTimeMillis.
        putLong(lockShowTimeKey, System.currentTimeMillis());
    }

    public long getLockShowTime() {
        // A result of 0 means no time was ever recorded for this key.
        return getLong(lockShowTimeKey, 0L);
    }

    public void recordMemoryShowTime() {
        putLong(memoryShowTimeKey, System.currentTimeMillis());
    }

    public long getMemoryShowTime() {
        return getLong(memoryShowTimeKey, 0L);
    }

    public void recordCpuShowTime() {
        putLong(cpuShowTimeKey, System.currentTimeMillis());
    }

    public long getCpuShowTime() {
        return getLong(cpuShowTimeKey, 0L);
    }

    public void recordPowerShowTime() {
        putLong(powerShowTimeKey, System.currentTimeMillis());
    }

    public long getPowerShowTime() {
        return getLong(powerShowTimeKey, 0L);
    }

    public void recordCellDataShowTime() {
        putLong(cellDataShowTimeKey, System.currentTimeMillis());
    }

    public long getCellDataShowTime() {
        return getLong(cellDataShowTimeKey, 0L);
    }

    public boolean isMemoryEnabled() {
        // The enable switches default to true, so each feature counts as enabled until it is set
        // false.
        return getBoolean(memoryEnableKey, true);
    }

    public void setMemoryEnabled(boolean enabled) {
        putBoolean(memoryEnableKey, enabled);
    }

    public boolean isCpuEnabled() {
        return getBoolean(cpuEnableKey, true);
    }

    public void setCpuEnabled(boolean enabled) {
        putBoolean(cpuEnableKey, enabled);
    }

    public boolean isPowerEnabled() {
        return getBoolean(powerEnableKey, true);
    }

    public void setPowerEnabled(boolean enabled) {
        putBoolean(powerEnableKey, enabled);
    }

    public boolean isCellDataEnabled() {
        return getBoolean(cellDataEnableKey, true);
    }

    public void setCellDataEnabled(boolean enabled) {
        putBoolean(cellDataEnableKey, enabled);
    }

    public void setMemoryIntervalTime(long interval) {
        putLong(memoryIntervalKey, interval);
    }

    /**
     * The caller's default is used only while no interval has been saved. Any saved value takes
     * precedence.
     */
    public long getMemoryIntervalTime(long defaultInterval) {
        return getLong(memoryIntervalKey, defaultInterval);
    }

    public void setCpuIntervalTime(long interval) {
        putLong(cpuIntervalKey, interval);
    }

    public long getCpuIntervalTime(long defaultInterval) {
        return getLong(cpuIntervalKey, defaultInterval);
    }

    public void setPowerIntervalTime(long interval) {
        putLong(powerIntervalKey, interval);
    }

    public long getPowerIntervalTime(long defaultInterval) {
        return getLong(powerIntervalKey, defaultInterval);
    }

    public void setCellDataIntervalTime(long interval) {
        putLong(cellDataIntervalKey, interval);
    }

    public long getCellDataIntervalTime(long defaultInterval) {
        return getLong(cellDataIntervalKey, defaultInterval);
    }

    public void setCpuTemp(int temp) {
        putInt(cpuTempKey, temp);
    }

    /**
     * Same rule as the intervals: the caller's value applies only until a temperature is saved.
     */
    public int getCpuTemp(int defalutTemp) {
        return getInt(cpuTempKey, defalutTemp);
    }

    public boolean isResidentFunctionEnabled() {
        return getBoolean(residentFunctionKey, true);
    }

    public void setResidentFunctionEnabled(boolean enabled) {
        putBoolean(residentFunctionKey, enabled);
    }

    public String getPackageNeverSearched() {
        // Until setPackageNeverSearched writes a value, this returns a default comma-separated
        // list of two package names.
        return getString(packageNeverSearchedKey, "com.example.photo,com.example.camera");
    }
    /**
     * The string is stored exactly as given, with no check on its format.
     */
    public void setPackageNeverSearched(String packages) {
        putString(packageNeverSearchedKey, packages);
    }

}
