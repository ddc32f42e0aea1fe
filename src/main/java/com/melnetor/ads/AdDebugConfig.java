/*
 * In debug mode, replaces the Facebook ads SDK's test device list with a fixed set of device IDs;
 * otherwise it only logs the flag.
 */
package com.melnetor.ads;

import android.util.Log;

import com.facebook.ads.AdSettings;

import java.util.ArrayDeque;

public class AdDebugConfig {
    public static void setDebugMode(boolean isDebug) {
        Log.v("AdSettings", "isDebugMode:" + isDebug);
        // Passing false does not clear test devices registered by an earlier debug call.
        if (isDebug) {
            // Previous test devices are cleared first, so repeated calls leave exactly this list
            // rather than adding to it.
            AdSettings.clearTestDevices();
            ArrayDeque<String> deviceIds = new ArrayDeque<String>();
            deviceIds.add("bfed5510d7a79d04e5738b2448985a7e");
            deviceIds.add("e15066833ef018cdb3ed795e2c77b106");
            deviceIds.add("f83623e30fcd3dd8458799947440c567");
            deviceIds.add("4878a952a31898eaf427af8b13b97689");
            deviceIds.add("372a2640ae65f4210a83810e1986dc49");
            deviceIds.add("d2a5adaa8807eda0dc05808ae1f57555");
            deviceIds.add("17043674990fac4c4d65792af0c84e0a");

            deviceIds.add("2a5910ae5acb07d54523e757c1477d1a");
            deviceIds.add("cc02baecdf40c5ea2ea85d99463c0278");
            deviceIds.add("0faf8fa39fcb275ee90df528eedae7e0");
            deviceIds.add("4e8ad3fa7e6e9570c2e7a3b8d8d4ffc8");
            deviceIds.add("8897900942ebc03186780cf6442763ee");
            deviceIds.add("f76ee7f89ef3794f8b5a6d8fa0398c54");
            deviceIds.add("95684bed5bd8200cc6580ad70905461f");
            deviceIds.add("58b12af4175014362cde71a197c953c3");
            AdSettings.addTestDevices(deviceIds);
        }
    }
}
