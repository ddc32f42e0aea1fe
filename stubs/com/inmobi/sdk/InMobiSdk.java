/*
 * Stand-in for the InMobi SDK's entry (com.inmobi.sdk.InMobiSdk), which is not served here: the
 * start answers at once, failing for an empty account id; the user's consent, age and gender are
 * kept.
 */
package com.inmobi.sdk;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public final class InMobiSdk {
    public enum Gender {
        FEMALE,
        MALE
    }

    private static boolean initialized;
    private static JSONObject consent;
    private static int age;
    private static Gender gender;

    public static String getVersion() {
        return "stand-in";
    }

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        initialized = !TextUtils.isEmpty(accountId);
        if (consentObject != null) {
            consent = consentObject;
        }
        if (listener != null) {
            listener.onInitializationComplete(initialized ? null : new Error("account id is empty"));
        }
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    public static void setAge(int value) {
        age = value;
    }

    public static void setGender(Gender value) {
        gender = value;
    }

    private InMobiSdk() {
    }
}
