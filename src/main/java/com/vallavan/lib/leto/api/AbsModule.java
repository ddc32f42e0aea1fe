package com.vallavan.lib.leto.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JS module: each API name of its ApiModule annotation is a method (appId, params, result).
 * A result is JSON: errMsg "name:ok" or "name:fail", the code (0 success) and the data's fields.
 */
public abstract class AbsModule {
    protected Context context;

    public AbsModule(Context context) {
        this.context = context;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public static String buildResultWithCode(int code, JSONObject data) {
        JSONObject result = data == null ? new JSONObject() : data;
        try {
            result.put("code", code);
        } catch (JSONException ignored) {
        }
        return result.toString();
    }

    public String buildResult(String name, int code, JSONObject data) {
        JSONObject result = data == null ? new JSONObject() : data;
        try {
            result.put("errMsg", name + (code == 0 ? ":ok" : ":fail"));
        } catch (JSONException ignored) {
        }
        return buildResultWithCode(code, result);
    }
}
