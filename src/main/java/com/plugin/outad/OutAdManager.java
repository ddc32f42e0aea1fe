/*
 * The out-of-app ad state of the plugin: package install and removal marks, and the default rules
 * stored on first use, all kept in OutSp.
 */
package com.plugin.outad;

import android.content.Context;

public class OutAdManager {
    private static OutAdManager instance;

    private final OutSp outSp;

    private OutAdManager(Context context) {
        outSp = new OutSp(context.getApplicationContext());
    }

    public static synchronized OutAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new OutAdManager(context);
        }
        return instance;
    }

    /**
     * Marks that a package was added, for the unlock ad.
     */
    public void setUnlockAdFlag(boolean flag) {
        outSp.setAppInstalled(flag);
    }

    /**
     * Marks that a package was removed, for the exit ad.
     */
    public void setExitAdFlag(boolean flag) {
        outSp.setAppRemoved(flag);
    }

    /**
     * Stores the first-open time the rules count from, once.
     */
    public void syncRules() {
        if (!outSp.isDefaultControlInited()) {
            outSp.recordAppFirstOpenTime();
            outSp.setDefaultControlInited(true);
        }
    }
}
