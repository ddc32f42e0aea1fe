/*
 * Keeps the game login in static fields mirrored to the "leto_login" preferences file. init loads
 * the stored values once, and later calls do nothing. Setters change the field and then write with
 * apply(), which saves in the background. Before init, the getters return null or 0 and the
 * setters change memory only. saveLoginInfo stores the mobile number as the user id as well.
 */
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
    /**
     * The getters read these cached copies, so a value written to the file by other means is not
     * seen until init loads it in a new process.
     */
    private static String userId, userToken, mobile, nickname, portrait, channelName;

    public static void init(Context context) {
        // A second init with another context keeps the first preferences and does not reload them.
        if (sp != null) return;
        // The application context is used because the preferences are held in a static field that
        // outlives any activity.
        sp = context.getApplicationContext().getSharedPreferences("leto_login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", null);
        userToken = sp.getString("user_token", null);
        mobile = sp.getString("mobile", null);
        nickname = sp.getString("nickname", null);
        portrait = sp.getString("portrait", null);
        channelName = sp.getString("channel_name", null);
    }

    private static void put(String key, String value) {
        // Without init, the value is not saved.
        if (sp != null) sp.edit().putString(key, value).apply();
    }

    public static String getUserId() { return userId; }

    public static void setUserId(String id) { userId = id; put("user_id", id); }

    public static String getUserToken() { return userToken; }

    public static void saveUserToken(String token) { userToken = token; put("user_token", token); }

    public static String getMobile() { return mobile; }

    public static String getNickname() { return nickname; }

    public static String getPortrait() { return portrait; }

    public static void setChannelName(String channel) { channelName = channel; put("channel_name", channel); }

    public static String getChannelName() { return channelName; }

    /**
     * Read straight from the file each time, with no cached copy.
     */
    public static String getCityId() { return sp == null ? null : sp.getString("city_id", null); }

    /**
     * Calls init itself, so unlike getCityId it works before anyone else has called init.
     */
    public static long getCityUpdateTime(Context context) {
        init(context);
        return sp.getLong("city_time", 0);
    }

    /** The "more games" badge: the day it was set, its number and whether it was seen. */
    public static long getMoreGameDate() { return sp == null ? 0 : sp.getLong("more_date", 0); }

    public static void setMoreGameDate(long date) { if (sp != null) sp.edit().putLong("more_date", date).apply(); }

    public static int getMoreGameNumber() { return sp == null ? 0 : sp.getInt("more_number", 0); }

    public static void setMoreGameNumber(int number) { if (sp != null) sp.edit().putInt("more_number", number).apply(); }

    public static boolean getMoreGameShow() { return sp != null && sp.getBoolean("more_show", false); }

    public static void setMoreGameShow(boolean show) { if (sp != null) sp.edit().putBoolean("more_show", show).apply(); }

    /**
     * Nickname and portrait are overwritten even when null, and putString with null removes the
     * key. A null token keeps the previous one.
     */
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
