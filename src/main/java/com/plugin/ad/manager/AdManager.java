/*
 * Ad settings of the plugin screens: the ad unit ids by placement name and the host activity to
 * open, handed over by the host app (PluginManager.init); without it the screens show no ads and
 * launch nothing.
 */
package com.plugin.ad.manager;

import java.util.HashMap;
import java.util.Map;

public class AdManager {
    private static final AdManager instance = new AdManager();

    private Config config;
    private boolean adEnabled;

    public static AdManager getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    /** Set by the host through PluginManager.init. */
    public void setConfig(Config config, boolean adEnabled) {
        this.config = config;
        this.adEnabled = adEnabled;
    }

    /**
     * True when ads are turned off for the plugin screens; the screens then skip their ad setup.
     */
    public boolean isAdEnabled() {
        return adEnabled;
    }

    /**
     * The plugin's own triggers (screen on and off, notifications) run only with a config.
     */
    public boolean shouldAutoLoad() {
        return config != null;
    }

    public static class Config {
        private final Map<String, Integer> adIds = new HashMap<>();
        private final String launchActivityName;
        private final String launchTarget;

        public Config(Map<String, Integer> adIds, String launchActivityName, String launchTarget) {
            this.adIds.putAll(adIds);
            this.launchActivityName = launchActivityName;
            this.launchTarget = launchTarget;
        }

        /**
         * The unit id of a placement, 0 for one that has none.
         */
        public int getAdId(String placement) {
            Integer id = adIds.get(placement);
            return id == null ? 0 : id;
        }

        public String getLaunchActivityName() {
            return launchActivityName;
        }

        public String getLaunchTarget() {
            return launchTarget;
        }
    }
}
