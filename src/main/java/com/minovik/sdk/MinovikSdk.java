package com.minovik.sdk;

import android.app.Activity;

import app.ad.model.ActivityTracker;
import app.ad.model.AdInitializer;
import app.ad.model.MinovikManager;
import app.ad.model.InitDispatcher;
import app.ad.model.PrimaryGatedInitCallback;
import app.ad.model.SecondaryGatedInitCallback;
import app.init.AdConfigLoader;
import app.init.BaseConfigLoader;
import app.init.SceneConfigLoader;

import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.AdapterUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry of the Minovik ad SDK: where the ad server is, and the start that loads the scene and ad
 * configs (server, then the cached copy, then the bundled assets) and builds the placement
 * managers. The system property "minovik.server" points both hosts at another server (tests use
 * one on this machine).
 */
public class MinovikSdk {
    private static String host;
    private static String staticHost;
    private static int version;
    private static String countryCode;

    public static void setHost(String value) {
        host = value;
    }

    public static String getHost() {
        return System.getProperty("minovik.server", host);
    }

    public static void setStaticHost(String value) {
        staticHost = value;
    }

    /**
     * The static copy of the configs; the ad server itself when none was set.
     */
    public static String getStaticHost() {
        String value = System.getProperty("minovik.server", staticHost);
        return value != null ? value : getHost();
    }

    public static void setDebugMode(boolean debug) {
        AdLog.debug = debug;
        MinovikManager.AdSettings.debugMode = debug;
    }

    public static void setVersion(int value) {
        version = value;
    }

    public static int getVersion() {
        return version;
    }

    public static void setCountryCode(String value) {
        countryCode = value;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static boolean isInit() {
        return AdInitializer.initialized.get();
    }

    /**
     * Starts the SDK once; a callback given while a start runs waits for its result, one given
     * after success hears it at once.
     */
    public static void initializeSdk(Activity activity, InitCallback callback, AdInitializer.ChannelListener debugCallback) {
        if (MediationUtil.getApplication() == null) {
            MediationUtil.setApplication(activity.getApplication());
        }
        if (AdInitializer.initialized.get()) {
            if (callback != null) callback.onSuccess();
            return;
        }
        MinovikManager manager = MinovikManager.getInstance();
        // The activity that starts the SDK was created before the tracker listened.
        ActivityTracker.getInstance().addActivity(activity);
        if (callback != null) manager.initCallbacks.add(callback);
        if (!AdInitializer.initializing.compareAndSet(false, true)) {
            return;
        }
        AdInitializer.initStarted = true;
        AdInitializer.callback = new InitDispatcher(manager);
        AdInitializer.initMmkv();
        AdapterUtils.creatAdapter();
        AdInitializer.loadTrafficSource();
        BaseConfigLoader sceneConfig = new SceneConfigLoader(AdInitializer.adDataSource);
        BaseConfigLoader adConfig = new AdConfigLoader(AdInitializer.adDataSource);
        AdInitializer.sceneConfig = sceneConfig;
        AdInitializer.pendingSceneConfig = adConfig;
        AtomicBoolean errorReported = new AtomicBoolean(false);
        sceneConfig.requestConfig(new PrimaryGatedInitCallback(errorReported));
        adConfig.requestConfig(new SecondaryGatedInitCallback(errorReported));
    }

    /**
     * The resumed activity hosts the loads that follow.
     */
    public static void onResume(Activity activity) {
        if (isInit()) {
            ActivityTracker.getInstance().addActivity(activity);
        }
    }

    public static void onPause(Activity activity) {
    }
}
