/*
 * Stand-in for InMobi's InMobiNative: loads a placeholder native ad ("Ad", a short text, "Open",
 * no icon) whose primary view is the placeholder block; the impression is told once that view is
 * on screen, a reported click has no landing page to open.
 */
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNative {
    private final Context context;
    private final long placementId;
    private NativeAdEventListener listener;
    private boolean ready;
    private boolean impressed;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        PlaceholderInMobi.request(context, placementId, new PlaceholderInMobi.Answer() {
            @Override
            public void onServed(AdMetaInfo info) {
                ready = true;
                if (listener != null) listener.onAdLoadSucceeded(InMobiNative.this, info);
            }

            @Override
            public void onFailed(InMobiAdRequestStatus status) {
                if (listener != null) listener.onAdLoadFailed(InMobiNative.this, status);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public String getAdTitle() {
        return ready ? "Ad" : null;
    }

    public String getAdDescription() {
        return ready ? "Placeholder ad" : null;
    }

    public String getAdCtaText() {
        return ready ? "Open" : null;
    }

    public String getAdIconUrl() {
        return null;
    }

    /**
     * The placeholder block, as wide as asked (the parent's width when 0).
     */
    public View getPrimaryViewOfWidth(Context viewContext, View convertView, ViewGroup parent, int width) {
        if (!ready) return null;
        TextView view = PlaceholderInMobi.view(viewContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!impressed && listener != null) {
                    impressed = true;
                    listener.onAdImpressed(InMobiNative.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public void reportAdClickAndOpenLandingPage() {
        if (listener != null) listener.onAdClicked(this);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
