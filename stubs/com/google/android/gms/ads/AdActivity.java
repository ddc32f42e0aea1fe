/*
 * Stand-in for Google Mobile Ads' AdActivity: shows the interstitial being shown as a plain
 * placeholder with a close button, and reports its events to the ad's listener.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdActivity extends Activity {
    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = InterstitialAd.showing;
        InterstitialAd.showing = null;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(PlaceholderAds.COLOR_AD);
        TextView text = new TextView(this);
        text.setText("Ad");
        text.setTextColor(PlaceholderAds.COLOR_TEXT);
        text.setTextSize(32);
        root.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        // A tap reports onAdClicked and onAdLeftApplication, but no page opens and the activity
        // stays in front.
        text.setOnClickListener(v -> {
            if (listener() != null) {
                listener().onAdClicked();
                listener().onAdLeftApplication();
            }
        });
        setContentView(root);
        if (listener() != null) {
            listener().onAdOpened();
            listener().onAdImpression();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener() != null) {
            listener().onAdClosed();
        }
    }

    private AdListener listener() {
        return ad == null ? null : ad.listener();
    }
}
