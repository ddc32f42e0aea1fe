/*
 * Pairs a numeric code with a message for listener callbacks; the predefined instances cover no
 * fill, bad config, unknown type, wrong key, cooldown and network failures.
 */
package com.cydelor.ad;

import java.util.Locale;

public class AdError{
    // Error code for filling source
    public static AdError NO_FILL = new AdError(1,"No fill.");
    // Ad server cfg wrong
    public static AdError CONFIG_ERROR = new AdError(2,"Ad Config error.");
    // hit ADTYPE_OFF or unsupported type
    public static AdError UNKNOWN_TYPE_OR_OFF = new AdError(3,"Unknown AD channelId or ad off.");
    // AD KEY IS WRONG
    public static AdError AD_KEY_IS_WRONG = new AdError(3,"AdvertiseKey is wrong.");
    // show period is wrong
    public static AdError ON_SHOW_PERIOD_WRONG = new AdError(4,"show period is wrong.");
    // network is wrong
    public static AdError ON_NETWORK_WRONG = new AdError(5,"network is wrong.");

    private int mCode = -1;
    private String mMsg = "Unknown";

    public AdError(int code, String message) {
        mCode = code;
        mMsg = message;
    }

    @Override
    public String toString() {
        // Renders, for example, "Ad Error: 1: No fill."; the fixed locale keeps the digits ASCII.
        return String.format(Locale.US,"Ad Error: %d: %s", mCode, mMsg);
    }
}
