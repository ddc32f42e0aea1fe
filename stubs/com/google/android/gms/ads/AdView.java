/* Stand-in for Google Mobile Ads' banner AdView: a loaded banner shows a plain placeholder. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is not read; on success the banner becomes an "Ad" label sized from the ad size
     * in dp times the screen density, and onAdImpression fires right after onAdLoaded.
     */
    public void loadAd(AdRequest request) {
        if (adSize == null) {
            throw new IllegalStateException("The ad size must be set before loadAd is called.");
        }
        PlaceholderAds.request(getContext(), adUnitId, new PlaceholderAds.Answer() {
            @Override
            public void onLoaded() {
                if (destroyed) {
                    return;
                }
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Ad");
                text.setGravity(Gravity.CENTER);
                text.setTextColor(PlaceholderAds.COLOR_TEXT);
                text.setBackgroundColor(PlaceholderAds.COLOR_AD);
                float density = getResources().getDisplayMetrics().density;
                addView(text, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density), Gravity.CENTER));
                // A tap reports onAdClicked and onAdOpened, but no page is opened.
                text.setOnClickListener(v -> {
                    if (adListener != null) {
                        adListener.onAdClicked();
                        adListener.onAdOpened();
                    }
                });
                if (adListener != null) {
                    adListener.onAdLoaded();
                    adListener.onAdImpression();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
