package com.melnetor.shop;

/**
 * State the shop keeps across its screens: whether the user left the shop to use a package at once.
 */
public class ShopState {

    private static boolean jumpToUse = false;

    public static void setJumpToUse(boolean jump) {
        jumpToUse = jump;
    }
}
