/*
 * Declares the Retrofit endpoints for resource lists, device-level resources, algorithm lists and
 * styles, and URL downloads. Paths starting with "/" resolve against the host root. The "common/"
 * paths resolve relative to the base URL's path.
 */
package com.rendalia.selfie.statictemplate.http.remote;

import com.rendalia.selfie.statictemplate.bean.DeviceBean;
import com.rendalia.selfie.statictemplate.http.model.ResourceRepo;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ResourceApi {

    /**
     * Each int argument is sent as a query parameter under a short key: ver, page, pageSize, st,
     * rt and ct.
     */
    @GET("/storyart/ncrnau/res/getResourceList")
    Call<ResourceRepo> getResourceList(
            @Query("ver") int version,
            @Query("pkg") String pkg,
            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("st") int refreshType,
            @Query("rt") int resourceType,
            @Query("ct") int cacheType);
    /**
     * 提交设备信息，获取对应的资源。
     * @param bean 数据载体
     * @return 返回资源列表
     */
    @POST("/storyart/ncrnau/res/level")
    Call<ResourceRepo> postLevel(@Query("cp") String cp, @Body DeviceBean bean);

    //按 URL 流式下载文件
    @GET
    @Streaming
    Call<ResponseBody> downloadByUrl(@Url String url);

    /**
     * 请求形象id下的算法应用列表
     *
     */
    @GET("common/{appName}/{groupId}/resource")
    Call<ResponseBody> getCommonResources(
            @Path("appName") String appName,
            @Path("groupId") String groupId,
            @QueryMap Map<String, String > params);


    /**
     * 按分类请求算法应用列表
     *
     */
    @GET("common/category/{appName}/resource")
    Call<ResponseBody> getCategoryResources(
            @Path("appName") String appName,
            @QueryMap Map<String, String > params);


    /**
     * 算法的风格信息
     *
     */
    @GET("/storyart/ncrnau/res/algoStyleGet")
    Call<ResponseBody> getAlgoStyle(@QueryMap Map<String, String > params);
}
