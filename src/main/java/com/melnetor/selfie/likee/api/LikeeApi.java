/*
 * Retrofit declaration of a GET to a fixed relative path that sends page, pageSize and countryCode
 * as query parameters and returns a Call yielding a LikeeResponse.
 */
package com.melnetor.selfie.likee.api;

import com.melnetor.selfie.likee.LikeeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LikeeApi {

    @GET("sweet/ncrnau/likee/list")
    Call<LikeeResponse> fetchLikeeList(@Query("page") int page,
                                       @Query("pageSize") int pageSize,
                                       @Query("countryCode") String countryCode);
}
