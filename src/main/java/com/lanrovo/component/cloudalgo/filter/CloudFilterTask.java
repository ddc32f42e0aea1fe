/*
 * Supplies the art-filter request for the base cloud task. prepare creates an empty art-filter
 * JSON object, the filter code fills its styleParams and path fields, and buildCall turns them
 * into a Retrofit POST through StyleApi.
 */
package com.lanrovo.component.cloudalgo.filter;

import android.content.Context;
import android.util.Log;

import com.lanrovo.compoent.cloudalgo.common.BaseCloudTask;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.cydelor.common.network.RetrofitClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Cloud Filter Algo Task
 *
 */
public class CloudFilterTask extends BaseCloudTask{
    protected CloudFilterTask(Context context) {
        super(context);
    }


    @Override
    protected void prepare() {
        jsonResults.put("art-filter",new JSONObject());
    }

    @Override
    protected Call<CloudResponse<CloudResult>> buildCall() {
        // Reads back the fields that CloudFilter set: the body wraps styleParams as
        // {"styleParams": ...}, while path becomes the request URL.
        Object jsonObject = jsonResults.get("art-filter").opt("styleParams");
        String path = jsonResults.get("art-filter").optString("path");
        Log.d("CloudFilterAlgo",jsonObject.toString());
        JSONObject requestBodyParams=new JSONObject();
        try {
            requestBodyParams.put("styleParams", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The Retrofit base URL comes from CloudConfig, which throws if no host is set, whereas
        // the ifWise flag checks CloudAlgoConfig's host for the text wise.
        StyleApi service = RetrofitClient.getRetrofit(CloudConfig.getInstance().getHost()).create(StyleApi.class);
        Log.d("CloudFilterAlgo","requestBody" + requestBodyParams.toString());
        boolean isWise = CloudAlgoConfig.getInstance().getHost().contains("wise");
        RequestBody bodyJSon = RequestBody.create(MediaType.parse("application/json"), requestBodyParams.toString());
        // Base-class values map onto StyleApi headers: timestamp to timeStamp, packageName to cp,
        // appVersionCode to version, apiVersion to platform and token to sign.
        return service.postStyle(path,String.valueOf(timestamp),packageName,String.valueOf(appVersionCode),apiVersion,bodyJSon,token,isWise);
    }

    @Override
    protected String getLogTag() {
        return "CloudFilterAlgo";
    }
}
