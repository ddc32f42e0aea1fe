/*
 * Holds one process-wide HttpProxyCacheServer shared by every player, built the first time a proxy
 * is requested.
 */
package com.cydelor.video.networkplayer;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

/**
 * 缓存管理类.
 */
public class VideoCacheManager {

    private HttpProxyCacheServer proxy;
    private boolean proxyDirty = false;
    private File cacheDir;

    /**
     * 获取单例.
     */
    public static VideoCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取缓存代理,首次调用时创建
     */
    public HttpProxyCacheServer getProxy(Context context) {
        // The proxy is rebuilt when it is absent or proxyDirty is set, and the flag is cleared.
        if (proxy == null || proxyDirty) {
            proxyDirty = false;
            // Fixed on the first build, using that context's external cache directory.
            if (cacheDir == null) {
                cacheDir = new File(context.getExternalCacheDir(), "video-cache");
            }
            // Uses the application context, so the proxy does not hold the caller's context.
            proxy = new HttpProxyCacheServer.Builder(context.getApplicationContext())
                    .cacheDirectory(cacheDir)
                    .build();
        }
        return proxy;
    }

    /**
     * Holder idiom: the instance is created thread-safely on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final VideoCacheManager INSTANCE = new VideoCacheManager();
    }
}
