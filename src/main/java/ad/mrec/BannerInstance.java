/*
 * Wraps one mediation network unit for the medium-rectangle slot and sends each lifecycle step to
 * the adapter's banner or native calls according to adType. Type 2 takes the banner path, types 1
 * and 3 take the native path, and any other value skips the adapter. The start methods go through
 * the inherited helpers loadAd, setFloorPrice and bidAd, whose listeners call back into this
 * class. The adapter then reports through the BannerAdCallback and NativeAdCallback methods below,
 * which update bidPrice, the stored view or NativeAdInfo, and state before handing the instance to
 * the pool or dispatch helpers. The pendingLoad flag links the banner load start to the banner
 * load-success callbacks.
 */
package ad.mrec;

import app.ad.model.MediationAd;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.utils.AdLog;

public class BannerInstance extends MediationAd implements BannerAdCallback, NativeAdCallback {

    /**
     * Last non-null view from a banner load callback, kept as Object and cast to View when a
     * cached result is replayed in onAvailable; setUnitId clears it.
     */
    public Object bannerView;
    /**
     * Last non-null native load result; setUnitId detaches its native ad and view and then drops
     * it.
     */
    public NativeAdInfo nativeAdInfo;
    /**
     * Set true only on the banner path, just before an adapter load or a cached replay; the banner
     * load-success callbacks read it, reset it to false and pass the read value to addToPool, so
     * each load start is consumed by one success. The native callbacks ignore it and pass true.
     */
    public boolean pendingLoad = false;

    @Override
    public String getTag() {
        return "McInnstance";
    }

    @Override
    public void startInit(Activity activity) {
        // With no adapter, nothing is initialised and no init success or failure callback fires.
        if (adapter == null) {
            AdLog.LogD("McInnstance", "McInnstance initAd failed : mAdapter is null");
            return;
        }

        // ad type 2 is served as a banner, types 1 and 3 as native ads
        switch (adType) {
            case 2:
                adapter.initBannerAd(activity, buildParams(), this);
                break;
            case 1:
            case 3:
                adapter.initNativeAd(activity, buildParams(), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void startLoad(Activity activity, String placementId) {
        // loadAd picks one of two routes: onAvailable replays the stored result through this
        // class's own success callback, and onLoad asks the adapter for a fresh ad; either way the
        // result reaches addToPool.
        loadAd(activity, placementId, new LoadListener() {
            @Override
            public void onAvailable() {
                switch (adType) {
                    case 2:
                        pendingLoad = true;
                        // The replay passes the stored bidPrice and bannerView back in; a bidPrice
                        // of 0 or less, or a null view, leaves the stored values as they are.
                        onBannerAdLoadSuccess(
                                (View) bannerView,
                                bidPrice,
                                true,
                                networkName
                        );
                        break;
                    case 1:
                    case 3:
                        onNativeAdLoadSuccess(
                                nativeAdInfo,
                                bidPrice,
                                true,
                                networkName
                        );
                        break;
                    default:
                        return;
                }
            }

            @Override
            public void onLoad() {
                switch (adType) {
                    case 2:
                        pendingLoad = true;
                        // Falls back to MEDIUM_RECTANGLE only when no size was set earlier;
                        // showAd's bid path applies the same default.
                        if (adSize == null) {
                            adSize = AdSize.MEDIUM_RECTANGLE;
                        }
                        adapter.loadBannerAd(activity, unitId, buildParams(), BannerInstance.this);
                        break;
                    case 1:
                    case 3:
                        adapter.loadNativeAd(activity, unitId, buildParams(), BannerInstance.this);
                        break;
                    default:
                        return;
                }
            }

            @Override
            public boolean shouldReportError() {
                return true;
            }
        });
    }

    @Override
    public void startBid(Activity activity, String placementId, ResultListener listener) {
        // The listener gets this instance only after the adapter exists; with a null adapter the
        // method returns early and the listener is never called. Types 1 and 3 both take the
        // native floor call, and any other type skips the adapter but still notifies the listener.
        setFloorPrice(activity, placementId, new FloorListener() {
            @Override
            public boolean shouldReportError() {
                return true;
            }

            @Override
            public void onFloor(Activity activity, String adSlotId) {
                if (adapter == null) {
                    AdLog.LogD("McInnstance", "McInnstance setFloorPrice failed: mAdapter is null");
                    return;
                }
                switch (adType) {
                    case 2:
                        adapter.setBannerFloorPrice(activity, unitId, buildParams(), adSlotId);
                        break;
                    case 1:
                        adapter.setNativeFloorPrice(activity, unitId, buildParams(), adSlotId);
                        break;
                    case 3:
                        adapter.setNativeFloorPrice(activity, unitId, buildParams(), adSlotId);
                        break;
                    default:
                        break;
                }
                if (listener != null) {
                    listener.onResult(BannerInstance.this);
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // Runs a bid, not a display. Type 2 asks the adapter to bid. Type 3, and type 1 with
        // mediation id 8, skip the adapter and report the stored price themselves.
        bidAd(activity, new ShowListener() {
            @Override
            public void onBid() {
                if (adapter == null) {
                    AdLog.LogD("McInnstance", "McInnstance bidAd failed: mAdapter is null");
                    return;
                }
                if (adSize == null) {
                    adSize = AdSize.MEDIUM_RECTANGLE;
                }
                switch (adType) {
                    case 2:
                        adapter.bidBannerAd(activity, unitId, buildParams(), BannerInstance.this);
                        break;
                    case 1:
                        if (mediationId == 8) {
                            // this mediation takes the stored price (or 0.2) as its bid
                            double bidd = bidPrice > 0 ? bidPrice : 0.2;
                            onNativeAdBidSuccess(String.valueOf(bidd));
                        } else {
                            adapter.bidNativeAd(activity, unitId, buildParams(), BannerInstance.this);
                        }
                        break;
                    case 3: {
                        double bidd = bidPrice > 0 ? bidPrice : 0.2;
                        onNativeAdBidSuccess(String.valueOf(bidd));
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public boolean shouldReportError() {
                return true;
            }
        });
    }

    /**
     * Only banner instances with an adapter forward the auto-update switch; for every other case
     * the call does nothing.
     */
    public void setAutoUpdate(Activity activity, boolean autoUpdate) {
        if (adType == 2) {
            if (adapter != null) {
                adapter.setAutoUpdate(activity, unitId, autoUpdate);
            }
        }
    }

    @Override
    public void onBannerAdBidSuccess(String bid) {
        // A null or empty bid keeps the previous bidPrice but still dispatches loaded. A
        // non-numeric bid makes Double.parseDouble throw before dispatchLoaded runs.
        if (!TextUtils.isEmpty(bid)) {
            double price = Double.parseDouble(bid);
            bidPrice = Double.valueOf(price);
        }
        dispatchLoaded(this);
    }

    @Override
    public void onBannerAdBidFailed(AdapterError error) {
        dispatchError(this, error);
    }

    @Override
    public void onNativeAdBidSuccess(String bid) {
        if (!TextUtils.isEmpty(bid)) {
            double price = Double.parseDouble(bid);
            bidPrice = Double.valueOf(price);
        }
        dispatchLoaded(this);
    }

    @Override
    public void onNativeAdBidFailed(AdapterError error) {
        dispatchError(this, error);
    }

    @Override
    public void onBannerAdInitSuccess() {
        // The state is set before onInitSuccess so that code run by that call sees the instance as
        // initiated.
        state = AdState.INITIATED;
        onInitSuccess(this);

    }

    @Override
    public void onBannerAdInitFailed(AdapterError error) {
        AdLog.LogD("McInnstance", "McInnstance onBannerAdInitFailed: " + mediationId + " error " + error);
        state = AdState.INIT_FAILED;
        onInitError(this, error);

    }

    @Override
    public void onBannerAdLoadSuccess(View view, double price, boolean success, String adnId) {
        AdLog.LogD("McInnstance", "McInnstance onBannerAdLoadSuccess: " + "PlacementId = " + placementId + ", MediationId = " + mediationId + ", price: " + price);
        if (price > 0) {
            bidPrice = price;
        }
        if (view != null) {
            bannerView = view;
        }
        boolean wasPending = pendingLoad;
        pendingLoad = false;
        addToPool(this, success, adnId, "Mrec", wasPending);

    }

    @Override
    public void onBannerAdLoadFailed(AdapterError error) {
        AdLog.LogD("McInnstance", "McInnstance onBannerAdLoadFailed: " + "PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        // Records a latency of 0 for the "Mrec" label and marks LOAD_FAILED before reportError
        // sees the instance.
        reportLatency("Mrec", 0);
        state = AdState.LOAD_FAILED;
        reportError(this, error);

    }

    @Override
    public void onBannerAdLoadSuccess(View view, boolean success, String adnId) {
        AdLog.LogD("McInnstance", "McInnstance onBannerAdLoadSuccess: " + "PlacementId = " + placementId + ", MediationId = " + mediationId);
        if (view != null) {
            bannerView = view;
        }
        boolean wasPending = pendingLoad;
        pendingLoad = false;
        addToPool(this, success, adnId, "Mrec", wasPending);
    }

    @Override
    public void onBannerAdAdClicked() {
    }

    @Override
    public void onBannerAdImpression() {
        AdLog.LogD("McInnstance", "McInnstance onBannerAdImpression: " + mediationId);
        pool.onAdReady(this);
    }

    @Override
    public void onBannerAdImpression(double revenue, String networkPlacementId) {
        onAdImpression(this, revenue, networkPlacementId);
    }

    @Override
    public void onNativeAdInitSuccess() {
        state = AdState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onNativeAdInitFailed(AdapterError error) {
        AdLog.LogD("McInnstance", "McInstance onNativeAdInitFailed: " + mediationId + " error " + error);
        state = AdState.INIT_FAILED;
        onInitError(this, error);
    }

    @Override
    public void onNativeAdLoadSuccess(NativeAdInfo view, double price, boolean success, String adnId) {
        AdLog.LogD("McInnstance", "McInstance onNativeAdLoadSuccess: " + "PlacementId = " + placementId + ", MediationId = " + mediationId + ", bid = " + price);
        if (price > 0) {
            bidPrice = price;
        }

        if (view != null) {
            nativeAdInfo = view;
        }
        addToPool(this, success, adnId, "Mrec", true);

    }

    @Override
    public void onNativeAdLoadFailed(AdapterError error) {
        AdLog.LogD("McInnstance", "McInstance onNativeAdLoadFailed: " + "PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        reportLatency("Mrec", 0);
        state = AdState.LOAD_FAILED;
        reportError(this, error);

    }

    @Override
    public void onNativeAdLoadSuccess(NativeAdInfo view, boolean success, String adnId) {
        AdLog.LogD("McInnstance", "McInstance onNativeAdLoadSuccess: " + "PlacementId = " + placementId + ", MediationId = " + mediationId);
        if (view != null) {
            nativeAdInfo = view;
        }
        addToPool(this, success, adnId, "Mrec", true);

    }

    @Override
    public void onNativeAdAdClicked() {
        AdLog.LogD("McInnstance", "McInstance onNativeAdAdClicked: " + mediationId);

    }

    @Override
    public void onNativeAdImpression() {
        AdLog.LogD("McInnstance", "McInstance onNativeAdImpression: " + mediationId);
        pool.onAdReady(this);
    }

    @Override
    public void onAdStatus(boolean isWin, String price) {
        if (initialized) {
            AdLog.LogD("McInnstance", "bidResult failed : water fall no need bid");
            return;
        }

        if (adapter == null) {
            AdLog.LogD("McInnstance", "McInnstance bidResult failed : mAdapter is null");
            return;
        }

        switch (adType) {
            case 2:
                adapter.bidBannerResult(unitId, isWin, price);
                break;
            case 1:
            case 3:
                adapter.bidNativeResult(unitId, isWin, price);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUnitId(String placementId) {
        AdLog.LogD("McInnstance", "destroyAd PlacementId = " + placementId + " UnitID = " + unitId);
        if (adapter == null) {
            AdLog.LogD("McInnstance", "McInnstance destroyAd failed: mAdapter is null");
            return;
        }
        switch (adType) {
            case 2:
                adapter.destroyBannerAd(unitId);
                bannerView = null;
                state = AdState.INITIATED;
                break;
            case 1:
            case 3:
                // The adapter receives nativeAdInfo before the local references are cleared; the
                // info object then has its native ad and view nulled so it no longer holds them.
                adapter.destroyNativeAd(unitId, nativeAdInfo);
                NativeAdInfo adInfo = nativeAdInfo;
                if (adInfo != null) {
                    adInfo.setAdnNativeAd(null);
                    nativeAdInfo.setView(null);
                    nativeAdInfo = null;
                }
                state = AdState.INITIATED;
                break;
            default:

                state = AdState.INITIATED;
                break;
        }

    }
}
