package com.pelnefen.game.base.util;

import android.content.Context;
import android.os.Build;

import com.vallavan.lib.leto.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** The device as the game requests describe it. */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        return DeviceInfo.getAndroidID(context);
    }

    public static String getDeviceBean(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", getDeviceId(context));
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
