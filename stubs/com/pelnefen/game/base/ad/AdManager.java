/*
 * Stand-in for the mini-game SDK's ad manager (an ad service, not rebuilt): it takes the start-up
 * call and the ad-config request and keeps no ads; games here run without them.
 */
package com.pelnefen.game.base.ad;

import android.content.Context;

public class AdManager {
    private static final AdManager instance = new AdManager();
    private boolean configRequested;

    public static AdManager getInstance() { return instance; }

    public static void init(Context context) {
    }

    public void loadAdConfig(Context context, boolean render) {
        configRequested = true;
    }
}
