package com.rendalia.selfie.mv.http.api;

import com.rendalia.selfie.mv.bean.DeviceBean;
import com.rendalia.selfie.statictemplate.http.model.ResourceRepo;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** The MV resource service: the resource list by query, a file by URL, the device's resource level. */
public interface MvService {
    @GET("/storyart/ncrnau/res/getResourceList")
    Call<ResourceRepo> getResourceInfo(@QueryMap Map<String, String> params);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    @POST("/storyart/ncrnau/res/level")
    Call<ResourceRepo> getResourceLevel(@Query("cp") String cp, @Body DeviceBean bean);
}
