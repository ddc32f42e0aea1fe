/*
 * Builds shop-list request URLs and fetches them through NetworkUtil. A lazily created singleton
 * fixes the base URL and version level in its constructor, and both list methods read that static
 * state afterwards. The two list methods build the same query and differ only in page size, 300
 * versus 43 items.
 */
package com.cydelor.advanceditor.editbase.shop;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.advanceditor.editbase.EditBaseConfig;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.shop.mvp.model.QueryParam;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopModelMarker;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShopApi {

    private static String baseUrl = "https://shop-api.example/";
    private static int versionLevel = 114;

    private static Retrofit retrofit;

    private static ShopModelMarker shopService;

    private static ShopApi instance;

    /**
     * Overwrites the static field defaults. versionLevel becomes the platform id from
     * EditBaseConfig, and the Retrofit instance and its ShopModelMarker service are built against
     * the chosen base URL with a 30-second connect timeout.
     */
    private ShopApi() {
        // The beta server is picked once, at construction; toggling EditConfig afterwards has no
        // effect on this singleton. The system property editor.shop.server, when set, points it elsewhere.
        boolean isBetaServer = EditConfig.getInstance().isEnabled();
        baseUrl = System.getProperty("editor.shop.server", isBetaServer ? "https://shop-api-beta.example/" : "https://shop-api.example/");
        versionLevel = EditBaseConfig.getInstance().getPlatformId();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).build())
                .build();
        shopService = retrofit.create(ShopModelMarker.class);
    }

    /**
     * Not synchronized: the first caller's thread runs the constructor, and later callers share
     * that instance.
     */
    public static ShopApi getInstance() {
        if (instance == null) {
            instance = new ShopApi();
        }
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns whatever NetworkUtil.request gives for the built URL, with null for both extra
     * arguments. The query always carries packageName, ct, ver, page, pageCount 300, tipType 1,
     * appVersion and ifWise, and adds countryCode only when the app tag is non-empty.
     */
    public String getShopList(Context context, int ctId, int page) {
        Log.e("ShopApi", "VERSON_LEVEL = " + versionLevel);
        StringBuffer httpReqUrl = new StringBuffer(baseUrl);
        httpReqUrl.append("sweet/ncrnau/shop/list?");

        httpReqUrl.append(new QueryParam("packageName", EditConfig.getInstance().getAppChannel()).toString());
        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("ct", ctId).toString());
        httpReqUrl.append('&');
        // debug builds ask for every resource version
        httpReqUrl.append(new QueryParam("ver", CommonUtil.DEBUG ? 999 : versionLevel).toString());
        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("page", page).toString());
        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("pageCount", 300).toString());
        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("tipType", 1).toString());
        httpReqUrl.append('&');
        // StringBuffer.append(Object) calls toString on the QueryParam, so this matches the
        // explicit toString calls above.
        httpReqUrl.append(new QueryParam("appVersion", "" + EditConfig.getInstance().getVersionCode()));

        // The app tag is sent as countryCode. A null or empty tag drops both the parameter and its
        // separator.
        String countryCode = EditConfig.getInstance().getAppTag();
        if (!TextUtils.isEmpty(countryCode)) {
            httpReqUrl.append('&');
            httpReqUrl.append(new QueryParam("countryCode", countryCode).toString());
        }

        // ifWise is always the last parameter, so this separator is needed whether or not
        // countryCode was added.
        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("ifWise", "true").toString());

        String url = httpReqUrl.toString();
        Log.e("ShopApi", "httpRequestUrl = " + url);
        return NetworkUtil.request(context, url, null, null);
    }

    /**
     * Sends the same query as getShopList but asks for 43 items per page. A parameter change made
     * in one method is not carried over to the other.
     */
    public String getShopListSmall(Context context, int ctId, int page) {
        Log.e("ShopApi", "VERSON_LEVEL = " + versionLevel);
        StringBuffer httpReqUrl = new StringBuffer(baseUrl);
        httpReqUrl.append("sweet/ncrnau/shop/list?");

        httpReqUrl.append(new QueryParam("packageName", EditConfig.getInstance().getAppChannel()).toString());
        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("ct", ctId).toString());
        httpReqUrl.append('&');
        // debug builds ask for every resource version
        httpReqUrl.append(new QueryParam("ver", CommonUtil.DEBUG ? 999 : versionLevel).toString());
        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("page", page).toString());
        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("pageCount", 43).toString());
        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("tipType", 1).toString());
        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("appVersion", "" + EditConfig.getInstance().getVersionCode()));

        String countryCode = EditConfig.getInstance().getAppTag();
        if (!TextUtils.isEmpty(countryCode)) {
            httpReqUrl.append('&');
            httpReqUrl.append(new QueryParam("countryCode", countryCode).toString());
        }

        httpReqUrl.append('&');
        httpReqUrl.append(new QueryParam("ifWise", "true").toString());

        String url = httpReqUrl.toString();
        Log.e("ShopApi", "httpRequestUrl = " + url);
        return NetworkUtil.request(context, url, null, null);
    }
}
