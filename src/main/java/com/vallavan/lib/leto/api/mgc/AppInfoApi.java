/*
 * Gives games host and device facts and a message path back to the host app. getAppInfo and
 * getThirdUserInfo assemble JSON from GameInfo, the third-party user and the login record.
 * postMessage hands a message to Leto on the main thread. setSDKSettings keeps a process-wide
 * flag, getSystemProperty reads one property, and each vendor check returns a single boolean from
 * RomChecker. Most handlers reply code 0 even when parsing fails.
 */
package com.vallavan.lib.leto.api.mgc;

import android.content.Context;
import android.text.TextUtils;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiModule;
import com.vallavan.lib.leto.interfaces.ValueStore;
import com.vallavan.lib.leto.utils.device.rom.RomChecker;
import com.vallavan.lib.leto.utils.device.rom.SystemPropertyReader;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;

import org.json.JSONException;
import org.json.JSONObject;

@ApiModule(names = {
        "getAppInfo",
        "getThirdUserInfo",
        "postMessage",
        "setSDKSettings",
        "getSystemProperty",
        "isHuawei",
        "isXiaomi",
        "isOppo",
        "isVivo",
        "isSamsung"
})
public class AppInfoApi extends AbsModule {
    private GameInfo host;

    public AppInfoApi(Context context, GameInfo host) {
        super(context);
        this.host = host;
    }

    // Static, so the last setSDKSettings call from any game holds for every instance in the
    // process; false until set.
    private static boolean disableLandingPage = false;

    public void getAppInfo(String appId, String params, ValueStore onResult) {
        JSONObject data = new JSONObject();
        try {
            data.put("appId", host.getAppId());
            data.put("channelId", BaseAppUtil.getChannelID(context));
            data.put("userId", host.getUserId());
            data.put("packageName", context.getPackageName());
            data.put("appVersion", BaseAppUtil.getAppVersionName(context));
            // On failure the partly filled data is still returned with code 1.
            onResult.setValue(buildResult(appId, 0, data));
        } catch (JSONException e) {
            onResult.setValue(buildResult(appId, 1, data));
        }

    }


    public void getThirdUserInfo(String appId, String params, ValueStore onResult) {
        ThirdUser user = GameUtil.getThirdUserInfo(context);
        LoginResultBean loginResultBean = LoginManager.getUserLoginInfo(context);

        JSONObject data = new JSONObject();
        try {
            // Each block is filled only when its source exists, so a user with neither yields an
            // empty object under code 0.
            if(user != null){
                data.put("userId", user.getGuid());
                data.put("userToken", user.getToken());
            }
            if(loginResultBean != null){
                data.put("leto_mem_id", loginResultBean.getMem_id());
                data.put("gender", loginResultBean.getGender());
                data.put("nickName", loginResultBean.getNickname());
                data.put("avatarUrl", loginResultBean.getPortrait());
            }
            onResult.setValue(buildResult(appId, 0, data));
        } catch (JSONException e) {
            onResult.setValue(buildResult(appId, 1, null));
            e.printStackTrace();
        }
    }

    public void postMessage(String appId, String params, ValueStore onResult) {
        try {
            JSONObject data = new JSONObject(params);
            final String msg = data.optString("msg");
            final Object payload = data.opt("data");
            // An empty msg or unparsable params returns without setting any result.
            if(TextUtils.isEmpty(msg)){
                return;
            }
            // Dispatch runs on the main thread, so listeners may touch views.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Leto.getInstance().dispatchMGCMessage(msg, payload);
                }
            });
        } catch (JSONException e) {
        }

    }

    public void setSDKSettings(String appId, String params, ValueStore onResult) {
        try {
            JSONObject data = new JSONObject(params);
            // A missing key or a parse failure leaves false, and either way the reply is code 0.
            disableLandingPage = data.optBoolean("disableLandingPage", false);
        } catch (JSONException e) {
        }
        onResult.setValue(buildResult(appId, 0, null));
    }

    public void getSystemProperty(String appId, String params, ValueStore onResult) {
        String property = "";
        JSONObject result = new JSONObject();
        try{
            JSONObject data = new JSONObject(params);
            String prop = data.optString("key","");
            // A missing key passes an empty name to SystemPropertyReader.
            property = SystemPropertyReader.getInstance().get(prop);
            // A null or empty property becomes an empty string, so value is always a string when
            // present.
            result.put("value", TextUtils.isEmpty(property) ? "" : property);
        }catch (JSONException e){
        }

        // After a params parse failure the result object lacks value but still carries code 0.
        onResult.setValue(buildResult(appId, 0,result));
    }




    public void isHuawei(String appId, String params, ValueStore onResult) {
        JSONObject data = new JSONObject();
        try {
            // Any Throwable from the check leaves data without result; the reply is still code 0.
            data.put("result", RomChecker.getInstance().isHuawei());
        } catch (Throwable e) {

        }
        onResult.setValue(buildResult(appId, 0, data));
    }

    public void isXiaomi(String appId, String params, ValueStore onResult) {
        JSONObject data = new JSONObject();
        try {
            // Same shape as the other vendor checks: a boolean under result, or an empty object if
            // the check throws.
            data.put("result", RomChecker.getInstance().isXiaomi());
        } catch (Throwable e) {

        }
        onResult.setValue(buildResult(appId, 0, data));
    }

    public void isOppo(String appId, String params, ValueStore onResult) {
        JSONObject data = new JSONObject();
        try {
            // Reply is code 0 whether or not the check succeeded.
            data.put("result", RomChecker.getInstance().isOppo());
        } catch (Throwable e) {

        }
        onResult.setValue(buildResult(appId, 0, data));
    }

    public void isVivo(String appId, String params, ValueStore onResult) {
        JSONObject data = new JSONObject();
        try {
            // A thrown check is swallowed and result is simply left out.
            data.put("result", RomChecker.getInstance().isVivo());
        } catch (Throwable e) {

        }
        onResult.setValue(buildResult(appId, 0, data));
    }

    public void isSamsung(String appId, String params, ValueStore onResult) {
        JSONObject data = new JSONObject();
        try {
            // Same as the other vendor checks: result holds the RomChecker answer when it does not
            // throw.
            data.put("result", RomChecker.getInstance().isSamsung());
        } catch (Throwable e) {

        }
        onResult.setValue(buildResult(appId, 0, data));
    }

}
