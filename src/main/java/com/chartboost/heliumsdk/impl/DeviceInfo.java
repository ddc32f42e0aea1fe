/*
 * Static device and session values shared by request code across the process, plus a task that
 * reads the WebView user agent into a one-element array. The fields are plain statics with no
 * locking of their own.
 */
package com.chartboost.heliumsdk.impl;

import android.webkit.WebView;

import com.chartboost.heliumsdk.HeliumSdk;

/**
 * Used to generate and maintain device parameters for Auction Server requests.
 */
public class DeviceInfo {

    // device information
    public static String appVersion;
    public static String bundleId;
    public static Integer screenWidth;
    public static Integer screenHeight;
    public static Integer screenDensity;
    public static String advertisingId;
    public static String sessionId;
    public static long lastSessionTime;
    public static String osVersion;


    // The array that contains the user agent
    public static final String[] userAgentHolder = {""};

    // The Runnable that fetches the user agent
    public static final Runnable userAgentLoader =
            new Runnable() {
                @Override
                public void run() {
                    // Locks the runnable itself so notify wakes a thread waiting on
                    // userAgentLoader's monitor once the value is written.
                    synchronized (this) {
                        try {
                            Class.forName("com.google.android.webview");
                        } catch (Exception e) {
                            userAgentHolder[0] = "";
                            // The Google WebView package has not been installed on the device.
                            // Fall back to using the WebView class.
                            notify();
                        }

                        // Runs whether or not the class lookup succeeded, so the value always
                        // comes from a new WebView made with the application context.
                        userAgentHolder[0] = new WebView(HeliumSdk.getContext().getApplicationContext()).getSettings().getUserAgentString();
                        notify();
                    }
                }
            };
}
