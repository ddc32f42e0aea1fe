/*
 * The SDK's settings. The ad guard (AdGuardService kept running) is on, as AdTemplateConfig's
 * AdGuardConfig defaults are, while no server config has turned it off.
 */
package com.pridefen.ads.utils;

public class SdkSettings {
    private static boolean adGuardEnabled = true;

    public static boolean isAdGuardEnabled() {
        return adGuardEnabled;
    }
}
