/*
 * Picks the string for the device language out of a JSON object mapping language codes to text. If
 * there is no such key, it falls back to "en". Empty input returns null, and input that does not
 * parse as JSON is returned unchanged. The Cn variant differs only in mapping Chinese locales to
 * the key "cn".
 */
package com.cydelor.shop.c;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据多语言的JSON对象，获取合适的文字.
 */

public class LocalizedText {

    public static String getLocalizedText(String localizedJson) {
        if(TextUtils.isEmpty(localizedJson)) {
            return null;
        }

        JSONObject object = null;
        try {
            // A parse failure leaves object null, which later routes the input to the plain-text
            // return.
            object = new JSONObject(localizedJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(object != null) {
            Locale locale = Locale.getDefault();
            // Looks up by language code only. For example, {"en":"Hi","fr":"Salut"} gives "Salut"
            // under a French locale and "Hi" under a German one.
            if(object.has(locale.getLanguage())) {
                try {
                    return (String) object.get(locale.getLanguage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Without an "en" key, getString throws and the method returns null.
                return object.getString("en");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Not JSON: use the text as it is
        return localizedJson;
    }

    public static String getLocalizedTextCn(String localizedJson) {
        if(TextUtils.isEmpty(localizedJson)) {
            return null;
        }

        JSONObject object = null;
        try {
            object = new JSONObject(localizedJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(object != null) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // Only zh_CN and bare zh become "cn". A zh_TW locale keeps "zh", so
            // {"cn":"你好","en":"Hi"} returns "Hi" there.
            if (locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.equals(Locale.CHINESE)) {
                language = "cn";
            }
            if(object.has(language)) {
                try {
                    return (String) object.get(language);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                return object.getString("en");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Not JSON: use the text as it is
        return localizedJson;
    }
}
