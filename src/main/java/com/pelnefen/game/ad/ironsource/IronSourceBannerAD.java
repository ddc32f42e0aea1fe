/*
 * Shows an ironSource banner inside a container supplied by the host and relays its events to the
 * game's IAdListener. onInit creates a standard-size banner layout and inserts it into mContainer,
 * filling it. It then attaches a BannerListener that maps each SDK callback to the matching
 * listener call. load and show both ask the SDK to load the banner into that layout, and destroy
 * releases the banner and empties the container. onInit must run first, because the other methods
 * act on the layout it creates.
 */
package com.pelnefen.game.ad.ironsource;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;

@Keep
public class IronSourceBannerAD extends BaseAd {

    private static final String TAG = IronSourceBannerAD.class.getSimpleName();
    private IronSourceBannerLayout mIronSourceBannerLayout;

    public IronSourceBannerAD(Context context, ViewGroup container, String posId, String adappId, int adtype, IAdListener listener) {
        super(context, container, posId, adappId, adtype, listener);
    }

    @Override
    protected void onInit() {
        // The cast requires mContext to be an Activity; otherwise onInit throws a
        // ClassCastException, because nothing here catches it.
        mIronSourceBannerLayout =
                IronSource.createBanner((Activity) mContext, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the banner before any existing children, so in a FrameLayout those children
        // draw on top of it.
        mContainer.addView(mIronSourceBannerLayout, 0, layoutParams);
        //set the banner listener
        if (mIronSourceBannerLayout != null) {
            mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    Log.d(TAG, "onBannerAdLoaded");
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(1);
                    }
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    Log.d(TAG, "onBannerAdLoadFailed " + error);
                    if (mAdListener != null) {
                        // Only the message text reaches the listener; the SDK error code is
                        // dropped.
                        mAdListener.onFailed(error.getErrorMessage());
                    }
                }

                @Override
                public void onBannerAdClicked() {
                    Log.d(TAG, "onBannerAdClicked");
                    if (mAdListener != null) {
                        mAdListener.onClick();
                    }
                }

                @Override
                public void onBannerAdScreenPresented() {
                    Log.d(TAG, "onBannerAdScreenPresented");
                    if (mAdListener != null) {
                        mAdListener.onPresent();
                    }
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    Log.d(TAG, "onBannerAdScreenDismissed");
                    if (mAdListener != null) {
                        // A dismissal is always reported with true, whatever the user did.
                        mAdListener.onDismissed(true);
                    }
                }

                @Override
                public void onBannerAdLeftApplication() {
                    // Leaving the application is only logged, and the listener is not told.
                    Log.d(TAG, "onBannerAdLeftApplication");
                }
            });
        }
    }

    @Override
    public void show() {
        if (mIronSourceBannerLayout != null) {
            // Displaying a banner works through a load request, so show and load make the same SDK
            // call.
            IronSource.loadBanner(mIronSourceBannerLayout);
        }
    }

    @Override
    public void load() {
        if (mIronSourceBannerLayout != null) {
            IronSource.loadBanner(mIronSourceBannerLayout);
        }
    }

    @Override
    public void destroy() {
        // The SDK banner is destroyed before the views are removed; removeAllViews also drops any
        // other children the container held.
        IronSource.destroyBanner(mIronSourceBannerLayout);
        mContainer.removeAllViews();
    }

}
