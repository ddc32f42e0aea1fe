/*
 * Builds a view intent for the link and pins it to the given app package when AppUtil reports that
 * package as installed, so the link opens in that app; otherwise the system chooses a handler for
 * the link.
 */
package com.melnetor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.cydelor.common.utils.AppUtil;

/**
 * Opens a social network link in that network's app when it is installed, else in the browser.
 */
public class ShareUtil {

    public static void openInstagram(Activity activity, String url) {
        open(activity, url, "com.instagram.android");
    }

    public static void openFacebook(Activity activity, String url) {
        open(activity, url, "com.facebook.katana");
    }

    public static void openTwitter(Activity activity, String url) {
        open(activity, url, "com.twitter.android");
    }

    private static void open(Activity activity, String url, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (AppUtil.isAppInstalled(activity, appPackage)) {
            intent.setPackage(appPackage);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
