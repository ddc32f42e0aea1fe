package com.pelnefen.game.base.http;

/** Values of this install that the game requests carry, filled by SdkNative.soInit and the login. */
public class SdkConstant {
    public static String deviceBean;
    public static String packageName;
    public static String MGC_APPID;
    public static String deviceMd5;
    public static String userToken;
}
