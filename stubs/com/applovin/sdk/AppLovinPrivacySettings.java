/* Stand-in for AppLovin's AppLovinPrivacySettings: keeps the user's choices for this process. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;
    private static Boolean ageRestricted;
    private static Boolean doNotSell;

    /**
     * Only held in fields, whereas MAX also offers getters for these.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        ageRestricted = restricted;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }
}
