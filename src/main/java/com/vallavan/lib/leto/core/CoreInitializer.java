package com.vallavan.lib.leto.core;

import android.content.Context;

import com.pelnefen.game.base.login.LoginManager;

/** Readies the game user (the stored login, or one made for this device) when the SDK starts. */
public class CoreInitializer {

    public static void init(Context context) {
        LoginManager.init(context);
    }
}
