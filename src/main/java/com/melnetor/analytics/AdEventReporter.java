/*
 * Builds event names by appending a format suffix to the placement and sends them through
 * StatHelper, so placement "home" gives "home_banner_loading". Error events carry the SDK error
 * code as the "code" parameter.
 */
package com.melnetor.analytics;

import android.content.Context;

import com.minovik.sdk.utils.MinovikError;

/** Ad load events of a placement: "<placement>_<format>_loading" and "..._error" with the error code. */
public class AdEventReporter extends StatHelper {

    public static void reportNativeLoading(Context context, String placement) {
        onEvent(context, placement + "_native_loading");
    }

    public static void reportNativeError(Context context, String placement, MinovikError error) {
        // A null error sends an empty code instead of failing.
        onEventWithParam(context, placement + "_native_error", "code", String.valueOf(error == null ? "" : error.getErrorCode()));
    }

    public static void reportBannerLoading(Context context, String placement) {
        onEvent(context, placement + "_banner_loading");
    }

    public static void reportBannerError(Context context, String placement, MinovikError error) {
        onEventWithParam(context, placement + "_banner_error", "code", String.valueOf(error == null ? "" : error.getErrorCode()));
    }
}
