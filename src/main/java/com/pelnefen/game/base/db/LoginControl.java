package com.pelnefen.game.base.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnefen.game.base.bean.LoginResultBean;

/**
 * The signed-in game user kept in preferences: id (the mobile), token, nickname, portrait and the
 * channel name. init loads them; the setters write through.
 */
public class LoginControl {
    private static SharedPreferences sp;
    private static String userId, userToken, mobile, nickname, portrait, channelName;

    public static void init(Context context) {
        if (sp != null) return;
        sp = context.getApplicationContext().getSharedPreferences("leto_login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", null);
        userToken = sp.getString("user_token", null);
        mobile = sp.getString("mobile", null);
        nickname = sp.getString("nickname", null);
        portrait = sp.getString("portrait", null);
    }

    private static void put(String key, String value) {
        if (sp != null) sp.edit().putString(key, value).apply();
    }

    public static String getUserId() { return userId; }

    public static void setUserId(String id) { userId = id; put("user_id", id); }

    public static String getUserToken() { return userToken; }

    public static void saveUserToken(String token) { userToken = token; put("user_token", token); }

    public static String getMobile() { return mobile; }

    public static String getNickname() { return nickname; }

    public static String getPortrait() { return portrait; }

    public static void setChannelName(String channel) { channelName = channel; }

    public static void saveLoginInfo(Context context, LoginResultBean info) {
        init(context);
        mobile = info.getMobile();
        setUserId(mobile);
        put("mobile", mobile);
        if (info.getUser_token() != null) saveUserToken(info.getUser_token());
        nickname = info.getNickname();
        put("nickname", nickname);
        portrait = info.getPortrait();
        put("portrait", portrait);
    }
}
