/*
 * Part of the InMobi SDK stand-in: answers each request on the main thread, as the service would,
 * with a plain placeholder ad; a request fails before the SDK has started, for a placement id that
 * is not positive, or without a network connection. A full-screen ad is its own screen with the
 * placeholder and a close button.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.inmobi.sdk.InMobiSdk;

public final class PlaceholderInMobi {
    public static final int COLOR_AD = 0xFF3F6FB5;

    interface Answer {
        void onServed(AdMetaInfo info);

        void onFailed(InMobiAdRequestStatus status);
    }

    static void request(Context context, long placementId, Answer answer) {
        String failure = null;
        if (!InMobiSdk.isSDKInitialized()) {
            failure = "SDK not initialized";
        } else if (placementId <= 0) {
            failure = "Invalid placement id";
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                failure = "Network unreachable";
            }
        }
        final String message = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (message == null) {
                answer.onServed(new AdMetaInfo());
            } else {
                answer.onFailed(new InMobiAdRequestStatus(message));
            }
        });
    }

    /**
     * The placeholder: a solid block with the word "Ad".
     */
    static TextView view(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(COLOR_AD);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static Runnable closing;

    /**
     * Shows the placeholder full screen on the ad's own screen, started from the given context;
     * onClosed runs when the user closes it.
     */
    static void showFullScreen(Context context, Runnable onClosed) {
        closing = onClosed;
        Intent intent = new Intent(context, AdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The full-screen ad's screen: the placeholder and a close button; its end closes the ad.
     */
    public static class AdActivity extends Activity {
        private Runnable onClosed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            onClosed = closing;
            closing = null;
            FrameLayout root = new FrameLayout(this);
            root.addView(view(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Button close = new Button(this);
            close.setText("Close");
            close.setOnClickListener(v -> finish());
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            setContentView(root);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            if (onClosed != null) {
                onClosed.run();
            }
        }
    }

    private PlaceholderInMobi() {
    }
}
