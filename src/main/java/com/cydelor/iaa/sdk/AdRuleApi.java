package com.cydelor.iaa.sdk;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 广告触发规则
 */
public interface AdRuleApi {
    // 广告 Ecmp 触发规则
    @GET("/adSlot/common/adECMPRules")
    Call<String> getAdEcmpRules(@Query("platform") String platform,
                                @Query("cp") String cp);

    // 广告 IPU 事件触发规则
    @GET("/adSlot/common/adIPUEventRule")
    Call<String> getAdIpuRule(@Query("platform") String platform,
                              @Query("cp") String cp);

    // 广告 ARPU 事件触发规则
    @GET("/adSlot/common/adARPUEventRule")
    Call<String> getAdArpuRule(@Query("platform") String platform,
                               @Query("cp") String cp);

    // 广告单日 IPU 事件触发规则
    @GET("/adSlot/common/oneDayAdIPUEventRule")
    Call<String> getOneDayAdIpuRule(@Query("platform") String platform,
                                    @Query("cp") String cp);

    // 广告单日 ARPU 事件触发规则
    @GET("/adSlot/common/oneDayAdARPUEventRule")
    Call<String> getOneDayAdArpuRule(@Query("platform") String platform,
                                     @Query("cp") String cp);

    // 广告 MTC 事件触发规则
    @GET("/adSlot/common/adMTCEventRule")
    Call<String> getAdMtcRule(@Query("platform") String platform,
                              @Query("cp") String cp);

    // 广告单日 MTC 事件触发规则
    @GET("/adSlot/common/oneDayAdMTCEventRule")
    Call<String> getOneDayAdMtcRule(@Query("platform") String platform,
                                    @Query("cp") String cp);

    // 广告单日 ETC 事件触发规则
    @GET("/adSlot/common/oneDayAdETCEventRule")
    Call<String> getOneDayAdEtcRule(@Query("platform") String platform,
                                    @Query("cp") String cp);
}
