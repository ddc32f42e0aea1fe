/*
 * Callbacks an ad sends to its host: load success, preload or general failure with an AdError,
 * display, and click.
 */
package com.cydelor.ad;

public interface AdListener {
    // Called after the ads successfully load.
    void onLoaded(Ad ad);

    // Called after preLoad Failed.
    void onPreLoadError(AdError error);

    // Called after an error has been encountered.
    void onError(AdError error);

    // Called after mAds show.
    void onShow(Ad ad);

    // Called when user click the ad.
    void onClicked(Ad ad);
}
