/*
 * Retrofit endpoint that fetches scene data: the api argument fills the last URL path segment and
 * every map entry becomes a query parameter.
 */
package com.cydelor.sticker.server.api;

import com.cydelor.sticker.server.response.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface SceneApi {

    @GET("sweet/res/sceneApi/{api}")
    Call<BaseResponse> fetchScene(@Path("api") String api, @QueryMap Map<String, String> hashMap);
}
