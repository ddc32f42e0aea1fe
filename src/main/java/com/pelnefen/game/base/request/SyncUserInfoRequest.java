package com.pelnefen.game.base.request;

import android.content.Context;

import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.task.UserInfoTask;

import okhttp3.FormBody;

/** Asks the game server for the signed-in game user again (the login request, by id and token). */
public class SyncUserInfoRequest {

    public static void syncUserInfo(Context context, String userId, String token, SyncUserInfoListener listener) {
        UserInfoTask.post(context, new FormBody.Builder().add("mobile", userId == null ? "" : userId)
                .add("user_token", token == null ? "" : token), listener);
    }
}
