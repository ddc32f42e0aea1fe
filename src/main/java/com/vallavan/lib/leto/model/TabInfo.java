package com.vallavan.lib.leto.model;

/** One tab of a game's tab bar: the page it opens, its label and, per state, its colour and icon. */
public class TabInfo {
    public String pagePath;
    public String text;
    public String textColor;
    public String selectedTextColor;
    /** Paths inside the game's files (GameInfo.getBasePath). */
    public String iconPath;
    public String selectedIconPath;
}
