package com.cydelor.challenge.base;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/** Starts a community screen with its bundle info (the extra "bundle_info") for a result. */
public class ActivityLauncher {
    public static final String EXTRA_BUNDLE_INFO = "bundle_info";

    public static void start(Activity activity, Class<? extends Activity> screen, Serializable bundleInfo, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, screen);
        intent.putExtra(EXTRA_BUNDLE_INFO, bundleInfo);
        activity.startActivityForResult(intent, requestCode);
    }
}
