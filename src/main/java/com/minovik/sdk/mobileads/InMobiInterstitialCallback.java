package com.minovik.sdk.mobileads;

/**
 * What a shown InMobi interstitial of a placement tells.
 */
public interface InMobiInterstitialCallback {
    void onAdDisplayed(String placement);

    void onAdDisplayFailed(String placement);

    void onAdClicked(String placement);

    void onAdDismissed(String placement);
}
