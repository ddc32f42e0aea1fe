/*
 * Registers a fixed list of test device IDs with AdSettings when debug mode is on; otherwise it
 * only logs the flag.
 */
package com.melnetor.ads;

import android.util.Log;

import com.facebook.ads.AdSettings;

import java.util.ArrayDeque;
import java.util.Collection;

public class AdDebugSettings {
    public static void enableTestDevices(boolean isDebugMode) {
        Log.v("AdSettings", "isDebugMode:" + isDebugMode);
        if (isDebugMode) {
            // Clearing first makes the registered set exactly these fifteen IDs instead of adding
            // them to earlier ones. With isDebugMode false nothing is cleared, so earlier
            // registrations stay in place.
            AdSettings.clearTestDevices();
            Collection<String> collection = new ArrayDeque<>();
            collection.add("bfed5510d7a79d04e5738b2448985a7e");

            collection.add("e15066833ef018cdb3ed795e2c77b106");
            collection.add("f83623e30fcd3dd8458799947440c567");
            collection.add("4878a952a31898eaf427af8b13b97689");
            collection.add("372a2640ae65f4210a83810e1986dc49");
            collection.add("d2a5adaa8807eda0dc05808ae1f57555");
            collection.add("17043674990fac4c4d65792af0c84e0a");
            collection.add("2a5910ae5acb07d54523e757c1477d1a");
            collection.add("cc02baecdf40c5ea2ea85d99463c0278");
            collection.add("0faf8fa39fcb275ee90df528eedae7e0");
            collection.add("4e8ad3fa7e6e9570c2e7a3b8d8d4ffc8");
            collection.add("8897900942ebc03186780cf6442763ee");
            collection.add("f76ee7f89ef3794f8b5a6d8fa0398c54");
            collection.add("95684bed5bd8200cc6580ad70905461f");
            collection.add("58b12af4175014362cde71a197c953c3");

            AdSettings.addTestDevices(collection);
        }
    }
}
