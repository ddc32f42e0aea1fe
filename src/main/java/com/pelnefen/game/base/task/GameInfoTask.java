package com.pelnefen.game.base.task;

import android.content.Context;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.http.GameDetailRequest;

/** Loads a game's details from the game server. */
public class GameInfoTask {

    public interface Callback {
        void onSuccess(GameModel model);

        void onFail(String appId, String msg);
    }

    public static void load(Context context, final String appId, final Callback callback) {
        GameDetailRequest.getGameDetail(context, appId, new GameDetailRequest.GameDetailListener() {
            @Override
            public void onSuccess(GameModel data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(String code, String msg) {
                callback.onFail(appId, msg);
            }
        });
    }
}
