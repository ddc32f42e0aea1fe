/*
 * Part of the Google Mobile Ads stand-in: answers every load request on the main thread, as the
 * service would, with a plain placeholder ad; a request without an ad unit id is invalid, and one
 * made without a network connection fails with a network error.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class PlaceholderAds {
    static final int COLOR_AD = 0xFF3F6FB5;
    static final int COLOR_TEXT = 0xFFFFFFFF;

    interface Answer {
        void onLoaded();

        void onFailed(int errorCode);
    }

    static void request(Context context, String adUnitId, Answer answer) {
        int error = -1;
        if (TextUtils.isEmpty(adUnitId)) {
            error = AdRequest.ERROR_CODE_INVALID_REQUEST;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                error = AdRequest.ERROR_CODE_NETWORK_ERROR;
            }
        }
        final int code = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code < 0) {
                answer.onLoaded();
            } else {
                answer.onFailed(code);
            }
        });
    }

    private PlaceholderAds() {
    }
}
