package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.login.UserInfo;
import com.google.gson.Gson;
import com.melnetor.util.AppHelper2;

/** Keeps the signed-in account on the device: read by the profile screens, rewritten after each fetch or edit. */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private static final String PREFS = "challenge_account";
    private static final String KEY_ACCOUNT = "my_account";

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppHelper2.getInstance().context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored account, or null when nobody has signed in on this device. */
    public UserInfo getMyAccount() {
        String json = prefs().getString(KEY_ACCOUNT, null);
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public void updateMyAccount(UserInfo userInfo) {
        prefs().edit().putString(KEY_ACCOUNT, new Gson().toJson(userInfo)).apply();
    }
}
