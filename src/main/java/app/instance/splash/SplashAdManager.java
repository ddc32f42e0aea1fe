/*
 * Manages the splash ad instances for one placement. Channels become SplashInstance objects. The
 * shared loading flag lets only one load result reach the listener, whether success or failure.
 * showAd takes an instance from the pool and either opens a separate activity for native-style
 * instances or asks the instance's adapter to show it. Shows are rate-limited by a per-placement
 * timestamp stored through SpUtils, which onAdReady writes and canLoad and showAd read. Adapter
 * callbacks become SplashAdListener calls on the listener that listenerWrapper holds, and each
 * close schedules a reload on the main thread.
 */
package app.instance.splash;

import app.ad.model.AdManager;
import app.ad.model.MediationAd;
import app.ads.report.AdEventTracker;
import app.ads.report.AdTypes;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.minovik.sdk.NativeSplashActivity;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.splash.SplashAdListener;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;
import com.minovik.sdk.utils.SpUtils;
import com.minovik.sdk.utils.Utils;

import java.util.List;

/**
 * Splash广告实例管理类
 */
public class SplashAdManager extends AdManager<SplashInstance> {
    private static final String TAG = "Minovik SpManager";

    public SplashAdManager(Placement placement) {
        super(placement);
    }

    @Override
    public void handleChannels(List<Channel> channels) {
        // Each channel is wrapped through the SplashInstance constructor reference, and the log
        // then reports how many instances allAds holds.
        addChannels(channels, SplashInstance::new);
        AdLog.LogD(TAG, "splash " +  placement.getId() + " instance size: " + allAds.size());
    }

    @Override
    public void loadAds() {
        super.loadAds();
    }

    @Override
    public void createAd() {
        // The shared loading flag makes load success or failure reach the listener at most once;
        // the first pooled instance is reported.
        if (!loading) {
            // Reads index 0 without a size check, so the pool must hold at least one instance
            // here. Only that first instance is converted and passed to the loaded callback.
            MinovikAd minovikAd = toMinovikAd(adPool.get(0));
            AbstractAdListener listener = listenerWrapper.adListener;
            if (listener != null) {
                ((SplashAdListener) listener).onSplashAdLoaded(minovikAd);
            }
            loading = true;
        }
    }

    @Override
    public void startLoad() {
        // Uses the same guard as createAd, so once either has fired, the other does nothing while
        // loading stays true.
        if (!loading) {
            loading = true;
            // The failure carries the errors collected by this manager.
            MinovikError error = new MinovikError(errors);
            AbstractAdListener listener = listenerWrapper.adListener;
            if (listener != null) {
                ((SplashAdListener) listener).onSplashAdFailed(listenerWrapper.adSlotId, error);
            }
        }
    }

    @Override
    public void onAdReady(MediationAd ad) {
        if (ad == null) {
            return;
        }
        // bidPrice is divided by 1000.0 only for the log, so a bidPrice of 2500 prints as Revenue
        // = 2.5.
        AdLog.LogD(TAG, "Splash show: PlacementId = " + ad.placementId + ", UnitId = "
                + ad.unitId + ", Revenue = " + ad.bidPrice / 1000.0);

        //打点
        logRevenueEvent(ad, AdTypes.AdFormat.SPLASH);
        // Stores the show time in milliseconds. canLoad and showAd measure the display interval
        // from this stamp, so it must be written before any later show is attempted.
        SpUtils.putSplashShowTime(placement.getId(), System.currentTimeMillis());
        if (listenerWrapper != null) {
            MinovikAd minovikAd = toMinovikAd(ad);
            // The event name comes from the scene id, so a scene id of "home" gives
            // "ad_show_home".
            AdEventTracker.logEvent(MediationUtil.getContext(),
                    Utils.stringFormat("ad_show_%s", listenerWrapper.sceneId));
            AbstractAdListener listener = listenerWrapper.adListener;
            if (listener != null) {
                ((SplashAdListener) listener).onSplashAdShowed(minovikAd);
            }
        }
        // Runs even when listenerWrapper is null, unlike the listener callback above.
        notifyRevenuePaid(toMinovikAd(ad));
    }

    @Override
    public void onAdError(MediationAd ad, AdapterError error) {
        // A null error is reported as code -1 with an empty message.
        int errorCode = error != null ? error.getCode() : -1;
        String errorMsg = error != null ? error.getMessage() : "";
        if (listenerWrapper != null) {
            MinovikAd minovikAd = toMinovikAd(ad);
            MinovikError minovikError = new MinovikError(errorCode, errorMsg, 0);
            AbstractAdListener listener = listenerWrapper.adListener;
            if (listener != null) {
                ((SplashAdListener) listener).onSplashAdShowFailed(minovikAd, minovikError);
            }
        }
    }

    /**
     * Splash ads give no reward.
     */
    @Override
    public void onAdShown(MediationAd ad) {
    }

    @Override
    public void onAdClosed(MediationAd ad) {
        if (listenerWrapper != null) {
            MinovikAd minovikAd = toMinovikAd(ad);
            AbstractAdListener listener = listenerWrapper.adListener;
            if (listener != null) {
                ((SplashAdListener) listener).onSplashAdDismissed(minovikAd);
            }
        }

        //预加载
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3000 ms after the close on the main looper, whether or not a listener was
                // present to receive the dismissal.
                tryLoadAds();
            }
        }, 3000);
    }

    /**
     * 是否可以show广告
     *
     * @return true: 可以showAd with showAd interval limitation; false: otherwise
     */
    @Override
    public boolean canLoad() {
        // An interval of zero or less turns the limit off.
        if (getDisplayInterval() > 0) {
            long splashShowTime = SpUtils.getSplashShowTime(placement.getId());
            // Example: with an interval of 30000, a last show at 100000 and now at 120000,
            // remaining is 10000, so loading is refused.
            long remaining = getDisplayInterval() + splashShowTime - System.currentTimeMillis();
            // A stored time of zero or less means no show was recorded, so loading is allowed even
            // if the interval has not passed.
            if (splashShowTime > 0 && remaining > 0) {
                AdLog.LogD(TAG, "Splash Ad canshow is false, the display interval is not reached, still need : " + remaining);
                return false;
            }
        }
        return true;
    }

    /**
     * 是否可以和获取原生开屏广告类型
     *
     * @return true: 开屏广告类型是原生开屏，否则不是
     */
    public boolean isNativeSplash() {
        // Only the first pooled instance decides; mediation ids 8 and 10 count as native splash.
        if (adPool == null || adPool.isEmpty()) {
            return false;
        }
        SplashInstance splashInstance = adPool.get(0);
        if (splashInstance != null) {
            AdLog.LogD(TAG, "isNativeSplash getMediationId = " + splashInstance.mediationId);
            if (splashInstance.mediationId == 8 ||
                    splashInstance.mediationId == 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取原生开屏广告视图
     *
     * 注意: 获取原生开屏广告视图SDK内部标记为已展示，请在获取到视图后尽快显示广告
     *
     * @return 开屏广告视图
     */
    public View getSplashView() {
        // Returns the instance that showAd's native branch stored. Handing out the view of an
        // adType 1 instance moves it to SHOWING, so callers should display the view right away.
        if (shownSplash != null) {
            View view = shownSplash.adView;
            if (shownSplash.adType == 1) {
                shownSplash.state = MediationAd.AdState.SHOWING;
            }
            return view;
        }
        return null;
    }

    /**
     * 展示开屏广告，原生开屏跳转到NativeSplashActivity展示
     */
    public void showAd(ViewGroup container){
       //展示间隔控制
        if (getDisplayInterval() > 0) {
            AdLog.LogD(TAG, "showAds getDisplayInterval = "+getDisplayInterval());
            long splashShowTime = SpUtils.getSplashShowTime(placement.getId());
            // Applies the same interval test as canLoad, but a blocked show is reported through
            // the show-failed callback with code -1 before returning.
            if (splashShowTime > 0 && splashShowTime+getDisplayInterval() > System.currentTimeMillis()) {
                AdLog.LogD(TAG, "The display interval is not reached and can't show, still need: " + (splashShowTime+getDisplayInterval() - System.currentTimeMillis()));
                if (listenerWrapper != null) {
                    MinovikAd minovikAd = toMinovikAd(adPool.currentAd());
                    MinovikError error = new MinovikError(-1, "The display interval is not reached", 0);
                    AbstractAdListener listener = listenerWrapper.adListener;
                    if (listener != null) {
                        ((SplashAdListener) listener).onSplashAdShowFailed(minovikAd, error);
                    }
                }
                return;
            }
        }
        // A missing or empty pool ends the call with no callback.
        if (adPool == null || adPool.isEmpty()) {
            return;
        }
        // The chosen instance is reported as the bid winner before any attempt to show it.
        final SplashInstance ad = adPool.getAd();
        notifyBidSuccess(ad);
        // adType 1 为原生开屏，需跳转NativeSplashActivity展示
        if (ad.adType == 1) {
            // A different instance that held shownSplash gets its unit id set to the placement id
            // before it is replaced.
            if (shownSplash != null && shownSplash != ad) {
                shownSplash.setUnitId(placement.getId());
            }
            shownSplash = ad;
            // Without an activity, the failure goes through onAdError, which reaches
            // onSplashAdShowFailed.
            Activity activity = getActivity();
            if (activity == null) {
                onAdError(ad, AdapterErrorBuilder.buildShowError("Splash",null,"showNativeSplash activity == null"));
            } else {
                Intent intent = new Intent(activity, NativeSplashActivity.class);
                // The activity receives only the placement id. The instance to display stays in
                // shownSplash, which getSplashView returns.
                intent.putExtra("placementId", placement.getId());
                activity.startActivity(intent);
            }
        } else {
            // The state is reset to INITIATED before the instance is handed to its adapter.
            ad.state = MediationAd.AdState.INITIATED;
            Activity activity = getActivity();
            //展示
            if (ad.adapter == null) {
                // A missing adapter ends the call with only a log line and no failure callback.
                AdLog.LogD("SpInstance", "SpInstance showAd failed: mAdapter is null");
                return;
            }
            AdLog.LogD("SpInstance", "SpInstance showAd: channel = " + ad.mediationId
                    + ", unitId = " + ad.unitId + ", Activity = " + activity);

            ad.adapter.showSplashAd(activity, ad.unitId, null, ad);
        }
    }

}
