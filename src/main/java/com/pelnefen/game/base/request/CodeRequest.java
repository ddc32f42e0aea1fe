package com.pelnefen.game.base.request;

import android.content.Context;

import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.HttpClientUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Asks the game server for a login code of the signed-in user for a game (its page trades it for the user). */
public class CodeRequest {

    public interface Callback {
        void onSuccess(String code);

        void onFail(String code, String msg);
    }

    public static void getCode(Context context, String appId, final Callback callback) {
        String url = HttpClientUtil.addQueryParam(SdkApi.getUserCode(), "app_id", appId == null ? "" : appId);
        url = HttpClientUtil.addQueryParam(url, "mobile", LoginManager.getUserId(context));
        HttpClientUtil.enqueue(new Request.Builder().url(url).build(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail("-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.optInt("code") != 200) {
                        callback.onFail(String.valueOf(json.optInt("code")), json.optString("msg"));
                        return;
                    }
                    callback.onSuccess(json.getJSONObject("data").getString("code"));
                } catch (JSONException e) {
                    callback.onFail(String.valueOf(response.code()), e.getMessage());
                }
            }
        });
    }
}
