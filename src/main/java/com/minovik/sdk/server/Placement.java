/*
 * Holds one ad slot's configuration as deserialized with Gson, with one field per ad network plus
 * display and timing settings. Plain getters and setters expose every field as stored.
 * getChannelList and the bidding getters filter by MinovikManager's platform switches and stamp
 * each returned object with its numeric platform id. That stamping mutates the held Channel and
 * BiddingChannel objects, and the plain getters skip it. The filtered views read the settings on
 * every call, so their result follows whatever the settings hold at that moment.
 */
package com.minovik.sdk.server;

import app.ad.model.MinovikManager;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Placement {
    /**
     * The JSON key matches the field name here, and the annotation pins it so renaming the field
     * does not change the wire key.
     */
    @SerializedName("adSlotName")
    private String adSlotName;
    /**
     * Fields typed Channel feed getChannelList. Fields typed BiddingChannel are reached only
     * through their own getters and never enter that list.
     */
    private Channel admob;
    private String appName;
    private Channel applovin;
    private Channel chartboost;
    private int displayInterval;
    private String displayLimit;
    /**
     * Kept as a plain int and not interpreted anywhere in this class; when the key is absent, Gson
     * leaves it at 0.
     */
    private int enable;
    private Channel facebook;
    private int groupType;
    private Channel helium;
    private BiddingChannel heliumBidding;

    /**
     * The slot id arrives under JSON key adSlotId but is held as id, the name that getId and
     * toString use.
     */
    @SerializedName("adSlotId")
    private String id;

    /**
     * inmobiBidding and inmobiBiddingNative both gate on platform 8 in their getters, so one
     * switch turns both on or off.
     */
    private BiddingChannel inmobiBidding;
    private BiddingChannel inmobiBiddingNative;
    private int inventory;
    private Channel ironSource;
    private Channel max;
    private BiddingChannel maxBidding;
    private int maxConcurrent;

    /**
     * Platform 13 is used by no waterfall Channel, so mintegralBidding is reachable only through
     * getMintegralBidding.
     */
    private BiddingChannel mintegralBidding;
    private Channel pangle;
    private BiddingChannel pangleBidding;
    private BiddingChannel pangleBiddingNative;
    private Channel pubNative;
    private Channel smaato;

    @SerializedName("adType")
    private String adType;

    private int timeOut;
    private Channel topon;
    private Channel tradplus;
    private Channel unityAds;
    private Channel vungle;

    /**
     * Builds the waterfall channel list in a fixed order: admob, applovin, ironSource, helium,
     * pangle, unityAds, vungle, chartboost, max, pubNative, smaato, topon, facebook, tradplus. A
     * channel is included only if it is non-null and its platform id is enabled in MinovikManager
     * settings. The result is empty, never null, when nothing qualifies.
     */
    public List<Channel> getChannelList() {
        // A new list is built on each call, so callers may change it freely, but the Channel
        // objects inside are the shared fields themselves.
        List<Channel> list = new ArrayList<>();
        // Each check reads the live settings singleton, and setAdPlatformId runs before add so
        // every listed channel carries its id. For example, with admob, helium and vungle set and
        // platforms 2, 1 and 7 enabled, the result is [admob(2), helium(1), vungle(7)], ordered by
        // these blocks rather than by id.
        if (admob != null && MinovikManager.getInstance().settings.isPlatformEnabled(2)) {
            admob.setAdPlatformId(2);
            list.add(admob);
        }
        if (applovin != null && MinovikManager.getInstance().settings.isPlatformEnabled(3)) {
            applovin.setAdPlatformId(3);
            list.add(applovin);
        }
        if (ironSource != null && MinovikManager.getInstance().settings.isPlatformEnabled(4)) {
            ironSource.setAdPlatformId(4);
            list.add(ironSource);
        }
        if (helium != null && MinovikManager.getInstance().settings.isPlatformEnabled(1)) {
            helium.setAdPlatformId(1);
            list.add(helium);
        }
        if (pangle != null && MinovikManager.getInstance().settings.isPlatformEnabled(5)) {
            pangle.setAdPlatformId(5);
            list.add(pangle);
        }
        if (unityAds != null && MinovikManager.getInstance().settings.isPlatformEnabled(6)) {
            unityAds.setAdPlatformId(6);
            list.add(unityAds);
        }
        if (vungle != null && MinovikManager.getInstance().settings.isPlatformEnabled(7)) {
            vungle.setAdPlatformId(7);
            list.add(vungle);
        }
        if (chartboost != null && MinovikManager.getInstance().settings.isPlatformEnabled(9)) {
            chartboost.setAdPlatformId(9);
            list.add(chartboost);
        }
        if (max != null && MinovikManager.getInstance().settings.isPlatformEnabled(10)) {
            max.setAdPlatformId(10);
            list.add(max);
        }
        if (pubNative != null && MinovikManager.getInstance().settings.isPlatformEnabled(11)) {
            pubNative.setAdPlatformId(11);
            list.add(pubNative);
        }
        if (smaato != null && MinovikManager.getInstance().settings.isPlatformEnabled(12)) {
            smaato.setAdPlatformId(12);
            list.add(smaato);
        }
        if (topon != null && MinovikManager.getInstance().settings.isPlatformEnabled(14)) {
            topon.setAdPlatformId(14);
            list.add(topon);
        }
        // Facebook is only used directly when TopOn is not configured
        if ( facebook != null && MinovikManager.getInstance().settings.isPlatformEnabled(15) && topon ==null) {
            facebook.setAdPlatformId(15);
            list.add(facebook);
        }
        if (tradplus != null && MinovikManager.getInstance().settings.isPlatformEnabled(16)) {
            tradplus.setAdPlatformId(16);
            list.add(tradplus);
        }
        // Skipped channels keep any platform id stamped on an earlier call, since nothing here
        // clears it.
        return list;
    }

    /**
     * Returns null when platform 1 is disabled, whatever the field holds, or when the field is
     * null. Otherwise it stamps id 1 onto the stored object and returns that same object. The
     * bidding getters below follow this pattern with their own ids.
     */
    public BiddingChannel getHeliumBidding() {
        if (!MinovikManager.getInstance().settings.isPlatformEnabled(1)) {
            return null;
        }
        if (heliumBidding != null) {
            heliumBidding.setAdPlatformId(1);
        }
        return heliumBidding;
    }

    public BiddingChannel getInmobiBidding() {
        if (!MinovikManager.getInstance().settings.isPlatformEnabled(8)) {
            return null;
        }
        if (this.inmobiBidding != null) {
            this.inmobiBidding.setAdPlatformId(8);
        }
        return this.inmobiBidding;
    }

    public BiddingChannel getInmobiBiddingNative() {
        if (!MinovikManager.getInstance().settings.isPlatformEnabled(8)) {
            return null;
        }
        if (this.inmobiBiddingNative != null) {
            this.inmobiBiddingNative.setAdPlatformId(8);
        }
        return this.inmobiBiddingNative;
    }

    /**
     * Id 10 is also what getChannelList gives the max channel, so one switch governs both.
     */
    public BiddingChannel getMaxBidding() {
        if (!MinovikManager.getInstance().settings.isPlatformEnabled(10)) {
            return null;
        }
        if (this.maxBidding != null) {
            this.maxBidding.setAdPlatformId(10);
        }
        return this.maxBidding;
    }

    public BiddingChannel getMintegralBidding() {
        if (!MinovikManager.getInstance().settings.isPlatformEnabled(13)) {
            return null;
        }
        if (mintegralBidding != null) {
            mintegralBidding.setAdPlatformId(13);
        }
        return mintegralBidding;
    }

    /**
     * Id 5 is shared with the pangle waterfall channel and with pangleBiddingNative.
     */
    public BiddingChannel getPangleBidding() {
        if (!MinovikManager.getInstance().settings.isPlatformEnabled(5)) {
            return null;
        }
        if (pangleBidding != null) {
            pangleBidding.setAdPlatformId(5);
        }
        return pangleBidding;
    }

    public BiddingChannel getPangleBiddingNative() {
        if (!MinovikManager.getInstance().settings.isPlatformEnabled(5)) {
            return null;
        }
        if (pangleBiddingNative != null) {
            pangleBiddingNative.setAdPlatformId(5);
        }
        return pangleBiddingNative;
    }

    public String getAdSlotName() {
        return adSlotName;
    }

    /**
     * Unlike getChannelList, these plain getters skip both the platform switch and the id stamp,
     * returning the field as stored, possibly null.
     */
    public Channel getAdmob() {
        return admob;
    }

    public String getAppName() {
        return appName;
    }

    public Channel getApplovin() {
        return applovin;
    }

    public Channel getChartboost() {
        return chartboost;
    }

    public int getDisplayInterval() {
        return displayInterval;
    }

    public String getDisplayLimit() {
        return displayLimit;
    }

    public int getEnable() {
        return enable;
    }

    /**
     * Returns facebook even when topon is set, although getChannelList leaves facebook out in that
     * case.
     */
    public Channel getFacebook() {
        return facebook;
    }

    public int getGroupType() {
        return groupType;
    }

    public Channel getHelium() {
        return helium;
    }

    public String getId() {
        return id;
    }

    public int getInventory() {
        return inventory;
    }

    public Channel getIronSource() {
        return ironSource;
    }

    public Channel getMax() {
        return max;
    }

    public int getMaxConcurrent() {
        return maxConcurrent;
    }

    public Channel getPangle() {
        return pangle;
    }

    public Channel getPubNative() {
        return pubNative;
    }

    public Channel getSmaato() {
        return smaato;
    }

    /**
     * Returns the JSON "adType" value.
     */
    public String getAdType() {
        return adType;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public Channel getTopon() {
        return topon;
    }

    public Channel getTradplus() {
        return tradplus;
    }

    public Channel getUnityAds() {
        return unityAds;
    }

    public Channel getVungle() {
        return vungle;
    }

    public void setAdSlotName(String adSlotName) {
        this.adSlotName = adSlotName;
    }

    /**
     * Setters only replace the stored reference; a newly set channel is not stamped with a
     * platform id until getChannelList or its bidding getter runs.
     */
    public void setAdmob(Channel admob) {
        this.admob = admob;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setApplovin(Channel applovin) {
        this.applovin = applovin;
    }

    public void setChartboost(Channel chartboost) {
        this.chartboost = chartboost;
    }

    public void setDisplayInterval(int displayInterval) {
        this.displayInterval = displayInterval;
    }

    public void setDisplayLimit(String displayLimit) {
        this.displayLimit = displayLimit;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setFacebook(Channel facebook) {
        this.facebook = facebook;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setHelium(Channel helium) {
        this.helium = helium;
    }

    public void setHeliumBidding(BiddingChannel heliumBidding) {
        this.heliumBidding = heliumBidding;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInmobiBidding(BiddingChannel inmobiBidding) {
        this.inmobiBidding = inmobiBidding;
    }

    public void setInmobiBiddingNative(BiddingChannel inmobiBiddingNative) {
        this.inmobiBiddingNative = inmobiBiddingNative;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public void setIronSource(Channel ironSource) {
        this.ironSource = ironSource;
    }

    public void setMax(Channel max) {
        this.max = max;
    }

    public void setMaxBidding(BiddingChannel maxBidding) {
        this.maxBidding = maxBidding;
    }

    public void setMaxConcurrent(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    public void setMintegralBidding(BiddingChannel mintegralBidding) {
        this.mintegralBidding = mintegralBidding;
    }

    public void setPangle(Channel pangle) {
        this.pangle = pangle;
    }

    public void setPangleBidding(BiddingChannel pangleBidding) {
        this.pangleBidding = pangleBidding;
    }

    public void setPangleBiddingNative(BiddingChannel pangleBiddingNative) {
        this.pangleBiddingNative = pangleBiddingNative;
    }

    public void setPubNative(Channel pubNative) {
        this.pubNative = pubNative;
    }

    public void setSmaato(Channel smaato) {
        this.smaato = smaato;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * A non-null topon removes facebook from getChannelList's result, and setting topon back to
     * null lets facebook return.
     */
    public void setTopon(Channel topon) {
        this.topon = topon;
    }

    public void setTradplus(Channel tradplus) {
        this.tradplus = tradplus;
    }

    public void setUnityAds(Channel unityAds) {
        this.unityAds = unityAds;
    }

    public void setVungle(Channel vungle) {
        this.vungle = vungle;
    }

    /**
     * Prints the raw fields, so channels for disabled platforms, and facebook alongside topon,
     * still appear; the two inmobi entries have a space after the equals sign.
     */
    @Override
    public String toString() {
        // The output labels the ad type as "t" rather than by its JSON key.
        return "Placement{" +
                "id='" + id + '\'' +
                ", adSlotName='" + adSlotName + '\'' +
                ", appName='" + appName + '\'' +
                ", t='" + adType + '\'' +
                ", enable=" + enable +
                ", heliumBidding=" + heliumBidding +
                ", helium=" + helium +
                ", max=" + max +
                ", maxBidding=" + maxBidding +
                ", mintegralBidding=" + mintegralBidding +
                ", pangleBidding=" + pangleBidding +
                ", pangleBiddingNative=" + pangleBiddingNative +
                ", topon=" + topon +
                ", admob=" + admob +
                ", applovin=" + applovin +
                ", ironSource=" + ironSource +
                ", pangle=" + pangle +
                ", unityAds=" + unityAds +
                ", pubNative=" + pubNative +
                ", smaato=" + smaato +
                ", vungle=" + vungle +
                ", inmobiBidding= " + inmobiBidding +
                ", inmobiBiddingNative= " + inmobiBiddingNative +
                ", chartboost=" + chartboost +
                ", facebook=" + facebook +
                ", tradplus=" + tradplus +
                ", displayLimit='" + displayLimit + '\'' +
                ", displayInterval=" + displayInterval +
                ", inventory=" + inventory +
                ", timeOut=" + timeOut +
                ", maxConcurrent=" + maxConcurrent +
                ", groupType=" + groupType +
                '}';
    }
}
