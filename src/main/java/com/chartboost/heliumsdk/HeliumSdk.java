/*
 * Acts as the process-wide entry point for an ad SDK: static methods forward to one shared
 * instance that `start` creates on its first call. `start` moves `initState` to pending and reads
 * any config cached on disk. It then queues the config and network requests on background
 * executors. Completion arrives later through EventBus. `onConfigChanged` builds a partner proxy
 * for each known partner name and starts them under a timeout timer. `onPartnerSDKStarted` then
 * marks the SDK started and notifies the listener. The load, show, clear and ready calls are gated
 * on `initState`, and the consent setters save to shared preferences and push values to the
 * proxies.
 */
package com.chartboost.heliumsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.chartboost.heliumsdk.ad.HeliumAd;
import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAd;
import com.chartboost.heliumsdk.ad.HeliumRewardedAd;
import com.chartboost.heliumsdk.impl.AdController;
import com.chartboost.heliumsdk.impl.AdIdentifier;
import com.chartboost.heliumsdk.impl.AdState;
import com.chartboost.heliumsdk.impl.AuctionManager;
import com.chartboost.heliumsdk.impl.Config;
import com.chartboost.heliumsdk.impl.ConfigChangedEvent;
import com.chartboost.heliumsdk.impl.ConfigManager;
import com.chartboost.heliumsdk.impl.ConfigRequest;
import com.chartboost.heliumsdk.impl.ConfigRequestCallback;
import com.chartboost.heliumsdk.impl.ConfigStorage;
import com.chartboost.heliumsdk.impl.DeviceInfo;
import com.chartboost.heliumsdk.impl.HeliumLog;
import com.chartboost.heliumsdk.impl.LoadAdTask;
import com.chartboost.heliumsdk.impl.LocalStorage;
import com.chartboost.heliumsdk.impl.NetworkManager;
import com.chartboost.heliumsdk.impl.NetworkRequest;
import com.chartboost.heliumsdk.impl.NetworkRequestCallback;
import com.chartboost.heliumsdk.impl.PartnerConfig;
import com.chartboost.heliumsdk.impl.PartnerStartedEvent;
import com.chartboost.heliumsdk.impl.ProxyManager;
import com.chartboost.heliumsdk.impl.ProxyTimerTask;
import com.chartboost.heliumsdk.impl.ShowAdTask;
import com.chartboost.heliumsdk.impl.TaskExecutor;
import com.chartboost.heliumsdk.proxies.AdColonyProxy;
import com.chartboost.heliumsdk.proxies.AdMobProxy;
import com.chartboost.heliumsdk.proxies.AppLovinProxy;
import com.chartboost.heliumsdk.proxies.BasePartnerProxy;
import com.chartboost.heliumsdk.proxies.ChartboostProxy;
import com.chartboost.heliumsdk.proxies.FacebookProxy;
import com.chartboost.heliumsdk.proxies.IronSourceProxy;
import com.chartboost.heliumsdk.proxies.TapjoyProxy;
import com.chartboost.heliumsdk.proxies.UnityAdsProxy;
import com.chartboost.heliumsdk.proxies.VungleProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SDK class used for all SDK wide capabilities and requests.
 */
public class HeliumSdk {

    /**
     * Receives null on success, or an `Error` describing why start failed. It can be called on the
     * thread that called `start`, or on an EventBus background thread.
     */
    public interface HeliumSdkListener {
        void didInitialize(Error error);
    }

    /**
     * Assigned once by the first `start` call and never cleared by the code here. Every static
     * accessor and setter reads through it.
     */
    public static HeliumSdk instance = null;
    public HeliumSdkListener listener;
    /**
     * Static, so it outlives any instance. It can only be changed through `setTestMode`, which
     * refuses unless the app is debuggable.
     */
    public static boolean testMode = false;
    public String appId;
    public String appSignature;
    /**
     * Held weakly so the SDK does not keep the caller's context alive, which means `get()` may
     * return null once it is collected.
     */
    public WeakReference<Context> context;

    /**
     * These components are built together in `start` and handed in here. The static entry points
     * reach them only through `instance`.
     */
    public final AdController adController;
    public final NetworkManager networkManager;
    public final ConfigManager configManager;
    public final ProxyManager proxyManager;
    public final ConfigStorage configStorage;
    public final LocalStorage localStorage;
    public final TaskExecutor taskExecutor;

    /**
     * Normal progression: `start` moves NOT_STARTED to START_PENDING, and a successful partner
     * start event moves it to STARTED. A config error or all partners failing moves it back to
     * NOT_STARTED, so `start` can run again.
     */
    private static final int STATE_NOT_STARTED = 0;
    private static final int STATE_START_PENDING = 1;
    private static final int STATE_STARTED = 2;

    /**
     * Static and shared: the public entry points on the caller's thread read it, and the EventBus
     * handlers on background threads write it.
     */
    public static volatile int initState = STATE_NOT_STARTED;

    /**
     * Only `start` creates an instance, after it has built every dependency. Each argument is
     * stored as-is in a final field.
     */
    public HeliumSdk(final AdController adController, final ConfigManager configManager, final ProxyManager proxyManager,
              final ConfigStorage configStorage, final TaskExecutor taskExecutor, final LocalStorage localStorage,
              final NetworkManager networkManager) {
        this.adController = adController;
        this.configManager = configManager;
        this.proxyManager = proxyManager;
        this.configStorage = configStorage;
        this.taskExecutor = taskExecutor;
        this.localStorage = localStorage;
        this.networkManager = networkManager;
        // Registering here is what lets `onConfigChanged` and `onPartnerSDKStarted` receive
        // events. Without it, start would stay pending forever. The only unregister is in
        // `finalize`.
        EventBus.getDefault().register(this);
    }

    public static String getVersion() {
        return "2.3.1";
    }

    /**
     * @return The app id passed to start, or null if the SDK has not been created
     */
    public static String getAppId() {
        String appId = null;
        if (instance != null) {
            appId = instance.appId;
        }
        return appId;
    }

    /**
     * Returns null until `start` has created the instance.
     */
    public static String getAppSignature() {
        String appSignature = null;
        if (instance != null) {
            appSignature = instance.appSignature;
        }
        return appSignature;
    }

    /**
     * Precondition: `start` must have run, because `instance` is dereferenced without a check. The
     * weak reference can still yield null.
     */
    public static Context getContext() {
        return instance.context.get();
    }

    /**
     * Exposes the flag as 1 or 0 rather than a boolean.
     */
    public static int getTestMode() {
        return testMode ? 1 : 0;
    }

    /**
     * Safe to call repeatedly: components are built only once, and `initState` then chooses
     * between a fresh start, an "already ongoing" error, or an immediate success report.
     */
    public static synchronized void start(final Context context, final String appId, final String appSignature,
                             final HeliumSdkListener listener) {
        // Construct the SDK components if we haven't already
        if (instance == null) {
            // Built in dependency order. Storage and the executor come first, the proxy manager
            // needs local storage, and the auction manager needs the proxy, network and storage
            // parts. The auction manager is kept only inside the `AdController`.
            TaskExecutor taskExecutor = new TaskExecutor();
            LocalStorage localStorage = new LocalStorage(context);
            ProxyManager proxyManager = new ProxyManager(localStorage);
            ConfigManager configManager = new ConfigManager(proxyManager, taskExecutor);
            ConfigStorage configStorage = new ConfigStorage(context, taskExecutor);
            NetworkManager networkManager = new NetworkManager(context, taskExecutor, proxyManager);
            AuctionManager auctionManager = new AuctionManager(proxyManager, localStorage, taskExecutor, networkManager);

            // One session id per process, generated here only if nothing has set one yet.
            if (DeviceInfo.sessionId == null) {
                DeviceInfo.sessionId = UUID.randomUUID().toString();
            }

            // Stored in whole seconds since the epoch, for example 1700000000123 ms becomes
            // 1700000000.
            if (DeviceInfo.lastSessionTime == 0) {
                DeviceInfo.lastSessionTime = System.currentTimeMillis() / 1000;
            }

            // Assigned only after every component exists, so later calls never see a half-built
            // instance.
            instance = new HeliumSdk(new AdController(configManager, proxyManager, auctionManager, taskExecutor, networkManager), configManager,
                                       proxyManager, configStorage, taskExecutor, localStorage, networkManager);
        }

        // Only start the Helium SDK when we're in the base state
        if (initState == STATE_NOT_STARTED) {
            // Set before any background work is queued. A second `start` arriving while the
            // requests run therefore reports "already ongoing" instead of queuing the requests
            // twice.
            initState = STATE_START_PENDING;
            // These are overwritten on every transition out of NOT_STARTED. A retry after a failed
            // start therefore uses the newest context, keys and listener.
            instance.context = new WeakReference<>(context);
            instance.appId = appId;
            instance.appSignature = appSignature;
            instance.listener = listener;

            // Use the config stored on disk, if it is valid
            ConfigStorage configStorage = instance.configStorage;
            // `Config.parse` fills static `Config` fields and records failure in `Config.error`.
            // Only an error-free cached copy is passed to `onConfigLoaded`. A bad copy is just
            // logged, and the network request below still runs either way.
            String storedConfig = configStorage.prefs.getString("HELIUM_CONFIG_IDENTIFIER", null);
            if (storedConfig != null) {
                Config.parse(storedConfig);
                if (Config.error == null) {
                    configStorage.onConfigLoaded(null);
                } else {
                    Log.e(HeliumLog.TAG, "Invalid Config on disk");
                }
            }

            // Run the config and network requests in the background
            TaskExecutor configExecutor = configStorage.taskExecutor;
            // The fresh config request runs on the config storage's executor, with a callback
            // bound to that same storage.
            ConfigRequest configRequest = new ConfigRequest(new ConfigRequestCallback(configStorage));
            configExecutor.executor.execute(configExecutor.new RequestTask(configRequest));

            NetworkManager networkManager = instance.networkManager;
            TaskExecutor networkExecutor = networkManager.taskExecutor;
            // The network request follows the same pattern on the network manager's executor,
            // independent of the config request.
            NetworkRequest networkRequest = new NetworkRequest(new NetworkRequestCallback(networkManager));
            networkExecutor.executor.execute(networkExecutor.new RequestTask(networkRequest));

            // Logs the app id and listener only on a real start, not on repeat calls.
            HeliumLog.log("HeliumSdk.start called with params: Context:" + context + ", Sdk Key: " + appId + ", " + "delegates: " + listener);
        }
        else if (initState == STATE_START_PENDING) {
            // We're still waiting for all of the partner SDKs to finish starting
            reportInitResult(new Error("Start attempt already ongoing"));
        }
        else if (initState == STATE_STARTED) {
            // All initialization is finished
            reportInitResult(null);
        }
    }

    /**
     * Does nothing when there is no instance or listener, so early failures are silently dropped.
     * A null error means success and is logged as such before the listener is called.
     */
    public static void reportInitResult(Error error) {
        if ((instance != null) && (instance.listener != null)) {
            if (error != null) {
                String err = "Helium failed to initialize, error = " + error.getMessage();
                Log.e(HeliumLog.TAG, err);
            } else {
                HeliumLog.log("Helium initialized successfully");
            }

            instance.listener.didInitialize(error);
        }
    }

    /**
     * Before start completes, the failure is reported synchronously through the ad's own listener,
     * using the cast that matches its type. Types other than 0 and 1 get no callback at all.
     */
    public static void load(HeliumAd ad) {
        // Error if we're trying to call load before we've finished the start call
        if (initState != STATE_STARTED) {
            // Ad type 0 is interstitial, 1 is rewarded
            if (ad.adType == 0) {
                ((HeliumInterstitialAd) ad).heliumInterstitialAdListener.didCache(ad.placementName, new HeliumAdError("SDK not initialized", 14));
            }
            else if (ad.adType == 1) {
                ((HeliumRewardedAd) ad).heliumRewardedAdListener.didCache(ad.placementName, new HeliumAdError("SDK not initialized", 14));
            }
        }
        else {
            // Queue up the given ad
            AdController adController = instance.adController;
            // Loading is asynchronous: the task runs on the ad controller's executor, and the
            // result comes back through the ad's listener.
            adController.executor.execute(new LoadAdTask(adController, ad));
        }
    }

    /**
     * Returns false when the SDK is not started or the ad is not loaded. It returns true when the
     * registry has no entry for the ad, since there is nothing to clear. Otherwise it returns
     * whatever the registry's `setState` reports.
     */
    public static Boolean clearLoaded(HeliumAd ad) {
        Boolean ret = false;

        if (initState == STATE_STARTED) {
            AdController adController = instance.adController;
            // The registry is keyed by ad type plus placement name, not by the `HeliumAd` object
            // itself.
            AdIdentifier identifier = new AdIdentifier(ad.adType, ad.placementName);
            AdState adState = adController.adRegistry.ads.get(identifier);
            if (adState != null) {
                // Only a loaded ad (state 3) can be cleared
                if (adState.state == 3) {
                    ret = adController.adRegistry.setState(identifier, 0);
                }
                else {
                    if (HeliumLog.debugMode) {
                        Log.i(HeliumLog.TAG, "Can't clear ad. Ad is not loaded");
                    }
                    ret = false;
                }
            }
            else {
                // No entry means nothing is held for this placement, which counts as a successful
                // clear.
                ret = true;
            }
        }
        else {
            if (HeliumLog.debugMode) {
                Log.i(HeliumLog.TAG, "Failed to clear loaded ad, Helium SDK not initialized");
            }
        }
        return ret;
    }

    /**
     * Always false before start completes. After that, the answer comes entirely from the ad
     * controller.
     */
    public static boolean readyToShow(HeliumAd ad) {
        boolean ret = false;

        if (initState == STATE_STARTED) {
            ret = instance.adController.readyToShow(ad);
        }

        return ret;
    }

    /**
     * Mirrors `load`: a synchronous error callback before start completes, and an asynchronous
     * `ShowAdTask` on the controller's executor afterwards.
     */
    public static void show(HeliumAd ad) {
        // Error if we're trying to call show before we've finished the start call
        if (initState != STATE_STARTED) {
            if (ad.adType == 0) {
                ((HeliumInterstitialAd) ad).heliumInterstitialAdListener.didShow(ad.placementName, new HeliumAdError("SDK not initialized", 14));
            }
            else if (ad.adType == 1) {
                ((HeliumRewardedAd) ad).heliumRewardedAdListener.didShow(ad.placementName, new HeliumAdError("SDK not initialized", 14));
            }
        }
        else {
            AdController adController = instance.adController;
            adController.executor.execute(new ShowAdTask(adController, ad));
        }
    }

    /**
     * Only the first non-null proxy in the map's iteration order sees the back press, and its
     * answer is returned. The result is false until both the SDK and the proxies have started.
     */
    public static boolean onBackPressed() {
        boolean ret = false;

        if (initState == STATE_STARTED && instance.proxyManager.started) {
            // Pass the back press to the first available partner proxy
            for (Map.Entry<String, BasePartnerProxy> entry : instance.proxyManager.proxies.entrySet()) {
                // Re-reading by key yields the entry's value, and the null check skips any key
                // mapped to null.
                BasePartnerProxy proxy = instance.proxyManager.proxies.get(entry.getKey());
                if (proxy != null) {
                    ret = proxy.onBackPressed();
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Needs only an instance, so it works before start finishes. Nothing is pushed to partners
     * until proxies exist; those created later pick up the stored consent when they start.
     */
    public static void setSubjectToGDPR(Boolean action) {
        if ((instance == null) || (instance.localStorage == null)) {
            Log.w(HeliumLog.TAG, "setSubjectToGDPR failed. Initialize the SDK first");
            return;
        }
        SharedPreferences sharedPrefs =  instance.localStorage.prefs;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Stored as an int through `toInt` rather than as a boolean, under the GDPR key.
        editor.putInt("helium_GDPR", instance.localStorage.toInt(action));
        // `apply` updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

        // update all partners
        ProxyManager proxyManager = instance.proxyManager;
        if (proxyManager == null) {
            return;
        }

        for (Map.Entry<String, BasePartnerProxy> entry : proxyManager.proxies.entrySet()) {
            BasePartnerProxy proxy = proxyManager.proxies.get(entry.getKey());
            if (proxy != null) {
                // Each proxy receives the value from the proxy manager's consent object, not the
                // raw argument.
                proxy.setGDPR(instance.proxyManager.consent.getGdprConsent());
            }
        }
    }

    /**
     * Saves under the user-consent key. The loop below then pushes the proxy manager's CCPA
     * consent value to every proxy through `setCCPA`.
     */
    public static void setUserHasGivenConsent(Boolean action) {
        if ((instance == null) || (instance.localStorage == null)) {
            Log.w(HeliumLog.TAG, "setUserHasGivenConsent failed. Initialize the SDK first");
            return;
        }

        SharedPreferences sharedPrefs =  instance.localStorage.prefs;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("helium_user_consent", instance.localStorage.toInt(action));
        editor.apply();

        // update all partners
        ProxyManager proxyManager = instance.proxyManager;
        if (proxyManager == null) {
            return;
        }

        for (Map.Entry<String, BasePartnerProxy> entry : proxyManager.proxies.entrySet()) {
            BasePartnerProxy proxy = proxyManager.proxies.get(entry.getKey());
            if (proxy != null) {
                proxy.setCCPA(instance.proxyManager.consent.getCcpaConsent());
            }
        }
    }

    /**
     * Saves a plain boolean instead of going through `toInt`, and pushes nothing to the proxies. A
     * null argument throws when it is unboxed for `putBoolean`.
     */
    public static void setCCPAConsent(Boolean action) {
        if ((instance == null) || (instance.localStorage == null)) {
            Log.w(HeliumLog.TAG, "setCCPAConsent failed. Initialize the SDK first");
            return;
        }
        SharedPreferences sharedPrefs =  instance.localStorage.prefs;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("helium_ccpa_consent", action);
        editor.apply();
    }

    /**
     * Saves the COPPA flag as an int and pushes nothing to the proxies.
     */
    public static void setSubjectToCoppa(Boolean action) {
        if ((instance == null) || (instance.localStorage == null)) {
            Log.w(HeliumLog.TAG, "setSubjectToCoppa failed. Initialize the SDK first");
            return;
        }
        SharedPreferences sharedPrefs =  instance.localStorage.prefs;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("helium_coppa", instance.localStorage.toInt(action));
        editor.apply();
    }

    /**
     * Static and instance-free, so it can be set before `start`.
     */
    public static void setDebugMode(boolean setDebugMode) {
        HeliumLog.debugMode = setDebugMode;
    }

    /**
     * Succeeds only when `start` has set a listener and the host app's debuggable flag is set.
     * Otherwise it logs and leaves `testMode` unchanged.
     */
    public static void setTestMode(boolean testMode) {
        Context ctx = ((instance != null) && (instance.context != null)) ? instance.context.get() : null;
        if ((instance == null) || (instance.listener == null) || (ctx == null) || ((ctx.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0)) {
            Log.e(HeliumLog.TAG, "The Helium SDK setTestMode method failed to be set. Please, initialize the SDK first and set the debuggable true in your buildTypes.");
            return;
        }
        HeliumSdk.testMode = testMode;
        if (testMode) {
            Log.w(HeliumLog.TAG, "The Helium SDK is set to ONLY be requesting test ads.");
        }
        else {
            Log.w(HeliumLog.TAG, "The Helium SDK setTestMode method is set as false.");
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Balances the register call in the constructor.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on a background thread. A config error reports failure and resets the
     * state, so a later `start` can retry.
     */
    @Subscribe (threadMode = ThreadMode.BACKGROUND)
    public void onConfigChanged(ConfigChangedEvent event) {
        Error configError = Config.error;
        if (configError != null) {
            initState = STATE_NOT_STARTED;
            reportInitResult(configError);
        }
        else {
            // Logging settings come from the config, and the logger is given the same executor
            // this instance uses.
            HeliumLog.logConfig = Config.logConfig;
            HeliumLog.taskExecutor = taskExecutor;

            ProxyManager proxyManager = instance.proxyManager;
            ArrayList<PartnerConfig> partners = Config.partners;
            // With no partners, the start fails: `initState` returns to not started and the
            // listener gets an error. No timer is scheduled and `proxyManager.started` is not set.
            if (partners == null || partners.size() == 0) {
                initState = STATE_NOT_STARTED;
                reportInitResult(new Error("No partners in config"));
                return;
            }

            // Create a proxy for every known partner in the config
            for (int index = 0; index < partners.size(); index++) {
                PartnerConfig partnerConfig = partners.get(index);
                BasePartnerProxy proxy;
                switch (partnerConfig.name) {
                    case "adcolony":
                        proxy = new AdColonyProxy(partnerConfig, proxyManager.proxyListener);
                        break;
                    case "ironsource":
                        proxy = new IronSourceProxy(partnerConfig, proxyManager.proxyListener);
                        break;
                    case "tapjoy":
                        proxy = new TapjoyProxy(partnerConfig, proxyManager.proxyListener);
                        break;
                    case "vungle":
                        proxy = new VungleProxy(partnerConfig, proxyManager.proxyListener);
                        break;
                    case "admob":
                        proxy = new AdMobProxy(partnerConfig, proxyManager.proxyListener);
                        break;
                    case "unity":
                        proxy = new UnityAdsProxy(partnerConfig, proxyManager.proxyListener);
                        break;
                    case "facebook":
                        proxy = new FacebookProxy(partnerConfig, proxyManager.proxyListener);
                        break;
                    case "applovin":
                        proxy = new AppLovinProxy(partnerConfig, proxyManager.proxyListener);
                        break;
                    case "chartboost":
                        proxy = new ChartboostProxy(partnerConfig, proxyManager.proxyListener);
                        break;
                    default:
                        proxy = null;
                        break;
                }
                if (proxy != null) {
                    proxyManager.proxies.put(partners.get(index).name, proxy);
                }
            }
            // This flag gates `onBackPressed`.
            proxyManager.started = Boolean.TRUE;
            // Timeouts are copied from the config into static fields. The start timer's delay is
            // converted from seconds to milliseconds, so a `partnerStartTimeout` of 10 schedules
            // `ProxyTimerTask` after 10000 ms.
            ProxyManager.loadTimeout = Config.loadTimeout;
            ProxyManager.partnerStartTimeout = Config.partnerStartTimeout;
            if (proxyManager.startTimer != null) {
                proxyManager.startTimer.cancel();
            }
            (proxyManager.startTimer = new Timer()).schedule(new ProxyTimerTask(proxyManager), ProxyManager.partnerStartTimeout * 1000);

            // Start every partner SDK in the background
            for (Map.Entry<String, BasePartnerProxy> entry : proxyManager.proxies.entrySet()) {
                // Each proxy starts on the shared `AsyncTask` thread pool with the GDPR and CCPA
                // consent as they stand right now. Later changes reach proxies only through the
                // consent setters.
                BasePartnerProxy proxy = proxyManager.proxies.get(entry.getKey());
                if (proxy != null) {
                    new ProxyManager.PartnerStartTask(proxy, proxyManager.consent.getGdprConsent(), proxyManager.consent.getCcpaConsent())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Ignored once started, so late partner events cannot reset the state or call the listener a
     * second time.
     */
    @Subscribe (threadMode = ThreadMode.BACKGROUND)
    public void onPartnerSDKStarted(PartnerStartedEvent event) {
        if (initState == STATE_STARTED) {
            return;
        }

        // The start fails only when every partner has failed. An error with some partners still
        // pending changes nothing, and the handler waits for further events.
        if ((event.errorMessage != null) && (event.allFailed)) {
            Error error = new Error("No partner SDKs are ready, Helium can't show ads. Please review your adapter integration");
            initState = STATE_NOT_STARTED;
            reportInitResult(error);
        }
        else if (event.errorMessage == null) {
            // The state is set before the listener is called, so a listener that calls `load`
            // right away passes the started check.
            initState = STATE_STARTED;
            reportInitResult(null);
        }
    }
}
