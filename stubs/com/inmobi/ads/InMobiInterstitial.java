/*
 * Stand-in for InMobi's InMobiInterstitial (interstitials and rewarded videos): fetches a
 * placeholder ad (its bid), loads it, and shows it on its own screen, started from the context it
 * was made with; closing it unlocks its rewards (a plain interstitial's listener leaves them) and
 * dismisses it.
 */
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private AdMetaInfo fetched;
    private AdMetaInfo ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                fetch(false);
            }

            @Override
            public void load() {
                InMobiInterstitial.this.load();
            }
        };
    }

    public void load() {
        if (fetched != null) {
            AdMetaInfo info = fetched;
            fetched = null;
            ready = info;
            listener.onAdLoadSucceeded(this, info);
        } else {
            fetch(true);
        }
    }

    private void fetch(boolean thenLoad) {
        PlaceholderInMobi.request(context, placementId, new PlaceholderInMobi.Answer() {
            @Override
            public void onServed(AdMetaInfo info) {
                fetched = info;
                listener.onAdFetchSuccessful(InMobiInterstitial.this, info);
                if (thenLoad) load();
            }

            @Override
            public void onFailed(InMobiAdRequestStatus status) {
                if (thenLoad) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, status);
                } else {
                    listener.onAdFetchFailed(InMobiInterstitial.this, status);
                }
            }
        });
    }

    public boolean isReady() {
        return ready != null;
    }

    public void show() {
        AdMetaInfo info = ready;
        if (info == null) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = null;
        PlaceholderInMobi.showFullScreen(context, () -> {
            // Rewards come as an empty map here; InMobi passes the reward set up for the
            // placement.
            listener.onRewardsUnlocked(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
        // onAdWillDisplay is never called in this stub; InMobi tells it before onAdDisplayed.
        listener.onAdDisplayed(this, info);
    }
}
