package com.rendalia.selfie.mv.http.interceptor;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs each request, the elapsed time and headers, and for non-binary bodies the whole body text.
 */
public class LogInterceptor implements Interceptor {
    public static LogInterceptor create(){
        return new LogInterceptor();
    }
    @Override
    public Response intercept(Chain chain) throws IOException {

        Log.d("LogInterceptor","request:" + chain.request().toString());

        long t1 = System.nanoTime();

        // The timer covers only chain.proceed, so the time includes later interceptors and the
        // network but not this logging.
        Response response = chain.proceed(chain.request());

        long t2 = System.nanoTime();

        // (t2 - t1) / 1e6 turns nanoseconds into milliseconds; 2,500,000 ns is printed as 2.5ms.
        Log.d("LogInterceptor",String.format(Locale.getDefault(), "Received response in %.1fms%n%s", (t2 - t1) / 1e6d, response.headers()));

        if (response.body() == null) {
            return  response.newBuilder().build();
        }
        MediaType mediaType = response.body().contentType();
        if(mediaType == null){
            return response;
        }
        //文件下载不写文件日志
        String contentType = "application/octet-stream";
        // The comparison is exact, so a type with parameters such as a charset still reaches the
        // body read below.
        if(TextUtils.equals(contentType,mediaType.toString())) return response;

        // bytes() reads the whole body into memory and closes it, so the caller needs a new body
        // built from the content.
        byte[] bytes = response.body().bytes();
        String content = new String(bytes, mediaType.charset(Charset.forName("UTF-8")));

        // 输出日志
        Log.d("LogInterceptor","response body:" + content);

        // The body is rebuilt from the bytes just read; the original stream can no longer be
        // consumed.
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, bytes)).build();
    }
}
