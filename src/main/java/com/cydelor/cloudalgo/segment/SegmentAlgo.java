/*
 * Cloud segmentation task that creates a JSON slot for its parameters. It then turns the
 * segmentParams stored there into a JSON POST body, sent through Retrofit to the segment host. The
 * mode given at construction and the inherited request fields are sent with the call.
 */
package com.cydelor.cloudalgo.segment;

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

public class SegmentAlgo extends BaseCloudTask {
    /**
     * Passed unchanged as the last argument of SegmentApi.segment.
     */
    private int mode = 0;

    public SegmentAlgo(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    protected String getLogTag() {
        return "CloudSegmentAlgo";
    }

    @Override
    protected void prepare() {
        // Creates the image-segmenter object from which buildCall later reads segmentParams.
        jsonResults.put("image-segmenter", new JSONObject());
    }

    @Override
    protected Call<CloudResponse<CloudResult>> buildCall() {
        // segmentParams must be stored before the call is built; if it is absent, opt returns null
        // and toString throws.
        Object param = jsonResults.get("image-segmenter").opt("segmentParams");
        Log.d(getLogTag(), param.toString());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("segmentParams", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // isWisePhone is true when the shared config's host contains "wise". The request itself
        // goes to SegmentAlgoHost's host, which throws if that host is unset.
        boolean isWisePhone = CloudAlgoConfig.getInstance().getHost().contains("wise");
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return RetrofitClient.getRetrofit(SegmentAlgoHost.getInstance().getHost()).create(SegmentApi.class).segment(String.valueOf(timestamp), packageName, String.valueOf(appVersionCode), apiVersion, requestBody, token, isWisePhone,mode);
    }

}
