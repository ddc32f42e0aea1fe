/*
 * Wraps Google's app-open ad for one placement. fetchAd loads a portrait ad and stamps its load
 * time. isAdAvailable accepts the cached ad only while it is younger than mCacheTime.
 * showAdIfAvailable either shows that ad or starts a new fetch. Events go to mAppOpenAdListener
 * from AppOpenAdBase, which the callbacks call without a null check. isShowingAd is static and is
 * shared by every instance.
 */
package com.cydelor.ad.open;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenAdGoogle extends AppOpenAdBase {
    private static final String TAG = "AppOpenAdGoogle";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Epoch milliseconds of the last successful load, or 0 before any load.
     */
    private long loadTime = 0;
    /**
     * How long a loaded ad counts as usable, in milliseconds.
     */
    private long mCacheTime;
    /**
     * Keep track of whether an ad is currently showing.
     */
    private static boolean isShowingAd = false;

    public AppOpenAdGoogle(Context context, String placementId, int cacheTime) {
        super(context, placementId);
        // cacheTime is in seconds. For example, 0 or a negative value gives 14,400,000 ms (4
        // hours), and 1800 gives 1,800,000 ms. The multiplication is done in int, so values above
        // 2,147,483 wrap around.
        if(cacheTime <= 0){
            mCacheTime = 1000 * 60 * 60 * 4;
        }else{
            mCacheTime = cacheTime * 1000;
        }
        Log.d(TAG, "construct: placementId = "+placementId +", cacheTime = " +cacheTime);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Utility method to check if ad was loaded within the cache time.
     */
    private boolean wasLoadTimeLessThanNHoursAgo() {
        // Example: with a 4-hour window, an ad loaded 3 hours ago gives 10,800,000 < 14,400,000
        // and is still fresh.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        return dateDifference < mCacheTime;
    }

    @Override
    void destroy() {
        // Only the references are dropped. isAdAvailable then returns false, so the next show or
        // load starts a fresh fetch.
        appOpenAd = null;
        loadCallback = null;
    }

    public void fetchAd() {
        Log.d(TAG, "fetchAd: ");
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            Log.d(TAG, "fetchAd: Ad Available");
            return;
        }

        // A new callback is built for every fetch and replaces the one held in the field.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        Log.d(TAG, "onAppOpenAdLoaded: ");
                        appOpenAd = ad;
                        // The timestamp is taken when the ad arrives, not when it was requested,
                        // so expiry counts from delivery.
                        loadTime = (new Date()).getTime();
                        mAppOpenAdListener.onAdLoadSuccess();
                    }

                    // Handle the error.
                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAppOpenAdFailedToLoad(loadAdError);
                        Log.d(TAG, "onAppOpenAdFailedToLoad: ");
                        // A failed load leaves any previous appOpenAd in place; only the listener
                        // is told.
                        mAppOpenAdListener.onAdLoadFail();
                    }
                };
        Log.d(TAG, "load: ");
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                mContext, mPlacementId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // An ad that is still referenced but has expired counts as unavailable, so fetchAd loads a
        // replacement.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo();
    }

    @Override
    boolean isLoaded() {
        return isAdAvailable();
    }

    @Override
    void load() {
        fetchAd();
    }

    @Override
    void show(Activity activity) {
        showAdIfAvailable(activity);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(Activity activity) {
        Log.d(TAG, "showAdIfAvailable: isShowingAd = " + isShowingAd);
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {

            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "onAdDismissedFullScreenContent: ");
                    // Clearing the flag allows the next show. The failed-to-show callback below
                    // leaves the flag unchanged.
                    isShowingAd = false;
                    appOpenAd = null;
                    mAppOpenAdListener.onAdClose();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "onAdFailedToShowFullScreenContent: ");
                    appOpenAd = null;
                    mAppOpenAdListener.onAdClose();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(TAG, "onAdShowedFullScreenContent: ");
                    // The flag is set only once the content is actually on screen, not when show
                    // is called.
                    isShowingAd = true;
                    mAppOpenAdListener.onAdShow();
                }
            };
            // appOpenAd is cleared once this ad is dismissed or fails to show, so isAdAvailable
            // then returns false and the next call fetches a new ad.
            appOpenAd.show(activity, fullScreenContentCallback);

        } else {
            // When an ad is available but another one is showing, fetchAd returns at once without
            // loading.
            fetchAd();
        }
    }
}
