/*
 * Wraps one splash ad unit of a mediation channel and drives its adapter through init, floor
 * price, load, bid and show steps, passing itself as the callback each time. startBid sets a floor
 * price on the adapter and then hands the instance to the ResultListener. startLoad loads the ad
 * and keeps the returned view in adView. showAd runs a bid, which ends in onSplashAdBidSuccess or
 * onSplashAdBidFailed and then in dispatchLoaded or dispatchError. Show, dismiss and failure
 * callbacks go to the pool, and onAdStatus sends the bid outcome back to the adapter unless the
 * instance is flagged initialized.
 */
package app.instance.splash;

import app.ad.model.MediationAd;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.SplashAdCallback;
import com.minovik.sdk.utils.AdLog;

public class SplashInstance extends MediationAd implements SplashAdCallback {

    @Override
    public String getTag() {
        return "SpInstance";
    }

    @Override
    public void startInit(Activity activity) {
        if (adapter == null) {
            AdLog.LogD(getTag(), "SpInstance initAd failed: mAdapter is null");
            return;
        }
        adapter.initSplashAd(activity, buildParams(), this);
    }

    @Override
    public void startBid(final Activity activity, final String slotId, final ResultListener resultListener) {
        this.setFloorPrice(activity, slotId, new FloorListener() {
            @Override
            public void onFloor(final Activity activity, String slotId) {
                // With no adapter the ResultListener is never called, so the caller gets no result
                // for this instance.
                if (adapter == null) {
                    AdLog.LogD(getTag(), "SpInstance showAd failed: mAdapter is null");
                    return;
                }
                // The floor price is set before the ResultListener hears of this instance, and a
                // null ResultListener is skipped.
                adapter.setSplashFloorPrice(activity, unitId, buildParams(), slotId);
                if (resultListener != null) {
                    resultListener.onResult(SplashInstance.this);
                }
            }

            @Override
            public boolean shouldReportError() {
                return true;
            }
        });

    }

    @Override
    public void startLoad(final Activity activity, final String slotId) {
        loadAd(activity, slotId, new LoadListener() {
            @Override
            public void onLoad() {
                // Load results come back through onSplashAdLoadSuccess or onSplashAdLoadFailed on
                // this instance.
                adapter.loadSplashAd(activity, unitId, buildParams(), SplashInstance.this);
            }

            @Override
            public boolean shouldReportError() {
                return true;
            }

            // Reports an already loaded ad again with its stored view, price and message
            @Override
            public void onAvailable() {
                View view = adView;
                double price = bidPrice;
                String message = networkName;
                AdLog.LogD(getTag(), "SpInstance onSplashAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId + ", price: " + price);
                if (price > 0) {
                    bidPrice = price;
                }

                if (view != null) {
                    adView = view;
                }
                // Passes result true with the network name as the message.
                addToPool(SplashInstance.this, true, message, "Splash", true);

            }
        });
    }

    @Override
    public void showAd(final Activity activity) {
        bidAd(activity, new ShowListener() {
            @Override
            public void onBid() {
                if (adapter == null) {
                    AdLog.LogD(getTag(), "SpInstance bidAd failed: mAdapter is null");
                    return;
                }
                // Channels with mediationId 8 skip the adapter bid: the stored bidPrice is
                // reported if it is positive, else the fixed string "0.2", so a bidPrice of 0
                // becomes 0.2 once onSplashAdBidSuccess parses it.
                if (mediationId == 8) {
                    String price = bidPrice > 0 ? String.valueOf(bidPrice) : "0.2";
                    onSplashAdBidSuccess(price);
                } else {
                    // Other channels bid through the adapter, which answers via
                    // onSplashAdBidSuccess or onSplashAdBidFailed.
                    adapter.bidSplashAd(activity, unitId, buildParams(), SplashInstance.this);
                }
            }

            @Override
            public boolean shouldReportError() {
                return true;
            }
        });

    }

    @Override
    public void setUnitId(String unitId) {
        AdLog.LogD(getTag(), "destroyAd PlacementId = " + unitId + " UnitID = " + this.unitId);
        // Unlike the rewarded-interstitial version, a missing adapter returns before the state is
        // reset; the argument is only logged and the stored unitId is the one destroyed.
        if (adapter == null) {
            AdLog.LogD(getTag(), "SpInstance destroyAd failed: mAdapter is null");
            return;
        }
        adapter.destroySplashAd(this.unitId);
        state = AdState.INITIATED;
    }

    @Override
    public void onSplashAdAdClicked() {
        AdLog.LogD(getTag(), "SpInstance onSplashAdAdClicked.");
    }

    @Override
    public void onSplashAdBidFailed(AdapterError error) {
        dispatchError(this, error);
    }

    @Override
    public void onSplashAdBidSuccess(String price) {
        // An empty price keeps the previous bidPrice; a non-numeric one makes Double.parseDouble
        // throw before dispatchLoaded runs.
        if (!TextUtils.isEmpty(price)) {
            bidPrice = Double.parseDouble(price);
        }
        dispatchLoaded(this);
    }

    @Override
    public void onSplashAdDismissed() {
        AdLog.LogD(getTag(), "SpInstance onSplashAdDismissed: PlacementId = " + placementId);
        // Dismissal leaves the state unchanged and only tells the pool that the ad closed.
        pool.onAdClosed(this);
    }

    @Override
    public void onSplashAdInitFailed(AdapterError error) {
        AdLog.LogD(getTag(), "SpInstance onSplashAdInitFailed: " + mediationId + " error " + error);
        state = AdState.INIT_FAILED;
        onInitError(this, error);
    }

    @Override
    public void onSplashAdInitSuccess() {
        state = AdState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onSplashAdLoadFailed(AdapterError error) {
        AdLog.LogD(getTag(), "SpInstance onSplashAdLoadFailed: PlacementId = " + placementId + ", MediationId = "
                + mediationId + ", error " + error);
        reportLatency("Splash", 0);
        state = AdState.LOAD_FAILED;
        reportError(this, error);
    }

    @Override
    public void onSplashAdLoadSuccess(Object adView, boolean result) {
        AdLog.LogD(getTag(), "SpInstance onSplashAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId);

        if (adView != null) {
            // The parameter shadows the field, hence this.adView; the cast throws
            // ClassCastException if the adapter passes something other than a View, and a null
            // view keeps the earlier one.
            this.adView = (View) adView;
        }

        // This overload has no price or message, so bidPrice stays as it was and null goes to
        // addToPool as the message.
        addToPool(SplashInstance.this, result, null, "Splash", true);
    }


    @Override
    public void onSplashAdLoadSuccess(Object adView, double price, boolean result, String errorMessage) {
        AdLog.LogD(getTag(), "SpInstance onSplashAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId + ", price: " + price);

        // Only a positive price replaces bidPrice, so 0 keeps the earlier value.
        if (price > 0) {
            bidPrice = price;
        }

        if (adView != null) {
            this.adView = (View) adView;
        }

        addToPool(SplashInstance.this, result, errorMessage, "Splash", true);
    }


    @Override
    public void onSplashAdShowFailed(AdapterError error) {
        AdLog.LogD(getTag(), "SpInstance onSplashAdShowFailed: PlacementId = " + placementId + ", MediationId = "
                + mediationId + ", error " + error);
        pool.onAdError(this, error);
    }

    @Override
    public void onSplashAdShowSuccess() {
        // The no-argument overload reports the show to the pool, while the priced overload below
        // records an impression instead.
        pool.onAdReady(this);
    }

    @Override
    public void onSplashAdShowSuccess(double price, String status) {
        onAdImpression(SplashInstance.this, price, status);
    }

    @Override
    public void onSplashAdTick(long millisUntilFinished) {
        AdLog.LogD(getTag(), "SpInstance onSplashAdTick.");
    }

    @Override
    public void onAdStatus(boolean succeeded, String adStatus) {
        // An initialized instance returns here without telling the adapter the bid outcome.
        if (initialized) {
            AdLog.LogD(getTag(), "bidResult failed : water fall no need bid");
            return;
        }
        if (adapter == null) {
            AdLog.LogD(getTag(), "SpInstance bidResult failed: mAdapter is null");
            return;
        }
        // Otherwise the adapter learns whether the bid succeeded, along with the status text.
        adapter.bidSplashResult(unitId, succeeded, adStatus);
    }
}
