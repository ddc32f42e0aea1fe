package com.pelnefen.game.base.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.HttpClientUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Asks the game server for a game's details (name, icon, package address...). */
public class GameDetailRequest {

    public interface GameDetailListener {
        void onSuccess(GameModel data);

        void onFail(String code, String msg);
    }

    public interface Callback extends GameDetailListener {
    }

    public static void getGameDetail(Context context, String appId, final GameDetailListener listener) {
        String url = HttpClientUtil.addQueryParam(SdkApi.getGameDetail(), "app_id", appId);
        url = HttpClientUtil.addQueryParam(url, "mobile", LoginManager.getUserId(context));
        HttpClientUtil.enqueue(new Request.Builder().url(url).build(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail("-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    listener.onFail(String.valueOf(response.code()), response.message());
                    return;
                }
                try {
                    JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                    int code = json.get("code").getAsInt();
                    if (code != 200 || !json.has("data")) {
                        listener.onFail(String.valueOf(code), json.has("msg") ? json.get("msg").getAsString() : "");
                        return;
                    }
                    listener.onSuccess(new Gson().fromJson(json.get("data"), GameModel.class));
                } catch (RuntimeException e) {
                    listener.onFail("-1", e.getMessage());
                }
            }
        });
    }
}
