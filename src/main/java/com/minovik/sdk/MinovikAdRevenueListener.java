/*
 * Called with the ad whose impression revenue was paid, and the ad carries its eCPM and
 * per-impression revenue.
 */
package com.minovik.sdk;

public interface MinovikAdRevenueListener {
    void onAdRevenuePaid(MinovikAd ad);
}
