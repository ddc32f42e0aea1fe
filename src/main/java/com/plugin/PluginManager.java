package com.plugin;

import android.app.Application;

import com.plugin.ad.manager.AdManager;

/**
 * Starts the plug-in with the host's config: its screens get the host's ad unit ids and the host
 * screen to open.
 */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();

    public static PluginManager getInstance() {
        return instance;
    }

    public void init(Application application, PluginConfig config) {
        AdManager.getInstance().setConfig(
                new AdManager.Config(config.intParams, config.channel, config.channel),
                config.adEnabled);
    }
}
