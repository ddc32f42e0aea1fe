/*
 * Holds display text read from a JSON stream: a default entry, an optional zh_CN entry and an
 * optional m_ThumbDate string list. load runs on the first getString call. It parses the stream,
 * closes it, and marks itself loaded even when reading failed, so later calls reuse whatever was
 * parsed. getString returns the zh_CN text only when the locale resolves to the key ZH_CN, and
 * otherwise returns the default text.
 */
package com.cydelor.mediabridgelib.bean.template;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * String supporting multiple language.
 */
public class LocalizedString {
    private Context mContext = null;
    private InputStream mInputStream = null;
    /**
     * Set in load's finally block, so a null stream, a read error or bad JSON is never retried;
     * lookups then return null.
     */
    private boolean mIsLoaded = false;

    private String m_default = null;
    private String m_zh_CN = null;

    private ArrayList<String> m_ThumbDate = new ArrayList<>();

    //create LocalizedString from json file
    public LocalizedString(Context c, InputStream is) {
        mContext = c;
        mInputStream = is;
    }

    private void load() {

        if (mIsLoaded)
            return;

        InputStreamReader reader = null;

        try {
            if (mInputStream == null) {
                return;
            }

            reader = new InputStreamReader(mInputStream);
            StringBuilder json = new StringBuilder();
            char[] buffer = new char[512];
            int length;
            while ((length = reader.read(buffer)) > 0) {
                json.append(buffer, 0 , length);
            }

            JSONObject jsonObj = new JSONObject(json.toString());
            m_default = getStringFromJSON(jsonObj,"default", null);
            // A missing zh_CN entry falls back to the default text; if both keys are missing, both
            // lookups give null.
            m_zh_CN = getStringFromJSON(jsonObj, "zh_CN", m_default);
            getStringArrayFromJSON(jsonObj, "m_ThumbDate");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mIsLoaded = true;
        }
    }

    private String getStringFromJSON(JSONObject j, String key, String def) {
        try {
            return j.getString(key);
        }
        catch (JSONException e) {
            return def;
        }
    }

    /**
     * Entries are appended one by one, so an error partway through keeps those already added; a
     * missing key leaves the list empty.
     */
    private void getStringArrayFromJSON(JSONObject j, String key) {
        try {
            JSONArray jsonArray = j.getJSONArray(key);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                String s = jsonArray.getString(i);
                m_ThumbDate.add(s);
            }
        }
        catch (JSONException e) {
        }
    }

    /**
     * get String by device's language.
     */
    public String getString() {
        return getString(Locale.getDefault());
    }

    /**
     * get String by specific language, falling back to the default entry.
     */
    public String getString(Locale lc) {
        load();
        String localLanguage = getLocalLanguage(lc);
        // Locale("zh", "CN") gives ZH_CN and the zh_CN text; Locale.TRADITIONAL_CHINESE gives
        // ZH_TW and the default text.
        if ("ZH_CN".equals(localLanguage))
            return m_zh_CN;
        return m_default;
    }

    public String getLocalLanguage(Locale lc)
    {
        // Takes the language from lc and the country from lc too, or from the device locale when
        // lc has none (a language-only locale), so "zh" with country CN gives "ZH_CN" and zh_CN
        // text.
        String lcCountry = lc.getCountry().isEmpty() ? Locale.getDefault().getCountry() : lc.getCountry();
        // Both parts are upper-cased, so the result compares directly against "ZH_CN" in
        // getString.
        String country = lc.getLanguage().toUpperCase(Locale.getDefault()) + "_" + lcCountry.toUpperCase(Locale.getDefault());
        return country;
    }

    /**
     * Returns the internal list itself, so callers' changes affect it; it stays empty until a
     * getString call has triggered load.
     */
    public ArrayList<String> getThumbDate()
    {
        return m_ThumbDate;
    }
}
