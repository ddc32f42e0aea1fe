/* The ad config server's calls: the slot list, the config API code and the channel switches. */
package com.cydelor.ad.server;

import com.cydelor.common.network.BaseModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ADApiService {

    @GET("adSlot/v1.5/listAdSlot")
    Call<BaseModel<List<AdItem>>> getAdList(@QueryMap Map<String, Object> params);

    @GET("adSlot/listAdSlotApiCode")
    Call<BaseModel<String>> getAdApiCode(@Query("appName") String appName, @Query("ifWise") boolean ifWise);

    @GET("adSlot/listSlotChannel")
    Call<BaseModel<List<ADSwitchModel>>> getAdSwitch(@Query("appName") String appName, @Query("ifWise") boolean ifWise);
}
