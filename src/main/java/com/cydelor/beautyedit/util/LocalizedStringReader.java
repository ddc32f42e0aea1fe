/*
 * Reads a JSON object of localized strings from a stream, at most once and only when a getter
 * first needs it. load fills a fallback text and five per-language slots, unescaping Java-style
 * escapes in the first slot only. getText picks a slot from the upper-cased language code of the
 * default locale and falls back to the fallback text when the result is null or empty. The object
 * owns the stream after construction, and load closes it whether parsing succeeds or not.
 */
package com.cydelor.beautyedit.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedStringReader {
    private Context context;
    /**
     * Set after the first load attempt whether or not it succeeded, so a failed read is never
     * retried.
     */
    private boolean loaded;
    private InputStream stream;
    private String cachedKey;
    private String cachedValue;
    private String defaultKey;
    private String fallbackText;
    private String textFirst;
    private String textSecond;
    private String textThird;
    private String textFourth;
    private String textFifth;

    public LocalizedStringReader(Context context, InputStream stream) {
        this.defaultKey = "";
        this.loaded = false;
        this.cachedKey = null;
        this.cachedValue = null;
        this.context = null;
        this.stream = null;
        this.fallbackText = null;
        this.textFirst = null;
        this.textSecond = null;
        this.textThird = null;
        this.textFourth = null;
        this.textFifth = null;
        this.context = context;
        this.stream = stream;
    }

    private void load() {
        if(!this.loaded) {
            InputStreamReader reader = null;

            try {
                reader = new InputStreamReader(this.stream);
                StringBuilder builder = new StringBuilder();
                // Reads in 512-char chunks until read reports no more data (-1 at end of stream),
                // so the whole document is held in memory before parsing.
                char[] chunk = new char[512];

                int read;
                while((read = reader.read(chunk)) > 0) {
                    builder.append(chunk, 0, read);
                }

                JSONObject json = new JSONObject(builder.toString());
                this.fallbackText = this.getStringOrDefault(json, this.defaultKey, null);
                this.textFirst = unescapeJava(this.getStringOrDefault(json, "", this.fallbackText));
                this.textSecond = this.getStringOrDefault(json, "", this.fallbackText);
                this.textThird = this.getStringOrDefault(json, "", this.fallbackText);
                this.textFourth = this.getStringOrDefault(json, "", this.fallbackText);
                this.textFifth = this.getStringOrDefault(json, "", this.fallbackText);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing both reader and stream means a reader instance can consume its stream
                // only once.
                CommonUtil.closeSilently(reader);
                CommonUtil.closeSilently(this.stream);
            }

            this.loaded = true;
        }
    }

    public static String unescapeJava(String text) {
        int length = text.length();
        StringBuffer buffer = new StringBuffer(length);

        int index;
        for(index = 0; index < length; ++index) {
            char ch;
            switch(text.charAt(index)) {
                case '\\':
                    ch = text.charAt(++index);
                    int value;
                    switch(ch) {
                        case 'f':
                            ch = 12;
                            break;
                        case 'n':
                            ch = 10;
                            break;
                        case 'r':
                            ch = 13;
                            break;
                        case 't':
                            ch = 9;
                            break;
                        case 'u':
                            value = 0;
                            for (int digit = 0; digit < 4; digit++) {
                                char hex = text.charAt(++index);
                                if (hex >= '0' && hex <= '9') {
                                    value = (value << 4) + hex - '0';
                                } else if (hex >= 'A' && hex <= 'F') {
                                    value = (value << 4) + 10 + hex - 'A';
                                } else if (hex >= 'a' && hex <= 'f') {
                                    value = (value << 4) + 10 + hex - 'a';
                                } else {
                                    throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                                }
                            }
                            ch = (char)value;
                            break;
                        default:
                            // any other escaped character is kept as it is
                            break;
                    }

                    buffer.append(ch);
                    break;
                default:
                    ch = text.charAt(index);
                    buffer.append(ch);
            }
        }

        return buffer.toString();
    }

    /**
     * JSONObject.getString throws JSONException when the key is missing; this turns that into the
     * supplied default, which may itself be null.
     */
    private String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public String getFallbackText() {
        this.load();
        return this.fallbackText;
    }

    /**
     * getTextForLocale is evaluated first and triggers load, so fallbackText is already filled by
     * the time the ternary falls back to it.
     */
    public String getText() {
        String text = this.getTextForLocale(Locale.getDefault());
        return TextUtils.isEmpty(text)?this.fallbackText:text;
    }

    /**
     * The language code is tested against each slot in order and the first match wins. With no
     * match, the fallback text is returned.
     */
    private String getTextForLocale(Locale locale) {
        this.load();
        return "".equals(this.getLanguageCode(locale))?this.textFirst:("".equals(this.getLanguageCode(locale))?this.textSecond:("".equals(this.getLanguageCode(locale))?this.textThird:("".equals(this.getLanguageCode(locale))?this.textFourth:("".equals(this.getLanguageCode(locale))?this.textFifth:this.fallbackText))));
    }

    /**
     * For example, a locale with language "en" yields "EN". The upper-casing follows the rules of
     * the default locale.
     */
    public String getLanguageCode(Locale locale) {
        return locale.getLanguage().toUpperCase(Locale.getDefault());
    }
}
