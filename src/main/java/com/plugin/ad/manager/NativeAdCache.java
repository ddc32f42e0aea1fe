/*
 * Native ads of the plugin screens, kept by the app's NativeAdManager under their unit ids.
 */
package com.plugin.ad.manager;

public class NativeAdCache {

    public interface AdCallback {
        void onAdReady();

        void onAdImpression();
    }
}
