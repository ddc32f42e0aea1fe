/*
 * Holds the endpoint addresses the SDK calls. Most are built once, when the class loads, by
 * appending a path to one of two base addresses.
 */
package com.pridefen.ads.config;

public final class ApiUrls {
    /**
     * The public URLs are concatenated in static initializers, so reassigning a base field later
     * does not change any URL already built from it.
     */
    private static String apiBaseUrl = "https://api.ads-sdk.example/api/";
    private static String loggerBaseUrl = "https://logger.ads-sdk.example/";

    //app config url
    public static String templateUrl = apiBaseUrl + "v3/template/get";

    // ad req
    public static String adUrl = apiBaseUrl + "v2/ad/get";
    public static String nativeUrl = apiBaseUrl + "v2/native/get";
    public static String appwallUrl = apiBaseUrl + "v2/appwall/get";
    public static String cacheUrl = apiBaseUrl + "v2/cache/get";

    //log url
    public static String clickRedirectUrl = loggerBaseUrl + "android/v2/click_redirect";
    public static String debugUrl = loggerBaseUrl + "debug/v2/android";

    public static String searchUrl = apiBaseUrl + "v2/search/get";
    public static String ngpUrl = apiBaseUrl + "v2/ngp/get";

    //video url
    public static String videoCreativeUrl = "https://v.ads-sdk.example/video/v4/creative/get";
    public static String videoAdUrl = "https://v.ads-sdk.example/video/v4/ad/get";
}
