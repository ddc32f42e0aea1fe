/*
 * A native ad of the AdMob channel: loads a unified native ad for the source's key and hands its
 * assets to the renderer; a slot's views report an impression when registered and a click when
 * tapped.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.ad.AdError;
import com.cydelor.ad.server.AdItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class GoogleNativeAd extends NativeAdBase {
    private UnifiedNativeAd mNativeAd;

    public GoogleNativeAd(Context context, AdItem.AdInfo adInfo) {
        super(context, adInfo);
    }

    @Override
    public void loadAd() {
        // mContext, mPlacementId, mAdListener and mIsFail are inherited from NativeAdBase. The
        // failure flag is cleared so that each load starts fresh.
        mIsFail = false;
        new AdLoader.Builder(mContext, mPlacementId)
                .forUnifiedNativeAd(ad -> {
                    // The ad is stored before onLoaded runs, so isLoaded and the getters already
                    // work inside that callback.
                    mNativeAd = ad;
                    if (mAdListener != null) {
                        mAdListener.onLoaded(this);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        mIsFail = true;
                        if (mAdListener != null) {
                            // Only AdMob's network error maps to ON_NETWORK_WRONG; every other
                            // code, such as an invalid request or no fill, is reported as NO_FILL.
                            mAdListener.onError(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR ? AdError.ON_NETWORK_WRONG : AdError.NO_FILL);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (mAdListener != null) {
                            mAdListener.onClicked(GoogleNativeAd.this);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if (mAdListener != null) {
                            mAdListener.onShow(GoogleNativeAd.this);
                        }
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean isLoaded() {
        // True from the moment an ad arrives until destroy clears it.
        return mNativeAd != null;
    }

    @Override
    public String getTitle() {
        return mNativeAd == null ? null : mNativeAd.getHeadline();
    }

    @Override
    public String getIconUrl() {
        NativeAd.Image icon = mNativeAd == null ? null : mNativeAd.getIcon();
        // Returns null when there is no ad, the ad has no icon, or the icon has no URI; the
        // renderer then falls back to the placeholder icon.
        return icon == null || icon.getUri() == null ? null : icon.getUri().toString();
    }

    @Override
    public String getCallToAction() {
        return mNativeAd == null ? null : mNativeAd.getCallToAction();
    }

    @Override
    public String getDescription() {
        return mNativeAd == null ? null : mNativeAd.getBody();
    }

    @Override
    public String getMainImageUrl() {
        NativeAd.Image image = mainImage();
        return image == null || image.getUri() == null ? null : image.getUri().toString();
    }

    /**
     * Only the first image is used. A missing or empty image list gives null, so there is no main
     * image view and no main image URL.
     */
    private NativeAd.Image mainImage() {
        if (mNativeAd == null || mNativeAd.getImages() == null || mNativeAd.getImages().isEmpty()) {
            return null;
        }
        return mNativeAd.getImages().get(0);
    }

    @Override
    public View getMainImageView() {
        NativeAd.Image image = mainImage();
        if (image == null) {
            return null;
        }
        // The first image's drawable is wrapped in an ImageView inside a MediaView. CENTER_CROP
        // fills the frame and crops whichever side overflows.
        MediaView media = new MediaView(mContext);
        ImageView view = new ImageView(mContext);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageDrawable(image.getDrawable());
        media.addView(view);
        return media;
    }

    @Override
    public void registerViewForInteraction(NativeAdSlot binder) {
        // Before a fill there is nothing to bind, so the slot gets no click handlers.
        if (mNativeAd == null) {
            return;
        }
        // The root view and the call-to-action view share one handler that reports the click to
        // the ad. Other parts of the slot get no handler of their own.
        View.OnClickListener click = v -> mNativeAd.performClick(null);
        binder.rootView.setOnClickListener(click);
        View action = binder.find(binder.actionId);
        if (action != null) {
            action.setOnClickListener(click);
        }
        // The impression is recorded as soon as the slot is bound, which NativeAdRenderer.render
        // does as its last step.
        mNativeAd.recordImpression(null);
    }

    @Override
    public View getPrivacyInfoView() {
        // With no privacy view, the renderer's putInto leaves the ad-choice frame as it is.
        return null;
    }

    @Override
    public void destroy() {
        // The ad is released and the listener dropped, so isLoaded turns false and any late
        // callback reaches no one.
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        mAdListener = null;
    }
}
