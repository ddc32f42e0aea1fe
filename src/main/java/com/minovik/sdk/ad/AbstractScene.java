package com.minovik.sdk.ad;

import app.ad.model.AdManager;

import com.minovik.sdk.server.Scene;

/**
 * A scene bound to its placement manager. Lookups of an unknown scene id get {@link #empty}, which
 * answers every call with nothing.
 */
public abstract class AbstractScene implements SceneProxy {
    public static final EmptySceneProxy empty = new EmptySceneProxy("");

    public final Scene scene;

    public AbstractScene(Scene scene) {
        this.scene = scene;
    }

    /**
     * Ready when the manager holds an ad that has not expired.
     */
    @Override
    public boolean isReady() {
        AdManager manager = getManager();
        return manager != null && !manager.isPoolEmpty();
    }
}
