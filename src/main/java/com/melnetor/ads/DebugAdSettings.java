/*
 * When debug mode is on, logs the flag and replaces the Facebook Audience Network test-device list
 * with a fixed set of three hashes. When it is off, it only logs and leaves any existing list
 * untouched.
 */
package com.melnetor.ads;

import android.util.Log;

import com.facebook.ads.AdSettings;

import java.util.ArrayDeque;
import java.util.Collection;

/**
 * FB
 * 
 */

public class DebugAdSettings {
	
	public static void setDebugMode(boolean debugMode) {
		Log.v("AdSettings", "isDebugMode:" + debugMode);
		if (debugMode) {
			AdSettings.clearTestDevices();
			Collection<String> deviceArray = new ArrayDeque<String>();
			
			deviceArray.add("YOUR_TEST_DEVICE_HASH_1");
			deviceArray.add("YOUR_TEST_DEVICE_HASH_2");
			deviceArray.add("YOUR_TEST_DEVICE_HASH_3");
			
			AdSettings.addTestDevices(deviceArray);
		}
	}
}
