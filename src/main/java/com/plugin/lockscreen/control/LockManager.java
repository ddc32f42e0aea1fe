/*
 * Gives one shared access point to the lock-screen preferences. getInstance returns the single
 * instance and calls init every time. init fills appContext and preferenceUtil only while they are
 * still null, so the first context wins and later ones are ignored. Every other method delegates
 * to LockScreenSharedPreferenceUtil, so init must have run first. An instance from the public
 * constructor has no preference helper until init is called.
 */
package com.plugin.lockscreen.control;

import android.content.Context;
import android.util.Log;

import com.plugin.lockscreen.tools.LockScreenSharedPreferenceUtil;

public class LockManager {
    private Context appContext;
    private final String TAG = "LockShowController";

    public LockManager() {
    }

    private static class InstanceHolder {
        private static final LockManager INSTANCE = new LockManager();
    }

    private LockScreenSharedPreferenceUtil preferenceUtil;

    public static LockManager getInstance(Context context) {
        LockManager lockManager = InstanceHolder.INSTANCE;
        lockManager.init(context);
        return lockManager;
    }

    public void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (preferenceUtil == null) {
            preferenceUtil = new LockScreenSharedPreferenceUtil(context);
        }
    }

    /**
     * 首次打开时间记录
     */
    public void start() {
        // -9999 serves as the "never saved" marker, so the first-open time is written once and
        // later calls leave it alone.
        if (-9999 == preferenceUtil.getFirstOpenTime(-9999)) {
            preferenceUtil.saveFirstOpenTime();
        }
    }

    public void setAppInstallFlag(boolean appInstalled) {
        preferenceUtil.setAppInstallFlag(appInstalled);
    }

    public void setAppRemoveFlag(boolean appRemoved) {
        preferenceUtil.setAppRemoveFlag(appRemoved);
    }

    public int getLockMode() {
        return preferenceUtil.getUserControlStatus();
    }

    /**
     * settingViewShown
     */
    public boolean isSettingEnabled() {
        return preferenceUtil.isSettingViewShown();
    }

    /**
     * AdEnable
     */
    public boolean isAdEnabled() {
        // The preference is read twice, once for the log line and once for the return value.
        Log.i(TAG, "是否展示锁屏广告" + preferenceUtil.isAdOpen());
        return preferenceUtil.isAdOpen();
    }


    /**
     * enterApp
     */
    public int getBackAction() {
        Log.i(TAG, "判断在动画和动画结果页点击返回键，是到应用内还是退出" + preferenceUtil.getEnterApp());
        return preferenceUtil.getEnterApp();
    }

    public boolean isLockScreenVisible() {
        // Returns whatever isVisible on the preference helper returns.
        return preferenceUtil.isVisible();
    }

    public void setLockShowing(boolean visible) {
        preferenceUtil.setVisible(visible);
    }


    public boolean isEnabled() {
        return preferenceUtil.isMainSwitchOn();
    }

    /**
     * 获取默认值
     */
    public int getDefaultValue() {
        // Always returns -1, whatever is stored.
        return -1;
    }

    /**
     * 更新配置
     */
    public void updateConfig(LockScreenConfig config) {
        // A null config leaves all stored preferences unchanged.
        if (config == null) {
            return;
        }
        Log.i(TAG, "锁屏更新配置信息==" + config.toString());
        // Each field goes to its own preference setter. openChance is written through
        // setCheckOtherAppChange and openHour through setPresentOpenHour. extraValue is not
        // written at all.
        preferenceUtil.setMainSwitch(config.isMainEnable());
        preferenceUtil.setForceEnable(config.getForceEnable());
        preferenceUtil.setStraightOpen(config.isStraightEnable());
        preferenceUtil.setOpenRelation(config.getOpenRelation());
        preferenceUtil.setPresentOpenHour(config.getOpenHour());
        preferenceUtil.setCheckOtherAppChange(config.getOpenChance());
        preferenceUtil.setAdOpen(config.isAdEnable());
        preferenceUtil.setSettingViewShown(config.isSettingShow());
        preferenceUtil.setEnterApp(config.getEnterApp());
    }
}
