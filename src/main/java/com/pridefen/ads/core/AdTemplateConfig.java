/*
 * Turns the server's JSON configuration into one object. It holds template markup by template id,
 * slot settings by slot id, rewarded video settings, ad guard switches, and a map from priority
 * number to ad source. parseFromString is the only entry point. It returns null when the status is
 * "2" or when any exception is thrown, so callers must handle null. Templates are parsed before
 * slots because each slot looks up its template text in tplMap. As a side effect, parsing also
 * decrypts a "tbk" value and stores it through Utils.
 */
package com.pridefen.ads.core;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pridefen.ads.config.ConfigFlags;
import com.pridefen.ads.config.Const;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.utils.crypto.CryptoUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTemplateConfig {

    /**
     * Stays true unless a "video" object is present and its is_preload is not 1.
     */
    public boolean is_Preload = true;
    /**
     * Both switches are true only when the JSON value is exactly 1. A missing key reads as -1 and
     * gives false.
     */
    public boolean ngp_switch = false;
    public boolean subs_switch = false;

    public String admob_imp;
    public String fb_imp;


    public AdGuardConfig adGuardConfig = new AdGuardConfig();

    /**
     * template is keyed by slot id; tplMap is keyed by template id and holds the decoded template
     * text.
     */
    public Map<String, OneTemplate> template = new HashMap<>();
    public Map<String, String> tplMap = new HashMap<>();
    public String status;
    public String error;
    /**
     * Set to -1 when the response has no "update" field.
     */
    public long updateTimeTag;

    /**
     * A JSON string that bundles the rewarded video array, the video integration object and the
     * third-party impression monitor value.
     */
    public String videoIntegrationConfig;

    @Keep
    public Map<String, CloudmobiReward> rewardMap = new HashMap<>();

    public enum AdSourceType {
        fb, ad_c, ct, ad_d
    }

    /**
     * Maps each source's ordinal to its constant, giving 0 fb, 1 ad_c, 2 ct, 3 ad_d. A copy of
     * this map is the default order when "conf" is absent.
     */
    private static Map<Integer, AdSourceType> sourceTypeByOrdinal = new HashMap<>();

    static {
        for (AdSourceType type : AdSourceType.values()) {
            sourceTypeByOrdinal.put(type.ordinal(), type);
        }
    }

    /**
     * Keys are priority numbers taken from "conf". Two sources with the same number overwrite each
     * other, so whichever is iterated last wins.
     */
    public Map<Integer, AdSourceType> adSourceOrder = new HashMap<>();

    /*for ad guard*/
    public static class AdGuardConfig {
        /**
         * Both switches stay enabled unless the "ag" object sets the matching value to something
         * other than 1.
         */
        public boolean enableScheduleJob = true;
        public boolean enableMultiProcess = true;
    }

    public static class OneTemplate {
        public String tl;
        public boolean isActive;
        public String id;
        public String fbId;
        public String admobId;
        /**
         * True only for active "1", while isActive also accepts "3".
         */
        public boolean isNoSenseActive;

        public OneTemplate(String tl, boolean isActive, String id, String fbId, String admobId, boolean isNoSenseActive) {
            this.tl = tl;
            this.isActive = isActive;
            this.id = id;
            this.fbId = fbId;
            this.admobId = admobId;
            this.isNoSenseActive = isNoSenseActive;
        }
    }

    @Keep
    public static class CloudmobiReward {
        public String slotId;
        public String rewardName;
        public String rewardAmount;
        public int vOrient;
        /**
         * The only constructor assigns every field, so these initializers are always overwritten.
         * The parser itself defaults clickTime to 20.
         */
        public int clickTime = 5;
        public boolean is_mute = false;
        public String buttonColor = "#1adfa3";
        public String ppUrl;

        public CloudmobiReward(String slotId, String rewardName, String rewardAmount, int vOrient, int clickTime, boolean is_mute, String buttonColor, String ppUrl) {
            this.slotId = slotId;
            this.rewardName = rewardName;
            this.rewardAmount = rewardAmount;
            this.vOrient = vOrient;
            this.clickTime = clickTime;
            this.is_mute = is_mute;
            this.buttonColor = buttonColor;
            this.ppUrl = ppUrl;
        }

        public String getSlotId() {
            return slotId;
        }

        public String getRewardName() {
            return rewardName;
        }

        public String getRewardAmount() {
            return rewardAmount;
        }

        @Override
        public String toString() {
            return "CloudmobiReward{" +
                    "slotId='" + slotId + '\'' +
                    ", rewardName='" + rewardName + '\'' +
                    ", rewardAmount='" + rewardAmount + '\'' +
                    ", vOrient=" + vOrient +
                    ", clickTime=" + clickTime +
                    ", is_mute=" + is_mute +
                    ", buttonColor='" + buttonColor + '\'' +
                    ", ppUrl='" + ppUrl + '\'' +
                    '}';
        }
    }

    /**
     * @return it is allowed to be null.
     */
    public static AdTemplateConfig parseFromString(String str) {
        AdTemplateConfig config = null;
        try {
            JSONObject root = new JSONObject(str);
            config = new AdTemplateConfig();
            config.updateTimeTag = root.optLong("update", -1);
            config.status = optStringHelper(root, "status");
            // Every status except "2" is parsed, including a missing status. Status "2" yields
            // null.
            if (!"2".equals(config.status)) {
                config.error = optStringHelper(root, "error");


                // Reads admob_imp from inside the "monitor" object, passing both keys to the
                // helper.
                config.admob_imp = optStringHelper(root,"monitor","admob_imp");
                config.fb_imp = optStringHelper(root,"monitor","fb_imp");

                config.ngp_switch = 1 == root.optInt("ng_switch", -1);
                config.subs_switch = 1 == root.optInt("subs", -1);

                //预加载开关
                JSONObject videoObject = root.optJSONObject("video");
                if(videoObject != null) {
                    config.is_Preload = 1 == videoObject.optInt("is_preload", 1);
                }

                JSONArray array = root.optJSONArray("template");

                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            String tpl_id = optStringHelper(obj, "id");
                            String tpl = optStringHelper(obj, "tpl");
                            // base64Enabled is always true, so template text is Base64-decoded.
                            // Invalid Base64 throws IllegalArgumentException, which is caught
                            // below and makes the whole result null.
                            String decodedTpl = ConfigFlags.base64Enabled.booleanValue() ? new String(Base64.decode(tpl, Base64.DEFAULT)) : tpl;
                            // Entries with an invalid id are skipped. If an id repeats, the later
                            // entry replaces the earlier one.
                            if (Utils.isValidId(tpl_id)) {
                                config.tplMap.put(tpl_id, decodedTpl);
                            }
                        }
                    }
                }

                array = root.optJSONArray("slot");
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            String tl_id = optStringHelper(obj, "id");
                            String fbId = optStringHelper(obj, "fb_id");
                            String admobId = optStringHelper(obj, "admob_id");
                            String tpl_id = optStringHelper(obj, "tpl_id");
                            // A slot whose tpl_id matches no template ends up with a null tl.
                            String tpl = config.tplMap.get(tpl_id);
                            String act = optStringHelper(obj, "active");
                            // Example: active "1" gives isActive and isNoSenseActive both true.
                            // "3" gives true and false. Any other value gives both false.
                            boolean isActive = "1".equals(act) || "3".equals(act);
                            boolean isNoSenseAdActive = "1".equals(act);
                            if (Utils.isValidId(tl_id)) {
                                config.template.put(tl_id, new OneTemplate(tpl, isActive, tl_id, fbId, admobId, isNoSenseAdActive));
                            }
                        }
                    }
                }

                JSONObject jsonObject = root.optJSONObject("ag");
                if (jsonObject != null) {
                    // dyn_tr controls multi-process mode and stc_tr controls job scheduling. A
                    // missing value reads as 1 and keeps the feature on.
                    config.adGuardConfig.enableMultiProcess = jsonObject.optInt("dyn_tr", 1) == 1;
                    config.adGuardConfig.enableScheduleJob = jsonObject.optInt("stc_tr", 1) == 1;
                }

                array = root.optJSONArray("rewarded_video");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            String slot = optStringHelper(obj, "slot");
                            String name = optStringHelper(obj, "name");
                            String value = optStringHelper(obj, "value");
                            int vOrient = obj.optInt("v_orient");
                            // click_time defaults to 20 and v_orient to 0.
                            int clickTime = obj.optInt("click_time", 20);

                            // Muted only when is_mute equals 2. The default of 1 leaves sound on.
                            boolean is_mute = obj.optInt("is_mute", 1) == 2;
                            String buttonColor = obj.optString("button_color", "#1adfa3");
                            String ppUrl = obj.optString("pp_url");

                            if (Utils.isValidId(slot)) {
                                config.rewardMap.put(slot, new CloudmobiReward(slot, name, value, vOrient, clickTime, is_mute, buttonColor, ppUrl));
                            }
                        }
                    }
                }

                JSONObject videoIntegrationObject = root.optJSONObject("video_integration");
                String thirdImpMonitor = root.optString("third_imp_monitor");
                JSONObject videoIntegrationJson = new JSONObject();
                // At this point array holds the rewarded_video array, or null if it was absent.
                // Putting a null value removes the key, so absent sections are left out of the
                // stored string.
                videoIntegrationJson.put("rewarded_video", array);
                videoIntegrationJson.put("video_integration", videoIntegrationObject);
                videoIntegrationJson.put("third_imp_monitor", thirdImpMonitor);
                config.videoIntegrationConfig = videoIntegrationJson.toString();


                JSONObject confData = root.optJSONObject("conf");
                if (confData == null) {
                    // Without "conf", every source keeps its ordinal as its priority.
                    config.adSourceOrder = new HashMap<>(sourceTypeByOrdinal);
                } else {
                    Iterator<String> keysIter = confData.keys();
                    while (keysIter.hasNext()) {
                        String key = keysIter.next();
                        // Example: conf {"ct":0,"fb":1} gives {0:ct, 1:fb}. A name that is not an
                        // AdSourceType makes valueOf throw, and that key is logged and skipped. A
                        // value that is not an int is stored under -1.
                        int order = confData.optInt(key, -1);
                        try {
                            config.adSourceOrder.put(order, AdSourceType.valueOf(key));
                        } catch (IllegalArgumentException e) {
                            YeLog.i("IllegalArgumentException for key = " + key);
                        }
                    }
                }

                //标记不可用的广告源
                JSONObject activeJson = root.optJSONObject("active_conf");
                if (activeJson != null) {
                    Iterator<String> keysIter = activeJson.keys();
                    while (keysIter.hasNext()) {
                        String key = keysIter.next();
                        int status = activeJson.optInt(key, -1);
                        // Status 2 marks a source as unavailable, so it is removed by name from
                        // the order map built just above.
                        if (status == 2) {
                            removeAdSource(config.adSourceOrder, key);
                        }
                    }
                }

                String tbk = optStringHelper(root, "tbk");
                // The tbk value is decrypted with the shared password and saved only when the
                // result is not empty.
                tbk = CryptoUtils.decrypt(tbk, Const.commonPwd);

                if(!TextUtils.isEmpty(tbk)) {
                    Utils.saveTbk(tbk);
                }
            } else {
                config = null;
            }
        } catch (JSONException e) {
            // Any failure discards the partly filled object and returns null.
            config = null;
            YeLog.d("AdTemplateConfig::parseFromString failed with JSONException==" + Log.getStackTraceString(e));
        } catch (IllegalArgumentException e) {
            config = null;
            YeLog.d("AdTemplateConfig::parseFromString IllegalArgumentException==" + Log.getStackTraceString(e));
        } catch (Exception e){
            config = null;
            YeLog.d("AdTemplateConfig::parseFromString Exception==" + Log.getStackTraceString(e));
        }

        return config;
    }

    /**
     * Removes only the first entry whose source name matches. The early return stops iteration
     * right after the map changes, so the iterator is never advanced over a modified map.
     */
    private static void removeAdSource(Map<Integer, AdSourceType> adSourceOrder, String key) {
        if (adSourceOrder != null) {
            Iterator<Integer> keyIter = adSourceOrder.keySet().iterator();
            while (keyIter.hasNext()) {
                Integer k = keyIter.next();
                AdSourceType type = adSourceOrder.get(k);
                if (type != null && type.toString().equals(key)) {
                    adSourceOrder.remove(k);
                    return;
                }
            }
        }

    }

    /**
     * Forwards to Utils.optStringHelper. The call above passes two keys to read a field nested
     * inside the "monitor" object.
     */
    public static String optStringHelper(JSONObject obj, String... keys) {
        return Utils.optStringHelper(obj, keys);
    }

}
