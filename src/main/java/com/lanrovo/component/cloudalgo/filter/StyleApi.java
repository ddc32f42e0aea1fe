/*
 * Declares the single Retrofit POST used for style requests, which carries an endpoint path,
 * metadata headers, a JSON body and an ifWise query flag.
 */
package com.lanrovo.component.cloudalgo.filter;

import com.lanrovo.compoent.cloudalgo.common.BaseCloudTask;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StyleApi {
    /**
     * encoded = true keeps the slashes in the path argument, so algo/v1/pic/style is requested as
     * /algo/v1/pic/style rather than as one escaped segment.
     */
    @POST("/{param}")
    @Headers({"Content-Type: application/json"})
    Call<BaseCloudTask.CloudResponse<BaseCloudTask.CloudResult>> postStyle(@Path(value ="param", encoded = true) String param,
                                               @Header("timeStamp")String timeStamp,

                                               @Header("cp")String cp,

                                               @Header("version")String version,

                                               @Header("platform")String platform,

                                               @Body RequestBody paramsBody,

                                               @Header("sign")String sign,

                                               @Query("ifWise") Boolean isWise
    );

}
