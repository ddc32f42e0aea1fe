/*
 * Sets up the shared RetrofitClient and builds a Retrofit instance for the ad server each time it
 * is called.
 */
package com.cydelor.ad.server;

import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.RetrofitClient;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.StringUtils;

import retrofit2.Retrofit;

public class AdClient {

    private static String customBaseUrl = "";
    private static boolean useTestServer = false;

    /**
     * Order matters: useTestServer picks the default base URL first, then a non-empty
     * customBaseUrl overwrites it; the log tag and a timeout of 30 are reapplied before every
     * build.
     */
    public static Retrofit getRetrofit() {
        if (useTestServer) {
            RetrofitClient.setBaseUrl("http://203.0.113.10:8089");
        } else {
            RetrofitClient.setBaseUrl("https://adslot.example");
        }
        if (!StringUtils.isEmpty(customBaseUrl)) {
            RetrofitClient.setBaseUrl(customBaseUrl);
        }
        LogUtil.setTag(DebugUtil.TAG);
        RetrofitClient.setTimeout(30);

        return RetrofitClient.build();
    }

}
