/*
 * Builds a JSON report of a completed purchase and its product details, posts it to a
 * billing-verify endpoint through a Retrofit service, and logs the outcome. The constructor calls
 * setHost, which builds mApiService, so sendBillingVerify can be used as soon as an instance
 * exists. Changing the host later rebuilds the service, and later reports go to the new host.
 * Sending is asynchronous: sendBillingVerify returns before the response arrives, and the
 * callbacks only log it.
 */
package com.android.library.lanrovo.billinglib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.cydelor.common.network.RetrofitClient;
import com.cydelor.common.utils.AppUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class SendService {
    private String host;
    private ApiService mApiService;

    public SendService(){
        setHost("https://cpi.billing.example");
    }

    /**
     * Price and revenue are both micros divided by one million, so 4990000 micros becomes "4.99".
     * If put throws a JSONException, the partly filled object is still returned.
     */
    private String generateRequestBody(String adId, ProductDetails productDetails, Purchase purchase) {
        JSONObject message = new JSONObject();
        try {
            message.put("orderId", purchase.getOrderId());
            message.put("productId", BillingUtil.getProductId(purchase));
            message.put("price", String.valueOf(BillingUtil.getPriceAmountMicros(productDetails)/1000000f));
            message.put("productNum", 1);
            message.put("currency", BillingUtil.getPriceCurrencyCode(productDetails));
            // True only for the "inapp" product type, so subscriptions report false.
            message.put("ifBuyOut", productDetails.getProductType().equals("inapp"));
            message.put("purchaseTime", purchase.getPurchaseTime());
            message.put("purchaseToken", purchase.getPurchaseToken());
            message.put("token", getMD5(purchase.getOrderId()));
            message.put("revenue", String.valueOf(BillingUtil.getPriceAmountMicros(productDetails)/1000000f));
            message.put("quantity", "1");
            // The ad ID key is written only when a non-empty ID is passed.
            if (!TextUtils.isEmpty(adId)){
                message.put("idfa", adId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }

    /**
     * Returns the MD5 digest of the platform-default-charset bytes as lowercase hex, or an empty
     * string if any step throws.
     */
    private String getMD5(String rawString) {
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(rawString.getBytes());
            // Signum 1 keeps the value positive. Leading zero digits are not padded, so the result
            // can be shorter than 32 characters.
            hexString.append(new BigInteger(1, md.digest()).toString(16));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return hexString.toString();
    }

    public String getHost() {
        return host;
    }

    /**
     * Returns early with only a log line when productDetails is null. Otherwise the body is built
     * from adjustAdId, productDetails and purchase.
     */
    public void sendBillingVerify(final Context context, String firebaseId, String afid, String adjustAdId, ProductDetails productDetails, final Purchase purchase) {
        if (productDetails == null) {
            Log.e("SendService", "productDetails == null");
            return;
        }
        AppUtils.init(context);
        String bodyStr = generateRequestBody(adjustAdId, productDetails, purchase);
        // The full request body is logged only in debug mode.
        if (Billing.getInstance().isDebug) {
            Log.e("SendService", "bodyStr = " + bodyStr);
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), bodyStr);
        // The call is enqueued, so the result arrives later on the callback.
        mApiService.sendSubscribeInfo(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response != null) {
                    try {
                        // Retrofit's body() is null for unsuccessful responses. The resulting
                        // exception is caught, and the response line below is still logged.
                        Log.e("SendService", "body " + response.body().string());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Log.e("SendService", "response " + response.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Log.e("SendService", "onFailure " + throwable.toString());
            }
        });
    }


    public void setHost(String host) {
        // The equality check skips rebuilding the Retrofit service when the host is unchanged. The
        // null check covers the first call from the constructor.
        if (this.host == null || !this.host.equals(host)) {
            this.host = host;
            mApiService = RetrofitClient.getRetrofit(host).create(ApiService.class);
        }
    }

    /**
     * The relative path and its fixed query parameter are resolved against the host given to
     * setHost.
     */
    public interface ApiService {
        /**
         * sendSubscribeInfo for verify billing
         */
        @POST("billing/inAppBillingVerify/android/report?ifWise=true")
        Call<ResponseBody> sendSubscribeInfo(@Body RequestBody paramJson);
    }

}
