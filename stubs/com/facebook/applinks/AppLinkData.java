/*
 * Stand-in for the Facebook SDK's AppLinkData. There is no deferred-link service here, so a fetch
 * answers null; a link the activity was opened with is read from its intent.
 */
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> handler.onDeferredAppLinkDataFetched(null));
    }

    public static AppLinkData createFromActivity(Activity activity) {
        Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        return data == null ? null : new AppLinkData(data);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
