/*
 * Wraps one native ad network unit. The start* methods and showAd send requests to the adapter
 * with buildParams and this instance as the callback. The NativeAdCallback methods then update
 * state, bidPrice and adInfo and call the MediationAd helpers addToPool, dispatchLoaded,
 * reportError and onInitSuccess. Loading goes through loadAd's LoadListener, floor pricing through
 * setFloorPrice, and direct bids through bidAd. setUnitId destroys the held ad and returns the
 * instance to INITIATED so it can load again.
 */
package ad.nativead;

import app.ad.model.MediationAd;

import android.app.Activity;
import android.text.TextUtils;

import com.minovik.sdk.ad.nativead.ChoicesPlacement;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.utils.AdLog;

import java.util.Map;

/**
 * One native ad network slot; it passes adapter callbacks to the MediationAd lifecycle and holds
 * the loaded NativeAdInfo.
 */
public class NativeInstance extends MediationAd implements NativeAdCallback {

    /**
     * Sent to the adapter by buildParams as "isShowAdIcon", with choicesPlacement sent as its
     * placement value.
     */
    public boolean showAdIcon = true;
    public ChoicesPlacement choicesPlacement = ChoicesPlacement.ADCHOICES_TOP_RIGHT;
    /**
     * Set only by a load success with non-null info, and cleared by setUnitId.
     */
    public NativeAdInfo adInfo;

    @Override
    public String getTag() {
        return "NaInstance";
    }

    @Override
    public void onAdStatus(boolean isSuccess, String error) {
        // When initialized is true the bid result is only logged; otherwise it is forwarded to the
        // adapter's bidNativeResult.
        if (initialized) {
            AdLog.LogD(getTag(), "bidResult failed : water fall no need bid");
            return;
        }
        if (adapter == null) {
            AdLog.LogD(getTag(), "NaInstance bidResult failed: mAdapter is null");
            return;
        }
        adapter.bidNativeResult(unitId, isSuccess, error);
    }

    @Override
    public void startInit(Activity activity) {
        if (adapter == null) {
            AdLog.LogD(getTag(), "NaInstance loadAd failed: mAdapter is null");
            return;
        }
        // The adapter answers through onNativeAdInitSuccess or onNativeAdInitFailed on this
        // instance.
        adapter.initNativeAd(activity, buildParams(), this);
    }

    @Override
    public void startLoad(Activity activity, String id) {
        // onLoad asks the adapter for a new ad; onAvailable goes straight to onNativeAdLoadSuccess
        // with the adInfo and bidPrice already held.
        loadAd(activity, id, new LoadListener() {

                    @Override
                    public void onLoad() {
                        adapter.loadNativeAd(activity, unitId, buildParams(), NativeInstance.this);
                    }

                    @Override
                    public void onAvailable() {
                        onNativeAdLoadSuccess(adInfo, bidPrice, true, networkName);
                    }

                    @Override
                    public boolean shouldReportError() {
                        return true;
                    }
                });
    }

    @Override
    public void startBid(Activity activity, String id, ResultListener listener) {
        // Once the floor is known, it is pushed to the adapter and the listener is told this
        // instance is ready. With no adapter, the listener is never called.
        setFloorPrice(activity, id, new FloorListener() {
            @Override
            public void onFloor(Activity activity1, String floor) {
                if (adapter == null) {
                    AdLog.LogD(getTag(), "NaInstance showAd failed: mAdapter is null");
                    return;
                }
                adapter.setNativeFloorPrice(activity1, unitId, buildParams(), floor);
                if (listener != null) {
                    listener.onResult(NativeInstance.this);
                }
            }

            @Override
            public boolean shouldReportError() {
                return true;
            }
        });
    }

    @Override
    public Map<String, Object> buildParams() {
        // The map from super.buildParams is extended with the two display options and returned.
        Map<String, Object> params = super.buildParams();
        params.put("isShowAdIcon", showAdIcon);
        params.put("choicesPlacement", choicesPlacement.getPlacement());
        return params;
    }

    @Override
    public void onNativeAdLoadSuccess(NativeAdInfo adnAdInfo, double bidPrice, boolean isPriceRequest, String error) {
        AdLog.LogD(getTag(), "NaInstance onNativeAdLoadSuccess: " + "PlacementId = " + placementId + ", MediationId = " + mediationId + ", bid = " + bidPrice);
        // A price of zero or less keeps the earlier bidPrice, so 0.0 leaves a previous 1.2 in
        // place; likewise a null adnAdInfo keeps the held adInfo.
        if (bidPrice > 0.0) {
            this.bidPrice = bidPrice;
        }
        if(adnAdInfo!=null){
            this.adInfo = adnAdInfo;
        }
        addToPool(this,isPriceRequest,error,"Native",true);
    }

    @Override
    public void onNativeAdLoadSuccess(NativeAdInfo adnAdInfo, boolean isPriceRequest, String error) {
        AdLog.LogD(getTag(), "NaInstance onNativeAdLoadSuccess: " + "PlacementId = " + placementId + ", MediationId = " + mediationId);
        if(adnAdInfo!=null){
            this.adInfo = adnAdInfo;
        }
        // Both success overloads end in addToPool with the format "Native".
        addToPool(this,isPriceRequest,error,"Native",true);
    }

    @Override
    public void onNativeAdLoadFailed(AdapterError error) {
        AdLog.LogD(getTag(), "onNativeAdLoadFailed: " + "PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        // Latency is reported as 0 and the state set to LOAD_FAILED before the error is passed on.
        reportLatency("Native", 0);
        state = AdState.LOAD_FAILED;
        reportError(this, error);
    }

    @Override
    public void onNativeAdBidSuccess(String sPrice) {
        // A null or empty price keeps the current bidPrice; a non-numeric string makes parseDouble
        // throw NumberFormatException before dispatchLoaded runs.
        if(!TextUtils.isEmpty(sPrice)){
           this.bidPrice = Double.parseDouble(sPrice);
        }
        dispatchLoaded(this);
    }

    @Override
    public void onNativeAdInitSuccess() {
        state = AdState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onNativeAdInitFailed(AdapterError error) {
        AdLog.LogD(getTag(), "NaInstance onNativeAdInitFailed: " + mediationId + " error " + error);
        state = AdState.INIT_FAILED;
        onInitError(this, error);
    }

    @Override
    public void onNativeAdBidFailed(AdapterError adapterError){
        dispatchError(this, adapterError);
    }

    @Override
    public void setUnitId(String placementId) {
        // The argument only appears in the log. The method has the adapter destroy the current ad,
        // clears adInfo's network ad and view, drops adInfo, and resets the state to INITIATED.
        AdLog.LogD(getTag(), "destroyAd PlacementId = " + placementId + " UnitID = " + unitId);
        if (adapter == null) {
            AdLog.LogD(getTag(), "NaInstance destroyAd failed: mAdapter is null");
            return;
        }
        adapter.destroyNativeAd(unitId,adInfo);
        if(adInfo!=null){
            adInfo.setAdnNativeAd(null);
            adInfo.setView(null);
            adInfo = null;
        }
        state = AdState.INITIATED;
    }

    /**
     * Only a native unit that the network serves as a banner (adType 2) refreshes itself.
     */
    public void setAutoUpdate(Activity activity, boolean autoUpdate) {
        if (adType == 2 && adapter != null) {
            adapter.setAutoUpdate(activity, unitId, autoUpdate);
        }
    }

    //direct bid ad
    @Override
    public void showAd(Activity activity) {
        bidAd(activity, new ShowListener() {
            @Override
            public void onBid() {
                if (adapter == null) {
                    AdLog.LogD(getTag(), "NaInstance bidAd failed: mAdapter is null");
                    return;
                }
                // Mediation 8 skips the adapter bid and feeds its own price to
                // onNativeAdBidSuccess: bidPrice 0 gives "0.2", parsed back to 0.2, while 1.5
                // stays 1.5.
                if(mediationId==8){
                    String sPrice = bidPrice > 0 ? String.valueOf(bidPrice) : "0.2";
                    onNativeAdBidSuccess(sPrice);
                } else {
                    adapter.bidNativeAd(activity, unitId, buildParams(), NativeInstance.this);
                }
            }

            @Override
            public boolean shouldReportError() {
                return true;
            }
        });
    }

    @Override
    public void onNativeAdImpression() {
        AdLog.LogD("NaInstance", "onNativeAdImpression: " + mediationId);
        // The impression is passed to this instance's pool through onAdReady; clicks below are
        // only logged.
        pool.onAdReady(this);
    }

    @Override
    public void onNativeAdAdClicked() {
        AdLog.LogD("NaInstance", "onNativeAdAdClicked: " + mediationId);
    }
}
