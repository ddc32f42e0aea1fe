package com.minovik.sdk.ad;

import app.ad.model.AdManager;

/**
 * What the app holds for one scene id: the placement manager behind it and whether it has an ad.
 */
public interface SceneProxy {
    AdManager getManager();

    boolean isReady();
}
