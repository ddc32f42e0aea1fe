/*
 * Sends country-code analytics events. GlobalPrefs flags make some events fire only once, and a
 * stored code lets a change of country be reported. logCountryCodeMobile sends the code held by
 * AppConfig. logCountryCodeAd and logCountryCodeErp read and write GlobalPrefs keys before
 * sending, so each call's outcome depends on what earlier calls stored.
 */
package com.melnetor.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.GlobalPrefs;
import com.cydelor.common.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class CountryCodeStat extends StatHelper {

    public static void logCountryCodeMobile(Context context) {
        onEventWithParam(context, "countryCode_mobile", "cause", AppConfig.getInstance().countryCode);
    }

    public static void logCountryCodeAd(Context context, String countryCode) {
        // The flag is written before the event is sent, so later calls skip the first-open event
        // for as long as the stored flag stays true.
        boolean firstCCEventCreated = (Boolean) GlobalPrefs.get("countryCode_user_firstOpen_ads", false);
        if (!firstCCEventCreated) {
            GlobalPrefs.put("countryCode_user_firstOpen_ads", true);
            Map<String, String> params = new HashMap<>();
            params.put("from", "erp");
            params.put("cause", countryCode);
            onEventWithMap(context, "countryCode_user_firstOpen_ads", params);
        }

        String renewCode = (String) GlobalPrefs.get("countryCode_user_renew_ads", "");
        if (!TextUtils.isEmpty(countryCode)) {
            // A change is reported only when an earlier code exists and differs: stored "US"
            // followed by "DE" sends cause "US_DE". An empty new code leaves the stored code
            // untouched.
            if (!TextUtils.isEmpty(renewCode) && !renewCode.equals(countryCode)) {
                onEventWithParam(context, "countryCode_user_renew_ads", "cause", renewCode + "_" + countryCode);
            }

            GlobalPrefs.put("countryCode_user_renew_ads", countryCode);
        }

        Logger.log("OnEvent_CC", "onEventAd. exist " + firstCCEventCreated + ", code=" + renewCode);
    }

    public static void logCountryCodeErp(Context context, String countryCode) {
        boolean exist = (Boolean) GlobalPrefs.get("countryCode_erp", false);
        if (!exist) {
            GlobalPrefs.put("countryCode_erp", true);

            // Milliseconds since AppConfig.sLastTapTime, formatted as seconds with one decimal, so
            // 2345 ms is sent as "2.3".
            long elapse = System.currentTimeMillis() - AppConfig.sLastTapTime;
            Map<String, String> params = new HashMap<>();
            params.put("cause", countryCode);
            params.put("time", String.format("%.1f", elapse / 1000f));
            onEventWithMap(context, "countryCode_erp", params);
        }

        Logger.log("OnEvent_CC", "onEventAvailable. exist " + exist);
    }
}
