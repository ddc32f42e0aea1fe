/* Stand-in for AppLovin MAX's MaxNativeAdView: holds the app's layout a native ad renders into. */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.PlaceholderMax;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    private Runnable onShown;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        if (binder.mainView.getParent() instanceof ViewGroup) {
            ((ViewGroup) binder.mainView.getParent()).removeView(binder.mainView);
        }
        addView(binder.mainView);
    }

    /**
     * Fills the bound parts with the placeholder ad; onShown runs once it is on screen.
     */
    void render(Runnable onShown) {
        this.onShown = onShown;
        if (isAttachedToWindow()) shown();
        // These are fixed placeholder texts, whereas MAX fills these views from the loaded ad.
        setText(binder.titleId, "Ad");
        setText(binder.bodyId, "Placeholder ad");
        setText(binder.callToActionId, "Open");
        View media = binder.mediaId == 0 ? null : binder.mainView.findViewById(binder.mediaId);
        if (media instanceof ViewGroup) {
            ((ViewGroup) media).removeAllViews();
            ((ViewGroup) media).addView(PlaceholderMax.view(getContext()), new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        shown();
    }

    private void shown() {
        Runnable run = onShown;
        onShown = null;
        if (run != null) run.run();
    }

    private void setText(int id, String text) {
        View view = id == 0 ? null : binder.mainView.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
