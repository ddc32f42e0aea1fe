/*
 * Declares two Retrofit GET endpoints relative to the client's base URL; each returns an
 * unexecuted Call, with its arguments sent as query parameters.
 */
package com.cydelor.service.country;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CountryCodeService {

    @GET("common/country/getCountryCode")
    Call<CountryResponse> getCountryCode(@Query("ver") int ver, @Query("appVersion") int appVersion, @Query("code") String country);

    @GET("sweet/ncrnau/blackListApi/commentCountry")
    Call<BlackCountryReponse> getBlackCountryList(@Query("appVersion") int appVersion);
}
