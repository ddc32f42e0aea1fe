/* Stand-in for AppLovin's AppLovinSdk (and its MAX mediation): initialisation reports an empty
 * configuration at once; the instance for a key remembers that it was initialised. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static final String VERSION = "stand-in";

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(new AppLovinSdkSettings(context));
        }
        return instance;
    }

    /**
     * Calls the listener at once, on the caller's thread, with an empty configuration, and marks
     * no instance initialised. AppLovin instead calls back only after its initialisation
     * completes.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        getInstance(context);
        if (listener != null) {
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        }
    }

    private static final java.util.Map<String, AppLovinSdk> keyed = new java.util.HashMap<>();
    private boolean initialized;
    private String mediationProvider;

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = keyed.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(settings);
            keyed.put(sdkKey, sdk);
        }
        return sdk;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        initialized = true;
        if (listener != null) {
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        }
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
