package com.plugin;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host app hands the plug-in: its application, keys by number, ad unit ids by placement,
 * logging, the ad switch and the host screen to go back to.
 */
public class PluginConfig {
    Application application;
    final Map<Integer, String> stringParams = new HashMap<>();
    final Map<String, Integer> intParams = new HashMap<>();
    boolean verbose;
    boolean adEnabled;
    String channel;

    public void setApplication(Application application) {
        this.application = application;
    }

    public void putStringParam(int key, String value) {
        stringParams.put(key, value);
    }

    public void putIntParam(String key, int value) {
        intParams.put(key, value);
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
