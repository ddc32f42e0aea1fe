/*
 * Builds a RenderEngineImpl for the given context and source type, with caching turned off before
 * it is returned.
 */
package com.lanrovo.renderlite.effect;

import android.content.Context;

/**
 * The factory of RenderEngine.
 */
public final class RenderEngineFactory {

    public static RenderEngine create(Context ctx, int type) {
        RenderEngineImpl engine = new RenderEngineImpl(ctx, type);
        engine.setCacheDisabled(true);
        return engine;
    }
}
