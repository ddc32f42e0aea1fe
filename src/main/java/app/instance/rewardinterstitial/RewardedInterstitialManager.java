/*
 * Manages the rewarded-interstitial instances of one placement. handleChannels gives addChannels a
 * RewardedInterstitialInstance constructor. createAd and startLoad report the load outcome to the
 * app's RewardInterstitialAdListener, and showNextAd takes an ad from adPool and has its adapter
 * show it. A display interval, kept per placement through SpUtils, gates both canLoad and
 * showNextAd, and onAdReady stores the show time this gate reads. The remaining callbacks cast
 * listenerWrapper's adListener to RewardInterstitialAdListener to relay display, reward, hide and
 * failure events, and onAdClosed schedules a new load.
 */
package app.instance.rewardinterstitial;

import app.ad.model.AdListenerHolder;
import app.ad.model.AdManager;
import app.ad.model.MediationAd;
import app.ads.report.AdEventTracker;
import app.ads.report.AdTypes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.rewardinterstitial.RewardInterstitialAdListener;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;
import com.minovik.sdk.utils.SpUtils;
import com.minovik.sdk.utils.Utils;

import java.util.List;

public class RewardedInterstitialManager extends AdManager<RewardedInterstitialInstance> {

    public RewardedInterstitialManager(Placement placement) {
        super(placement);
    }

    @Override
    public void loadAds() {
        super.loadAds();
    }

    @Override
    public void createAd() {
        // loading makes sure the app hears at most one load result, success or failure, per
        // cycle.
        if (!loading) {
            AdListenerHolder holder = listenerWrapper;
            // The first pooled ad is the one reported to the app as loaded.
            MinovikAd ad = toMinovikAd(adPool.get(0));
            AbstractAdListener listener = holder.adListener;
            if (listener != null) {
                ((RewardInterstitialAdListener) listener).onAdLoaded(ad);
            }
            // startLoad checks and sets the same flag, so once either one has reported, the other
            // stays silent until loading is reset.
            loading = true;
        }
    }

    @Override
    public void startLoad() {
        if (!loading) {
            loading = true;
            AdListenerHolder holder = listenerWrapper;
            placement.getId();
            // The failure wraps errors into one MinovikError and goes to the app together with the
            // holder's adSlotId.
            MinovikError error = new MinovikError(errors);
            AbstractAdListener listener = holder.adListener;
            if (listener != null) {
                ((RewardInterstitialAdListener) listener).onAdLoadFailed(holder.adSlotId, error);
            }
        }
    }

    @Override
    public boolean canLoad() {
        if (getDisplayInterval() > 0L) {
            long lastTime = SpUtils.getRewardInterstitialShowTime(placement.getId());
            // needTime is the remaining wait: with an interval of 30000 ms, a last show at 100000
            // and now at 110000, it is 20000, so loading is refused; a lastTime of 0 means no
            // recorded show and never blocks.
            long needTime = getDisplayInterval() + lastTime - System.currentTimeMillis();
            if (lastTime > 0L && needTime > 0L) {
                AdLog.LogD("Minovik RvInterstitialManager",
                        "Reward Ad canshow is false, the display interval is not reached, still need : " + needTime);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAdReady(MediationAd instance) {
        if (instance == null) return;
        AdLog.LogD("Minovik RvInterstitialManager",
                "RvInterstitial show: PlacementId = " + instance.placementId + ", UnitId = " + instance.unitId + ", Revenue = "
                        + instance.bidPrice / 1000.0);
        logRevenueEvent(instance, AdTypes.AdFormat.REWAED_INTERSTITIAL);
        // This stored time is what canLoad and showNextAd compare against the display interval.
        SpUtils.putRewardInterstitialShowTime(placement.getId(), System.currentTimeMillis());

        AdEventTracker.logEvent(MediationUtil.getContext(), "ad_interstitial_rewarded_display_success");

        AdListenerHolder holder = listenerWrapper;
        if (holder != null) {
            MinovikAd ad = toMinovikAd(instance);
            AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_show_%s", holder.sceneId));
            AbstractAdListener listener = holder.adListener;
            if (listener != null) {
                ((RewardInterstitialAdListener) listener).onAdDisplayed(ad);
            }
        }
        // Revenue is reported even when listenerWrapper is null, after the display event.
        notifyRevenuePaid(toMinovikAd(instance));
    }

    @Override
    public void onAdShown(MediationAd instance) {
        AdListenerHolder holder = listenerWrapper;
        MinovikAd ad = toMinovikAd(instance);
        AbstractAdListener listener = holder.adListener;
        if (listener != null) {
            ((RewardInterstitialAdListener) listener).onUserRewarded(ad);
        }
    }

    @Override
    public void onAdClosed(MediationAd instance) {
        AdListenerHolder holder = listenerWrapper;
        MinovikAd ad = toMinovikAd(instance);
        AbstractAdListener listener = holder.adListener;
        if (listener != null) {
            ((RewardInterstitialAdListener) listener).onAdHidden(ad);
        }
        // The reload runs on the main thread 3000 ms after the close rather than right away.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryLoadAds();
            }
        }, 3000L);
    }

    public void showNextAd() {
        if (getDisplayInterval() > 0L) {
            AdLog.LogD("Minovik RvInterstitialManager", "showAds getDisplayInterval = " + getDisplayInterval());
            long lastTime = SpUtils.getRewardInterstitialShowTime(placement.getId());
            // Same gate as canLoad, but when it blocks and an ad is pooled, the app gets
            // onAdDisplayFailed with code -1 instead of a silent refusal.
            if (lastTime > 0L && getDisplayInterval() + lastTime > System.currentTimeMillis()) {
                AdLog.LogD("Minovik RvInterstitialManager", "The display interval is not reached and can't show, still need: " + (lastTime + getDisplayInterval() - System.currentTimeMillis()));
                if (listenerWrapper != null && !adPool.isEmpty()) {
                    AdListenerHolder holder = listenerWrapper;
                    MinovikAd ad = toMinovikAd(adPool.currentAd());
                    MinovikError error = new MinovikError(-1, "The display interval is not reached", 0);
                    AbstractAdListener listener = holder.adListener;
                    if (listener != null) {
                        ((RewardInterstitialAdListener) listener).onAdDisplayFailed(ad, error);
                    }
                }
                return;
            }
        }
        if (adPool == null || adPool.isEmpty()) {
            AdLog.LogD("Minovik RvInterstitialManager", "can not show RV Ads poll is empty and load again.");
            // With nothing to show, a load is started and the call returns without any listener
            // callback.
            tryLoadAds();
            return;
        }

        RewardedInterstitialInstance instance = adPool.getAd();
        // notifyBidSuccess and the reset to INITIATED happen before the adapter check, so they
        // take effect even when the show then stops.
        notifyBidSuccess(instance);
        instance.state = MediationAd.AdState.INITIATED;
        Activity activity = getActivity();
        if (instance.adapter == null) {
            AdLog.LogD("RvInterstitialInstance", " showAd failed: mAdapter is null");
            return;
        }
        AdLog.LogD("RvInterstitialInstance", " showAd: channel = " + instance.mediationId + ", unitId = " + instance.unitId);
        // The instance is the show callback, so show, reward, close and failure events come back
        // through it to the pool.
        instance.adapter.showRewardedInterstitial(activity, instance.unitId, instance);
    }

    @Override
    public void handleChannels(List<Channel> channels) {
        addChannels(channels, RewardedInterstitialInstance::new);
        AdLog.LogD("Minovik RvInterstitialManager", "video ad " + placement.getId() + " instance size: " + allAds.size());
    }


    @Override
    public void onAdError(MediationAd instance, AdapterError error) {
        // A null error becomes code -1 with an empty message for the app, while the tracked event
        // gets the text "null".
        int errorCode = error != null ? error.getCode() : -1;
        String message = error != null ? error.getMessage() : "";
        AdListenerHolder holder = listenerWrapper;
        MinovikAd ad = toMinovikAd(instance);
        MinovikError minovikError = new MinovikError(errorCode, message, 0);
        AbstractAdListener listener = holder.adListener;
        if (listener != null) {
            ((RewardInterstitialAdListener) listener).onAdDisplayFailed(ad, minovikError);
        }
        AdEventTracker.logEventWithValue(MediationUtil.getContext(), "ad_interstitial_rewarded_display_failed", "ad_display_failed_reason"
                , error != null ? error.getMessage() : "null");
    }
}
