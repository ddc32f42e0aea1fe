/*
 * Opens an ad's link by its form: web addresses go to a browser, market links to an app-store view
 * intent, activity: targets to a named class in this app's package, and anything else to a generic
 * view intent. Every launch sets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from
 * a non-Activity context.
 */
package com.cydelor.ad.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydelor.ad.common.R;
import com.cydelor.ad.utils.DebugUtil;

public class UrlOpener {

    public static void openLink(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The checks run in this order and are case-sensitive, so a link starting with "www" goes
        // to the browser even if it also contains "activity:".
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("www")) {
            openWebUrl(context, url);
        } else if (url.startsWith("market")) {
            openMarket(context, url);
        } else if (url.contains("activity:")) {
            url = url.replace("activity:", "");
            openActivityByName(context, url);
        } else {
            openUriIntent(context, url);
        }
    }

    /**
     * A missing handler here is only logged; the user sees no message.
     */
    private static void openUriIntent(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugUtil.logV("Activity Not Found Exception uri : %s", uri);
            e.printStackTrace();
        }
    }

    private static void openActivityByName(Context context, String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        try {
            Intent intent = new Intent();
            // The class name is resolved inside the given context's package.
            intent.setClassName(context, activityName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugUtil.logV("Activity Not Found Exception uri : %s", activityName);
            e.printStackTrace();
        }
    }

    public static void openMarket(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Uri uri = Uri.parse(url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Unlike the generic paths, a missing handler here and in openWebUrl shows a toast.
            Toast.makeText(context, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openWebUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("www")){
            url = "https://" + url;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.text_not_installed_browser_app, Toast.LENGTH_SHORT).show();
        }
    }
}
