/*
 * Checks connectivity once per call and uses that single result to rewrite both the outgoing
 * request and the returned response, so the two rewrites agree even if the network changes
 * mid-call. Any Cache-Control the caller set on the request is replaced. Offline, OkHttp answers a
 * FORCE_CACHE request from the cache alone, and it gives back a 504 unsatisfiable-request response
 * when nothing usable is stored.
 */
package com.rendalia.selfie.mv.http.interceptor;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

//根据网络状态设置缓存策略：有网络时请求的缓存有效期为1天；
//没有网络时强制读缓存(CacheControl.FORCE_CACHE)，并给响应添加public, only-if-cached，max-stale为1天。
public class OfflineCacheInterceptor implements Interceptor {
    private OfflineCacheInterceptor() {

    }

    public static OfflineCacheInterceptor create() {
        return new OfflineCacheInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 载入配置类中的全局Context，来获取网络状态
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(AppConfig.getInstance().appContext);
        CacheControl interceptorCacheControl;

        Request request = chain.request();
        if (isNetworkAvailable) {
            // 为request添加Cache-Control，不要在此添加only-if-cached
            interceptorCacheControl = new CacheControl.Builder()
                    .maxAge(1 * 24 * 60 * 60, TimeUnit.SECONDS)
                    .build();
            // A max-age of 86400 seconds lets the cache serve a stored response up to one day old
            // without contacting the server.
            request = request.newBuilder().cacheControl(interceptorCacheControl).build();
        } else {
            // 为request添加Cache-Control，强制使用缓存
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }

        Response response = chain.proceed(request);

        // Online responses pass through with the server's own caching headers untouched.
        if (isNetworkAvailable) {
            // 响应头不需要添加Cache-Control
            return response;
        } else {
            // 为response添加Cache-Control
            return response.newBuilder()
                    .header("Cache-Control",
                            "public, only-if-cached, max-stale=" + 1 * 24 * 60 * 60)
                    .removeHeader("Pragma")
                    .build();
        }
    }

}
