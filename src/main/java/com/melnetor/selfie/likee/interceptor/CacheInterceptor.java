package com.melnetor.selfie.likee.interceptor;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {
    private CacheInterceptor(){

    }

    public static CacheInterceptor create() {
        return new CacheInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Connectivity is checked once per request through the application context held by
        // AppConfig, and both branches below use this same value.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(AppConfig.getInstance().appContext);
        Request request = chain.request();
        Response response;
        if (networkAvailable) {
            //url缓存1天（24小时）
            int maxAge = 3600*24;
            response = chain.proceed(request.newBuilder()
                    .cacheControl(new CacheControl.Builder().maxAge(maxAge, TimeUnit.SECONDS).build())
                    .build());
        } else {
            //使用缓存
            response = chain.proceed(request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build());
        }

        if (networkAvailable) {
            return response;
        } else {
            //去除缓存头
            return response.newBuilder()
                    /*public,缓存石image可以存在public目录，用户和cdn都可以缓存，
                    * only-if-cached，只去缓存，如果没有缓存就返回失败，
                    * max-stale无视过期，1天内的缓存都可以*/
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 3600*24)
                    .removeHeader("Pragma")
                    .build();
        }
    }
}
