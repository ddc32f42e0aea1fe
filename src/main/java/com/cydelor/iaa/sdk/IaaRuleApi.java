/*
 * Retrofit interface for fetching ad event rules. Each method sends a GET with the platform and cp
 * query parameters and returns a Call that does nothing until the caller executes or enqueues it.
 * Each response type matches one of IaaConfig's rule savers, for example Arpu for saveArpu.
 */
package com.cydelor.iaa.sdk;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IaaRuleApi {
    /**
     * The leading slash makes Retrofit resolve each path from the host root of the base URL,
     * dropping any path the base URL carries.
     */
    @GET("/adSlot/common/adARPUEventRule")
    Call<Arpu> fetchArpuRule(
            @Query("platform") String platform,
            @Query("cp") String serviceId
    );

    @GET("/adSlot/common/adIPUEventRule")
    Call<Ipu> fetchIpuRule(
            @Query("platform") String platform,
            @Query("cp") String serviceId
    );

    @GET("/adSlot/common/adECMPRules")
    Call<Ecpm> fetchEcpmRules(
            @Query("platform") String platform,
            @Query("cp") String serviceId
    );

    @GET("/adSlot/common/oneDayAdARPUEventRule")
    Call<One_Day_Arpu> fetchOneDayArpuRule(
            @Query("platform") String platform,
            @Query("cp") String serviceId
    );

    @GET("/adSlot/common/oneDayAdIPUEventRule")
    Call<One_Day_Ipu> fetchOneDayIpuRule(
            @Query("platform") String platform,
            @Query("cp") String serviceId
    );

    @GET("/adSlot/common/adMTCEventRule")
    Call<Mtc> fetchMtcRule(
            @Query("platform") String platform,
            @Query("cp") String serviceId
    );

    @GET("/adSlot/common/oneDayAdMTCEventRule")
    Call<One_Day_Mtc> fetchOneDayMtcRule(
            @Query("platform") String platform,
            @Query("cp") String serviceId
    );

    @GET("/adSlot/common/oneDayAdETCEventRule")
    Call<One_Day_Etc> fetchOneDayEtcRule(
            @Query("platform") String platform,
            @Query("cp") String serviceId
    );
}
