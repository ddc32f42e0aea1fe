/*
 * Sends analytics to the SDK's statistics endpoints as fire-and-forget GET requests whose "data"
 * query parameter is a Gson-serialized bean. The statisticGameLog overloads all lead into the
 * thirteen-argument version, filling omitted values with 0 or empty strings. That version forwards
 * the event to StatisticReporter, then fills a GameLog with device, network and user details and
 * returns the server's skey through StatisticCallBack. jumpToGame and staticGameDownload build a
 * JumpGameRequestBean and only log the response. Request building runs inside try/catch, so setup
 * failures are logged and, where a callback exists, reported rather than thrown.
 */
package com.pelnefen.game.base.statistic;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.pelnefen.game.base.bean.GameLog;
import com.pelnefen.game.base.bean.JumpGameRequestBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.HttpClientUtil;
import com.pelnefen.game.base.util.MacUtil;
import com.pelnefen.game.base.util.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GameStatisticManager {

    /**
     * Reports the jump twice: it hands a parameter map to JumpReporter, then enqueues a GET to
     * SdkApi.getJumpDot(), whose response body is only logged.
     */
    @Deprecated
    public static void jumpToGame(Context context,final String srcAppId, String appTo, String memId, String mobile, int clickType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("SRC_APP_ID", srcAppId);
        params.put("APP_ID", appTo);
        params.put("PACKAGE_NAME", context.getPackageName());
        com.vallavan.lib.leto.report.JumpReporter.report(context, params);
        try {
            JumpGameRequestBean bean = new JumpGameRequestBean();
            bean.setApp_from(srcAppId);
            bean.setApp_to(appTo);
            bean.setMem_id(memId);
            bean.setMobile(mobile);
            bean.setClick_type(clickType);


            JsonObject params2 = new JsonObject();
            Log.d("jumpToGame request", new Gson().toJson(bean));
            params2.addProperty("data", new Gson().toJson(bean));
            // The bean JSON is added as the "data" query parameter by HttpClientUtil.addQueryParam
            // instead of being sent as a body.
            Request request = new Request.Builder()
                    .get()
                    .url(HttpClientUtil.addQueryParam(SdkApi.getJumpDot(), "data", new Gson().toJson(bean)))
                    .build();
            HttpClientUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reading body().string() consumes the response, and nothing else is done with
                    // it.
                    Log.d("jumpToGame", "resp: " + response.body().string());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the jumpToGame pattern without the reporter call, mobile or click type, and sends to
     * SdkApi.getDownloadGameDot().
     */
    public static void staticGameDownload(final String srcAppId, String appTo, String memId) {
        try {
            JumpGameRequestBean bean = new JumpGameRequestBean();
            bean.setApp_from(srcAppId);
            bean.setApp_to(appTo);
            bean.setMem_id(memId);


            JsonObject params2 = new JsonObject();
            params2.addProperty("data", new Gson().toJson(bean));
            Request request = new Request.Builder()
                    .get()
                    .url(HttpClientUtil.addQueryParam(SdkApi.getDownloadGameDot(), "data", new Gson().toJson(bean)))
                    .build();
            HttpClientUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d("jumpToGame", "resp: " + response.body().string());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills reportDesc and mgcVersion with empty strings.
     */
    @Keep
    public static void statisticGameLog(final Context context, final String appId, final int loginType, final int sceneType, final String ckey, final String skey, final long timeSec, int fail, int packageType, final StatisticCallBack back) {
        statisticGameLog(context,appId, loginType, sceneType, ckey, skey, timeSec, fail, "", packageType, "", back);
    }

    /**
     * Passes an empty reportDesc and the caller's mgcVersion.
     */
    @Keep
    public static void statisticGameLog(final Context context, final String appId, final int loginType, final int sceneType, final String ckey, final String skey, final long timeSec, int fail, int packageType, String mgcVersion, final StatisticCallBack back) {
        statisticGameLog(context,appId, loginType, sceneType, ckey, skey, timeSec, fail, "", packageType, mgcVersion, back);
    }

    /**
     * Passes the caller's reportDesc and an empty mgcVersion.
     */
    @Keep
    public static void statisticGameLog(final Context context, final String appId, final int loginType, final int sceneType, final String ckey, final String skey, final long timeSec, int fail, final String reportDesc, int packageType,  final StatisticCallBack back) {
        statisticGameLog(context,appId, loginType, sceneType, ckey, skey, timeSec, fail, reportDesc, packageType, "", back);
    }

    /**
     * Adds an empty guid and reaches the full version.
     */
    @Keep
    public static void statisticGameLog(final Context context, final String appId, final int loginType, final int sceneType, final String ckey, final String skey, final long timeSec, int fail, final String reportDesc, int packageType, String mgcVersion, final StatisticCallBack back) {
        statisticGameLog(context, appId, loginType, sceneType, ckey, skey, timeSec, fail, reportDesc, packageType, mgcVersion, "", back);
    }

    /**
     * Reporting takes two independent steps: StatisticReporter.reportEvent gets the event first,
     * with an empty description and the guid argument, then the GameLog request is built and
     * enqueued. The GameLog guid comes from GameUtil.getThirdUserInfo, not from the guid
     * parameter, and stays unset when there is no third-party user.
     */
    @Keep
    public static void statisticGameLog(final Context context, final String appId, final int loginType, final int sceneType, final String ckey, final String skey, final long timeSec, int fail, final String reportDesc, final int packageType, String mgcVersion, String guid, final StatisticCallBack back) {
        StatisticReporter.reportEvent(context, appId, loginType, sceneType, ckey, timeSec, fail, "", packageType, mgcVersion, guid);

        try {
            GameLog bean = new GameLog();
            bean.setGame_id(appId);
            bean.setLogin_type(loginType);
            bean.setScene_type(sceneType);
            bean.setCkey(ckey);
            bean.setSkey(skey);
            bean.setTime_sec(timeSec);
            bean.setApp_id(BaseAppUtil.getChannelID(context));
            // LoginManager.getUserId may generate and save an id when none exists, so this call
            // can write login state.
            bean.setMobile(LoginManager.getUserId(context));
            bean.setFail(fail);
            bean.setReport_desc(reportDesc);
            bean.setPackage_type(packageType);
            bean.setDevice_id(DeviceInfo.getAndroidID(context));
            bean.setMac(MacUtil.getMacAddress(context));
            bean.setNetwork(NetworkUtil.getNetworkType(context));
            bean.setUserua(DeviceInfo.getUserAgent(context));
            bean.setLocal_ip(DeviceInfo.getIPAddress(context));
            ThirdUser user = GameUtil.getThirdUserInfo(context);
            if (user != null) {
                bean.setGuid(user.getGuid());
            }
            bean.setMgc_version(mgcVersion);

            Log.d("statistic game log", "appId: " + appId + "----login type: " + loginType);
            Request request = new Request.Builder()
                    .get()
                    .url(HttpClientUtil.addQueryParam(SdkApi.sendStatisticLog(), "data", new Gson().toJson(bean)))
                    .build();
            HttpClientUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures map to code "-1" with the exception message.
                    if (back != null) {
                        back.onFail("-1", e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    Log.d("statistic game log", "resp: " + resp);
                    try {
                        JSONObject object = new JSONObject(resp);
                        int code = object.getInt("code");
                        // Only code 200 leads to onSuccess with data.skey; other codes invoke
                        // neither callback, and a missing data or skey field lands in the
                        // JSONException branch.
                        if(code == 200) {
                            JSONObject data = object.getJSONObject("data");
                            String skey = data.getString("skey");
                            if (back != null) {
                                back.onSuccess(skey);
                            }
                        }
                    } catch (JSONException e) {
                        if (back != null) {
                            back.onFail("-1", e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the request are also reported as "-1".
            e.printStackTrace();
            if (back != null) {
                back.onFail("-1", e.getMessage());
            }
        }
    }

    /**
     * Sets fail to 0 and leaves reportDesc, mgcVersion and guid empty.
     */
    @Keep
    public static void statisticGameLog(Context context, String appId, int loginType, final int sceneType, String ckey, String skey, long timeSec, int packageType, final StatisticCallBack back) {
        statisticGameLog(context, appId, loginType, sceneType, ckey, skey, timeSec, 0, packageType, back);
    }

    /**
     * Also sets packageType to 0.
     */
    @Keep
    public static void statisticGameLog(Context context, String appId, int loginType, final int sceneType, String ckey, String skey, long timeSec, final StatisticCallBack back) {
        statisticGameLog(context, appId, loginType, sceneType, ckey, skey, timeSec, 0, 0, back);
    }

    /**
     * The failure code is always "-1" in every failure this class reports.
     */
    @Keep
    public interface StatisticCallBack {
        void onSuccess(String skey);

        void onFail(String code, String message);
    }

    /**
     * Event and scene are sent as enum ordinals, so reordering StatisticEvent or LetoScene
     * constants changes the reported numbers; click logs carry zero time, fail and package type,
     * and no callback.
     */
    public static void statisticClickGameLog(Context context, String appId, LetoScene scene, String ckey, String skey) {
        GameStatisticManager.statisticGameLog(context,appId, StatisticEvent.LETO_GAME_CLICK.ordinal(), scene.ordinal(), ckey, skey, 0, 0, 0, null);
    }

}
