/*
 * Declares, for Retrofit, a POST that sends a JSON body to the combination endpoint and gets back
 * a CloudResponse that wraps a CloudResult.
 */
package com.lanrovo.cloudalgo.combination;

import com.lanrovo.compoent.cloudalgo.common.BaseCloudTask;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Asks the cloud for a styled image together with its mask.
 */
public interface CombinationApi {
    @POST("/algo/v1/pic/combination")
    @Headers({"Content-Type: application/json"})
    Call<BaseCloudTask.CloudResponse<BaseCloudTask.CloudResult>> requestCombination(@Header("timeStamp") String timeStamp,
                                                                                    @Header("cp") String cp,
                                                                                    @Header("version") String version,
                                                                                    @Header("platform") String platform,
                                                                                    @Body RequestBody paramsBody,
                                                                                    @Header("sign") String sign);
}
