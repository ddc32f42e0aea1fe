/*
 * Each call builds a new RenderEngineImpl, which keeps the application context.
 */
package com.cydelor.render.effect;

import android.content.Context;

/**
 * 创建 RenderEngine 实例
 */
public final class RenderEngineFactory {
    public static RenderEngine createEngine(Context context) {
        return new RenderEngineImpl(context);
    }
}
