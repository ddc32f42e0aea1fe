/*
 * Declares Retrofit calls against the resource server's base URL. Each method returns an
 * unexecuted Call. {appName} is filled into the path, and every other argument is sent as a query
 * parameter under the name shown.
 */
package com.calnonex.res.component.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The resource server's API, as ServerRequestManager calls it. */
interface ServerApi {
    /**
     * Lists resource categories of one categoryType, a page at a time through pageNum.
     */
    @GET("common/{appName}/resource/category")
    fun getResourceCategoryList(
        @Path("appName") appName: String,
        @Query("version") version: String,
        @Query("cp") cp: String,
        @Query("platform") platform: String,
        @Query("ifCdn") ifCdn: Boolean,
        @Query("ifTran") ifTran: Int,
        @Query("pageNum") pageNum: Int,
        @Query("categoryType") categoryType: Int,
        @Query("android") android: Boolean
    ): Call<ResponseBody>

    /**
     * resTypeIds goes out as a single resTypeId query value, so several types must already be
     * joined into one string.
     */
    @GET("common/{appName}/resource")
    fun getResourceGroupList(
        @Path("appName") appName: String,
        @Query("version") version: String,
        @Query("cp") cp: String,
        @Query("platform") platform: String,
        @Query("country") country: String,
        @Query("ifCdn") ifCdn: Boolean,
        @Query("ifTran") ifTran: Int,
        @Query("packageLevel") packageLevel: Int,
        @Query("resTypeId") resTypeIds: String,
        @Query("android") android: Boolean
    ): Call<ResponseBody>

    /**
     * Answers with a BaseResponseModel holding a string, not a raw body.
     */
    @GET("common/{appName}/download/resource")
    fun getResourceName(
        @Path("appName") appName: String,
        @Query("version") version: String,
        @Query("platform") platform: String,
        @Query("resName") resName: String,
        @Query("resTypeId") resTypeId: Int,
        @Query("ifCdn") ifCdn: Boolean,
        @Query("packageLevel") packageLevel: Int,
        @Query("android") android: Boolean
    ): Call<BaseResponseModel<String>>

    @Streaming
    @GET
    fun downloadTemplate(@Url url: String): Call<ResponseBody>
}
