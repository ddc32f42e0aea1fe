/*
 * Holds a JSON object of per-language strings and picks one for a locale. The English, Chinese and
 * direction values are parsed lazily on the first lookup. A zh-CN locale gets the "cn" value, a
 * locale whose language code is a key in the object gets that entry, and any other locale falls
 * back to "en".
 */
package com.cydelor.advanceditor.editbase.shop;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiLangText {

    private String json = "";
    private boolean parsed = false;
    private String englishText = null;
    private String chineseText = null;
    private String direction = null;

    public MultiLangText(String json) {
        this.json = json;
    }

    /**
     * Sets parsed only after all three reads succeed, so invalid JSON is parsed again on every
     * lookup and the fields stay null.
     */
    private void parseFields() {
        if (parsed) {
            return; // do not parse json twice
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            englishText = getStringOr(jsonObj, "en", null);
            // A missing "cn" key falls back to the English value, so zh-CN lookups still return
            // text.
            chineseText = getStringOr(jsonObj, "cn", englishText);
            direction = getStringOr(jsonObj, "dir", "");
            parsed = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getStringOr(JSONObject jsonObj, String key, String defValue) {
        try {
            return jsonObj.getString(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    public String getText() {
        return getTextFor(Locale.getDefault());
    }

    public String getTextFor(Locale locale) {
        parseFields();

        // Language and country both come from the given locale, so e.g. zh with country CN
        // yields "ZH_CN".
        if ("ZH_CN".equals(localeKey(locale))) {
            return chineseText;
        }

        // Parses the JSON again on each call: for locale fr with an "fr" key that entry is
        // returned, otherwise the English value.
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has(locale.getLanguage()))
                return (String) jsonObj.get(locale.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return englishText;
    }

    /**
     * Both parts are upper-cased with the default locale, not the one passed in.
     */
    public String localeKey(Locale locale) {
        return locale.getLanguage().toUpperCase(Locale.getDefault()) + "_" + locale.getCountry().toUpperCase(Locale.getDefault());
    }
}
