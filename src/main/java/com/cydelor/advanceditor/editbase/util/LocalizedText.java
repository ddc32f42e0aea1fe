package com.cydelor.advanceditor.editbase.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Encapsulate the multi-language text content for parsing
 */

public class LocalizedText {

    /**
     * Raw JSON text; the language lookup in getText reparses it on every call, and only en and cn
     * are cached.
     */
    private String json = "";
    private boolean loaded = false;
    private String en = null;
    private String cn = null;

    public LocalizedText(String json) {
        this.json = json;
    }

    /**
     * Runs at most once after a successful parse; on malformed JSON loaded stays false, so each
     * later call tries again and leaves en and cn null.
     */
    private void parseJson() {
        if(loaded)
            return;
        try{
            JSONObject data = new JSONObject(this.json);
            this.en = getStringOrDefault(data, "en", null);
            // cn is read after en so that a missing "cn" key falls back to the English text, which
            // may itself be null.
            this.cn = getStringOrDefault(data, "cn", this.en);
            loaded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getStringOrDefault(JSONObject data, String key, String defaultVal) {
        try{
            return data.getString(key);
        } catch (JSONException e) {
            return defaultVal;
        }
    }

    public String getText() {
        Locale locale = Locale.getDefault();
        return getText(locale);
    }

    public String getText(Locale locale) {
        parseJson();

        // Only a Chinese locale whose country is CN gets the cached cn text; other Chinese locales
        // go through the language lookup below.
        if ("ZH_CN".equals(getLocaleKey(locale))) {
            return this.cn;
        }

        try {
            JSONObject data = new JSONObject(this.json);
            if (data.has(locale.getLanguage())) {
                // A non-string value under the language key throws ClassCastException, which the
                // JSONException catch does not handle.
                return (String) data.get(locale.getLanguage());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Used when the language key is absent or the JSON fails to parse; null if "en" was
        // missing.
        return this.en;
    }

    /**
     * Builds a key from the language and the country of the given locale, e.g. ZH_CN
     */
    public String getLocaleKey(Locale locale) {

        // Both the language and the country come from the argument.
        return locale.getLanguage().toUpperCase(Locale.getDefault()) + "_"
                + locale.getCountry().toUpperCase(Locale.getDefault());
    }

    public String getEnglishText() {
        parseJson();
        return this.en;
    }

    /**
     * Like getText(Locale), but the en/cn texts are read from the given stream
     */
    public String getText(Locale locale, InputStream inputStream) {

        // Once loaded is set, by this method or by parseJson, the stream is ignored and never
        // closed here.
        loadFromStream(inputStream);
        if ("ZH_CN".equals(getLocaleKey(locale))) {
            return this.cn;
        }

        try {
            // Other languages are still looked up in the constructor's JSON, not in the stream
            // contents.
            JSONObject data = new JSONObject(this.json);
            if (data.has(locale.getLanguage())) {
                return (String) data.get(locale.getLanguage());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this.en;
    }

    /**
     * Reads the en/cn texts from the stream once and closes the stream
     */
    private void loadFromStream(InputStream inputstream) {

        if(loaded)
            return;
        InputStreamReader in = null;
        try {
            if (inputstream != null) {
                in = new InputStreamReader(inputstream);
                StringBuilder sb = new StringBuilder();
                try {
                    char[] buffer = new char[512];
                    int length = 0;
                    // The stream is read with the platform default charset.
                    while ((length = in.read(buffer)) > 0) {
                        sb.append(buffer, 0, length);
                    }
                    JSONObject data = new JSONObject(sb.toString());

                    this.en = getStringOrDefault(data, "en", null);
                    this.cn = getStringOrDefault(data, "cn", this.en);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // marked as loaded even when reading failed, so the stream is only consumed once
        this.loaded = true;
    }
}
