/*
 * Stand-in for InMobi's InMobiBanner: a banner view that fetches a placeholder ad (its bid) and
 * loads it into itself; the impression is told once it is on screen, a tap is a click.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private AdMetaInfo fetched;
    private boolean impressionDue;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * The placeholder never refreshes itself, so there is nothing to switch.
     */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                fetch(false);
            }

            @Override
            public void load() {
                InMobiBanner.this.load();
            }
        };
    }

    public void load() {
        if (fetched != null) {
            AdMetaInfo info = fetched;
            new Handler(Looper.getMainLooper()).post(() -> loaded(info));
        } else {
            fetch(true);
        }
    }

    private void fetch(boolean thenLoad) {
        PlaceholderInMobi.request(getContext(), placementId, new PlaceholderInMobi.Answer() {
            @Override
            public void onServed(AdMetaInfo info) {
                fetched = info;
                if (listener != null) listener.onAdFetchSuccessful(InMobiBanner.this, info);
                if (thenLoad) loaded(info);
            }

            @Override
            public void onFailed(InMobiAdRequestStatus status) {
                if (listener == null) return;
                if (thenLoad) {
                    listener.onAdLoadFailed(InMobiBanner.this, status);
                } else {
                    listener.onAdFetchFailed(InMobiBanner.this, status);
                }
            }
        });
    }

    private void loaded(AdMetaInfo info) {
        if (listener == null) return;
        fetched = null;
        removeAllViews();
        android.view.View ad = PlaceholderInMobi.view(getContext());
        ad.setOnClickListener(v -> {
            // A tap only reports the click, with an empty map; InMobi's banner would also open the
            // ad's landing page.
            if (listener != null) listener.onAdClicked(this, new HashMap<>());
        });
        addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        impressionDue = true;
        listener.onAdLoadSucceeded(this, info);
        if (isAttachedToWindow()) impression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impression();
    }

    private void impression() {
        if (impressionDue && listener != null) {
            impressionDue = false;
            listener.onAdImpression(this);
        }
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
