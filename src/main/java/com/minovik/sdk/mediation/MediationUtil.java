package com.minovik.sdk.mediation;

import android.app.Application;
import android.content.Context;

import com.minovik.sdk.utils.HandlerUtils;

import java.util.Map;

/**
 * The application the SDK runs in (set by MinovikSdk.initializeSdk) and small helpers the
 * adapters share.
 */
public class MediationUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static void runOnUiThread(Runnable runnable) {
        HandlerUtils.runOnUiThread(runnable);
    }

    /**
     * The banner size name a load was asked for ("BANNER", "RECTANGLE"...), "BANNER" when none.
     */
    public static String getBannerDesc(Map<String, Object> extras) {
        Object desc = extras == null ? null : extras.get("description");
        return desc == null ? "BANNER" : desc.toString();
    }
}
