package com.pelnefen.game.base.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.FileCacheUtil;
import com.pelnefen.game.base.util.HttpClientUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs the host app's user in to the game server (the login request): the server answers the game
 * user, whose id, token and profile are kept as the signed-in user.
 */
public class UserInfoTask {

    public static void syncAccount(Context context, String guid, String mobile, SyncUserInfoListener listener) {
        post(context, new FormBody.Builder().add("guid", guid).add("mobile", mobile), listener);
    }

    public static void setNickname(Context context, String nickname, SyncUserInfoListener listener) {
        post(context, new FormBody.Builder().add("mobile", LoginManager.getUserId(context)).add("nickname", nickname), listener);
    }

    public static void setPortrait(Context context, String portrait, SyncUserInfoListener listener) {
        post(context, new FormBody.Builder().add("mobile", LoginManager.getUserId(context)).add("portrait", portrait), listener);
    }

    public static void post(final Context context, FormBody.Builder form, final SyncUserInfoListener listener) {
        Request request = new Request.Builder().url(SdkApi.getSyncUser()).post(form.build()).build();
        HttpClientUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) listener.onFail("-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                try {
                    JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                    if (json.get("code").getAsInt() != 200) {
                        if (listener != null) listener.onFail(json.get("code").getAsString(), json.has("msg") ? json.get("msg").getAsString() : "");
                        return;
                    }
                    String data = json.get("data").toString();
                    LoginResultBean user = new Gson().fromJson(data, LoginResultBean.class);
                    FileCacheUtil.saveJson(context, data, "GAME_USER_INFO");
                    LoginManager.saveLoginInfo(context, user);
                    if (listener != null) listener.onSuccess(user);
                } catch (RuntimeException e) {
                    if (listener != null) listener.onFail(String.valueOf(response.code()), e.getMessage());
                }
            }
        });
    }
}
