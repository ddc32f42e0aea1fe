/*
 * Events a network adapter sends up for one banner or MREC unit: network start, bid, load,
 * impression and click. Each failure carries an AdapterError. The price form of load success adds
 * the bid, for example InMobi's bid as a double.
 */
package com.minovik.sdk.mediation;

import android.view.View;

/**
 * What a network adapter reports about one banner or MREC unit.
 */
public interface BannerAdCallback {
    void onBannerAdInitSuccess();

    void onBannerAdInitFailed(AdapterError error);

    void onBannerAdBidSuccess(String price);

    void onBannerAdBidFailed(AdapterError error);

    void onBannerAdLoadSuccess(View view, boolean available, String networkName);

    void onBannerAdLoadSuccess(View view, double price, boolean available, String networkName);

    void onBannerAdLoadFailed(AdapterError error);

    void onBannerAdImpression();

    void onBannerAdImpression(double revenue, String networkName);

    void onBannerAdAdClicked();
}
