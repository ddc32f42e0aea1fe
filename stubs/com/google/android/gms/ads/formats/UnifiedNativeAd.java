/* Stand-in for Google Mobile Ads' UnifiedNativeAd: the assets and events of a native ad. */
package com.google.android.gms.ads.formats;

import android.os.Bundle;

import java.util.List;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public abstract Double getStarRating();

    public abstract String getStore();

    public abstract String getAdvertiser();

    public abstract String getPrice();

    public abstract Bundle getExtras();

    public abstract void performClick(Bundle clickData);

    public abstract void recordImpression(Bundle impressionData);

    public abstract void destroy();
}
