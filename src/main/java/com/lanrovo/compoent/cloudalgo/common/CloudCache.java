/*
 * Singleton over CloudStorage that caches uploaded image URLs by file MD5, along with plain string
 * and segment entries. Each URL entry is stored under its MD5 as JSON holding the URL and an
 * expiry time 25 days after writing. A separate JSON map under key_md5_urls can also hold URLs. A
 * lookup through getMd5UrlWithMigration moves a hit from that map into its own timed entry and
 * deletes it from the map.
 */
package com.lanrovo.compoent.cloudalgo.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudCache {
    /**
     * Both locale values are read once, at creation, so later locale changes are not reflected.
     */
    public String country = null;
    public final String language = Locale.getDefault().getLanguage();

    private static class SingletonHolder {
        private static final CloudCache INSTANCE = new CloudCache();
    }

    public static CloudCache getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private CloudCache() {
        country = Locale.getDefault().getCountry();
    }

    public void putString(Context ctx, String key, String value)
    {
        CloudStorage.put(ctx, key, value);
    }

    public String getStringWithDefault(Context ctx, String key, String defaultValue)
    {
        return (String) CloudStorage.get(ctx, key, defaultValue);
    }

    public void remove(String key)
    {
        CloudStorage.remove(key);
    }

    public String getString(Context context, String key)
    {
        return (String) CloudStorage.get(context,key,"");
    }

    public void storeString(Context context, String key,String obj)
    {
        CloudStorage.put(context, key, obj);
    }

    /**
     * Keys are suffixed, so getSegment(ctx, "a") reads the entry "a_segment".
     */
    public String getSegment(Context context, String key) {
            return (String) CloudStorage.get(context, key + "_segment", "");
    }


    public void putSegment(Context context, String key, String obj) {
        CloudStorage.put(context, key + "_segment", obj);
    }

    public String getMd5UrlMap(Context context) {

        return getStringWithDefault(context, "key_md5_urls", "");
    }

    public void putMd5Url(Context context, String md5, String url) {
        if (TextUtils.isEmpty(md5)) {
            return;
        }
        try {
            JSONObject ret = new JSONObject();
            ret.put("key_md5_url", url);
            // cached for 25 days
            ret.put("key_md5_expire_time", System.currentTimeMillis() + 25L * 86400 * 1000);
            putString(context, md5, ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing entry gives null. A missing expiry field reads as 0, so the entry counts as
     * expired. An expired entry is removed and gives null, and unparsable JSON also gives null.
     */
    public String getMd5Url(Context context, String md5) {
        String data = getStringWithDefault(context, md5, "");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject  ret = new JSONObject(data);
            long expireTime = ret.optLong("key_md5_expire_time", 0);
            if (System.currentTimeMillis() - expireTime > 0) {
                Log.d("CloudalgoConfig", "缓存数据超时，被删除");
                remove(md5);
                return null;
            }
            return ret.optString("key_md5_url", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If the shared map is empty or lacks the MD5, the timed entry is consulted. A hit in the map
     * is rewritten as a timed entry and the shrunken map is saved back. If the map cannot be
     * parsed, the result is null without checking the timed entry.
     */
    public String getMd5UrlWithMigration(Context context, String md5) {
        String urlMap = getMd5UrlMap(context);
        if (!TextUtils.isEmpty(urlMap)) {
            try {
                JSONObject  urls = new JSONObject(urlMap);
                String url = urls.optString(md5, null);
                if (!TextUtils.isEmpty(url)) {
                    Log.d("CloudalgoConfig", "缓存迁移到带有时效性的结构中,并删除老的结构中的数据");
                    putMd5Url(context, md5, url);
                    urls.remove(md5);
                    putString(context, "key_md5_urls", urls.toString());
                    return url;
                } else {
                    Log.d("CloudalgoConfig", "在新的数据结构中寻找");
                    return getMd5Url(context, md5);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return getMd5Url(context, md5);
        }
        return null;
    }

}
