package com.pelnefen.game.base.http;

import android.content.Context;

import com.pelnefen.game.base.db.LoginControl;

import java.util.HashMap;

/**
 * Addresses of the game server's requests. The server's address comes from the setting
 * game.server (a system property), so that a run points it at this machine.
 */
public class SdkApi {
    private static String base = "http://game.example/";

    public static void init(Context context) {
        String host = System.getProperty("game.server");
        if (host != null && !host.isEmpty()) {
            base = host.endsWith("/") ? host : host + "/";
        }
    }

    /** The parameters each page request carries: the game (when given), the user and the system. */
    public static HashMap<String, String> getCommonHttpParams(String appId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("mobile", LoginControl.getUserId() == null ? "" : LoginControl.getUserId());
        params.put("os", "android");
        return params;
    }

    public static String getUserCode() { return base + "user/code"; }

    public static String getBase() { return base; }

    public static String getGameDetail() { return base + "game/detail"; }

    public static String getGameList() { return base + "game/list"; }

    public static String getSyncUser() { return base + "user/sync"; }

    public static String getJumpDot() { return base + "stat/jump"; }

    public static String getDownloadGameDot() { return base + "stat/download"; }

    public static String sendStatisticLog() { return base + "stat/log"; }
}
