package app.ad.core;

import app.ad.model.AdListenerHolder;
import app.ad.model.MediationAd;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.utils.AdapterUtils;

/**
 * The app's view of a mediated ad. Its scene is the one it was tagged with (sceneId), else the
 * scene its placement now serves: the one shown last, or the one whose listener hears it.
 */
public class MinovikAdWrapper implements MinovikAd {
    public final MediationAd ad;
    public String sceneId;

    public MinovikAdWrapper(MediationAd ad) {
        this.ad = ad;
    }

    @Override
    public String getSceneId() {
        if (sceneId != null || ad == null || ad.adPool == null) {
            return sceneId;
        }
        AdListenerHolder holder = ad.adPool.listenerWrapper;
        return holder.sceneId != null ? holder.sceneId : holder.adSlotId;
    }

    @Override
    public String getPlacement() {
        return getSceneId();
    }

    @Override
    public String getNetworkName() {
        return ad == null ? null : AdapterUtils.getMediationName(ad.mediationId, ad.networkName);
    }

    @Override
    public double getEcpm() {
        return ad == null ? 0 : Math.max(ad.bidPrice, 0);
    }

    @Override
    public double getRevenue() {
        return getEcpm() / 1000;
    }

    @Override
    public String toString() {
        return "MinovikAd{scene=" + sceneId + ", placement=" + getPlacement() + ", ecpm=" + getEcpm() + "}";
    }
}
