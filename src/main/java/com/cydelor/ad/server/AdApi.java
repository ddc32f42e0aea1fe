package com.cydelor.ad.server;

import com.cydelor.common.network.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdApi {

    /**
     * 广告渠道开关
     *
     * @param appName 应用名
     */
    @GET("/adSlot/listSlotChannel")
    Call<BaseModel<List<ADSwitchModel>>> listSlotChannels(@Query("appName") String appName);

    /**
     * 上报广告数据
     *
     * @param advertiseKey 广告key
     * @param type         上报类型
     */
    @GET("/adSlot/adslotReportData")
    Call<BaseModel<String>> reportAdSlotData(@Query("advertiseKey") String advertiseKey,
            @Query("type") int type);

   /**
    * 获取广告配置
    *
    * @param language  语言
    * @param version   版本
    * @param appName   应用名
    * @param timestamp 安装时间戳
    * @param apiCode   apiCode
    */
   @GET("/adSlot/v1.3/listAdSlot")
   Call<BaseModel<List<AdItem>>> listAdSlots(@Query("language") String language,
           @Query("version") int version,
           @Query("appName") String appName,
           @Query("installTimestamp") Long timestamp,
           @Query("apiCode") String apiCode);


    /**
     * 根据 advertiseKey 获取广告详细信息
     * @param advertiseKey 广告key
     * @param language     语言
     */
    @GET("/adSlot/getAdslotInfoBykey")
    Call<BaseModel<LanrovoNativeAdInfo>> getAdInfoByKey(@Query("advertiseKey") String advertiseKey,
            @Query("language") String language);

    @GET("/adSlot/listAdSlotApiCode")
    Call<BaseModel<String>> listAdSlotApiCodes(@Query("appName") String appName);

    /**
     * 上报错误信息
     *
     * @param httpCode      http码
     * @param message       错误信息
     * @param netType       网络类型
     * @param sdkVersion    sdk版本号
     * @param appPackage    应用包名
     * @param appVersion    应用版本
     * @param mobileBrand   设备品牌
     * @param mobileType    设备型号
     * @param osVersion     系统信息
     * @param osInformation 系统名称
     * @return 上报结果
     */
    @GET("/log/error")
    Call<BaseModel<String>> reportError(@Query("httpCode") int httpCode,
            @Query("message") String message,
            @Query("netType") int netType,
            @Query("sdkVersion") String sdkVersion,
            @Query("appPackage") String appPackage,
            @Query("appVersion") String appVersion,
            @Query("mobileBrand") String mobileBrand,
            @Query("mobileType") String mobileType,
            @Query("osVersion") String osVersion,
            @Query("osInformation") String osInformation);

}
