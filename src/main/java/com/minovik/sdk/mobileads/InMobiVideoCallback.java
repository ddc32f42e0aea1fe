package com.minovik.sdk.mobileads;

/**
 * What a shown InMobi rewarded video of a placement tells; it also grants its reward.
 */
public interface InMobiVideoCallback extends InMobiInterstitialCallback {
    void onAdRewarded(String placement);
}
