/*
 * Runs one native placement. handleChannels makes a NativeInstance per channel, startLoad reports
 * a load failure with the gathered errors, and createAd reports the pool's first ad as loaded,
 * then shows it in containerView. A template-rendered ad is added as its own view; any other ad
 * goes through renderAd, which builds or takes a NativeAdView and registers it with the adapter.
 * pollAdInfo hands the ad data to a caller instead. The template path of createAd, renderAd and
 * the template case of pollAdInfo each call setUnitId on a different previous shownNative and take
 * the new ad from the pool.
 */
package ad.nativead;

import app.ad.model.AdListenerHolder;
import app.ad.model.AdManager;
import app.ad.model.MediationAd;

import app.ads.report.AdEventTracker;
import app.ads.report.AdTypes;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.ad.nativead.NativeAdListener;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;
import com.minovik.sdk.utils.Utils;

import java.util.List;

/**
 * Manages one native placement; shownNative holds the instance that is currently shown so it can
 * be destroyed when it is replaced.
 */
public class NativeManager extends AdManager<NativeInstance> {
    private static final String TAG = "Minovik NaManager";
    /**
     * Container that createAd fills; while it is null, createAd reports the load but shows
     * nothing.
     */
    public ViewGroup containerView;

    public NativeManager(Placement placement) {
        super(placement);
    }

    @Override
    public void handleChannels(List<Channel> channels) {
        addChannels(channels, NativeInstance::new);
        AdLog.LogD(TAG, "native " + placement.getId() + " instance size: " + allAds.size());
    }

    @Override
    public void startLoad() {
        // Returns at once while loading; otherwise it sets the flag and reports failure through
        // onNativeAdLoadFailed with the accumulated errors.
        if (loading) {
            return;
        }
        loading = true;
        AdListenerHolder adListenerHolder = listenerWrapper;
        String adSlotId = adListenerHolder.adSlotId;
        MinovikError adError = new MinovikError(errors);
        AbstractAdListener adListener = adListenerHolder.adListener;
        if (adListener != null) {
            ((NativeAdListener) adListener).onNativeAdLoadFailed(adSlotId, adError);
        }
    }


    @Override
    public void createAd() {
        if (loading) {
            return;
        }
        loading = true;
        // The listener is told about the pool's first entry, which is also the ad whose adInfo is
        // shown below.
        NativeInstance ad = adPool.get(0);
        AdListenerHolder adListenerHolder = listenerWrapper;
        if (adListenerHolder != null) {
            MinovikAd minovikAd = toMinovikAd(ad);
            AbstractAdListener adListener = adListenerHolder.adListener;
            if (adListener != null) {
                ((NativeAdListener) adListener).onNativeAdLoaded(minovikAd);
            }
        }
        // ad is already typed NativeInstance, so this check only rules out null.
        if (ad instanceof NativeInstance) {
            if(containerView == null) {
                AdLog.LogD(TAG, "mContainerView is null and return.");
                return;
            }

            NativeAdInfo adInfo = ad.adInfo;
            if (adInfo != null) {
                // A template ad is marked SHOWING and taken with getAd as shownNative, and its
                // ready view is added. A non-template ad goes to renderAd with no view, so
                // renderAd builds one.
                if (adInfo.isTemplateRender()) {
                    ad.state = MediationAd.AdState.SHOWING;
                    if (shownNative != null && shownNative != ad) {
                        shownNative.setUnitId(placement.getId());
                    }
                    shownNative = adPool.getAd();
                    if (containerView.getChildCount() > 0) {
                        containerView.removeAllViews();
                    }
                    notifyBidSuccess(ad);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.END_OF);
                    containerView.addView(adInfo.getView(), layoutParams);
                } else {
                    renderAd(null, containerView);
                }
            } else {
                // With no adInfo the ad is still taken from the pool and marked SHOWING, but
                // nothing is added to the container.
                adPool.getAd();
                ad.state = MediationAd.AdState.SHOWING;
                AdLog.LogD(TAG, "adInfo is null and can not display.");
            }
        }
    }


    @Override
    public void onAdReady(MediationAd ad) {
        if (ad == null) {
            return;
        }
        // bidPrice is divided by 1000 for the log, so 800 prints Revenue = 0.8.
        AdLog.LogD(TAG, "Native show: " + "PlacementId = " + ad.placementId + ", UnitId = " + ad.unitId + ", Revenue = " + ad.bidPrice / 1000.0);
        logRevenueEvent(ad, AdTypes.AdFormat.NATIVE);
        AdListenerHolder adListenerHolder = listenerWrapper;
        if (adListenerHolder != null) {
            MinovikAd minovikAd = toMinovikAd(ad);
            NativeAdInfo nativeAdInfo = new NativeAdInfo();
            // The event name carries the scene id, so scene "home" logs ad_show_home.
            AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_show_%s", adListenerHolder.sceneId));
            AbstractAdListener adListener = adListenerHolder.adListener;
            if (adListener != null) {
                ((NativeAdListener) adListener).onNativeAdImpression(minovikAd);
            }
        }
        // Revenue is notified even when no listener holder is set.
        notifyRevenuePaid(toMinovikAd(ad));
    }

    @Override
    public void onAdError(MediationAd ad, AdapterError error) {

    }

    @Override
    public void onAdShown(MediationAd ad) {

    }

    @Override
    public void onAdClosed(MediationAd ad) {

    }

    @Override
    public void loadAds() {
        super.loadAds();
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    public void renderAd(NativeAdView adView, ViewGroup container) {
        // An empty pool only logs; unlike pollAdInfo, no reload is started.
        if (adPool.isEmpty()) {
            AdLog.LogD(TAG, "adPoll is empty and can not display.");
            return;
        }
        // The ad is taken and becomes shownNative before its adInfo is checked. A missing or
        // template adInfo therefore still replaces the previous shown ad, and only a failure is
        // logged.
        NativeInstance currentAd = adPool.getAd();
        if (shownNative != null && shownNative != currentAd) {
            shownNative.setUnitId(placement.getId());
        }
        shownNative = currentAd;
        NativeAdInfo adInfo = currentAd.adInfo;
        if (adInfo != null && !adInfo.isTemplateRender()) {
            // A caller may pass its own NativeAdView; with null, one is built from adInfo.
            if (adView == null) {
                adView = com.minovik.sdk.internal.layer.LayerInfo.createNativeAdView(MediationUtil.getContext(), adInfo);
            }
            notifyBidSuccess(currentAd);
            if(shownNative.adapter != null) {
                AdLog.LogD("NaInstance", "NaInstance registerView: " + shownNative.mediationId);
                shownNative.adapter.registerNativeAdView(shownNative.unitId, adView,adInfo,shownNative.buildParams(),shownNative);
            }
            this.shownNative.state = MediationAd.AdState.SHOWING;
            // With a null container the view is still registered and marked SHOWING, and success
            // is logged without anything being added.
            if (container != null) {
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.addView(adView, layoutParams);
            }
            AdEventTracker.logEvent(MediationUtil.getContext(), "ad_native_display_success");
        } else {
            AdEventTracker.logEventWithValue(MediationUtil.getContext(), "ad_native_display_failed", "ad_display_failed_reason", "adInfo is null");
        }
    }

    /**
     * Only a template-rendered head ad is taken from the pool, marked SHOWING and made shownNative
     * here. A non-template one is returned but stays pooled for renderAd.
     */
    public NativeAdInfo pollAdInfo() {
        // A missing or empty pool triggers a reload and yields null.
        if (adPool == null || adPool.isEmpty()) {
            AdLog.LogD(TAG, "can not get native Ads poll is empty and load agian.");
            tryLoadAds();
            return null;
        }
        NativeInstance ad = adPool.get(0);
        NativeAdInfo adInfo = null;
        if (ad != null) {
            adInfo = ad.adInfo;
        }
        if (adInfo != null && adInfo.isTemplateRender()) {
            if (shownNative != null && shownNative != ad) {
                shownNative.setUnitId(placement.getId());
            }
            shownNative = adPool.getAd();
            ad.state = MediationAd.AdState.SHOWING;
            notifyBidSuccess(ad);
        }
        return adInfo;
    }
}
