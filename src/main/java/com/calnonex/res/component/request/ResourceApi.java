/*
 * Retrofit endpoint declarations for the resource service: list an app's resources, request a
 * resource download entry, and fetch any absolute URL. The list call returns the raw body for the
 * caller to parse. The download-entry call is parsed into BaseResponseModel with a String payload.
 * Nothing is sent until a returned Call is executed or enqueued.
 */
package com.calnonex.res.component.request;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ResourceApi {
    /**
     * 获取资源列表
     */
    @GET("common/{appName}/resource")
    Call<ResponseBody> fetchResourceList(@Path("appName") String appName,
                                         @Query("version") String version,
                                         @Query("cp") String cp,
                                         @Query("platform") String platform,
                                         @Query("country") String country,
                                         @Query("ifCdn") boolean ifCdn,
                                         @Query("ifTran") int ifTran,
                                         @Query("packageLevel") int packageLevel,
                                         @Query("resTypeId") String resTypeIds,
                                         @Query("ifHttps") boolean ifHttps);

    /**
     * 下载url资源
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadByUrl(@Url String url);

    /**
     * 下载资源
     */
    @GET("common/{appName}/download/resource")
    Call<BaseResponseModel<String>> getResourceDownload(@Path("appName") String appName,
                                                        @Query("cp") String cp,
                                                        @Query("platform") String platform,
                                                        @Query("resName") String resName,
                                                        @Query("resTypeId") int resTypeId,
                                                        @Query("ifCdn") boolean ifCdn,
                                                        @Query("packageLevel") int packageLevel,
                                                        @Query("ifHttps") boolean ifHttps);

}
