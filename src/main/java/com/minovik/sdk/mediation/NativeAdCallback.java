/*
 * Events a network adapter sends up for one native unit: network start, bid, load, impression and
 * click. A successful load hands up the NativeAdInfo, with a price in one of its two forms.
 */
package com.minovik.sdk.mediation;

import com.minovik.sdk.ad.nativead.NativeAdInfo;

/**
 * What a network adapter reports about one native unit.
 */
public interface NativeAdCallback {
    void onNativeAdInitSuccess();

    void onNativeAdInitFailed(AdapterError error);

    void onNativeAdBidSuccess(String price);

    void onNativeAdBidFailed(AdapterError error);

    void onNativeAdLoadSuccess(NativeAdInfo info, boolean available, String networkName);

    void onNativeAdLoadSuccess(NativeAdInfo info, double price, boolean available, String networkName);

    void onNativeAdLoadFailed(AdapterError error);

    void onNativeAdImpression();

    void onNativeAdAdClicked();
}
