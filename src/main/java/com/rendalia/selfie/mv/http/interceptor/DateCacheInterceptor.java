/*
 * Rewrites each response after the rest of the chain has run. The Date value is taken before
 * proceed, so it marks when the request left, not when the reply came back.
 */
package com.rendalia.selfie.mv.http.interceptor;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;

/**
 * 给响应添加当前日期和有效期为1天的Cache-Control，并移除Pragma。
 */
public class DateCacheInterceptor implements Interceptor {
    private DateCacheInterceptor(){

    }

    public static DateCacheInterceptor create(){
        return new DateCacheInterceptor();
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Date nowDate = new Date();
        String nowDateStr = HttpDate.format(nowDate);
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The max-age works out to 1 × 24 × 60 × 60 = 86400 seconds, and header() replaces any
        // value the server sent rather than adding a second one.
        return response.newBuilder()
                .header("Date", nowDateStr)
                .header("Cache-Control",
                        "public, max-age=" + 1 * 24 * 60 * 60)
                .removeHeader("Pragma")
                .build();
    }
}
