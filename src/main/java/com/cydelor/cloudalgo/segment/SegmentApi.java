/*
 * Declares the Retrofit call that posts an image's parameters as a JSON body to the segmentation
 * endpoint.
 */
package com.cydelor.cloudalgo.segment;

import com.lanrovo.compoent.cloudalgo.common.BaseCloudTask;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Asks the cloud for the segmentation mask of an uploaded image; mode picks the kind of mask.
 */
public interface SegmentApi {
    /**
     * Retrofit sends timeStamp, cp, version, platform and sign as headers, and ifWise and mode as
     * query parameters. A null ifWise is left out of the URL, while mode is always sent. The
     * returned Call does nothing until it is executed or enqueued.
     */
    @POST("/algo/v1/pic/segment")
    @Headers({"Content-Type: application/json"})
    Call<BaseCloudTask.CloudResponse<BaseCloudTask.CloudResult>> segment(@Header("timeStamp") String timeStamp,
                                                                         @Header("cp") String cp,
                                                                         @Header("version") String version,
                                                                         @Header("platform") String platform,
                                                                         @Body RequestBody paramsBody,
                                                                         @Header("sign") String sign,
                                                                         @Query("ifWise") Boolean isWise,
                                                                         @Query("mode") int mode);
}
