/* Stand-in for Pangle's TTAdManager. */
package com.bytedance.sdk.openadsdk;

public class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    /**
     * Returns fixed text here, while Pangle returns its SDK's version.
     */
    public String getSDKVersion() {
        return "stand-in";
    }
}
