/*
 * Declares, for Retrofit, a multipart POST that uploads an image's parts with the same timeStamp,
 * cp, version, platform and sign headers as CombinationApi.
 */
package com.lanrovo.compoent.cloudalgo.common;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Uploads an input image for the cloud algorithms; the answer's data is the image's URL on the server.
 */
public interface CloudApi {
  /**
   * Each element of parts becomes one part of the multipart body; isWise goes into the URL as the
   * ifWise query parameter and is left out when it is null.
   */
  @Multipart
  @POST("/algo/v1/pic/upload")
  Call<BaseCloudTask.CloudResponse<String>> upload(@Header("timeStamp") String timeStamp,
                                                   @Header("cp") String cp,
                                                   @Header("version") String version,
                                                   @Header("platform") String platform,
                                                   @Part List<MultipartBody.Part> parts,
                                                   @Header("sign") String sign,
                                                   @Query("ifWise") Boolean isWise);
}
