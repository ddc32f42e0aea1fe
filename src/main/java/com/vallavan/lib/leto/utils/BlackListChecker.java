/*
 * Queries the game/blacklist endpoint under SdkApi.getBase with the app id as app_id, and answers
 * the listener asynchronously on the HTTP client's callback: inBlackList with the
 * data.in_black_list flag, or onFail on network or parse errors. A null listener turns the call
 * into fire and forget.
 */
package com.vallavan.lib.leto.utils;

import android.content.Context;

import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.HttpClientUtil;
import com.vallavan.lib.leto.listener.IBlackListListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** Asks the game server whether a game is blocked for this channel. */
public class BlackListChecker {

    public static void check(Context context, String appId, final IBlackListListener listener) {
        String url = HttpClientUtil.addQueryParam(SdkApi.getBase() + "game/blacklist", "app_id", appId);
        HttpClientUtil.enqueue(new Request.Builder().url(url).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No HTTP status exists for a network failure, so the code reported is "-1".
                if (listener != null) listener.onFail("-1", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // A missing data object or missing flag counts as not blocked (false), not as
                    // a failure.
                    if (listener != null) listener.inBlackList(json.optJSONObject("data") != null
                            && json.getJSONObject("data").optBoolean("in_black_list"));
                } catch (JSONException e) {
                    // A body that is not JSON reports the HTTP status as the code, e.g. "500" for
                    // a server error page.
                    if (listener != null) listener.onFail(String.valueOf(response.code()), e.getMessage());
                }
            }
        });
    }
}
