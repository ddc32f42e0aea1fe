/*
 * Process-wide SDK entry point. The first getInstance call creates the singleton and runs a
 * one-time init. That init stores the application context, installs the crash handler and creates
 * the main-thread handler. It also reads the appKey manifest meta-data into SdkConfig.appToken and
 * starts the startup task. Device info delivered later through onDeviceInfoLoaded is saved, or an
 * Android ID error is logged on the main thread.
 */
package com.fentalix.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * SDK初始化类，单例.
 */
public class AdSdkCore implements DeviceInfoListener {
    private static Context appContext;

    private static final String LOG_TAG = "ADSDK";

    public static Handler mainHandler;
    private static AdSdkCore instance = null;

    private AdSdkCore() {
    }

    /**
     * Init exceptions are printed and swallowed. The returned instance can therefore exist while
     * getContext() is still null, as when the first context passed is null.
     */
    public static AdSdkCore getInstance(Context context) {
        if (instance == null) {
            synchronized (AdSdkCore.class) {
                if (instance == null) {
                    instance = new AdSdkCore();
                    try {
                        AdSdkCore.init(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    private static void init(Context context) {
        if (context == null) {
            Logger.error("ADSDK init with null context");
            return;
        }
        appContext = context.getApplicationContext();

        // 注册捕获异常错误
        CrashHandler.getInstance(appContext).init();

        // 初始化主线程handler，用来更新ui线程
        if (mainHandler == null) {
            // A main-looper handler lets background callbacks such as onDeviceInfoLoaded post work
            // to the UI thread.
            mainHandler = new Handler(Looper.getMainLooper());

            // 检测AppKey
            try {
                checkAppKey();
            } catch (ADError e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
            }

            new StartupTask( appContext );
        }

        // 设置调试模式
        AdSdkCore.setDebugMode(SpHelper.getBoolean(appContext, "debug", false));
    }

    public void release(){
    }

    public static Context getContext() {
        return appContext;
    }

    private static void checkAppKey() throws ADError {
        try {
            PackageManager pm = appContext.getPackageManager();
            String pkg = appContext.getPackageName();
            // Any failure, including absent meta-data (metaData is null) or an unknown package,
            // becomes APP_KEY_ERROR; appToken is assigned before the emptiness check, so an empty
            // key is still stored.
            String appKey = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA).metaData
                    .getString("appKey");
            SdkConfig.appToken = appKey;
            if (TextUtils.isEmpty(appKey)) {
                throw ADError.APP_KEY_ERROR;
            }
        } catch (Exception ex) {
            ADError error = ADError.APP_KEY_ERROR;
            throw error;
        }
    }

    @Override
    public void onDeviceInfoLoaded(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            if (TextUtils.isEmpty(deviceInfo.getAndroidId())) {
                // Device info without an Android ID is not saved; the error is logged by a task
                // posted to the main handler.
                mainHandler.post(new AndroidIdErrorTask2(this));
            } else {
                SdkUtils.saveObject(appContext, "mobi_device", deviceInfo);
            }
        }
    }
    
    private static void setDebugMode(boolean status){
    	Logger.enabled = status;
    }
}
