/*
 * Turns ad slot configuration into a lookup keyed by slot id, and keeps per-slot show cooldowns
 * and SDK-wide flags in the "share_data" preferences. Both constructors fill a temporary item list
 * and then call loadConfig, which builds the SparseArray once. Every lookup calls loadConfig
 * first, so the map is built on demand if it is still null. saveShowPeriod stores a deadline of
 * now plus the slot's showPeriod seconds, and isShowAdByConfig and getShowAdTimeByConfig later
 * compare that deadline with the clock. A slot that is missing counts as off and gives null from
 * the getters.
 */
package com.cydelor.ad;

import android.content.Context;
import android.util.SparseArray;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.SPUtil;
import com.cydelor.common.utils.CollectionUtil;
import com.cydelor.common.utils.JsonUtil;
import com.cydelor.common.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad slot config parsed from cached, asset or server data.
 *
 */

public class AdConfig {
    /**
     * Ten seconds expressed in milliseconds.
     */
    public static final long REQUEST_DELAY = 10 * 1000;

    /**
     * Channel ids as carried in the config; getTypeString maps each one to a label, and ids with
     * no constant (such as 4 or 18) fall through to "UnDefine".
     */
    public static final int AD_CHANNEL_FACENOOK = 1;
    public static final int AD_CHANNEL_ALTAMOB = 2;
    public static final int AD_CHANNEL_ADMOB = 3;
    public static final int AD_CHANNEL_MOPUB = 5;
    public static final int AD_CHANNEL_LANROVO = 6;
    public static final int AD_CHANNEL_VK = 7;
    public static final int AD_CHANNEL_INMOBI = 8;
    public static final int AD_CHANNEL_ELVIVIA = 9;
    public static final int AD_CHANNEL_VUNGLE = 10;
    public static final int AD_CHANNEL_BAIDU = 11;
    public static final int AD_CHANNEL_I2W = 12;
    public static final int AD_CHANNEL_LANROVO_DCM = 13;
    public static final int AD_CHANNEL_LANROVO_V2 = 14;
    public static final int AD_CHANNEL_MOB_POWER = 15;
    public static final int AD_CHANNEL_UFO_INTERSTITIAL_AD = 16;
    public static final int AD_CHANNEL_MEDIATE = 17;
    public static final int AD_CHANNEL_SMAATO = 19;
    public static final int AD_CHANNEL_TTAD = 20;
    public static final int AD_CHANNEL_APPLOVIN = 21;

    /**
     * Zero is also accepted as a channel id by getTypeString, which labels it "ad off".
     */
    public static final int ADTYPE_OFF = 0;

    /**
     * Ad format ids; getTypeString puts the matching label in front of the channel name.
     */
    public static final int AD_TYPE_NATIVE = 1;
    public static final int AD_TYPE_BANNER = 2;
    public static final int AD_TYPE_INTERSTITIAL = 3;
    public static final int AD_TYPE_REWARDED_VIDEO = 4;
    public static final int AD_TYPE_MEDIUM_300_250_BANNER = 5;
    public static final int AD_TYPE_UFO_INTERSTITIAL = 6;
    public static final int AD_TYPE_APP_OPEN = 7;

    /**
     * Raw parsed items, kept as the source from which loadConfig builds the map.
     */
    private List<AdItem> mAdItemTemp = null;
    /**
     * Null until loadConfig runs with a non-empty list; when two items share a slot id the later
     * one wins, because put overwrites.
     */
    private SparseArray<AdItem> mConfigMap = null;

    /**
     * Expects JSON whose integer "code" is 200 and whose "data" holds an item array; any other
     * shape leaves both fields null, so every lookup then reports slots as off or absent. The from
     * argument only picks the debug log label.
     */
    public AdConfig(String content, int from) {
        // Empty content returns early, leaving an empty instance instead of throwing.
        if (StringUtils.isEmpty(content)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            // getInt throws JSONException when "code" is missing or not numeric; the catch below
            // leaves the config empty.
            int status = jsonObject.getInt("code");
            if (status != 200 || !jsonObject.has("data")) {
                DebugUtil.logV("Load config error: %s", content);
                DebugUtil.assertTrue(false);
                return;
            }
            // The array is read back as text so JsonUtil can turn it into AdItem objects.
            String data = jsonObject.getString("data");
            mAdItemTemp = JsonUtil.fromJsonList(data, AdItem.class);

            // debug log, 1 means the config was read from the cache
            if(from == 1){
                DebugUtil.logJsonInfo("Cache",mAdItemTemp);
            }else{
                DebugUtil.logJsonInfo("Asset",mAdItemTemp);
            }

            // Build the slot map
            loadConfig();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a list that is already parsed (AdSdk passes the server result here) and builds the map
     * at once.
     */
    public AdConfig(List<AdItem> itemList) {
        mAdItemTemp = itemList;
        loadConfig();
    }

    /**
     * Builds a log label by putting a format prefix before the channel name, e.g. (ADTYPE_OFF,
     * AD_TYPE_NATIVE) gives "Native ad off", (4, AD_TYPE_BANNER) gives "Banner UnDefine", and type
     * -2 leaves the bare channel name.
     */
    public static String getTypeString(int channelId, int type) {
        String str;
        switch (channelId){
            case AD_CHANNEL_ADMOB:
                str = "Google";
                break;
            case AD_CHANNEL_FACENOOK:
                str = "Facebook";
                break;
            case AD_CHANNEL_ALTAMOB:
                str = "Altamob";
                break;
            case AD_CHANNEL_MOPUB:
                str = "MoPub";
                break;
            case AD_CHANNEL_VK:
                str = "MyTarget";
                break;
            case AD_CHANNEL_INMOBI:
                str = "inMobi";
                break;
            case AD_CHANNEL_VUNGLE:
                str = "vungle";
                break;
            case AD_CHANNEL_ELVIVIA:
                str = "elvivia";
                break;
            case AD_CHANNEL_BAIDU:
                str = "BaiDu";
                break;
            case AD_CHANNEL_I2W:
                str = "intowow";
                break;
            case AD_CHANNEL_LANROVO_DCM:
                str = "Lanrovo DCM";
                break;
            case AD_CHANNEL_LANROVO_V2:
                str = "Lanrovo";
                break;
            case AD_CHANNEL_MOB_POWER:
                str = "mob power";
                break;
            case AD_CHANNEL_UFO_INTERSTITIAL_AD:
                str = "ufo interstitial";
                break;
            case AD_CHANNEL_MEDIATE:
                str = "Mediate";
                break;
            case ADTYPE_OFF:
                str = "ad off";
                break;
            case AD_CHANNEL_SMAATO:
                str = "Smaato";
                break;
            case AD_CHANNEL_TTAD:
                str = "TTAD";
                break;
            case AD_CHANNEL_APPLOVIN:
                str = "AppLovin";
                break;
            default:
                str = "UnDefine";
                DebugUtil.logV("undefine");
        }

        switch (type){
            // Type -2 skips the prefix, so only the channel name is returned.
            case -2:
                break;
            case AD_TYPE_NATIVE:
                str = "Native " + str;
                break;
            case AD_TYPE_BANNER:
                str = "Banner " + str;
                break;
            case AD_TYPE_INTERSTITIAL:
                str = "Interstitial " + str;
                break;
            case AD_TYPE_REWARDED_VIDEO:
                str = "Rewarded Video " + str;
                break;
            case AD_TYPE_MEDIUM_300_250_BANNER:
                str = "300x250 Banner " + str;
                break;
            case AD_TYPE_UFO_INTERSTITIAL:
                str = "Ufo Interstitial " + str;
                break;
            case AD_TYPE_APP_OPEN:
                str = "app open " + str;
                break;
            default:
                str = "Unknown type " + str;
                break;
        }

        return str;
    }

    /**
     * Synchronized and run once: it returns at once when the map exists or there is nothing to
     * index, so the getters can call it every time at low cost. If an exception interrupts the
     * loop, the partly filled map is kept and is not rebuilt, because it is already non-null.
     */
    private synchronized void loadConfig() {
        if (mConfigMap != null || CollectionUtil.isEmpty(mAdItemTemp)) {
            return;
        }

        mConfigMap = new SparseArray<>();
        try {
            for (int i = 0; i < mAdItemTemp.size(); i++) {
                AdItem temp = mAdItemTemp.get(i);
                mConfigMap.put(temp.slotId, temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.assertTrue(false);
            return;
        }
    }

    /*
    load adItem of a slot
    * */
    AdItem getADItem(int slotId) {
        // Builds the map if needed; gives null both when no config was parsed and when the slot is
        // unknown.
        loadConfig();
        if (null == mConfigMap) {
            return null;
        }
        if (null == mConfigMap.get(slotId)) {
            return null;
        }
        return mConfigMap.get(slotId);
    }

    /*
    load all adIdList
    * */
    public int[] getAdIdList() {
        // Returns slot ids in ascending order, because SparseArray keeps its keys sorted; gives
        // null, not an empty array, when nothing is loaded.
        loadConfig();
        if (mConfigMap == null || mConfigMap.size() == 0) {
            return null;
        }

        int[] mAdIdList = new int[mConfigMap.size()];
        for (int index = 0; index < mConfigMap.size(); index++) {
            mAdIdList[index] = mConfigMap.keyAt(index);
        }
        return mAdIdList;
    }

    public long getShowAdTimeByConfig(Context context, int slotId) {
        // Gives the remaining cooldown in milliseconds: the stored deadline minus now, so a
        // deadline 30000 ms ahead gives 30000, a passed one gives zero or less, and no stored key
        // gives 0.
        String tag = "Ad_show_period_" + slotId;
        long time = 0;
        if (SPUtil.contains("share_data", tag)) {
            time = SPUtil.getLong("share_data", tag, 0) - System.currentTimeMillis();
        }
        return time;
    }

    /**
     * @param slotId 需要判断的广告位
     * @return true 表示展示广告，false表示不展示广告
     * <p>
     * 数据结构如下：
     * key:       value:
     * Ad_show_period_2  ---> 1111111111111
     * <p>
     * 读取策略：
     * 1、如果不存在该广告位，则展示广告；否则取出立即展示时间，
     * 2、将立即展示时间和本地时间进行比较，如果立即展示时间不大于本地时间，则展示广告，否则不展示广告。
     */
    public boolean isShowAdByConfig(Context context, int slotId) {
        // The key must match the one saveShowPeriod writes, or the cooldown would never be seen
        // here.
        String tag = "Ad_show_period_" + slotId;
        if (SPUtil.contains("share_data", tag)) {
            long time = SPUtil.getLong("share_data", tag, 0);
            return time <= System.currentTimeMillis();
        }
        return true;
    }

    /*
    load all adInfo of a slot
    * */
    AdItem.AdInfo[] getAdInfo(int slotId) {
        // Copies the slot's adInfoList into a new array in list order; an unbuilt map or an
        // unknown slot gives null.
        AdItem.AdInfo[] mAdInfo;
        loadConfig();
        if (null == mConfigMap) {
            return null;
        }
        if (null == mConfigMap.get(slotId)) {
            return null;
        }
        mAdInfo = new AdItem.AdInfo[mConfigMap.get(slotId).adInfoList.size()];
        for (int index = 0; index < mConfigMap.get(slotId).adInfoList.size(); index++) {
            mAdInfo[index] = mConfigMap.get(slotId).adInfoList.get(index);
        }
        return mAdInfo;
    }

    /*
    is the slot missing or disabled
    * */
    boolean isAdOff(int slotId) {
        // True when no map was built, the slot is absent, or the item's enable flag is false.
        loadConfig();
        if (null == mConfigMap) {
            return true;
        }
        if (null == mConfigMap.get(slotId)) {
            return true;
        }
        return !mConfigMap.get(slotId).enable;
    }

    public void saveShowPeriod(Context context, int slotId) {
        // Does nothing for unknown slots or a showPeriod of zero or less, so such slots never get
        // a cooldown.
        if (mConfigMap == null || null == mConfigMap.get(slotId)) {
            return;
        }

        int showPeriodTime = mConfigMap.get(slotId).showPeriod;
        if (showPeriodTime <= 0) {
            return;
        }
        String key = "Ad_show_period_" + slotId;
        // showPeriod is in seconds: a value of 60 saved at time T stores T + 60000, and
        // isShowAdByConfig returns false until the clock reaches it.
        SPUtil.putLong("share_data", key, System.currentTimeMillis() + (showPeriodTime * 1000L));
    }

    /**
     * These flags are global to the preferences file, not per instance, and the context argument
     * is not used; the init-complete flag defaults to false and the network-link flag to true.
     */
    public boolean getInitializationCompleteTag(Context context) {

        return SPUtil.getBoolean("share_data", "Ad_init_complete", false);
    }

    public void setInitializationCompleteTag(Context context, boolean tag) {

        SPUtil.putBoolean("share_data", "Ad_init_complete", tag);
    }

    public boolean getNetworkLinkTag(Context context) {
        // AdSdk writes this flag during startup and checks it before contacting the server.
        return SPUtil.getBoolean("share_data","Ad_network_link_on",true);
    }

    public void setNetworkLinkTag(Context context,boolean tag){
        SPUtil.putBoolean("share_data","Ad_network_link_on",tag);
    }
}
