/*
 * Background ad request. doInBackground checks connectivity and the per-offer-type request
 * interval, then posts the request JSON with a token header. onPostExecute hands the body to the
 * owner's listener through onSuccess, or passes lastError through onError. Errors are recorded in
 * lastError rather than thrown, so the delivery path depends on that field being set before the
 * background step returns.
 */
package com.fentalix.sdk;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求广告任务类
 *
 */
class ConfigFetchTask extends AsyncTask<Void,Void,String> {

    ADError lastError;
    final AdRequest owner;

    ConfigFetchTask(AdRequest req) {
        this.owner = req;
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }

    /**
     * Nothing is delivered if the task was cancelled or the owner has no listener.
     */
    protected void deliverResult(String result) {
        if (!isCancelled()) {
            if (lastError != null) {
                if(owner.listener!=null)owner.listener.onError(lastError);
            } else {
                if(owner.listener!=null)owner.listener.onSuccess(result);
            }
        }
    }

    @Override
    protected String doInBackground(Void...params) {

        return fetchConfig(params);
    }

    protected String fetchConfig(Void...params) {
        String path = null;
        try {
        	// 没有网络则返回错误
        	if(!SdkUtils.isNetworkAvailable(owner.contextRef.get())){
        		SpHelper.setLong(owner.contextRef.get(), "lastRequestConfigTime", 0l);
    			new AdDeviceInfo(owner.contextRef.get()).initConfig();
        	}
        	if(!SdkUtils.isNetworkAvailable(owner.contextRef.get())){
        		lastError = ADError.CONFIG_ERROR;
        		return null;
        	}
        	
        	// 判断请求广告频率 
        	// 如果间隔时间不达标  那么这次请求return null
        	long lastTime = SpHelper.getLong(ADSDK.getContext(), "lastRequestTime"+owner.offerType, 0);
        	// Elapsed seconds are compared with ad_req_freq (default 30): a last request 12 s ago
        	// gives 12 < 30 and yields AD_FEQ_ERROR.
        	if((System.currentTimeMillis()-lastTime)/1000<SpHelper.getInt(ADSDK.getContext(), "ad_req_freq", 30)){
        		lastError = ADError.AD_FEQ_ERROR;
        		return null;
        	}
        	
        	// 构建url
            String json = owner.buildRequestJson(owner.contextRef.get());
            SocketClient socketClient = SocketProvider.newSocket();
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", SdkUtils.getToken(owner.contextRef.get()));
            String msg = SdkUtils.buildQuery("");
            path = SdkConfig.baseUrl + msg;
            // A non-empty customUrl overrides the path built from baseUrl.
            if (!TextUtils.isEmpty(owner.customUrl)) {
                path = owner.customUrl;
            }

            headers.put("Content-Type", "application/json");
            HttpRequestRecord record = socketClient.post(path, headers, json);
            // A null record leaves lastError unset and returns null, so onSuccess(null) is
            // delivered; every status other than 200 and 204, including 400, becomes a
            // HotServerError carrying the response body.
            if (record != null) {
                if (record.code == 200) {
                    return record.result;
                } else if (record.code == 204) {
                    lastError = ADError.NO_AD_ERROR;
                } else if(record.code == 400){
                	lastError = new ADError.HotServerError(record.result);
                }else{
                	lastError = new ADError.HotServerError(record.result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastError = new ADError.HotServerError(e.getMessage());
        }
        return null;
    }

}
