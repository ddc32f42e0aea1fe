/*
 * Reaches the shop server in two ways: Retrofit calls through ShopApi for resource detail and
 * new-hint flags, and hand-built query URLs sent with NetworkUtil.request for the hot, combination
 * and shop lists. All requests share the static baseUrl, which setBetaMode can switch, and
 * getInstance lazily builds the Retrofit client on that address. Banner data for the home carousel
 * is not fetched; it is parsed from strings that StubEncryptor returns for fixed keys. Static
 * helpers append the package-name suffix to matching resource URLs and look up locally cached shop
 * images.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.AppHelper2;
import com.melnetor.selfie.AppConfig;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.common.utils.AppUtils;
import com.cydelor.advanceditor.editbase.shop.mvp.model.QueryParam;
import com.cydelor.service.stub.StubEncryptor;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShopApiManager {

    /**
     * api and retrofit are static but rebuilt by every constructor call, so they match the baseUrl
     * that was in effect when getInstance last created the instance.
     */
    private static ShopApi api;
    private static ShopApiManager instance;
    // The system property shop.server, when set, points the shop at another server.
    private static String baseUrl = System.getProperty("shop.server", "https://service.example/");
    private static Retrofit retrofit;

    private ShopApiManager() {
        // Only the connect timeout is set to 30 seconds; the read and write timeouts keep OkHttp's
        // defaults.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build())
                .build();
        api = retrofit.create(ShopApi.class);
    }

    public static ShopApiManager getInstance() {
        // The instance is created on first use, and again after setBetaMode has cleared it.
        if (instance == null) {
            instance = new ShopApiManager();
        }
        return instance;
    }

    public static void setBetaMode(boolean betaMode) {
        // A shop.server system property still wins over the beta choice; betaMode picks the server
        // only when that property is absent.
        baseUrl = System.getProperty("shop.server", betaMode ? "https://service-beta.example/" : "https://service.example/");
        // the Retrofit calls are built again on the new address, as the other requests use it
        instance = null;
    }

    /**
     * The string-built fetch methods read baseUrl directly, so they follow setBetaMode at once,
     * even before getInstance is called again.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public void loadCarouselBanners(final BannerResultCallback bannerCallback) {
        List<ShopHomePageBanner> bannerList = new ArrayList<>();
        // Each of the three carousel slots reads an id value and a thumbnail value, and a slot is
        // added only when its id value is non-empty and parses.
        String encodeCarouselBanner1 = StubEncryptor.getInstance().encode(
                "ss_shop_banner_carousel_1_id");
        String encodeCarouselBanner1Thumb = StubEncryptor.getInstance().encode(
                "ss_shop_banner_carousel_1_thumb");
        // Slot 1 calls parseBanner twice, once to test and once to add, so its log lines are
        // printed twice; slots 2 and 3 parse once.
        if (!TextUtils.isEmpty(encodeCarouselBanner1)
                && parseBanner(encodeCarouselBanner1, encodeCarouselBanner1Thumb) != null) {
            bannerList.add(parseBanner(encodeCarouselBanner1, encodeCarouselBanner1Thumb));
        }
        String encodeCarouselBanner2 = StubEncryptor.getInstance().encode(
                "ss_shop_banner_carousel_2_id");
        String encodeCarouselBanner2Thumb = StubEncryptor.getInstance().encode(
                "ss_shop_banner_carousel_2_thumb");
        if (!TextUtils.isEmpty(encodeCarouselBanner2)) {
            ShopHomePageBanner shopHomePageBanner2 = parseBanner(encodeCarouselBanner2,
                    encodeCarouselBanner2Thumb);
            if (shopHomePageBanner2 != null) {
                bannerList.add(shopHomePageBanner2);
            }
        }

        String encodeCarouselBanner3 = StubEncryptor.getInstance().encode(
                "ss_shop_banner_carousel_3_id");
        String encodeCarouselBanner3Thumb = StubEncryptor.getInstance().encode(
                "ss_shop_banner_carousel_3_thumb");
        if (!TextUtils.isEmpty(encodeCarouselBanner3)) {
            ShopHomePageBanner shopHomePageBanner3 = parseBanner(encodeCarouselBanner3,
                    encodeCarouselBanner3Thumb);
            if (shopHomePageBanner3 != null) {
                bannerList.add(shopHomePageBanner3);
            }
        }
        // The callback runs synchronously on the caller's thread, with an empty list when no slot
        // parses.
        bannerCallback.onDataResult(bannerList);
    }

    // Parses a value of the form "(shopId,category)"
    private ShopHomePageBanner parseBanner(final String string,
            final String actIcon) {
        ShopHomePageBanner shopHomePageBanner = null;
        try {
            String shopId;
            String category;
            int indexStart = string.indexOf("(");
            int indexDivide = string.indexOf(",");
            int indexEnd = string.lastIndexOf(")");
            // For "(12,3)", indexStart is 0, indexDivide 3 and indexEnd 5, so shopId is "12" and
            // category is "3". A missing comma or closing parenthesis throws here and the result
            // is null, whereas a non-numeric part throws after the banner was created, so a banner
            // whose fields were not all set is returned.
            shopId = string.substring(indexStart + 1, indexDivide);
            category = string.substring(indexDivide + 1, indexEnd);
            shopHomePageBanner = new ShopHomePageBanner();
            shopHomePageBanner.shopId = Integer.valueOf(shopId);
            shopHomePageBanner.category = Integer.valueOf(category);
            shopHomePageBanner.actIcon = actIcon;

            Log.e("", "************");
            Log.e("", "shopId:" + shopHomePageBanner.shopId);
            Log.e("", "category:" + shopHomePageBanner.category);
            Log.e("", "actIcon:" + shopHomePageBanner.actIcon);
        } catch (Exception e) {
            // malformed values are ignored
        }
        return shopHomePageBanner;
    }

    public String fetchHotList(Context context) {
        // Query strings are built by appending QueryParam.toString() to the path, and the raw
        // string response from NetworkUtil.request is returned to the caller for parsing.
        StringBuffer httpRequestUrl = new StringBuffer(baseUrl + "sweet/ncrnau/combin/hotList?");
        QueryParam id = new QueryParam("packageName", context.getPackageName());
        httpRequestUrl.append(id.toString());

        return NetworkUtil.request(context, httpRequestUrl.toString(), null, null);
    }

    public String fetchResourceList(Context context, int combinId) {
        StringBuffer httpRequestUrl = new StringBuffer(baseUrl + "sweet/ncrnau/combin/resList?");
        QueryParam id = new QueryParam("combinId", combinId);
        httpRequestUrl.append(id.toString());
        return NetworkUtil.request(context, httpRequestUrl.toString(), null, null);
    }

    public String fetchCombinList(Context context) {
        StringBuffer httpRequestUrl = new StringBuffer(baseUrl
                + "sweet/ncrnau/combin/list?");
        QueryParam id = new QueryParam("packageName", context.getPackageName());
        httpRequestUrl.append(id.toString());
        return NetworkUtil.request(context, httpRequestUrl.toString(), null, null);
    }

    public String fetchShopList(Context context, int tabId, int version) {
        // Tab 9 asks for 180 items per page, and every other tab asks for 30.
        int pageCount = tabId != 9 ? 30 : 180;
        StringBuffer httpRequestUrl = new StringBuffer(baseUrl
                + "sweet/ncrnau/shop/list?");
        QueryParam id = new QueryParam("packageName", context.getPackageName());
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("", tabId);
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        // Sends 999 when debugMode is on and otherwise 115, the value that getAppCode returns.
        id = new QueryParam("",
            AppHelper2.debugMode ? 999 : 115);
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        // The version argument is sent as the page parameter.
        id = new QueryParam("page", version);
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("pageCount", pageCount);
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("appVersion", AppUtils.getVersionCode(context));
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("", 1);
        httpRequestUrl.append(id.toString());
        String countryCode = AppConfig.getInstance().getCountryCode();
        // countryCode is appended only when it is non-empty, so the query never ends with an empty
        // countryCode pair.
        if (!TextUtils.isEmpty(countryCode)) {
            httpRequestUrl.append('&');
            id = new QueryParam("countryCode", countryCode);
            httpRequestUrl.append(id.toString());
        }
        String httpRequestUrlStr = httpRequestUrl.toString();
        Log.e("ApiManager", "httpRequestUrl = " + httpRequestUrlStr);
        return NetworkUtil.request(context, httpRequestUrlStr, null, null);
    }

    /**
     * Builds the same shop/list query as fetchShopList, but with pageCount fixed at 30 for every
     * tab and an extra QueryParam("", 1) before appVersion.
     */
    public String fetchShopListDefault(Context context, int tabId, int version) {
        StringBuffer httpRequestUrl = new StringBuffer(baseUrl
                + "sweet/ncrnau/shop/list?");
        QueryParam id = new QueryParam("packageName", context.getPackageName());
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("", tabId);
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("",
            AppHelper2.debugMode ? 999 : 115);
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("page", version);
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("pageCount", 30);
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("", 1);
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("appVersion", AppUtils.getVersionCode(context));
        httpRequestUrl.append(id.toString());
        httpRequestUrl.append('&');
        id = new QueryParam("", 1);
        httpRequestUrl.append(id.toString());
        String countryCode = AppConfig.getInstance().getCountryCode();
        if (!TextUtils.isEmpty(countryCode)) {
            httpRequestUrl.append('&');
            id = new QueryParam("countryCode", countryCode);
            httpRequestUrl.append(id.toString());
        }

        String httpRequestUrlStr = httpRequestUrl.toString();
        Log.e("ApiManager", "httpRequestUrl = " + httpRequestUrlStr);
        return NetworkUtil.request(context, httpRequestUrlStr, null, null);
    }

    public void requestResourceDetail(int resId, Context context,
            Callback<ShopDetailResourceResponse> callback) {
        // Asynchronous: Retrofit runs the call in the background and delivers the response or
        // failure to callback, on the main thread on Android.
        Call<ShopDetailResourceResponse> call = api.getShopDetail(resId, AppUtils.getVersionCode(context));
        call.enqueue(callback);
    }

    public ShopResourcePackageV2 loadResourceDetail(int resId, Context context) throws IOException {
        Call<ShopDetailResourceResponse> call = api.getShopDetail(resId, AppUtils.getVersionCode(context));
        // Blocking, so it must run off the main thread; network errors propagate as IOException,
        // while an empty body, or a body whose isConnectSuccessful is false, yields null.
        Response<ShopDetailResourceResponse> response = call.execute();
        if (response != null && response.body() != null) {
            if (response.body().isConnectSuccessful()) {
                return response.body().getData();
            }
        }
        return null;
    }

    public void requestNewHint(Context context, Callback<ShopResourceNewHintResponse> callback) {
        // The second argument is a fixed 1, and the version code comes from the running app.
        Call<ShopResourceNewHintResponse> call = api.getNewHintFlag(AppUtils.getVersionCode(context),
            1);
        call.enqueue(callback);
    }

    public static String addCdnSuffix(Context context, String url) {
        // For package p the suffix is "p&platform=1"; it is appended only to http URLs containing
        // the host checked below, and the endsWith test keeps repeated calls from adding it twice.
        String type = "" + context.getPackageName() + "&platform=1";
        // Null or empty URLs skip the check and the log, and are returned as given.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http") && url.contains("res.service.example")
                    && !url.endsWith(type)) {
                url += type;
            }
            Log.d("ApiManager", "addCDNSuffix: " + url);
        }

        return url;
    }

    public static int getAppCode() {
        return 115;
    }

    public interface BannerResultCallback {
        void onDataResult(List<ShopHomePageBanner> bannerList);
    }

    /**
     * The local copy of an image that the shop has cached under the app's cache folder "shop"
     * (named by DiskCache.getCachePath), or null when it has not been fetched.
     */
    public static String getLocalImagePath(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        String path = com.cydelor.shop.model.DiskCache.getCachePath(
                com.cydelor.shop.model.DiskCache.getCacheFile(context, "shop"), url);
        // Returns null both when DiskCache yields no path and when the cached file does not exist
        // yet; a null or empty url returns null before DiskCache is touched.
        return path != null && new java.io.File(path).exists() ? path : null;
    }
}
