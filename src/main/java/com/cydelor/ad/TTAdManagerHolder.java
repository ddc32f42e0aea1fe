/* Starts the Pangle (TTAD) SDK with the app id from the channel keys. */
package com.cydelor.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    public static void init(Context context, String appId) {
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).build());
    }
}
