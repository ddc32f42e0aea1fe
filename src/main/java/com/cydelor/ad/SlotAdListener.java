/* Callbacks of the SDK's native and banner ads to their host. */
package com.cydelor.ad;

public interface SlotAdListener {
    void onAdLoaded(AdInfo ad);

    void onAdClicked(AdInfo ad);

    void onAdShown(AdInfo ad);

    void onAdFailed(AdEvent event);
}
