/*
 * Singleton that hands out three fixed AdSlot2 objects for reward, interstitial and banner ads,
 * each created once at class load so every caller shares the same instance.
 */
package com.rendalia.selfie.mv.ads;

public final class AdSlots {
    public static final AdSlots INSTANCE = new AdSlots();

    private static final AdSlot2 REWARD_AD_SLOT = new AdSlot2(776);

    private static final AdSlot2 INTERSTITIAL_AD_SLOT = new AdSlot2(777);

    private static final AdSlot2 BANNER_AD_SLOT = new AdSlot2(300);

    private AdSlots() {}

    public final AdSlot2 getRewardAdSlot() {
        return REWARD_AD_SLOT;
    }

    public final AdSlot2 getInterstitialAdSlot() {
        return INTERSTITIAL_AD_SLOT;
    }

    public final AdSlot2 getBannerAdSlot() {
        return BANNER_AD_SLOT;
    }
}
