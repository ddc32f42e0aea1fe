/*
 * Stand-in for Google Mobile Ads' AdLoader: a request is answered with a plain placeholder
 * UnifiedNativeAd (a headline, a body, a call to action and one solid image).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.List;

public class AdLoader {
    private final Builder builder;
    private boolean loading;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The request is not read; success or failure comes from PlaceholderAds.request for this
     * context and unit id.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        PlaceholderAds.request(builder.context, builder.adUnitId, new PlaceholderAds.Answer() {
            @Override
            public void onLoaded() {
                loading = false;
                if (builder.nativeListener != null) {
                    // Each load delivers a new Placeholder with fixed texts, no icon and one
                    // solid-colour image, where the SDK would deliver the served ad's assets.
                    builder.nativeListener.onUnifiedNativeAdLoaded(new Placeholder(builder.adListener));
                }
                if (builder.adListener != null) {
                    builder.adListener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                loading = false;
                if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private static final class Placeholder extends UnifiedNativeAd {
        private final AdListener listener;

        Placeholder(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public String getHeadline() {
            return "Ad";
        }

        @Override
        public String getBody() {
            return "Placeholder ad";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public NativeAd.Image getIcon() {
            return null;
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return Collections.singletonList(new NativeAd.Image() {
                @Override
                public Drawable getDrawable() {
                    return new ColorDrawable(PlaceholderAds.COLOR_AD);
                }

                @Override
                public Uri getUri() {
                    return null;
                }

                @Override
                public double getScale() {
                    return 1;
                }
            });
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public String getStore() {
            return null;
        }

        @Override
        public String getAdvertiser() {
            return null;
        }

        @Override
        public String getPrice() {
            return null;
        }

        @Override
        public Bundle getExtras() {
            return new Bundle();
        }

        /**
         * Only reports onAdClicked; no landing page is opened.
         */
        @Override
        public void performClick(Bundle clickData) {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void recordImpression(Bundle impressionData) {
            if (listener != null) {
                listener.onAdImpression();
            }
        }

        @Override
        public void destroy() {
        }
    }
}
