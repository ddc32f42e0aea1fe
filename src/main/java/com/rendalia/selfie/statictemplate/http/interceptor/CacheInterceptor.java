/*
 * Sets each request's cache policy from connectivity. Online, it accepts cached responses up to a
 * day old and passes the response through. Offline, it forces the cache and rewrites the
 * response's headers to allow a day of staleness.
 */
package com.rendalia.selfie.statictemplate.http.interceptor;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

    /**
     * The constructor is private, so instances come only from create().
     */
    private CacheInterceptor() {

    }

    public static CacheInterceptor create(){
        return new CacheInterceptor();
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Connectivity is read once and reused for both the request branch and the response
        // branch.
        boolean connected = NetworkUtils.isNetworkAvailable(AppConfig.getInstance().appContext);//有网络
        Request request = chain.request();
        Request newRequest;
        if (connected) {
            newRequest = request.newBuilder()
                    .cacheControl(new CacheControl.Builder().maxAge(24*60*60, TimeUnit.SECONDS).build())
                    .build();
        } else {
            // With FORCE_CACHE, OkHttp does not touch the network and answers from the cache only.
            newRequest = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }

        Response originalResponse = chain.proceed(newRequest);
        if (connected) {
            return originalResponse;
        } else {
            //无网络时只使用缓存
            return originalResponse.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 24*60*60)
                    .removeHeader("Pragma")
                    .build();
        }
    }
}
