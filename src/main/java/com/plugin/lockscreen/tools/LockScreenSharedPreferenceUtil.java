/*
 * Typed accessors over a single preferences store named "LOCK_SCREEN" that holds lock-screen
 * switches, flags and timestamps. Each setter writes one key through the inherited putBoolean,
 * putInt or putLong. Each getter reads a key back with a fixed default, so a value that was
 * never written reads as that default. Several keys have only a setter in this class.
 */
package com.plugin.lockscreen.tools;

import android.content.Context;

import com.plugin.util.util.SharedPreferenceUtil;

public class LockScreenSharedPreferenceUtil extends SharedPreferenceUtil {

    /**
     * These strings are the stored key names; changing one makes values already saved under the
     * old name unreachable.
     */
    private final String keyVisible = "lock_visible";
    private final String keyMainSwitch = "lock_main_switch";
    private final String keyUserControlStatus = "lock_user_control_status";
    private final String keyForceEnable = "lock_force_enable";//强制开关
    private final String keyStraightOpen = "lock_straight_open";
    private final String keyOpenRelation = "lock_open_relation";
    private final String keyPresentOpenHour = "present_open_hour";
    private final String keyFirstOpenTime = "app_first_open_time";//首次打开App时间
    private final String keyCheckOtherAppChange = "lock_check_other_app_change";
    private final String keyAppInstallFlag = "app_install_flg";
    private final String keyAppRemoveFlag = "app_remove_flg";
    private final String keyAdOpen = "lock_ad_open";
    private final String keySettingViewShow = "lock_setting_view_show";
    private final String keyEnterApp = "lock_enter_app";

    public LockScreenSharedPreferenceUtil(Context context) {
        super(context, "LOCK_SCREEN");
    }

    /**
     * 获取锁屏可见状态
     */
    public boolean isVisible() {
        // Reads the same key that setVisible writes, and gives false until it is first set.
        return getBoolean(keyVisible, false);
    }

    /**
     * 设置锁屏可见状态
     *
     * @param visible
     */
    public void setVisible(boolean visible) {
        putBoolean(keyVisible, visible);
    }

    /**
     * 设置开关总开关
     *
     * @param isMainOpen
     */
    public void setMainSwitch(boolean isMainOpen) {
        putBoolean(keyMainSwitch, isMainOpen);
    }

    public boolean isMainSwitchOn() {
        return getBoolean(keyMainSwitch, false);
    }

    /**
     * 用户开关状态
     *
     * @return 默认 0
     */
    public int getUserControlStatus() {
        // There is no setter for this key here, so it reads 0 until other code writes
        // lock_user_control_status.
        return getInt(keyUserControlStatus, 0);
    }

    /**
     * 设置强制开关状态
     *
     * @param enforce
     */
    public void setForceEnable(int enforce) {
        // The value is stored as an int, not a boolean, and this class never reads it back.
        putInt(keyForceEnable, enforce);
    }

    /**
     * 是否直接打开锁屏
     *
     * @param open
     */
    public void setStraightOpen(boolean open) {
        putBoolean(keyStraightOpen, open);
    }

    /**
     * 设置打开路径
     */
    public void setOpenRelation(int openUse) {
        putInt(keyOpenRelation, openUse);
    }

    /**
     * 设置打开时长（小时）
     */
    public void setPresentOpenHour(long hour) {
        // The value is stored as a long; the existing doc gives the unit as hours.
        putLong(keyPresentOpenHour, hour);
    }

    /**
     * 记录首次使用App的时间
     */
    public void saveFirstOpenTime() {
        // Each call overwrites the key with the current epoch milliseconds, so a second call
        // replaces the earlier first-open time.
        putLong(keyFirstOpenTime, System.currentTimeMillis());
    }

    /**
     * 获取首次打开App的时间
     *
     * @param def 默认值
     */
    public long getFirstOpenTime(long def) {
        // def comes back when saveFirstOpenTime has never run, so passing a value such as 0 lets
        // callers detect that case.
        return getLong(keyFirstOpenTime, def);
    }

    /**
     * 设置检测其他App变化的状态
     *
     * @param changeType
     */
    public void setCheckOtherAppChange(int changeType) {
        putInt(keyCheckOtherAppChange, changeType);
    }

    /**
     * 保存App安装的最新状态
     *
     * @param flag true : 安装   false : 未安装
     */
    public void setAppInstallFlag(boolean flag) {
        putBoolean(keyAppInstallFlag, flag);
    }

    /**
     * 保存App移除的最新状态
     *
     * @param flag true : 未安装   false : 安装
     */
    public void setAppRemoveFlag(boolean flag) {
        putBoolean(keyAppRemoveFlag, flag);
    }

    public boolean isAdOpen() {
        return getBoolean(keyAdOpen, false);
    }

    public void setAdOpen(boolean adIsOpen) {
        putBoolean(keyAdOpen, adIsOpen);
    }

    public boolean isSettingViewShown() {
        // Unlike the other booleans this one defaults to true, so the setting view counts as shown
        // until false is stored.
        return getBoolean(keySettingViewShow, true);
    }

    public void setSettingViewShown(boolean isShow) {
        putBoolean(keySettingViewShow, isShow);
    }

    /**
     * 进入app的来源
     *
     * @return 进入app的来源，默认 1
     */
    public int getEnterApp() {
        return getInt(keyEnterApp, 1);
    }

    /**
     * 当前进入app的来源
     */
    public void setEnterApp(int visible) {
        putInt(keyEnterApp, visible);
    }
}
