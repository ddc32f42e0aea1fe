/*
 * Wraps one rewarded-interstitial ad unit of a mediation channel. It starts the channel adapter's
 * init and load calls with itself as the callback, then turns each adapter callback into a state
 * change plus a call on the base class or its pool. Init results set INITIATED or INIT_FAILED and
 * go to onInitSuccess or onInitError. Load results go to addToPool or reportError, and any
 * positive price is kept in bidPrice. Show results reset state to INITIATED and go to the pool's
 * onAdReady, onAdShown, onAdClosed or onAdError; the manager starts the show by calling the
 * adapter's showRewardedInterstitial with this object as callback.
 */
package app.instance.rewardinterstitial;

import app.ad.model.MediationAd;

import android.app.Activity;
import android.text.TextUtils;

import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.RewardedInterstitialCallback;
import com.minovik.sdk.utils.AdLog;

public class RewardedInterstitialInstance extends MediationAd implements RewardedInterstitialCallback {

    @Override
    public String getTag() {
        return "RvInterstitialInstance";
    }

    @Override
    public void startInit(Activity activity) {
        // Without an adapter nothing is initialized and no init callback will arrive, so the state
        // stays as it was.
        if (adapter == null) {
            AdLog.LogD(getTag(), " initAd failed: mAdapter is null");
            return;
        }
        // The adapter reports back through onRewardedInterstitialInitSuccess or
        // onRewardedInterstitialInitFailed on this object.
        adapter.initRewardedInterstitial(activity, buildParams(), this);
    }

    @Override
    public void startBid(Activity activity, String slotId, ResultListener resultListener) {

    }

    @Override
    public void startLoad(final Activity activity, String slotId) {
        loadAd(activity, slotId, new LoadListener() {
            @Override
            public void onLoad() {
                // Passing this instance as callback makes the result arrive through
                // onRewardedInterstitialLoadSuccess or onRewardedInterstitialLoadFailed.
                adapter.loadRewardedInterstitial(activity, unitId, buildParams(),
                        RewardedInterstitialInstance.this);
            }

            @Override
            public boolean shouldReportError() {
                return false;
            }

            // Reports an already loaded ad again with its stored price and message
            @Override
            public void onAvailable() {
                double price = bidPrice;
                String message = networkName;
                AdLog.LogD(getTag(), " onRewardedInterstitialLoadSuccess: PlacementId = " + placementId + ", MediationId = "
                        + mediationId + ", price = " + price);
                if (price > 0) {
                    bidPrice = price;
                }

                // Passes result true and the network name as the message, with the same format
                // label the adapter-driven load callbacks use.
                addToPool(RewardedInterstitialInstance.this, true, message,
                        "RewardedInterstitial", true);
            }
        });

    }

    @Override
    public void showAd(Activity activity) {

    }

    @Override
    public void setUnitId(String unitId) {
        // The argument is only logged; the adapter destroys the ad under the stored unitId, and
        // the state returns to INITIATED even when there is no adapter.
        AdLog.LogD(getTag(), "destroyAd PlacementId = " + unitId + " UnitID = " + this.unitId);
        if (adapter != null) {
            adapter.destroyRewardedInterstitial(this.unitId);
        }
        state = AdState.INITIATED;
    }


    @Override
    public void onRewardedInterstitialAdClicked() {

    }

    @Override
    public void onRewardedInterstitialAdBidFailed(AdapterError error) {
        dispatchError(this, error);
    }

    @Override
    public void onRewardedInterstitialAdBidSuccess(String price) {
        // An empty or null price keeps the previous bidPrice; a non-empty one such as "1.5"
        // becomes 1.5, and a non-numeric string makes Double.parseDouble throw before
        // dispatchLoaded runs.
        if (!TextUtils.isEmpty(price)) {
            bidPrice = Double.parseDouble(price);
        }
        dispatchLoaded(this);
    }

    @Override
    public void onRewardedInterstitialInitFailed(AdapterError error) {
        AdLog.LogD(getTag(), " onRewardedInterstitialInitFailed: " + mediationId + ", error " + error);
        state = AdState.INIT_FAILED;
        onInitError(this, error);
    }


    @Override
    public void onRewardedInterstitialInitSuccess() {
        state = AdState.INITIATED;
        onInitSuccess(this);
    }


    @Override
    public void onRewardedInterstitialLoadFailed(AdapterError error) {
        AdLog.LogD(getTag(), " onRewardedInterstitialLoadFailed: PlacementId = " + placementId + ", MediationId = "
                + mediationId + ", error " + error);
        // Latency is reported as 0 for a failed load, before the state moves to LOAD_FAILED and
        // the error is passed on.
        reportLatency("RewardedInterstitial", 0);
        state = AdState.LOAD_FAILED;
        reportError(this, error);
    }

    @Override
    public void onRewardedInterstitialLoadSuccess(boolean result, String errorMessage) {
        AdLog.LogD(getTag(), " onRewardedInterstitialLoadSuccess: PlacementId = " + placementId + ", MediationId = "
                + mediationId);
        // This overload carries no price, so any bidPrice set earlier stays as it is.
        addToPool(RewardedInterstitialInstance.this, result, errorMessage,
                "RewardedInterstitial", true);
    }

    @Override
    public void onRewardedInterstitialLoadSuccess(double price, boolean result, String errorMessage) {
        AdLog.LogD(getTag(), " onRewardedInterstitialLoadSuccess: PlacementId = " + placementId + ", MediationId = "
                + mediationId + ", price = " + price);
        // Only a positive price replaces bidPrice: 2.0 is stored, while 0 or -1 leaves the earlier
        // value.
        if (price > 0) {
            bidPrice = price;
        }
        addToPool(RewardedInterstitialInstance.this, result, errorMessage,
                "RewardedInterstitial", true);
    }

    @Override
    public void onRewardedInterstitialAdStarted() {
    }

    @Override
    public void onRewardedInterstitialAdEnded() {
    }


    @Override
    public void onRewardedInterstitialAdClosed() {
        AdLog.LogD(getTag(), "onRewardedInterstitialAdClosed: PlacementId = " + placementId + ", MediationId = " + mediationId);
        state = AdState.INITIATED;
        // The instance is back at INITIATED before the pool is told of the close.
        pool.onAdClosed(this);
    }

    @Override
    public void onRewardedInterstitialAdRewarded() {
        AdLog.LogD(getTag(), " onRewardedInterstitialAdRewarded: PlacementId = " + placementId);
        state = AdState.INITIATED;
        // The reward is forwarded to the pool's onAdShown; RewardedInterstitialManager's onAdShown
        // reports it to the app as onUserRewarded.
        pool.onAdShown(this);
    }


    @Override
    public void onRewardedInterstitialAdShowFailed(AdapterError error) {
        AdLog.LogD(getTag(), " onRewardedInterstitialAdShowFailed: " + error);
        state = AdState.INITIATED;
        pool.onAdError(this, error);
    }

    @Override
    public void onAdStatus(boolean succeeded, String adStatus) {
        if (initialized) {
            AdLog.LogD(getTag(), "bidResult failed : water fall no need bid");
            return;
        }
    }

    @Override
    public void onRewardedInterstitialAdShowSuccess() {
        AdLog.LogD(getTag(), " onRewardedInterstitialAdShowSuccess: " + mediationId);
        state = AdState.INITIATED;
        // Show success goes to the pool's onAdReady; RewardedInterstitialManager's onAdReady
        // records the show time and revenue there and reports onAdDisplayed.
        pool.onAdReady(this);
    }
}
