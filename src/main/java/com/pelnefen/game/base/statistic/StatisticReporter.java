/*
 * Sends single behaviour events to a remote statistics endpoint. Callers may first store tracking
 * overrides with setTrackingInfo. reportEvent then asks buildEventJson for one event object, which
 * combines the caller's arguments, device and login details, those overrides and any extra
 * properties. It wraps that object in a one-element array and posts it as a form body. Reporting
 * is fire-and-forget: nothing is returned, and a failure at any step is only logged. All
 * configuration lives in static fields shared by every caller.
 */
package com.pelnefen.game.base.statistic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.vallavan.lib.leto.utils.TimeUtil;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DeviceUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MacUtil;
import com.pelnefen.game.base.util.NetworkUtil;
import com.pelnefen.game.base.util.HttpClientUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticReporter {
    private static String TAG = "a";


    /**
     * Endpoint that every report is posted to.
     */
    private static String syncUrl = "https://stats.example/sync_data";
    public static String clientIp;
    public static String accountId;
    // 唯一用户id
    public static String distinctId;
    // 声明一个参数，表示额外的可以由编辑者自定义的参数，在发送时转成properties里的添加自定义参数
    public static HashMap<String, String> extraProperties;

    /**
     * Stores overrides used by later buildEventJson calls. A non-empty ip, account or distinct
     * value replaces the one derived from the device or login, while null or empty falls back to
     * it. The param entries are added to every event's properties. The map is kept by reference,
     * so later changes to it show up in later reports.
     */
    public static void setTrackingInfo(String ip, String account, String distinct, HashMap<String, String> param) {
        clientIp = ip;
        accountId = account;
        distinctId = distinct;
        extraProperties = param;
    }

    public static void reportEvent(Context context,
                                   String game_id,
                                   int login_type,//引起上报的动作
                                   int scene_type,//游戏调起的场景
                                   String ckey,
                                   long time_sec,
                                   int fail,
                                   String report_desc,
                                   int packate_type, String mgcVersion, String adinfo) {
        // Without a Leto instance or a report key the event is dropped after a log line, and no
        // request is made.
        if (Leto.getInstance() == null || TextUtils.isEmpty(Leto.getReportKey())) {
            Log.i(TAG, "please set report key...");
            return;
        }

        try {
            final JSONObject data = buildEventJson(context,
                    game_id, login_type, scene_type, ckey, time_sec, fail, report_desc,
                    packate_type, mgcVersion, adinfo);
            // The endpoint takes a list of events; each call sends a list holding just this one.
            JSONArray array = new JSONArray();
            array.put(data);

            Map<String, String> params = new HashMap<>();
            params.put("appid", "" + Leto.getReportKey());
            params.put("data_list", "" + array.toString());
            // Builds a form-encoded body by UTF-8 percent-encoding each key and value. Every pair,
            // including the last, ends with '&', e.g. appid=K&data_list=%5B%7B...%7D%5D&. Pair
            // order follows the HashMap iteration order.
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> i : params.entrySet()) {
                sb.append(URLEncoder.encode(i.getKey(), "UTF-8") + "=" + URLEncoder.encode(i.getValue(), "UTF-8") + "&");
            }

            String body = sb.toString();

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);

            Request request = new Request.Builder().post(requestBody).url(syncUrl).build();
            // The outcome is never retried or passed back to the caller; both success and failure
            // are only logged.
            HttpClientUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String resp = e.getLocalizedMessage();
                    Log.d(TAG, "resp: " + resp);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Reading the body as a string consumes it; the text is used only for the log
                    // line.
                    String resp = response.body().string();
                    Log.d(TAG, "resp: " + resp);
                }
            });

        } catch (Exception e) {
            // Catches anything thrown while building or encoding the report. That includes an
            // ArrayIndexOutOfBoundsException from buildEventJson when login_type has no matching
            // event, in which case nothing is sent.
            String resp = e.getLocalizedMessage();
            Log.d(TAG, "resp: " + resp);
        }
    }


    /**
     * Assembles one event object. Top-level '#'-prefixed keys identify the event, time, IP and
     * user. A nested properties object carries the caller's arguments plus device, network and app
     * details, with numeric arguments stored as strings. If a put throws JSONException, the stack
     * trace is printed and the object built so far is returned, possibly without properties.
     */
    public static JSONObject buildEventJson
            (Context context,
             String game_id,
             int login_type,//引起上报的动作
             int scene_type,//游戏调起的场景
             String ckey,
             long time_sec,
             int fail,
             String report_desc,
             int packate_type, String mgcVersion, String adinfo) {

        JSONObject json = new JSONObject();
        JSONObject properties = new JSONObject();
        try {

            properties.put("is_test", BaseAppUtil.isApkInDebug(context));
            properties.put("game_id", game_id);
            properties.put("app_id", BaseAppUtil.getChannelID(context));
            properties.put("login_type", "" + login_type);
            properties.put("package_type", "" + packate_type);
            properties.put("scene_type", "" + scene_type);
            properties.put("mobile", LoginManager.getMobile(context));
            properties.put("ckey", ckey);
            properties.put("time_sec", "" + time_sec);
            properties.put("leto_version", "android_v3.3.7");
            properties.put("mgc_version", mgcVersion);
            properties.put("framework_version", "2.6.13");

            properties.put("#device_id", DeviceUtil.getDeviceId(context));

            properties.put("packagename", context.getPackageName());

            properties.put("network", NetworkUtil.getNetworkType(context));
            properties.put("userua", DeviceInfo.getUserAgent(context));
            properties.put("mac", MacUtil.getMacAddress(context));
            properties.put("local_ip", DeviceInfo.getIPAddress(context));
            properties.put("fail", "" + fail);
            properties.put("report_desc", report_desc);
            // guid is added only when third-party user info exists; otherwise the key is absent.
            ThirdUser thirdUserInfo = GameUtil.getThirdUserInfo(context);
            if (thirdUserInfo != null) {
                properties.put("guid", thirdUserInfo.getGuid());
            }
            properties.put("adinfo", adinfo);

            // The clientIp, accountId and distinctId values from setTrackingInfo win when
            // non-empty. Otherwise the device IP, the logged-in user id and the mobile number are
            // used.
            json.put("#ip", TextUtils.isEmpty(clientIp) ? DeviceInfo.getIPAddress(context) : clientIp);
            json.put("#time", TimeUtil.formatTime(System.currentTimeMillis() + ""));
            json.put("#type", "track");
            // The name is found by position, not by code, through values()[login_type]. For
            // example, login_type 4 gives LETO_GAME_CLICK, which holds only because each
            // constant's position equals its code.
            json.put("#event_name", StatisticEvent.values()[login_type].toString());
            json.put("#account_id", TextUtils.isEmpty(accountId) ? LoginControl.getUserId() : accountId);
            json.put("#distinct_id", TextUtils.isEmpty(distinctId) ? LoginManager.getMobile(context) : distinctId);

            // 将客户自定义的参数加入properties
            if (extraProperties != null && extraProperties.size() > 0) {
                // Extra entries are written after the built-in ones, so a custom key such as
                // game_id replaces the value set above.
                for (Map.Entry<String, String> entry : extraProperties.entrySet()) {
                    properties.put(entry.getKey(), entry.getValue());
                }
            }

            json.put("properties", properties);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
