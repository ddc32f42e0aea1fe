/*
 * Keeps a process-wide table of ad on/off switches, keyed by channel and ad type, which isClose
 * consults. requestAdSwitch fetches the table from the server, replaces the static map and writes
 * the response to a cache file. On failure it falls back to loadFromCache, which parses that file
 * only when no table is loaded yet. Until one of these paths fills the map, isClose reports every
 * ad as open.
 */
package com.cydelor.ad;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.server.ADSwitchModel;
import com.cydelor.ad.utils.AdConstant;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.FileUtil;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.CollectionUtil;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchManager {

    public interface onResultListener {
        void onRequestResult();
    }

    /**
     * Null until a server response or the cache file is loaded. After that, any channel and type
     * pair missing from the map is treated as closed.
     */
    private static HashMap<String, ADSwitchModel> switchMap;

    private static String uniqueKey(int channelId, int adTypeId) {
        // For channel 2 and ad type 3 the key is "2_3", the same form used by the default entry in
        // loadFromCache.
        return channelId + "_" + adTypeId;
    }

    public static boolean isClose(int channel, int type) {
        // With no table loaded yet, no ad counts as closed.
        if (switchMap == null) {
            return false;
        }
        ADSwitchModel adSwitchModel = switchMap.get(uniqueKey(channel, type));
        if (adSwitchModel == null) {
            return true;
        }
        return !adSwitchModel.isOpenSwitch();
    }

    public static void loadFromCache(Context ctx) {
        // A table already in memory is never replaced by the cached copy.
        if (switchMap != null) {
            return;
        }
        String adSwitch = FileUtil.readStringFromFile(AdConstant.Cache.FILE_AD_SWITCH);
        if (TextUtils.isEmpty(adSwitch)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(adSwitch);
            // The cached text must be an envelope with code 200 and a data field. Anything else is
            // logged and asserted against instead of being loaded.
            if (jsonObject.getInt("code") != 200 || !jsonObject.has("data")) {
                DebugUtil.logV("Load switch error: %s", adSwitch);
                DebugUtil.assertTrue(false);
                return;
            }
            String jsonSwitch = jsonObject.getString("data");
            List<ADSwitchModel> swModelArrayList = JsonUtil.fromJsonList(jsonSwitch, ADSwitchModel.class);
            // Checked again after parsing in case the map was filled in the meantime.
            if (switchMap != null) {
                return;
            }
            switchMap = new HashMap<>();
            for (int i = 0, s = swModelArrayList.size(); i < s; i++) {
                ADSwitchModel adSwitchModel = swModelArrayList.get(i);
                switchMap.put(uniqueKey(adSwitchModel.channel, adSwitchModel.adTypeId), adSwitchModel);
                DebugUtil.logV("switch cache : %s", adSwitchModel.toString());
            }
            // default switch entry for channel 2, ad type 3
            if (!switchMap.containsKey("2_3")) {
                switchMap.put("2_3", new ADSwitchModel());
            }
        } catch (JSONException e) {
            // Malformed cache JSON is only logged, and the map stays null.
            e.printStackTrace();
        }

    }

    public static void requestAdSwitch(Context ctx, onResultListener listener) {
        ADRetrofitManager.getInstance().create(ADApiService.class).getAdSwitch(ctx.getPackageName(), ADRetrofitManager.isWiseoelTag()).enqueue(new BaseCallback<BaseModel<List<ADSwitchModel>>>() {
            @Override
            protected void onSuccess(BaseModel<List<ADSwitchModel>> publicModel) {
                List<ADSwitchModel> switchModelList = publicModel.data;

                // An empty or missing list keeps the current table, and the listener is not called
                // on this path.
                if (CollectionUtil.isEmpty(switchModelList)) {
                    DebugUtil.logV("AdSdk request switch is empty");
                    return;
                }

                // A fresh map is built, so server data fully replaces any cached entries,
                // including the default entry added by loadFromCache.
                switchMap = new HashMap<>();
                for (int i = 0, s = switchModelList.size(); i < s; i++) {
                    final ADSwitchModel switchModel = switchModelList.get(i);
                    switchMap.put(uniqueKey(switchModel.channel, switchModel.adTypeId), switchModel);
                    DebugUtil.logV("switch server : %s", switchModel.toString());
                }
                if (listener != null) {
                    listener.onRequestResult();
                }
                // The save is deferred through DisplayUtil.post and writes the whole response,
                // which is the text loadFromCache later parses.
                DisplayUtil.post(() -> {
                    saveAdSwitch(JsonUtil.toJson(publicModel));
                });
            }

            @Override
            protected void onFail(String err) {
                DebugUtil.logE("AdSdk request switch fail: " + err);
                // The cache load is posted rather than run here, and the listener runs in the same
                // posted task once the cached table is in place.
                DisplayUtil.post(() -> {
                    loadFromCache(ctx);
                    if (listener != null) {
                        listener.onRequestResult();
                    }
                });
            }
        });

        DebugUtil.logV("request switch start!!!");
    }

    public static void saveAdSwitch(String switchResult) {
        FileUtil.writeStringToFile(switchResult, AdConstant.Cache.FILE_AD_SWITCH);
    }
}
