/*
 * Runs one MREC placement on top of AdManager. handleChannels builds a BannerInstance per channel,
 * and createAd reports the pool's first ad as loaded, then places a view from getAdView in
 * containerView. getAdView takes an ad from the pool and turns it into a View according to its
 * adType. shownMrec holds the ad on screen, so the one it replaces can be passed the placement id.
 * Impressions come back through onAdReady, which logs revenue and calls the listener held in
 * listenerWrapper, cast to MrecAdListener.
 */
package ad.mrec;

import app.ads.report.AdEventTracker;
import app.ads.report.AdTypes;

import app.ad.model.AdListenerHolder;
import app.ad.model.AdManager;
import app.ad.model.MediationAd;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.mrec.MrecAdListener;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;
import com.minovik.sdk.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public class MrecManager extends AdManager<BannerInstance> {
    private static final String TAG = "MREC McManager";
    /**
     * Host view that createAd fills; while it is null, createAd still reports the load to the
     * listener but shows nothing.
     */
    public ViewGroup containerView;


    public MrecManager(Placement placement) {
        super(placement);
    }

    @Override
    public void handleChannels(List<Channel> channels) {
        // BannerInstance::new is the factory for the instances built from the channels; the loop
        // below then adjusts them in allAds.
        addChannels(channels, BannerInstance::new);
        // A unit that names no format (no "extra" type) is an MREC banner; else it would answer
        // no init or load and hold the placement's waterfall forever.
        for (BannerInstance ad : allAds) {
            if (ad.adType == 0) ad.adType = 2;
        }
        AdLog.LogD(TAG, "MREC " + placement.getId() + " instance size " + allAds.size());
    }

    @Override
    public void startLoad() {
        // While loading is set a call does nothing. The flag is set before the listener check, so
        // with no listener holder the manager stays marked as loading and reports nothing.
        if (loading) {
            return;
        }
        loading = true;
        AdListenerHolder adListenerHolder = listenerWrapper;
        if (adListenerHolder == null) {
            return;
        }
        String adSlotId = adListenerHolder.adSlotId;
        // A load failure is reported with the errors collected so far; listenerWrapper is
        // null-checked above, as in createAd.
        MinovikError adError = new MinovikError(errors);
        AbstractAdListener adListener = adListenerHolder.adListener;
        if (adListener != null) {
            ((MrecAdListener) adListener).onMrecAdLoadFailed(adSlotId, adError);
        }
    }

    @Override
    public void loadAds() {
        super.loadAds();
    }

    @Override
    public void createAd() {
        if (loading) {
            return;
        }
        loading = true;

        // The listener is told about the pool's first entry, while the view shown comes from
        // getAdView, which fetches its own ad with getAd.
        MediationAd ad = adPool.get(0);
        AdListenerHolder adListenerHolder = listenerWrapper;
        if (adListenerHolder != null) {
            MinovikAd minovikAd = toMinovikAd(ad);
            AbstractAdListener adListener = adListenerHolder.adListener;
            if (adListener != null) {
                ((MrecAdListener) adListener).onMrecAdLoaded(minovikAd);
            }
        }

        // Only a BannerInstance is displayed, and the loaded callback has already gone out even if
        // it is not.
        if (ad instanceof BannerInstance) {
            if (containerView == null) {
                AdLog.LogD(TAG, "mContainerView is null and return.");
                return;
            }
            View adView = getAdView();
            if (adView != null) {
                // Old children are cleared so the container holds one MREC at a time; the new view
                // fills the width, wraps its height and is centered.
                if (containerView.getChildCount() > 0) {
                    AdLog.LogD(TAG, "mContainerView has child and remove it.");
                    containerView.removeAllViews();
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                containerView.addView(adView, layoutParams);
                AdEventTracker.logEvent(MediationUtil.getContext(), "ad_mrec_display_success");
            } else {
                AdLog.LogD(TAG, "adView is null and can not display.");
                // A null view is logged as a display failure, with its reason as the event value.
                AdEventTracker.logEventWithValue(MediationUtil.getContext(), "ad_mrec_display_failed", "ad_display_failed_reason", "adView is null");
            }
        }


    }

    @Override
    public void onAdReady(MediationAd ad) {
        if (ad == null) {
            return;
        }
        // bidPrice is divided by 1000 for the log, so a bidPrice of 2500 prints Revenue = 2.5.
        AdLog.LogD(TAG, "MREC show: " + "PlacementId = " + ad.placementId + ", UnitId = " + ad.unitId + ", Revenue = " + ad.bidPrice / 1000.0);
        logRevenueEvent(ad, AdTypes.AdFormat.MREC);
        AdListenerHolder adListenerHolder = listenerWrapper;
        if (adListenerHolder != null) {
            MinovikAd minovikAd = toMinovikAd(ad);
            // The event name carries the scene id, so scene "home" logs ad_show_home.
            AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_show_%s", adListenerHolder.sceneId));
            AbstractAdListener adListener = adListenerHolder.adListener;
            if (adListener != null) {
                ((MrecAdListener) adListener).onMrecAdImpression(minovikAd);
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



    public View getAdView() {
        // A missing or empty pool triggers a reload and yields null, which createAd logs as a
        // display failure.
        if (adPool == null || adPool.isEmpty()) {
            AdLog.LogD(TAG, "can not get mrec Ads, poll is empty and load agian.");
            tryLoadAds();
            return null;
        }
        BannerInstance bannerInstance = adPool.getAd();
        View adView = null;
        if (bannerInstance != null) {
            // The ad is marked SHOWING before its view is built, even if that view turns out null.
            bannerInstance.state = MediationAd.AdState.SHOWING;
            // A different previously shown ad is passed the placement id through setUnitId before
            // shownMrec moves on; taking the same ad again leaves it untouched.
            if (shownMrec != null && shownMrec != bannerInstance) {
                shownMrec.setUnitId(placement.getId());
            }
            shownMrec = bannerInstance;
            // adType picks how the view is obtained: 2 uses the banner view, 3 the native view
            // already held in nativeAdInfo, and 1 builds a NativeAdView and registers it. Any
            // other value yields null.
            if (bannerInstance.adType == 2) {
                adView = (View) bannerInstance.bannerView;
                if (adView != null) {
                    // Auto-update is turned on only when a banner view exists.
                    bannerInstance.setAutoUpdate(getActivity(), true);
                }
                int mediationId = shownMrec.mediationId;
                // these networks report the impression right when the view is handed out
                boolean singleImp = mediationId == 11 ||
                                    mediationId == 12 ||
                                    mediationId == 16 &&
                                            ("51".equals(shownMrec.networkName) ||
                                                    "9".equals(shownMrec.networkName));
                // Because && binds tighter than ||, singleImp is true for mediation 11 or 12 with
                // any network name, and for 16 only with network name "51" or "9".
                if (singleImp) {
                    // With no scheduler given, subscribe runs reportBannerImpression at once on
                    // the calling thread, before the view is returned.
                    Observable.create(emitter -> reportBannerImpression(emitter)).subscribe();
                }
            } else if (bannerInstance.adType == 3){
                NativeAdInfo nativeAdInfo = bannerInstance.nativeAdInfo;
                if (nativeAdInfo != null) {
                    adView = nativeAdInfo.getView();
                }
            } else if (bannerInstance.adType == 1){
                NativeAdInfo nativeAdInfo = bannerInstance.nativeAdInfo;
                NativeAdView nativeAdView = com.minovik.sdk.internal.layer.LayerInfo.createNativeAdView(MediationUtil.getContext(), nativeAdInfo);
                adView = nativeAdView;
                // shownMrec is bannerInstance here, so the adType check always holds; registration
                // still needs an adapter.
                if(shownMrec.adType==1&&shownMrec.adapter!=null){
                    AdLog.LogD("McInnstance", "McInstance registerView: " + shownMrec.mediationId);
                    shownMrec.adapter.registerNativeAdView(shownMrec.unitId, nativeAdView,nativeAdInfo,shownMrec.buildParams(),shownMrec);
                }

            }
        }

        // Bid success is notified for the fetched instance whether or not a view was produced.
        notifyBidSuccess(bannerInstance);
        // A view that is still attached is detached first, because Android lets a view have only
        // one parent and addView throws otherwise.
        if (adView != null&&adView.getParent()!=null) {
            ViewParent parent = adView.getParent();
            if(parent instanceof ViewGroup)
                ((ViewGroup) parent).removeView(adView);
        }
        return adView;
    }

    /**
     * Observable source: passes shownMrec, as set just before, to its pool's onAdReady, then emits
     * true and completes.
     */
    private void reportBannerImpression(ObservableEmitter emitter) {
        MediationAd bannerAd = shownMrec;
        AdLog.LogD("McInnstance", "McInnstance onBannerAdImpression: " + bannerAd.mediationId);
        bannerAd.pool.onAdReady(bannerAd);
        emitter.onNext(true);
        emitter.onComplete();
    }

}
