/*
 * Cloud task for the combination filter. prepare seeds an empty "combination" object in
 * jsonResults, a caller then fills its "styleParams" entry, and buildCall wraps that entry in a
 * JSON body and creates the Retrofit call against the configured host. The timestamp, package
 * name, version code, API version and token sent with the request come from inherited fields.
 */
package com.lanrovo.cloudalgo.combination;

import android.content.Context;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import com.lanrovo.compoent.cloudalgo.common.BaseCloudTask;
import com.cydelor.common.network.RetrofitClient;

public class CombinationCloudAlgo extends BaseCloudTask {
    private final static String TAG = "CloudFilterAlgo";

    protected CombinationCloudAlgo(Context context) {
        super(context);
    }

    @Override
    protected void prepare() {
        // buildCall reads this entry back, so it must exist before a call is built.
        jsonResults.put("combination", new JSONObject());
    }

    @Override
    protected Call<CloudResponse<CloudResult>> buildCall() {
        Object styleParams = jsonResults.get("combination").opt("styleParams");
        Log.d(TAG, styleParams.toString());
        JSONObject obj = new JSONObject();
        try {
            obj.put("styleParams", styleParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getHost throws IllegalArgumentException while no host is set, so the host must be
        // configured before the task runs.
        CombinationApi api = RetrofitClient.getRetrofit(AlgoHostConfig.getInstance().getHost()).create(CombinationApi.class);
        Log.d(TAG, "requestBody" + obj.toString());
        // The posted body has the form {"styleParams": value}, sent as application/json.
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json"), obj.toString());
        return api.requestCombination(String.valueOf(timestamp), packageName, String.valueOf(appVersionCode), apiVersion, body, token);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
