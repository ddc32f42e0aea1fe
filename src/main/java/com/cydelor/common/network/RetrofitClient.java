/*
 * Both paths share create, which builds a new OkHttpClient using the current timeout for connect
 * and read. Instances from getRetrofit are cached by host string in a map guarded by the class
 * lock; build caches nothing. setBaseUrl must come before build, since a null address throws at
 * host.endsWith.
 */
package com.cydelor.common.network;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit instances with Gson conversion: getRetrofit gives one per host; build gives one for the
 * base address and timeout (seconds) set before it.
 */
public class RetrofitClient {
    private static final Map<String, Retrofit> retrofits = new HashMap<>();
    private static String baseUrl;
    private static int timeoutSeconds = 30;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    public static Retrofit build() {
        return create(baseUrl);
    }

    /**
     * Once a host is cached, later timeout changes do not reach its instance.
     */
    public static synchronized Retrofit getRetrofit(String host) {
        Retrofit retrofit = retrofits.get(host);
        if (retrofit == null) {
            retrofit = create(host);
            retrofits.put(host, retrofit);
        }
        return retrofit;
    }

    private static Retrofit create(String host) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
