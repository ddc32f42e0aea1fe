package com.minovik.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import app.ad.model.AdManager;
import app.ad.model.MinovikManager;
import app.instance.splash.SplashAdManager;
import app.instance.splash.SplashInstance;

import com.minovik.sdk.mediation.AdapterErrorBuilder;

/**
 * Shows a native splash ad full screen (SplashAdManager.showAd starts it with the placement id);
 * the skip button or back closes it, which tells the splash it was dismissed.
 */
public class NativeSplashActivity extends Activity {
    private SplashInstance instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager manager = MinovikManager.getInstance().placementManagers.get(getIntent().getStringExtra("placementId"));
        if (!(manager instanceof SplashAdManager)) {
            finish();
            return;
        }
        SplashAdManager splashManager = (SplashAdManager) manager;
        SplashInstance ad = splashManager.shownSplash;
        View view = splashManager.getSplashView();
        if (ad == null || view == null) {
            if (ad != null) {
                ad.onSplashAdShowFailed(AdapterErrorBuilder.buildShowError("Splash", null, "native splash has no view"));
            }
            finish();
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout root = new FrameLayout(this);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        Button skip = new Button(this);
        skip.setText(R.string.ads_skip);
        skip.setOnClickListener(v -> finish());
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // the network's adapter tells the splash it was shown once its ad is on screen
        instance = ad;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance.onSplashAdDismissed();
            // the shown ad is given back to its network, so the next load of the splash can fill it
            instance.setUnitId(instance.placementId);
            instance = null;
        }
    }
}
