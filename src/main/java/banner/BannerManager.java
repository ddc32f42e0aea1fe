/*
 * Manages the banner instances of one placement: it builds a BannerInstance per channel, takes
 * loaded instances from adPool, and either places the banner view into containerView (createAd) or
 * returns it to the caller (getBannerView). shownBanner tracks the instance on screen; when a
 * different instance replaces it, or loadAds finds refreshDisabled set, the old one is handed back
 * through setUnitId so its adapter banner is destroyed. Impressions flow from
 * BannerInstance.onBannerAdImpression into onAdReady, which logs revenue and informs the app's
 * BannerAdListener. Instances that isSpecialNetwork picks get that impression fired here right
 * after display.
 */
package banner;

import app.ad.model.AdListenerHolder;
import app.ad.model.AdManager;
import app.ad.model.MediationAd;

import app.ads.report.AdEventTracker;
import app.ads.report.AdTypes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.ad.banner.BannerAdListener;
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

public class BannerManager extends AdManager<BannerInstance> {
    /**
     * When null, createAd still reports the loaded banner to the listener but places nothing;
     * getBannerView does not use it.
     */
    public ViewGroup containerView;

    public BannerManager(Placement placement) {
        super(placement);
    }


    @Override
    public void handleChannels(List<Channel> channels) {
        // Each channel becomes a BannerInstance through its constructor, and allAds then holds
        // every instance, pooled or not.
        addChannels(channels, BannerInstance::new);
        AdLog.LogD("Minovik BnManager","Banner " + placement.getId() + " instance size " + allAds.size());
    }

    @Override
    public void onAdReady(MediationAd instance) {
        if (instance == null) return;
        // bidPrice is divided by 1000 for the log, so 2.4 shows as 0.0024.
        AdLog.LogD("Minovik BnManager","Banner show: PlacementId = " +  instance.placementId + ", UnitId = " + instance.unitId + ", Revenue = " + instance.bidPrice / 1000);
        logRevenueEvent(instance, AdTypes.AdFormat.BANNER);
        AdListenerHolder holder = listenerWrapper;
        if (holder != null) {
            MinovikAd minovikAd = toMinovikAd(instance);
            AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_show_%s", holder.sceneId));
            AbstractAdListener listener = holder.adListener;
            if (listener != null) {
                ((BannerAdListener) listener).onBannerAdImpression(minovikAd);
            }
        }
        // Revenue paid is notified even when no listener holder is set.
        notifyRevenuePaid(toMinovikAd(instance));
    }

    @Override
    public void loadAds() {
        // A shown banner whose auto update the app has switched off is one the app let go (it
        // dropped the view): it is given back, so that its unit can load the next banner.
        if (shownBanner != null && refreshDisabled) {
            shownBanner.setUnitId(placement.getId());
            shownBanner = null;
        }
        super.loadAds();
    }

    @Override
    public void createAd() {
        if (loading) return;//过滤重复创建
        loading = true;
        // The head of the pool is read with get(0) and announced as loaded before the container is
        // checked, so the listener hears onBannerAdLoaded even when nothing gets placed.
        BannerInstance instance = adPool.get(0);
        AdListenerHolder holder = listenerWrapper;
        if (holder != null) {
            MinovikAd minovikAd = toMinovikAd(instance);
            AbstractAdListener listener = holder.adListener;
            if (listener != null) {
                ((BannerAdListener) listener).onBannerAdLoaded(minovikAd);
            }
        }
        // The instanceof test is false only when the head is null.
        if (instance instanceof BannerInstance) {
            if (containerView == null) {
                AdLog.LogD("Minovik BnManager", "mContainerView is null and return.");
                return;
            }

            View bannerView = (View) instance.bannerView;
            if (bannerView != null) {
                notifyBidSuccess(instance);
                // A previously shown banner that is not this one is destroyed and reset before
                // shownBanner is replaced from adPool.getAd().
                if (shownBanner != null && shownBanner != instance) {
                    shownBanner.setUnitId(placement.getId());
                }
                shownBanner = adPool.getAd();
                if (shownBanner != null) {
                    // Auto update is switched on for the banner now shown; loadAds releases a
                    // shown banner while refreshDisabled is set.
                    shownBanner.setAutoUpdate(getActivity(), true);
                }
                // Old children are removed so the container holds only this banner, added full
                // width, wrap-content height and centered.
                if (containerView.getChildCount() > 0) {
                    AdLog.LogD("Minovik BnManager", "mContainerView has child and remove it.");
                    containerView.removeAllViews();
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                containerView.addView(bannerView, layoutParams);

                BannerInstance active = shownBanner;
                if (active != null && active.isSpecialNetwork()) {
                    // Observable.create runs emitImpression on subscribe on the calling thread, as
                    // no scheduler is given, so the impression fires at once for these networks.
                    Observable.create(BannerManager.this::emitImpression).subscribe();
                }
            } else {
                AdLog.LogD("Minovik BnManager", "adView is null and can not display.");
                // With no view, adPool.getAd() is still called, but nothing is shown and
                // shownBanner is left as it was.
                adPool.getAd();
            }
            // Both branches mark the instance read from the pool head as SHOWING.
            instance.state = MediationAd.AdState.SHOWING;
        }
    }

    private void emitImpression(ObservableEmitter<Boolean> emitter) {
        // Reads shownBanner at subscribe time, which, with the synchronous subscribe above, is the
        // banner just set.
        shownBanner.onBannerAdImpression();
        emitter.onNext(true);
        emitter.onComplete();
    }

    @Override
    public void startLoad() {
        if (loading) return;//过滤重复创建
        loading = true;
        AdListenerHolder holder = listenerWrapper;
        placement.getId();
        // Builds a MinovikError from errors and reports a load failure under holder.adSlotId;
        // loading is set, and nothing is loaded here.
        MinovikError error = new MinovikError(errors);
        // A manager with no listener holder has no listener to tell.
        AbstractAdListener listener = holder != null ? holder.adListener : null;
        if (listener != null) {
            ((BannerAdListener) listener).onBannerAdLoadFailed(holder.adSlotId, error);
        }
    }

    public View getBannerView() {
        // A null or empty pool triggers tryLoadAds and returns null, so the caller has to ask
        // again later.
        if (adPool == null || adPool.isEmpty()) {
            AdLog.LogD("Minovik BnManager","can not get banner Ads, poll is empty and load agian.");
            tryLoadAds();
            return null;
        }
        BannerInstance instance = adPool.getAd();
        View bannerView = null;
        if (instance != null) bannerView = (View) instance.bannerView;
        if (bannerView != null) {
            // shownBanner changes only when the instance has a view; a different banner shown
            // before is destroyed first.
            if (shownBanner != null && shownBanner != instance) shownBanner.setUnitId(placement.getId());
            shownBanner = instance;
            if (shownBanner != null) shownBanner.setAutoUpdate(getActivity(), true);
        }
        if (instance != null) {
            // The instance is marked SHOWING and, for the networks isSpecialNetwork picks, gets
            // its impression fired at once, even when its view is null.
            instance.state = MediationAd.AdState.SHOWING;
            if (instance.isSpecialNetwork()) {
                Observable.create(emitter -> {
                    instance.onBannerAdImpression();
                    emitter.onNext(true);
                    emitter.onComplete();
                }).subscribe();
            }
        }
        // notifyBidSuccess runs for whatever getAd returned, null included, and the returned view
        // may be null.
        notifyBidSuccess(instance);
        return bannerView;
    }

    @Override
    public void onAdError(MediationAd mediationAd, AdapterError error) {
        
    }

    @Override
    public void onAdClosed(MediationAd mediationAd) {

    }

    @Override
    public void onAdShown(MediationAd mediationAd) {

    }

    public void setAdSize(AdSize bannerSize, int adaptiveWidth) {
        // Size and adaptive width are written to every instance in allAds, not just the pooled
        // ones.
        for (BannerInstance ad : allAds) {
            ad.adSize = bannerSize;
            ad.adaptiveWidth = adaptiveWidth;
        }
    }
}
