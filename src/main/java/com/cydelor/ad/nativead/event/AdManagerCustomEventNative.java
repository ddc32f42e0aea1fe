/*
 * Implements a Google Mobile Ads custom-event native adapter. It loads a Google Ad Manager native
 * ad for the ad unit given in serverParameter, wraps the result in CustomUnifiedNativeAdMapper and
 * hands it to the mediation listener. Load failures are passed back with the loader's error code.
 * The last loaded ad is kept in a field so that onDestroy can release it.
 */
package com.cydelor.ad.nativead.event;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

public class AdManagerCustomEventNative implements CustomEventNative {

    private static final String TAG = "LanrovoAdSdk";

    /**
     * Holds the most recently loaded ad. Each successful load overwrites it, and it stays null
     * until the first load arrives.
     */
    private UnifiedNativeAd mUnifiedNativeAd;

    @Override
    public void onDestroy() {
        Log.v(TAG, "CustomEventNative------onDestroy-------");
        // onDestroy can run before any ad has loaded, so the null check is needed.
        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "CustomEventNative------onPause-------");
    }

    @Override
    public void onResume() {
        Log.v(TAG, "CustomEventNative------onResume-------");
    }

    @Override
    public void requestNativeAd(final Context context, final CustomEventNativeListener listener, final String serverParameter, NativeMediationAdRequest request, Bundle bundle) {
        Log.v(TAG, "CustomEventNative-------requestNativeAd start-------");
        Log.v(TAG, "CustomEventNative serverParameter:" + serverParameter);
        // serverParameter is used directly as the ad unit id, so whatever string the mediation
        // configuration sends is requested as-is.
        AdLoader adLoader = new AdLoader.Builder(context, serverParameter).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                mUnifiedNativeAd = unifiedNativeAd;
                // A null ad is stored in the field but not reported, so on this path the listener
                // gets no callback.
                if (mUnifiedNativeAd != null) {
                    CustomUnifiedNativeAdMapper mapper = new CustomUnifiedNativeAdMapper(mUnifiedNativeAd);
                    listener.onAdLoaded(mapper);
                    Log.v(TAG, "CustomEventNative:" + serverParameter + "is Native Google Ad Manager Ad Loaded!");
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.v(TAG, "CustomEventNative:" + serverParameter + " is Ad Manager fail to load!");
                // Passes the loader's integer error code to the mediation listener unchanged.
                listener.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        // The load is asynchronous, so results arrive only through the two listeners above, and
        // the end log below prints before either callback runs.
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
        Log.v(TAG, "CustomEventNative-------requestNativeAd end-------");
    }

}
