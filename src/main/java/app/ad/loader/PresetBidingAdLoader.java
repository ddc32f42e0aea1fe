/*
 * Starts the preset-floor ads for a round. Each ad that is not pooled or loading bids with a floor
 * and, once its bid callback fires, is loaded with the tag prebiding.
 */
package app.ad.loader;

import app.ad.model.AdManager;
import app.ad.model.MediationAd;

import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.utils.AdLog;

public class PresetBidingAdLoader<T extends MediationAd> extends AbsAdLoader<T> {

    public PresetBidingAdLoader(AdManager<T> manager) {
        super(manager);
    }

    @Override
    public boolean startRound(String token) {
        this.token = token;
        final AdPlanList<T> maxBiddingAds = filterAds(adManager.maxBiddingAds);
        if (!maxBiddingAds.isEmpty()) {
            // With an empty pool each ad uses its own floorPrice; otherwise the floor sits one
            // cent above the current pool ad's bidPrice, so a pool ad at 1.25 gives about 1.26.
            if (adManager.isPoolEmpty()) {
                for (T ad : maxBiddingAds) {
                    String floor = String.valueOf(ad.floorPrice);
                    AdLog.LogD("PresetBidingAdLoader", "set floor price, PlacementId = " + ad.placementId + ", MediationId = " + ad.mediationId + ", FloorPrice = " + floor);
                    ad.startBid(adManager.getActivity(), floor, preAd -> onFloorSetFailed(ad, preAd));
                }
            } else {
                T currentAd = adManager.adPool.currentAd();
                for (T ad : maxBiddingAds) {
                    String floor = String.valueOf(currentAd.bidPrice + 0.01);
                    AdLog.LogD("PresetBidingAdLoader", "set floor price, PlacementId = " + ad.placementId + ", MediationId = " + ad.mediationId + ", FloorPrice = " + floor);
                    // Both callbacks start the load the same way, whatever the bid outcome.
                    ad.startBid(adManager.getActivity(), floor, preAd -> onFloorSet(ad, preAd));
                }
            }
            return true;
        }
        return false;
    }

    private void onFloorSet(MediationAd ad, MediationAd floor) {
        startLoad((T) ad, "prebiding");
    }

    private void onFloorSetFailed(MediationAd ad, MediationAd floor) {
        startLoad((T) ad, "prebiding");
    }

    @Override
    public void reset() {
        // Only failedAds holds round state here; loadingAds is emptied by the manager's release.
        failedAds.clear();
    }
}
