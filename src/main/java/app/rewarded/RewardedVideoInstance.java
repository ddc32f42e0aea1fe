/*
 * Wraps one mediation adapter's rewarded-video unit and acts as that adapter's
 * RewardedVideoCallback. It starts adapter init, load, floor-price and bid requests. Init, load
 * and bid outcomes update the instance's state or price and go through base-class helpers such as
 * addToPool, reportError, onInitSuccess and dispatchLoaded. Show success, reward, close and show
 * failure each reset the state to INITIATED and are forwarded to pool.onAdReady, onAdShown,
 * onAdClosed and onAdError.
 */
package app.rewarded;

import app.ad.model.MediationAd;

import android.app.Activity;
import android.text.TextUtils;

import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.RewardedVideoCallback;
import com.minovik.sdk.utils.AdLog;

/**
 * RV instance
 */
public class RewardedVideoInstance extends MediationAd implements RewardedVideoCallback {

    @Override
    public String getTag() {
        return "RvInstance";
    }

    @Override
    public void startInit(Activity activity) {
        // Without an adapter, init stops after a log line, no init callback fires, and the state
        // is left as it was.
        if (this.adapter == null) {
            AdLog.LogD(getTag(), "RvInstance initAd failed: mAdapter is null");
            return;
        }
        this.adapter.initRewardedVideo(activity, buildParams(), this);
    }

    @Override
    public void startLoad(Activity activity, String placementId) {
        // Gives loadAd two paths. onLoad asks the adapter to load with this instance as callback,
        // while onAvailable reports success at once with the stored bidPrice and networkName,
        // marked as a bid.
        loadAd(activity, placementId, new LoadListener() {
            @Override
            public boolean shouldReportError() {
                return false;
            }

            @Override
            public void onLoad() {
                adapter.loadRewardedVideo(activity, unitId, buildParams(), RewardedVideoInstance.this);
            }

            @Override
            public void onAvailable() {
                onRewardedVideoLoadSuccess(bidPrice, true, networkName);
            }
        });
    }

    @Override
    public void startBid(Activity activity, String placementId, ResultListener listener) {
        setFloorPrice(activity, placementId, new FloorListener() {
            @Override
            public boolean shouldReportError() {
                return false;
            }

            @Override
            public void onFloor(Activity activity, String price) {
                // With no adapter, the floor is not set and the result listener is never called.
                if (adapter == null) {
                    AdLog.LogD(getTag(), "RvInstance showAd failed: mAdapter is null");
                    return;
                }
                adapter.setRewardedFloorPrice(activity, unitId, buildParams(), price);
                if (listener != null) {
                    listener.onResult(RewardedVideoInstance.this);
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // Despite its name, this path issues bidRewardedVideo through bidAd, and the outcome
        // arrives in onRewardedVideoAdBidSuccess or onRewardedVideoAdBidFailed.
        bidAd(activity, new ShowListener() {
            @Override
            public boolean shouldReportError() {
                return false;
            }

            @Override
            public void onBid() {
                if (adapter == null) {
                    AdLog.LogD(getTag(), "RvInstance bidAd failed: mAdapter is null");
                    return;
                }
                adapter.bidRewardedVideo(activity, unitId, buildParams(), RewardedVideoInstance.this);
            }
        });
    }

    @Override
    public void onAdStatus(boolean isBidding, String payload) {
        // The bid result is not forwarded to the adapter once the instance is initialized.
        if (initialized) {
            AdLog.LogD(getTag(), "bidResult failed : water fall no need bid");
            return;
        }
        if (this.adapter == null) {
            AdLog.LogD(getTag(), "IsInstance bidResult failed: mAdapter is null");
            return;
        }
        this.adapter.bidRewardedResult(unitId, isBidding, payload);
    }

    @Override
    public void onRewardedVideoAdShowSuccess(double bidPrice, String extra) {
        onAdImpression(this, bidPrice, extra);
    }

    @Override
    public void onRewardedVideoAdBidSuccess(String price) {
        // A null or empty price keeps the previous bidPrice. A non-numeric price makes parseDouble
        // throw before dispatchLoaded is reached.
        if (!TextUtils.isEmpty(price)) {
            bidPrice = Double.parseDouble(price);
        }
        dispatchLoaded(this);
    }

    @Override
    public void onRewardedVideoAdBidFailed(AdapterError error) {
        dispatchError(this, error);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        AdLog.LogD(getTag(), "onRewardedVideoAdClosed: PlacementId = " + placementId + ", MediationId = " + mediationId);
        // Resetting to INITIATED before notifying the pool lets the manager's delayed reload treat
        // this instance as reusable.
        state = AdState.INITIATED;
        pool.onAdClosed(this);
    }

    @Override
    public void onRewardedVideoAdRewarded() {
        AdLog.LogD(getTag(), getTag() + " onRewardedVideoAdRewarded: PlacementId = " + placementId);
        state = AdState.INITIATED;
        // The reward event is forwarded as pool.onAdShown, which the manager turns into
        // onUserRewarded.
        pool.onAdShown(this);
    }

    @Override
    public void onRewardedVideoAdStarted() {

    }

    @Override
    public void onRewardedVideoAdEnded() {

    }

    @Override
    public void onRewardedVideoAdShowFailed(AdapterError error) {
        AdLog.LogD(getTag(), getTag() + " onRewardedVideoAdShowFailed: PlacementId = " + placementId + ", error = " + error);
        state = AdState.INITIATED;
        pool.onAdError(this, error);
    }

    @Override
    public void onRewardedVideoLoadSuccess(double bidPrice, boolean isBid, String networkFirmId) {
        AdLog.LogD(getTag(), getTag() + " onRewardedVideoLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId + ", price = " + bidPrice);
        // A price of zero or less keeps the existing bidPrice, so a load reported at 0.0 after a
        // bid at 3.0 stays at 3.0.
        if (bidPrice > 0) {
            this.bidPrice = bidPrice;
        }
        addToPool(this, isBid, networkFirmId, "Rewarded", true);
    }

    @Override
    public void onRewardedVideoLoadFailed(AdapterError error) {
        AdLog.LogD(getTag(), getTag() + " onRewardedVideoLoadFailed: PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        // A failed load reports its latency as 0 before the state is marked LOAD_FAILED.
        reportLatency("Rewarded", 0);
        state = AdState.LOAD_FAILED;
        reportError(this, error);

    }

    @Override
    public void onRewardedVideoInitSuccess() {
        state = AdState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onRewardedVideoInitFailed(AdapterError error) {
        AdLog.LogD(getTag(), getTag() + " onRewardedVideoInitFailed: PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        state = AdState.INIT_FAILED;
        onInitError(this, error);
    }

    @Override
    public void onRewardedVideoAdClicked() {

    }

    @Override
    public void setUnitId(String placementId) {
        // The argument appears only in the log. The adapter destroys the rewarded video for this
        // instance's own unitId, and the state is reset.
        AdLog.LogD(getTag(), "destroyAd PlacementId = " + placementId + " UnitID = " + unitId);
        if (adapter != null) {
            adapter.destroyRewardedVideo(this.unitId);
        }
        state = AdState.INITIATED;
    }

    /**
     * This overload carries no price, so bidPrice keeps whatever value it already had.
     */
    @Override
    public void onRewardedVideoLoadSuccess(boolean bid, String networkFirmId) {
        AdLog.LogD(getTag(), getTag() + " onRewardedVideoLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId);
        addToPool(this, bid, networkFirmId, "Rewarded", true);
    }

    @Override
    public void onRewardedVideoAdShowSuccess() {
        AdLog.LogD(getTag(), getTag() + " onRewardedVideoAdShowSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId);
        state = AdState.INITIATED;
        // Show success is sent to pool.onAdReady, where the manager records the show time, logs
        // revenue and notifies onAdDisplayed.
        pool.onAdReady(this);
    }
}
