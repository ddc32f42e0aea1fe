/*
 * Holds lock-screen settings as plain ints and one long, with defaults set in the field
 * initializers. Flag-like fields are ints, and the is… getters turn them into booleans by
 * comparing with 1, so any other value, such as 2 or -1, reads as false. LockManager.updateConfig
 * copies each value into shared preferences through these getters. extraValue has only a setter
 * and is not part of toString.
 */
package com.plugin.lockscreen.control;

public class LockScreenConfig {
    /**
     * If a field is never set, main, setting view and enterApp start as 1, while force, straight
     * and ad start as 0.
     */
    private int mainEnable = 1;
    private int forceEnable = 0;
    private int straightEnable = 0;
    private int openRelation = 1;
    /**
     * openHour is the only long. It is passed unchanged to the preference layer by updateConfig.
     */
    private long openHour = 1209600000;
    private int openChance = 1;
    private int settingShow = 1;
    private int enterApp = 1;
    private int adEnable = 0;
    private int extraValue = 1;

    public boolean isMainEnable() {
        return mainEnable == 1;
    }

    public void setMainEnable(int mainEnable) {
        this.mainEnable = mainEnable;
    }

    public int getForceEnable() {
        return forceEnable;
    }

    public void setForceEnable(int forceEnable) {
        this.forceEnable = forceEnable;
    }

    public boolean isStraightEnable() {
        return straightEnable == 1;
    }

    public void setStraightEnable(int straightEnable) {
        this.straightEnable = straightEnable;
    }

    public int getOpenRelation() {
        return openRelation;
    }

    public void setOpenRelation(int openRelation) {
        this.openRelation = openRelation;
    }

    public long getOpenHour() {
        return openHour;
    }

    public void setOpenHour(long openHour) {
        this.openHour = openHour;
    }

    public int getOpenChance() {
        return openChance;
    }

    public void setOpenChance(int openChance) {
        this.openChance = openChance;
    }

    public boolean isSettingShow() {
        return settingShow == 1;
    }

    public void setSettingShow(int settingShow) {
        this.settingShow = settingShow;
    }

    public int getEnterApp() {
        return enterApp;
    }

    public void setEnterApp(int enterApp) {
        this.enterApp = enterApp;
    }

    public boolean isAdEnable() {
        return adEnable == 1;
    }

    public void setAdEnable(int adEnable) {
        this.adEnable = adEnable;
    }

    /**
     * Whatever value is passed is stored in extraValue without any check.
     */
    public void setExtraValue(int currentAppTaskFilter) {
        this.extraValue = currentAppTaskFilter;
    }

    /**
     * Prints the raw int values rather than the boolean views, under labels that differ from the
     * field names.
     */
    @Override
    public String toString() {
        return "LockControl{" +
                "isMainEnable=" + mainEnable +
                ", isForceEnable=" + forceEnable +
                ", isStrightEnable=" + straightEnable +
                ", taskOpenRelation=" + openRelation +
                ", taskOpenHour=" + openHour +
                ", taskOpenChance=" + openChance +
                ", isSettingShow=" + settingShow +
                ", taskEnterApp=" + enterApp +
                ", isAdEnable=" + adEnable +
                '}';
    }
}
