/*
 * Builds a Retrofit proxy for ChatApi whose callbacks run on the main thread.
 */
package com.cydelor.challenge.server;

import android.os.Handler;
import android.os.Looper;

import com.cydelor.challenge.manager.SessionManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The community server's Retrofit client (answers come back on the main thread). */
public class ApiClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static ChatApi getApi() {
        return new Retrofit.Builder()
                .baseUrl(SessionManager.getV2Url("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN::post)
                .build()
                .create(ChatApi.class);
    }
}
