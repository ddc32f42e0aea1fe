/*
 * Keeps the SDK's init state in static fields: the initialized and initializing flags, the
 * traffic-source channel and the config hook that channel changes are pushed to. loadTrafficSource
 * takes the channel from any existing attribution and registers onChannelComplete, which hands a
 * changed channel to sceneConfig.refresh once that hook is set. combineScenesAndSucceed wraps each
 * configured scene in a typed scene object bound to its ad loader, or in an empty proxy, then sets
 * the flags and calls callback.onSuccess. notifyInitError reports failure through the same
 * callback only before success. initMmkv sets up MMKV storage, loading its native library through
 * ReLinker.
 */
package app.ad.model;

import android.text.TextUtils;

import com.getkeepsafe.relinker.MissingLibraryException;
import com.getkeepsafe.relinker.ReLinker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.ad.AbstractScene;
import com.minovik.sdk.ad.EmptySceneProxy;
import com.minovik.sdk.ad.banner.BannerScene;
import com.minovik.sdk.ad.interstitial.InterstitialScene;
import com.minovik.sdk.ad.mrec.MrecScene;
import com.minovik.sdk.ad.nativead.NativeScene;
import com.minovik.sdk.ad.reward.RewardScene;
import com.minovik.sdk.ad.rewardinterstitial.RewardInterstitialScene;
import com.minovik.sdk.ad.splash.SplashScene;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.AdModelDataSource;
import com.minovik.sdk.server.AdModelDataSourceImpl;
import com.minovik.sdk.server.Scene;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.Error;
import com.minovik.sdk.utils.Utils;
import com.tencent.mmkv.MMKV;
import com.lanrovo.trafficsource.ChannelAttributionBean;
import com.lanrovo.trafficsource.TrafficSource;

import banner.BannerManager;
import app.init.ConfigLoaderHook;
import app.ads.interstitial.InterstitialManager;
import ad.mrec.MrecManager;
import ad.nativead.NativeManager;
import app.rewarded.RewardAdManager;
import app.instance.rewardinterstitial.RewardedInterstitialManager;
import app.instance.splash.SplashAdManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ad initializer: coordinates the SDK init flow and reports the result to the init callback.
 */
public class AdInitializer {

    /**
     * Once true, neither combineScenesAndSucceed nor notifyInitError invokes the callback again,
     * so success is reported at most once and no error follows it.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final AtomicBoolean initializing = new AtomicBoolean(false);
    public static boolean initStarted = false;
    public static int retryCount = 0;
    public static long lastRefreshTime = 0;
    /**
     * Default until attribution supplies a channel; onChannelComplete compares incoming channels
     * against this value to decide whether a refresh is needed.
     */
    public static String channel = "Organic";
    public static String appId;
    public static String appKey;
    /**
     * Target of channel refreshes; while null, a new channel is still stored in channel but
     * refresh is not called.
     */
    public static ConfigLoaderHook sceneConfig;
    public static ConfigLoaderHook pendingSceneConfig;
    public static InitCallback callback;

    public static final AdModelDataSource adDataSource = new AdModelDataSourceImpl();

    /**
     * Reads the current traffic source channel, if any, and listens for attribution updates.
     */
    public static void loadTrafficSource() {
        // Attribution can be null here; the listener registered below receives later attribution
        // results through onChannelComplete.
        final ChannelAttributionBean attribution = TrafficSource.Companion.getInstance().getAttribution();
        if (attribution != null) {
            channel = attribution.getChannel();
        }
        TrafficSource.Companion.getInstance().setAttributionListener(AdInitializer::onChannelComplete);
    }

    public static void notifyInitError(Error error) {
        // Checked first, so an error arriving after success is dropped; a null callback is
        // tolerated.
        if (initialized.get()) return;
        initialized.set(false);
        if (callback != null) callback.onError(error);
    }

    /**
     * Binds each configured scene to its ad manager, then reports init success.
     */
    public static void combineScenesAndSucceed() {
        MinovikManager rm = MinovikManager.getInstance();
        // If either map is empty, no proxies are built, but success is still reported below.
        if (!rm.sceneMap.isEmpty() && !rm.placementManagers.isEmpty()) {
            for (Map.Entry<String, Scene> sceneEntry : rm.sceneMap.entrySet()) {
                Scene scene = sceneEntry.getValue();
                AdLoader adLoader = rm.placementManagers.get(scene.getAdSlotId());
                // Scenes whose ad slot has no loader are skipped before the put below, so
                // sceneProxies gets no entry for them.
                if (adLoader == null) {
                    AdLog.LogE(
                            "MinovikManager",
                            "combineSceneAndAdManager scene id not exist for:  " + scene.getSceneId());
                    continue;
                }

                // Starting from an empty proxy means a closed scene, an unknown ad type or a
                // failed cast still stores an entry in sceneProxies.
                AbstractScene sceneObj = new EmptySceneProxy(scene.getSceneId());
                if (!Utils.checkSceneStatus(scene.getStatus())) {
                    AdLog.LogE(
                            "MinovikManager",
                            "combineSceneAndAdManager scene id close for:  " + scene.getSceneId());
                } else {
                    try {
                        // Each case casts the loader to a specific manager type; if the loader is
                        // of another type, the ClassCastException is caught below and sceneObj
                        // stays the empty proxy.
                        switch (adLoader.placement.getAdType()) {
                            case "插屏广告":
                                sceneObj = new InterstitialScene(scene, (InterstitialManager) adLoader);
                                rm.disabledPlacementIds.add(scene.getSceneId());
                                break;
                            case "激励视频广告":
                                sceneObj = new RewardScene(scene, (RewardAdManager) adLoader);
                                rm.shownPlacementIds.add(scene.getSceneId());
                                rm.rewardPlacements.addIfAbsent(scene.getSceneId());
                                break;
                            case "插页式激励视频广告":
                                sceneObj = new RewardInterstitialScene(scene, (RewardedInterstitialManager) adLoader);
                                rm.enabledSceneIds.add(scene.getSceneId());
                                break;
                            case "开屏广告":
                                sceneObj = new SplashScene(scene, (SplashAdManager) adLoader);
                                rm.closedSceneIds.add(scene.getSceneId());
                                rm.splashPlacements.addIfAbsent(scene.getSceneId());
                                break;
                            case "横幅广告":
                                sceneObj = new BannerScene(scene, (BannerManager) adLoader);
                                rm.pendingSceneIds.add(scene.getSceneId());
                                break;
                            case "原生广告":
                                sceneObj = new NativeScene(scene, (NativeManager) adLoader);
                                rm.clickedAdIds.add(scene.getSceneId());
                                break;
                            case "MREC广告":
                                sceneObj = new MrecScene(scene, (MrecManager) adLoader);
                                rm.reportedAdIds.add(scene.getSceneId());
                                break;
                            default:
                                AdLog.LogE(
                                        "MinovikManager",
                                        "no type for:  " + adLoader.placement.getAdType());
                                break;
                        }
                    } catch (Exception e) {
                        // In debug mode the failure is only logged; otherwise it is sent to
                        // Crashlytics and not logged.
                        if (rm.settings.debugMode) {
                            AdLog.LogE(
                                    "MinovikManager",
                                    "no manager object for:  " + scene.getSceneId());
                        } else {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
                // put replaces any earlier proxy with the same scene id, so for two entries
                // sharing one scene id the later one in iteration order wins.
                rm.sceneProxies.put(scene.getSceneId(), sceneObj);
            }
        }
        // A repeated call still rebuilds every proxy above but returns here without calling
        // onSuccess again.
        if (initialized.get()) return;
        initialized.set(true);
        initializing.set(false);
        if (callback != null) callback.onSuccess();
    }

    public static void onChannelComplete(ChannelAttributionBean complete) {
        AdLog.LogD("InitImp", "onComplete = " + complete);
        if (complete == null) return;
        String newChannel = complete.getChannel();
        AdLog.LogD("InitImp", "refreshRequestConfig channel = " + newChannel);
        // TextUtils.equals treats two nulls as equal, so null against the default "Organic" counts
        // as a change and channel becomes null.
        if (TextUtils.equals(newChannel, channel)) {
            AdLog.LogD("InitImp", "refreshRequestConfig equal channel");
            return;
        }
        // Stored before the hook check, so a change that arrives while sceneConfig is null updates
        // channel but triggers no refresh.
        channel = newChannel;
        if (sceneConfig == null) {
            AdLog.LogD("InitImp", "refreshRequestConfig sceneConfig not init");
            return;
        }
        sceneConfig.refresh(channel);
    }

    public interface ChannelListener {
        void onChannelChanged(String channel);
    }

    public static void initMmkv() {
        // A non-null root dir means MMKV is already initialized, so repeated calls return here and
        // initialize runs at most once.
        if (MMKV.getRootDir() != null) return;
        try {
            MMKV.initialize(
                    MediationUtil.getContext(),
                    libName -> {
                        try {
                            ReLinker.loadLibrary(MediationUtil.getContext(), libName);
                        } catch (MissingLibraryException ignored) {
                        }
                    });
        } catch (UnsatisfiedLinkError e) {
            AdLog.LogE("InitImp", "initMMKV UnsatisfiedLinkError: " + e);
        }
    }
}
