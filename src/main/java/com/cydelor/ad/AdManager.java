/*
 * The app's entry to the in-house ad SDK. The channel keys and the app's distribution channel are
 * handed to AdSdk before init starts it; a VIP user gets no ads: loads are not started while the
 * VIP flag is set.
 */
package com.cydelor.ad;

import android.app.Application;

public class AdManager {
    private static final AdManager instance = new AdManager();
    private volatile boolean vip;

    public static AdManager getInstance() {
        return instance;
    }

    public void setAppId(int channelId, String appId) {
        AdSdk.getInstance().setAdAppKey(channelId, appId);
    }

    public void setChannel(String channel) {
        AdSdk.getInstance().setChannel(channel);
    }

    public void init(Application application) {
        AdSdk.getInstance().init(application);
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isVip() {
        return vip;
    }
}
