/*
 * Wraps ironSource interstitials behind the BaseAd interface. onInit builds an
 * InterstitialListener that forwards ready, load-failure, close, show-success, show-failure and click events to
 * mAdListener. It registers that listener with the SDK, sets the SDK user ID to mPosId and
 * initializes the SDK with mAppId. show displays an interstitial only when the SDK reports one as
 * ready. load requests an interstitial from the SDK and reports it as loaded once the SDK says it is ready.
 */
package com.pelnefen.game.ad.ironsource;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;

@Keep
public class IronSourceInterstitialAD extends BaseAd {

    private static final String TAG = IronSourceInterstitialAD.class.getSimpleName();
    /**
     * Despite its name, this holds the event listener, not an ad object.
     */
    private InterstitialListener mInterstitialAd;

    public IronSourceInterstitialAD(Context context, ViewGroup container, String posId, String adappId, int adtype, IAdListener listener) {
        super(context, container, posId, adappId, adtype, listener);
    }

    @Override
    protected void onInit() {
        mInterstitialAd = new InterstitialListener() {
            /**
             * Invoked when the interstitial ad closed.
             */
            @Override
            public void onInterstitialAdClosed() {
                if (mAdListener != null) {
                    // Closing is always reported as a dismissal with true.
                    mAdListener.onDismissed(true);
                }
            }

            /**
             * Invoked when the interstitial ad was shown.
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
                if (mAdListener != null) {
                    mAdListener.onPresent();
                }
            }

            /**
             * Invoked when the ad fails to show.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                if (mAdListener != null) {
                    // Only the error message is passed on; the code is dropped.
                    mAdListener.onFailed(error.getErrorMessage());
                }
            }

            /**
             * Invoked when end user clicked on the interstitial ad.
             */
            @Override
            public void onInterstitialAdClicked() {
                if (mAdListener != null) {
                    // Clicks are forwarded as they arrive, with no count or guard against repeats.
                    mAdListener.onClick();
                }
            }

            /**
             * Invoked when the ad was opened.
             */
            @Override
            public void onInterstitialAdOpened() {

            }

            /**
             * Invoked when Interstitial ad failed to load.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                if (mAdListener != null) {
                    mAdListener.onFailed(error.getErrorMessage());
                }
            }

            /**
             * Invoked when the Interstitial is ready to be shown.
             */
            @Override
            public void onInterstitialAdReady() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(1);
                }
            }

        };
        // Set interstitial listener
        IronSource.setInterstitialListener(mInterstitialAd);
        //Be sure to set the user ID
        IronSource.setUserId(mPosId);
        //Init the ironSource SDK
        IronSource.init((Activity) mContext, mAppId);
    }

    @Override
    public void show() {
        // When no interstitial is ready, show does nothing and no listener callback fires, so the
        // caller gets no signal.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    @Override
    public void load() {
        // Success is reported from onInterstitialAdReady once the SDK has an interstitial.
        IronSource.loadInterstitial();
    }

    @Override
    public void destroy() {

    }

}
