/*
 * Holds app-wide state in one lazily created instance: screen size, chosen image URIs, counters
 * and flags, plus typed access to the "config_pref" shared preferences. Every preference method
 * opens that file from context on first use, so context must be assigned before any of them runs.
 * Version checks compare a stored int, under a key the caller gives, against the installed version
 * code read from the package manager.
 */
package com.melnetor.selfie;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.melnetor.util.ConnectivityUtil;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Locale;

public class SelfieSettings {
    private static SelfieSettings instance = null;

    /**
     * Read once, when the class loads.
     */
    public final static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public int screenWidth;
    public int screenHeight;

    private ArrayList<Uri> selectedUris = new ArrayList<Uri>();

    public boolean checkedUpdate = false;
    public int launchCount = 0;
    public int shareCount = 0;
    public UpdateResponse updateResponse = null;

    public Context context = null;
    private SharedPreferences preferences = null;
    private String versionName = null;
    private int versionCode = -1;
    private int pendingType = 1;

    public int cameraMode = 1;


    /**
     * Captured when the single instance is built, so it keeps that language for the life of the
     * process even if the locale changes.
     */
    public final String language = Locale.getDefault().getLanguage();

    private SelfieSettings() {

    }

    public static SelfieSettings getInstance() {
        if (instance == null) {
            instance = new SelfieSettings();
        }
        return instance;
    }

    public void saveBoolean(String key, boolean value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(key, value);
        ed.apply();
    }

    public boolean isWatermarkEnabled() {
        if (preferences == null) {
            preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        // A stored value always wins. Only when none exists does the default apply, which turns
        // the watermark on when offline and off when connected.
        boolean defaultVal = ConnectivityUtil.isConnected(context) ? false:true;
        return preferences.getBoolean("set_watermark", defaultVal);
    }

    public int getWatermarkIndex() {
        if (preferences == null) {
            preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        return preferences.getInt("watermark_index", 0);
    }

    public void setWatermarkIndex(int index) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt("watermark_index", index);
        ed.apply();
    }

    public boolean isSaveOriginImage() {
        if (preferences == null) {
            preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        return preferences.getBoolean("save_origin_image", false);
    }

    /**
     * Writes the current version code and returns true when it differs from the stored one, which
     * is 0 if none was ever stored. On a first run with version 12 it stores 12 and returns true;
     * a second call then returns false.
     */
    public boolean saveVersionCodeIfChanged(String key) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        int savedCode = preferences.getInt(key, 0);
        int currentCode = getVersionCode();
        if (currentCode != savedCode) {
            SharedPreferences.Editor ed = preferences.edit();
            ed.putInt(key, currentCode);
            ed.apply();
            return true;
        }
        return false;
    }

    /**
     * Makes the same comparison as saveVersionCodeIfChanged but writes nothing, so it keeps
     * returning true until saveVersionCode runs for that key.
     */
    public boolean isVersionChanged(String key) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        int savedCode = preferences.getInt(key, 0);
        int currentCode = getVersionCode();
        if (currentCode != savedCode) {
            return true;
        }
        return false;
    }

    public void saveVersionCode(String key) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(key, getVersionCode());
        ed.apply();
    }

    /**
     * Re-reads package info on every call. If the lookup fails, the last loaded code is returned,
     * or -1 when none has ever loaded.
     */
    public int getVersionCode() {
        loadPackageInfo();

        return versionCode;
    }

    private void loadPackageInfo() {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setPendingType(int type) {
        pendingType = type;
    }

    public void addUri(Uri uri) {
        selectedUris.add(uri);
    }

    public void clearUris() {
        selectedUris.clear();
    }

    /**
     * Returns the live list rather than a copy, so any change a caller makes alters the shared
     * selection.
     */
    public ArrayList<Uri> getUris() {
        return selectedUris;
    }
}
