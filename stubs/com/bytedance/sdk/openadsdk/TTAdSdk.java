/* Stand-in for Pangle's TTAdSdk: keeps the configuration it is started with. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        if (manager == null) {
            manager = new TTAdManager(config);
        }
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
