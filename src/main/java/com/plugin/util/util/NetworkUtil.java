/*
 * Network state for the plugin's events, read through the application that loaded this class.
 */
package com.plugin.util.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Gives false when no application is found, when the connectivity service is missing, or when
     * no active network is connected.
     */
    public static boolean isNetworkConnected() {
        Application app = currentApplication();
        if (app == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static Application currentApplication() {
        try {
            // currentApplication is static, so invoke receives null as its target. Any failure of
            // the lookup or the call is caught and treated as no application.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
