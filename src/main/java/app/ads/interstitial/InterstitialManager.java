/*
 * Runs the interstitial instances of one placement, building them from server channels and turning
 * pool events into calls on the app's InterstitialAdListener. A display interval gates both
 * canLoad and showAd: getDisplayInterval is compared with the last show time stored in SpUtils,
 * and onAdReady writes that time on each show. showAd takes an instance from the pool, marks it
 * INITIATED and asks its adapter to show it, passing the instance as the callback. Closing an ad
 * schedules a reload on the main looper after 3000 ms. While the inherited loading flag is true,
 * createAd and startLoad send nothing to the listener.
 */
package app.ads.interstitial;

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
import com.minovik.sdk.ad.interstitial.InterstitialAdListener;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;
import com.minovik.sdk.utils.SpUtils;
import com.minovik.sdk.utils.Utils;

import java.util.List;

public class InterstitialManager extends AdManager<InterstitialInstance> {


    public InterstitialManager(Placement placement) {
        super(placement);
    }

    @Override
    public void createAd() {
        if (!loading) {
            AdListenerHolder holder = listenerWrapper;
            MinovikAd minovikAd = toMinovikAd(adPool.get(0));
            AbstractAdListener listener = holder.adListener;
            if (listener != null) {
                ((InterstitialAdListener) listener).onAdLoaded(minovikAd);
            }
            loading = true;
        }
    }

    @Override
    public void startLoad() {
        if (!loading) {
            loading = true;
            AdListenerHolder holder = listenerWrapper;
            MinovikError error = new MinovikError(errors);
            AbstractAdListener listener = holder.adListener;
            if (listener != null) {
                ((InterstitialAdListener) listener).onAdLoadFailed(holder.adSlotId, error);
            }
        }
    }

    @Override
    public boolean canLoad() {
        if (getDisplayInterval() > 0) {
            long showTime = SpUtils.getInterstitialShowTime(placement.getId());
            long needWaitTime = getDisplayInterval() + showTime - System.currentTimeMillis();
            if (showTime > 0 && needWaitTime > 0) {
                AdLog.LogD("IsManager", "Institial Ad canshow is false, the display interval is not reached, still need : " + needWaitTime);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAdClosed(MediationAd ad) {
        AdListenerHolder holder = listenerWrapper;
        MinovikAd minovikAd = toMinovikAd(ad);
        AbstractAdListener listener = holder.adListener;
        if (listener != null) {
            ((InterstitialAdListener) listener).onAdHidden(minovikAd);
        }

        // The reload is scheduled even when no listener is set, and it runs 3 seconds later on the
        // main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tryLoadAds();
            }
        }, 3000);
    }

    @Override
    public void handleChannels(List<Channel> channels) {
        // Passes InterstitialInstance::new as the factory that addChannels uses for this
        // placement's channels.
        addChannels(channels, InterstitialInstance::new);
        AdLog.LogD("IsManager", "interstitial " + placement.getId() + " instance: size " + allAds.size());
    }

    @Override
    public void onAdError(MediationAd ad, AdapterError adapterError) {
        // A null adapter error becomes code -1 with an empty message.
        String errorMessage = adapterError != null ? adapterError.getMessage() : "";
        int errorCode = adapterError != null ? adapterError.getCode() : -1;
        AdListenerHolder holder = listenerWrapper;
        MinovikAd minovikAd = toMinovikAd(ad);
        MinovikError error = new MinovikError(errorCode, errorMessage, 0);
        AbstractAdListener listener = holder.adListener;
        if (listener != null) {
            ((InterstitialAdListener) listener).onAdDisplayFailed(minovikAd, error);
        }
    }

    @Override
    public void onAdShown(MediationAd ad) {
    }

    @Override
    public void onAdReady(MediationAd ad) {
        if (ad == null) {
            return;
        }
        AdLog.LogD("IsManager", "Interstitial show: " + "PlacementId = " + ad.placementId + ", UnitId = " + ad.unitId + ", Revenue = " + ad.bidPrice / 1000);
        // log revenue
        logRevenueEvent(ad, AdTypes.AdFormat.INTER);
        // The show time is written before the listener call, so the display interval for canLoad
        // and showAd starts from this show.
        SpUtils.putInterstitialShowTime(placement.getId(), System.currentTimeMillis());
        AdListenerHolder holder = listenerWrapper;
        if (holder != null) {
            MinovikAd minovikAd = toMinovikAd(ad);
            AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_show_%s", holder.sceneId));
            AbstractAdListener listener = holder.adListener;
            if (listener != null) {
                ((InterstitialAdListener) listener).onAdDisplayed(minovikAd);
            }
        }
        // Revenue is notified even when listenerWrapper is null.
        notifyRevenuePaid(toMinovikAd(ad));
    }


    @Override
    public void loadAds() {
        super.loadAds();
    }

    public void showAd() {
        // The same interval check as canLoad. When it fails, the current pooled ad gets
        // onAdDisplayFailed with code -1, but only if a listener holder exists and the pool has an
        // ad; either way the method returns without showing.
        if (getDisplayInterval() > 0) {
            AdLog.LogD("IsManager", "showAds getDisplayInterval = " + getDisplayInterval());
            long showTime = SpUtils.getInterstitialShowTime(placement.getId());
            if (showTime > 0 && getDisplayInterval() + showTime > System.currentTimeMillis()) {
                AdLog.LogD("IsManager", "The display interval is not reached and can't show, still need : " + (showTime + getDisplayInterval() - System.currentTimeMillis()));
                if (listenerWrapper != null && !adPool.isEmpty()) {
                    AdListenerHolder holder = listenerWrapper;
                    MinovikAd minovikAd = toMinovikAd(adPool.currentAd());
                    MinovikError error = new MinovikError(-1, "The display interval is not reached", 0);
                    AbstractAdListener listener = holder.adListener;
                    if (listener != null) {
                        ((InterstitialAdListener) listener).onAdDisplayFailed(minovikAd, error);
                    }
                }
                return;
            }
        }


        if (adPool == null || adPool.isEmpty()) {
            // do load again
            AdLog.LogD("IsManager", "can not show interstitial Ads poll is empty and load agian.");
            // An empty pool triggers a new load instead of a show.
            tryLoadAds();
            return;
        }

        InterstitialInstance ad = adPool.getAd();
        // The bid result is reported and the state reset before the show is requested; a null
        // adapter then stops the show after those steps.
        notifyBidSuccess(ad);
        ad.state = MediationAd.AdState.INITIATED;
        Activity activity = getActivity();
        if (ad.adapter == null) {
            AdLog.LogD("IsInstance", "IsInstance showAd failed: mAdapter is null");
            return;
        }

        AdLog.LogD("IsInstance", "IsInstance showAd: channel = " + ad.mediationId + ", unitId = " + ad.unitId);
        // Passing the instance as the callback sends the show results to its onInterstitialAdShow
        // and onInterstitialAdClosed methods.
        ad.adapter.showInterstitialAd(activity, ad.unitId, ad);
    }
}
