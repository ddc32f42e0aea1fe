/*
 * Wraps one mediation network's banner adapter as a MediationAd and turns the adapter's callbacks
 * into the base class's init, load, bid and impression bookkeeping. startInit, startLoad, startBid
 * and showAd each pass this object to the adapter as its BannerAdCallback, so results come back
 * through the onBannerAd methods below. A successful load stores the adapter's view in bannerView
 * and puts the instance into the pool through addToPool. BannerManager later reads bannerView, and
 * calls setUnitId to destroy the adapter banner and return the instance to INITIATED.
 */
package banner;

import app.ad.model.MediationAd;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.utils.AdLog;

public class BannerInstance extends MediationAd implements BannerAdCallback {

    /**
     * Holds the adapter's banner as an Object, which readers cast to View; only a non-null view
     * from a load success replaces it, and setUnitId clears it.
     */
    public Object bannerView;
    /**
     * Set by startLoad and read once by the next load success, which clears it and passes the
     * value on to addToPool.
     */
    public boolean pendingShow = false;
    
    @Override
    public String getTag() { return "BnInnstance"; }

    @Override
    public void startInit(Activity activity) {
        // Without an adapter nothing is sent, so neither init callback fires and state stays as it
        // was.
        if (adapter == null) {
            AdLog.LogD(getTag(), "BnInnstance initAd failed : mAdapter is null");
            return;
        }
        adapter.initBannerAd(activity, buildParams(), this);
    }

    @Override
    public void onBannerAdInitSuccess() {
        state = AdState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onBannerAdInitFailed(AdapterError error) {
        AdLog.LogD(getTag(), "BnInnstance onBannerAdInitFailed: " + mediationId + " error " + error);
        state = AdState.INIT_FAILED;
        onInitError(this, error);
    }

    @Override
    public void startLoad(Activity activity, String placement) {
        pendingShow = true; // 标记本次加载请求，加载成功时传给 addToPool
        // loadAd picks the path: onLoad asks the adapter for a fresh banner, answered through
        // onBannerAdLoadSuccess or onBannerAdLoadFailed, while onAvailable reuses what this
        // instance already holds.
        loadAd(activity, placement, new LoadListener() {
            @Override
            public boolean shouldReportError() {
                return true;
            }

            @Override
            public void onLoad() {
                adapter.loadBannerAd(activity, unitId, buildParams(), BannerInstance.this);
            }

            // Replays a success from the stored view and bid price, so bannerView and bidPrice must
            // already hold the earlier load's values.
            @Override
            public void onAvailable() {
                // The replay always passes isHbAd as true and reports the stored networkName.
                onBannerAdLoadSuccess((View) bannerView, bidPrice, true, networkName);
            }
        });
    }

    @Override
    public void startBid(Activity activity, String placement, ResultListener listener) {
        // Once the floor is known it goes to the adapter, and only then is this instance reported
        // to listener; with no adapter the listener is never called, and a null listener is
        // skipped.
        setFloorPrice(activity, placement, new FloorListener() {
            @Override
            public boolean shouldReportError() {
                return true;
            }

            @Override
            public void onFloor(Activity activity, String floorPrice) {
                if (adapter == null) {
                    AdLog.LogD(getTag(), "BnInstance showAd failed: mAdapter is null");
                    return;
                }
                adapter.setBannerFloorPrice(activity, unitId, buildParams(), floorPrice);
                if (listener != null) listener.onResult(BannerInstance.this);
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // bidAd decides whether to bid; onBid asks the adapter, which answers through
        // onBannerAdBidSuccess or onBannerAdBidFailed.
        bidAd(activity, new ShowListener() {
            @Override
            public boolean shouldReportError() {
                return true;
            }

            @Override
            public void onBid() {
                if (adapter == null) {
                    AdLog.LogD(getTag(), "BnInnstance bidAd failed: mAdapter is null");
                    return;
                }
                adapter.bidBannerAd(activity, unitId, buildParams(), BannerInstance.this);
            }
        });
    }

    public void setAutoUpdate(Activity activity, boolean autoUpdate) {
        // A missing adapter makes this a silent no-op.
        if (adapter != null) adapter.setAutoUpdate(activity, unitId, autoUpdate);
    }

    @Override
    public void setUnitId(String placementId) {
        AdLog.LogD(getTag(), "destroyAd PlacementId = " + placementId + " UnitID = " + unitId);
        if (adapter == null) {
            AdLog.LogD(getTag(), "BnInnstance destroyAd failed: mAdapter is null");
            return;
        }
        // Destroys the adapter's banner for unitId (the placementId argument is only logged),
        // drops the stored view and moves the instance back to INITIATED so it can be loaded
        // again; BannerManager calls this on a banner it stops showing.
        adapter.destroyBannerAd(unitId);
        bannerView = null;
        state = AdState.INITIATED;
    }

    // 广告加载流程

    @Override

    public void onBannerAdLoadSuccess(View adView, boolean isHbAd, String networkName) {
        AdLog.LogD(getTag(),  "BnInnstance onBannerAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId);
        if (adView != null) {
            this.bannerView =  adView;
        }
        // The flag is copied and cleared before addToPool so it applies to this one success; a
        // later success with no new startLoad passes false.
        boolean pendingShow = this.pendingShow;
        this.pendingShow = false;
        addToPool(this, isHbAd, networkName, "Banner", pendingShow);
    }


    @Override
    public void onBannerAdLoadSuccess(View adView, double price, boolean isHbAd, String networkName) {
        AdLog.LogD(getTag(),  "BnInnstance onBannerAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId + ", price: " + price);
        // Only a positive price overwrites bidPrice: 1.8 sets it to 1.8, while 0 keeps the earlier
        // bid, which is what onAvailable replays.
        if (price > 0) this.bidPrice = price;
        if (adView != null) {
            this.bannerView =  adView;
        }
        boolean pendingShow = this.pendingShow;
        this.pendingShow = false;
        addToPool(this, isHbAd, networkName, "Banner", pendingShow);
    }

    @Override
    public void onBannerAdLoadFailed(AdapterError error) {
        AdLog.LogD(getTag(), "BnInnstance onBannerAdLoadFailed: PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        // A failure reports latency 0 before the state becomes LOAD_FAILED and the error is passed
        // on.
        reportLatency("Banner", 0);
        state = AdState.LOAD_FAILED;
        reportError(this, error);
    }

    @Override
    public void onBannerAdBidFailed(AdapterError error) {
        dispatchError(this, error);
    }

    @Override
    public void onBannerAdBidSuccess(String price) {
        // A null or empty price keeps the current bidPrice; "2.5" sets it to 2.5 before the
        // instance is dispatched as loaded.
        if (!TextUtils.isEmpty(price)) bidPrice = Double.parseDouble(price);
        dispatchLoaded(this);
    }

    @Override
    public void onBannerAdImpression(double ecpm, String adId) {
        // Carries the network's ecpm and ad id to onAdImpression; the no-argument impression
        // callback below goes to the pool instead.
        onAdImpression(this, ecpm, adId);
    }

    @Override
    public void onBannerAdAdClicked() {

    }

    public boolean isSpecialNetwork(){
        // True for mediationId 11 or 12, or for 16 only when networkName is "51"; BannerManager
        // fires onBannerAdImpression itself right after showing such an instance.
        return mediationId == 11 || mediationId == 12 || (mediationId == 16 && "51".equals(networkName));
    }

    @Override
    public void onBannerAdImpression() {
        AdLog.LogD(getTag(), "BnInnstance onBannerAdImpression: " + mediationId);
        // Hands this instance to pool.onAdReady; BannerManager's version of that method logs
        // revenue, sends the ad_show event, tells the listener and notifies revenue paid.
        pool.onAdReady(this);
    }

    @Override
    public void onAdStatus(boolean isSuccess, String adInfo) {
        // Once initialized is true the result is not forwarded; otherwise the adapter gets, for
        // unitId, whether the bid succeeded along with adInfo.
        if (initialized) {
            AdLog.LogD(getTag(), "bidResult failed : water fall no need bid");
            return;
        }
        if (adapter == null) {
            AdLog.LogD(getTag(), "BnInnstance bidResult failed : mAdapter is null");
            return;
        }
        adapter.bidBannerResult(unitId, isSuccess, adInfo);
    }
}
