/*
 * Retrofit for the ad config server. The address is a setting: the system property
 * "adsdk.server" when set, else the service's own address.
 */
package com.cydelor.ad.server;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ADRetrofitManager {
    private static final String DEFAULT_HOST = "https://adslot.example/";
    private static ADRetrofitManager instance;
    private final String host;
    private final Retrofit retrofit;

    private ADRetrofitManager(String host) {
        this.host = host;
        retrofit = new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized ADRetrofitManager getInstance() {
        String host = System.getProperty("adsdk.server", DEFAULT_HOST);
        if (instance == null || !instance.host.equals(host)) {
            instance = new ADRetrofitManager(host);
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Whether requests ask for the server's "wise" variant of the config; this app does not.
     */
    public static boolean isWiseoelTag() {
        return false;
    }
}
