/*
 * Init callback that resumes a floor-price request: when init succeeds it calls setFloorPrice on
 * its ad with the stored placement and listener. Init errors are ignored.
 */
package app.ad.model;

import com.minovik.sdk.InitCallback;

public class BidInitCallback implements InitCallback {
    public MediationAd adInstance;
    public String placementId;
    public MediationAd.FloorListener listener;

    @Override
    public void onSuccess() {
        MediationAd mediationAd = this.adInstance;
        mediationAd.setFloorPrice(mediationAd.adPool.getActivity(), this.placementId, this.listener);
    }

    @Override
    public void onError(com.minovik.sdk.utils.Error error) {
    }
}
