package com.cydelor.shop.extension.model;

import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * shop apis
 */
public interface ShopApi {
    //shopOne                   //根据素材id查看素材详情
    @GET("sweet/ncrnau/shop/shopOne")
    Call<ShopDetailResourceResponse> getShopDetail(@Query("id") int shopIndex, @Query("appVersion") int appVersion);

    //newFlag                   //批量查看素材热标
    @GET("sweet/ncrnau/shop/newFlag")
    Call<ShopResourceNewHintResponse> getNewHintFlag(@Query("appVersion") int appversion, @Query("st") int st);
}
