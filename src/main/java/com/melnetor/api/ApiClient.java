package com.melnetor.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The client of the app's ad server, which promo pages tell of a click on another app's page (the
 * app's package, the traffic channel, the OS, the advertising id). The server's address is the
 * system property ad.api.server, when set.
 */
public class ApiClient {
    static final String SERVER = "https://api.example/";
    private static ApiClient instance;
    private final AdService service;

    interface AdService {
        @GET("ad/fetch")
        Call<ResponseBody> fetchAd(@Query("package") String packageName, @Query("channel") String channel,
                                   @Query("os") int os, @Query("gaid") String advertisingId,
                                   @Query("limit_tracking") boolean limitTracking);
    }

    private ApiClient() {
        service = new Retrofit.Builder().baseUrl(System.getProperty("ad.api.server", SERVER)).build()
                .create(AdService.class);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public Call<ResponseBody> fetchAd(String packageName, String channel, int os, String advertisingId, boolean limitTracking) {
        return service.fetchAd(packageName, channel, os, advertisingId, limitTracking);
    }
}
