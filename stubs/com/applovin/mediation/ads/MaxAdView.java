/* Stand-in for AppLovin MAX's MaxAdView: a banner or MREC that loads a placeholder into itself. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.PlaceholderMax;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private boolean destroyed;
    private MaxAd shown;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, sdk, activity);
    }

    /**
     * The sdk argument is ignored, since the placeholder loader needs none.
     */
    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Stores nothing, whereas MAX keeps extra parameters for the ad's loads.
     */
    public void setExtraParameter(String key, String value) {
    }

    /**
     * A placeholder counts as displayed when the view is on screen with it.
     */
    public void loadAd() {
        PlaceholderMax.load(getContext(), adUnitId, format, new PlaceholderMax.Answer() {
            @Override
            public void onLoaded(MaxAd ad) {
                if (destroyed) return;
                removeAllViews();
                addView(PlaceholderMax.view(getContext()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                shown = ad;
                if (listener != null) listener.onAdLoaded(ad);
                if (isAttachedToWindow()) displayed();
            }

            @Override
            public void onFailed(MaxError error) {
                if (!destroyed && listener != null) listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        displayed();
    }

    private void displayed() {
        MaxAd ad = shown;
        shown = null;
        if (ad != null && listener != null) listener.onAdDisplayed(ad);
    }

    /**
     * The placeholder never refreshes itself, so there is nothing to stop.
     */
    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
