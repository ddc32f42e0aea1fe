/*
 * Runs one rewarded-video placement on top of the generic AdManager, tracking load, show and close
 * for its pooled ads. A per-placement display interval, checked against the last show time that
 * SpUtils stores, gates both loading and showing. Each loading cycle reports at most one result to
 * the RewardAdListener, because the shared loading flag is set once a result is sent. Showing
 * takes an ad from adPool and calls its adapter. The per-ad methods onAdReady, onAdShown,
 * onAdClosed and onAdError turn instance events into listener calls, and a close schedules a
 * reload on the main thread three seconds later.
 */
package app.rewarded;

import app.ad.model.AdManager;
import app.ad.model.MediationAd;
import app.ads.report.AdEventTracker;
import app.ads.report.AdTypes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.reward.RewardAdListener;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;
import com.minovik.sdk.utils.SpUtils;
import com.minovik.sdk.utils.Utils;

import java.util.List;

/**
 * RV Ads Manager
 */
public class RewardAdManager extends AdManager<RewardedVideoInstance> {

    private static final String TAG = "Minovik RvManager";

    public RewardAdManager(Placement serverAd) {
        super(serverAd);
    }

    @Override
    public void loadAds() {
        super.loadAds();
    }

    @Override
    public boolean canLoad() {
        // Loading is refused only while the stored show time plus the interval is still ahead of
        // now. For example, with an interval of 30000, a last show at 100000 and now at 120000,
        // needWaiting is 10000 and the result is false. An interval of zero or less, or a stored
        // time of 0, always allows loading.
        long showInterval = getDisplayInterval();
        if (showInterval > 0) {
            long lastShowTime = SpUtils.getRewardShowTime(placement.getId());
            long needWaiting = lastShowTime + getDisplayInterval() - System.currentTimeMillis();
            if (lastShowTime > 0 && needWaiting > 0) {
                AdLog.LogD(TAG, "Reward Ad canshow is false, the display interval is not reached, still need : " + needWaiting);
                return false;
            }
        }
        return true;
    }

    @Override
    public void createAd() {
        // loading allows only one of onAdLoaded or onAdLoadFailed per cycle. Whichever comes
        // first wins. The loaded callback reports the first pooled ad.
        if (!loading) {
            // Reports the first pooled ad, so the pool must hold at least one ad when this runs.
            MinovikAd minovikAd = toMinovikAd(adPool.get(0));
            AbstractAdListener listener = listenerWrapper.adListener;
            if (listener != null) {
                ((RewardAdListener) listener).onAdLoaded(minovikAd);
            }
            loading = true;
        }
    }

    @Override
    public void startLoad() {
        if (!loading) {
            // Setting the flag before notifying makes any later createAd or startLoad in the same
            // cycle a no-op.
            loading = true;
            placement.getId();
            // The errors gathered during the cycle are wrapped into the single MinovikError that
            // the listener receives.
            MinovikError error = new MinovikError(errors);
            AbstractAdListener listener = listenerWrapper.adListener;
            if (listener != null) {
                ((RewardAdListener) listener).onAdLoadFailed(listenerWrapper.adSlotId, error);
            }
        }
    }

    public void showAds() {
        // Applies the same interval rule as canLoad. When showing is blocked, the current pooled
        // ad, if there is one, gets onAdDisplayFailed with code -1 and nothing is shown.
        if (getDisplayInterval() > 0) {
            AdLog.LogD(TAG, "showAds getDisplayInterval = " + getDisplayInterval());
            long lastShowTime = SpUtils.getRewardShowTime(placement.getId());
            if (lastShowTime > 0 && lastShowTime + getDisplayInterval() > System.currentTimeMillis()) {
                AdLog.LogD(TAG, "The display interval is not reached and can't show, still need: " + (lastShowTime + getDisplayInterval() - System.currentTimeMillis()));
                if (listenerWrapper != null && !adPool.isEmpty()) {
                    MinovikAd minovikAd = toMinovikAd(adPool.currentAd());
                    MinovikError error = new MinovikError(-1, "The display interval is not reached", 0);
                    AbstractAdListener listener = listenerWrapper.adListener;
                    if (listener != null) {
                        ((RewardAdListener) listener).onAdDisplayFailed(minovikAd, error);
                    }
                }
                return;
            }
        }

        if (adPool != null && !adPool.isEmpty()) {
            // getAd picks the ad to show, while the interval branch above only peeks at currentAd.
            RewardedVideoInstance ad = adPool.getAd();
            if (ad.adapter == null) {
                AdLog.LogD("RvInstance", "RvInstance showAd failed: mAdapter is null");
                if (listenerWrapper != null && listenerWrapper.adListener != null) {
                    MinovikError error = new MinovikError(-1, "The adapter is null", 0);
                    ((RewardAdListener) listenerWrapper.adListener).onAdDisplayFailed(toMinovikAd(ad), error);
                }
                return;
            }
            // The bid success is reported and the state reset before the adapter is asked to show.
            notifyBidSuccess(ad);
            ad.state = MediationAd.AdState.INITIATED;
            Activity activity = getActivity();
            AdLog.LogD("RvInstance", "RvInstance showAd: channel = " + ad.mediationId + ", unitId = " + ad.unitId);
            // The instance is passed as the callback, so the show outcome comes back through
            // RewardedVideoInstance and then into this manager's onAdReady, onAdShown, onAdClosed
            // or onAdError.
            ad.adapter.showRewardedVideo(activity, ad.unitId, ad);
        } else {
            AdLog.LogD(TAG, "can not show RV Ads poll is empty and load again.");
            // An empty pool fires no display-failed event here and starts a reload instead.
            tryLoadAds();
        }
    }

    @Override
    public void onAdClosed(MediationAd ad) {
        MinovikAd minovikAd = toMinovikAd(ad);
        AbstractAdListener listener = listenerWrapper.adListener;
        if (listener != null) {
            ((RewardAdListener) listener).onAdHidden(minovikAd);
        }
        // The reload is posted to the main looper after 3000 ms, so it runs on the main thread
        // whatever thread delivered the close.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tryLoadAds();
            }
        }, 3000);
    }

    @Override
    public void handleChannels(List<Channel> channels) {
        // Builds RewardedVideoInstance objects through the constructor reference and adds them to
        // allAds, whose size is then logged.
        addChannels(channels, RewardedVideoInstance::new);
        AdLog.LogD(TAG, "video ad " + placement.getId() + " instance size: " + allAds.size());
    }

    /**
     * Reached from the instance's rewarded callback, so this reports onUserRewarded rather than a
     * display event.
     */
    @Override
    public void onAdShown(MediationAd ad) {
        MinovikAd minovikAd = toMinovikAd(ad);
        AbstractAdListener listener = listenerWrapper.adListener;
        if (listener != null) {
            ((RewardAdListener) listener).onUserRewarded(minovikAd);
        }
    }

    @Override
    public void onAdError(MediationAd ad, AdapterError error) {
        // A null adapter error becomes code -1 with an empty message.
        int errorCode = error != null ? error.getCode() : -1;
        String errorMsg = error != null ? error.getMessage() : "";
        MinovikAd minovikAd = toMinovikAd(ad);
        MinovikError minovikError = new MinovikError(errorCode, errorMsg, 0);
        AbstractAdListener listener = listenerWrapper.adListener;
        if (listener != null) {
            ((RewardAdListener) listener).onAdDisplayFailed(minovikAd, minovikError);
        }
    }

    @Override
    public void onAdReady(MediationAd ad) {
        if (ad == null) {
            return;
        }
        // The logged revenue is bidPrice divided by 1000, so a bidPrice of 2.5 logs as 0.0025.
        AdLog.LogD(TAG, "Rewarded show: PlacementId = " + ad.placementId + ", UnitId = " + ad.unitId + ", Revenue = " + ad.bidPrice / 1000);
        logRevenueEvent(ad, AdTypes.AdFormat.REWARD);
        // Saves the show time that canLoad and showAds later compare against, before any listener
        // is told.
        SpUtils.putRewardShowTime(placement.getId(), System.currentTimeMillis());
        if (listenerWrapper != null) {
            MinovikAd minovikAd = toMinovikAd(ad);
            // The tracked event name is ad_show_ followed by the scene id.
            AdEventTracker.logEvent(MediationUtil.getContext(), Utils.stringFormat("ad_show_%s", listenerWrapper.sceneId));
            AbstractAdListener listener = listenerWrapper.adListener;
            if (listener != null) {
                ((RewardAdListener) listener).onAdDisplayed(minovikAd);
            }
        }
        // Runs whether or not listenerWrapper is set.
        notifyRevenuePaid(toMinovikAd(ad));
    }
}
