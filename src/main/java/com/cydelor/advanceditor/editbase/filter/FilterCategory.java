/*
 * Represents one filter directory. Its config.json, read through the DecryptingFileInputSource
 * base, lists the filter subdirectories and gives the category name in several languages. The list
 * is parsed on the first getFilters call and then cached. Later calls return that same list
 * object, and FilterFactory reorders it in place.
 */
package com.cydelor.advanceditor.editbase.filter;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.util.StringLocalizer;
import com.cydelor.crypto.DecryptingFileInputSource;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterCategory extends DecryptingFileInputSource {
    protected ArrayList<Filter> filters = null;
    private String localizedName = null;
    private String defaultName = null;
    private String chineseName = null;

    public FilterCategory(Context context, String rootDir) {
        super(context, rootDir);
    }

    /**
     * The method is synchronized and returns early once filters is set, so concurrent first calls
     * parse only once. A missing or empty config leaves filters null, so the next call tries
     * again. A JSON error after the list has been created leaves it partly filled, and it is not
     * parsed again.
     */
    protected synchronized void loadFilters() {
        if (filters != null) {
            return;
        }

        String config = loadStringFile("config.json");
        if (TextUtils.isEmpty(config)) {
            return;
        }

        filters = new ArrayList<Filter>();

        try {
            JSONObject jsonObject = new JSONObject(config);
            // This must run before the chineseName fallback, because it is the step that sets
            // chineseName from name_zh.
            localizedName = resolveLocalizedName(jsonObject);
            defaultName = jsonObject.getString("name");
            if (TextUtils.isEmpty(chineseName)) {
                chineseName = defaultName;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            int length = jsonArray.length();

            String localizedCategoryName = localize(localizedName);
            for (int i = 0; i < length; i++) {
                String subPath = jsonArray.getString(i);
                Filter filter = new Filter(mContext, this.mRoot + "/" + subPath);
                filter.setName(localizedCategoryName + subPath, defaultName, chineseName);
                filters.add(filter);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up name_<language>_<country>, then name_<language>, then name. On a zh_CN locale, for
     * example, name_zh_CN is tried first. Returns null when none of the keys exists.
     */
    private String resolveLocalizedName(JSONObject jsonObject) throws JSONException {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String combined = "name_" + language + "_" + country;
        if (jsonObject.has("name_zh")) {
            chineseName = jsonObject.getString("name_zh");
        }
        if (jsonObject.has(combined)) {
            return jsonObject.getString(combined);
        }

        combined = "name_" + language;
        if (jsonObject.has(combined)) {
            return jsonObject.getString(combined);
        }

        if (jsonObject.has("name")) {
            return jsonObject.getString("name");
        }

        return null;
    }

    private String localize(String string) {
        return StringLocalizer.getInstance().localize(string);
    }

    public ArrayList<Filter> getFilters() {
        loadFilters();

        return filters;
    }
}
