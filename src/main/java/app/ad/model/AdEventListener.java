/*
 * Callbacks a manager receives as a mediation ad becomes ready, is shown, fails or closes.
 */
package app.ad.model;

import com.minovik.sdk.mediation.AdapterError;

public interface AdEventListener {

    void onAdReady(MediationAd ads);
    void onAdShown(MediationAd ads);
    void onAdError(MediationAd ads, AdapterError error);
    void onAdClosed(MediationAd ads);
}
