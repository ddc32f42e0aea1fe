package com.pelnefen.game.base.loader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.HttpClientUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** Asks the game server for the games it suggests beside a game. */
public class GameListLoader {

    public interface Callback {
        void onSuccess(List<GameModel> games);

        void onFailure(String code, String msg);
    }

    public static void load(Context context, String appId, final Callback callback) {
        String url = HttpClientUtil.addQueryParam(SdkApi.getGameList(), "app_id", appId);
        HttpClientUtil.enqueue(new Request.Builder().url(url).build(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                try {
                    JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                    int code = json.get("code").getAsInt();
                    if (code != 200 || !json.has("data")) {
                        callback.onFailure(String.valueOf(code), json.has("msg") ? json.get("msg").getAsString() : "");
                        return;
                    }
                    List<GameModel> games = new Gson().fromJson(json.get("data"), new TypeToken<List<GameModel>>() {}.getType());
                    callback.onSuccess(games);
                } catch (RuntimeException e) {
                    callback.onFailure(String.valueOf(response.code()), e.getMessage());
                }
            }
        });
    }
}
