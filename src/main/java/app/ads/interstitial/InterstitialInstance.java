/*
 * Wraps one network unit for an interstitial placement and forwards the init, load, floor-price,
 * bid, bid-result and destroy steps to the adapter's interstitial calls. The start methods run
 * through the inherited helpers loadAd, setFloorPrice and bidAd, whose listeners answer false to
 * shouldReportError. The adapter callbacks update bidPrice and state before handing the instance
 * to the pool or dispatch helpers. After a show succeeds without revenue, fails or is closed, the
 * state goes back to INITIATED.
 */
package app.ads.interstitial;

import app.ad.model.MediationAd;

import android.app.Activity;
import android.text.TextUtils;

import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.InterstitialAdCallback;
import com.minovik.sdk.utils.AdLog;

public class InterstitialInstance extends MediationAd implements InterstitialAdCallback {

    @Override
    public String getTag() {
        return "IsInstance";
    }

    @Override
    public void startInit(Activity activity) {
        if (adapter == null) {
            AdLog.LogD("IsInstance", "IsInstance init failed: mAdapter is null");
            return;
        }

        adapter.initInterstitialAd(activity, buildParams(), this);
    }

    @Override
    public void startLoad(Activity activity, String placementId) {
        // onAvailable replays the cached price and networkName through the priced success callback
        // with success true, so a cached ad and a fresh load both reach addToPool the same way.
        loadAd(activity, placementId, new LoadListener() {
            @Override
            public void onAvailable() {
                final InterstitialInstance instance = InterstitialInstance.this;
                double price = instance.bidPrice;
                String adnId = instance.networkName;
                instance.onInterstitialAdLoadSuccess(price, true, adnId);
            }

            @Override
            public void onLoad() {
                adapter.loadInterstitialAd(activity, unitId, buildParams(), InterstitialInstance.this);
            }

            @Override
            public boolean shouldReportError() {
                return false;
            }
        });
    }

    @Override
    public void startBid(Activity activity, String placementId, ResultListener listener) {
        // The listener gets this instance only when an adapter exists; otherwise the method
        // returns after logging.
        setFloorPrice(activity, placementId, new FloorListener() {
            @Override
            public void onFloor(Activity activity, String adSlotId) {
                if (adapter == null) {
                    AdLog.LogD("IsInstance", "IsInstance setFloorPrice failed: mAdapter is null");
                    return;
                }

                adapter.setInterstitialFloorPrice(activity, unitId, buildParams(), adSlotId);
                if (listener != null) {
                    listener.onResult(InterstitialInstance.this);
                }
            }

            @Override
            public boolean shouldReportError() {
                return false;
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // Only requests a bid; InterstitialManager.showAd does the actual showing through
        // showInterstitialAd.
        bidAd(activity, new ShowListener() {
            @Override
            public void onBid() {
                if (adapter == null) {
                    AdLog.LogD("IsInstance", "IsInstance bidAd failed: mAdapter is null");
                    return;
                }

                adapter.bidInterstitialAd(activity, unitId, buildParams(), InterstitialInstance.this);
            }

            @Override
            public boolean shouldReportError() {
                return false;
            }
        });
    }

    @Override
    public void onInterstitialAdInitSuccess() {
        state = AdState.INITIATED;
        onInitSuccess(this);

    }

    @Override
    public void onInterstitialAdInitFailed(AdapterError error) {
        AdLog.LogD("IsInstance", "IsInstance onInterstitialAdInitFailed: " + mediationId + ", error " + error);
        state = AdState.INIT_FAILED;
        onInitError(this, error);

    }

    @Override
    public void onInterstitialAdLoadSuccess(double price, boolean success, String adnId) {
        AdLog.LogD("IsInstance", "IsInstance onInterstitialAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId + ", price = " + price);
        // A price of 0 or less keeps the bidPrice stored earlier.
        if (price > 0) {
            bidPrice = price;
        }
        addToPool(this, success, adnId, "Interstitial", true);


    }

    @Override
    public void onInterstitialAdLoadFailed(AdapterError error) {
        AdLog.LogD("IsInstance", "IsInstance onInterstitialAdLoadFailed: " + "PlacementId = " + placementId + "MediationId = " + mediationId + ", error " + error.toString());
        // Records a latency of 0 for the "Interstitial" label and marks LOAD_FAILED before
        // reportError sees the instance.
        reportLatency("Interstitial", 0);
        state = AdState.LOAD_FAILED;
        reportError(this, error);

    }

    @Override
    public void onInterstitialAdLoadSuccess(boolean success, String adnId) {
        AdLog.LogD("IsInstance", "IsInstance onInterstitialAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId);
        addToPool(this, success, adnId, "Interstitial", true);

    }

    @Override
    public void onInterstitialAdShowSuccess(double price, String adnId) {
        // A show that reports revenue goes to onAdImpression, while the variant without revenue
        // resets state and goes to the pool's onAdReady.
        onAdImpression(this, price, adnId);

    }

    @Override
    public void onInterstitialAdShowFailed(AdapterError adError) {
        // State is reset before the pool reports the error, so the instance can load again.
        state = AdState.INITIATED;
        pool.onAdError(this, adError);

    }

    @Override
    public void onInterstitialAdClicked() {
    }

    @Override
    public void onInterstitialAdShowSuccess() {
        state = AdState.INITIATED;
        pool.onAdReady(this);

    }

    @Override
    public void onInterstitialAdClosed() {
        AdLog.LogD("IsInstance", "IsInstance onInterstitialAdClosed");
        // The pool's onAdClosed is where InterstitialManager schedules the next load.
        state = AdState.INITIATED;
        pool.onAdClosed(this);
    }

    @Override
    public void onAdStatus(boolean isWin, String price) {
        // As in the banner instance, the result goes to the adapter only while initialized is
        // false and an adapter is present.
        if (initialized) {
            AdLog.LogD("IsInstance", "bidResult failed : water fall no need bid");
            return;
        }
        if (adapter == null) {
            AdLog.LogD("IsInstance", "IsInstance bidResult failed: mAdapter is null");
            return;
        }
        adapter.bidInterstitialResult(unitId, isWin, price);
    }

    @Override
    public void onInterstitialBidSuccess(String bid) {
        // A null or empty bid keeps the previous bidPrice but still dispatches loaded; a
        // non-numeric bid throws before dispatch.
        if (!TextUtils.isEmpty(bid)) {
            double price = Double.parseDouble(bid);
            bidPrice = Double.valueOf(price);
        }
        dispatchLoaded(this);
    }

    @Override
    public void onInterstitialBidFailed(AdapterError error) {
        dispatchError(this, error);
    }

    @Override
    public void setUnitId(String placementId) {
        AdLog.LogD("IsInstance", "destroyAd PlacementId = " + placementId + " UnitID = " + unitId);
        if (adapter != null) {
            adapter.destroyInterstitialAd(unitId);
        }
        state = AdState.INITIATED;
    }
}
