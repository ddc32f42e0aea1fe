/*
 * Sends a fire-and-forget GET to the URL from SdkApi.getJumpDot, with each map entry added as a
 * query parameter; failures are dropped and the reply is closed unread, which releases the
 * connection.
 */
package com.vallavan.lib.leto.report;

import android.content.Context;

import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.HttpClientUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** Reports a jump between games to the game server's jump statistics, its parameters in the query. */
public class JumpReporter {

    public static void report(Context context, Map<String, String> params) {
        String url = SdkApi.getJumpDot();
        // Entries are appended one by one, so the map's iteration order sets the order of the
        // query parameters.
        for (Map.Entry<String, String> e : params.entrySet()) {
            url = HttpClientUtil.addQueryParam(url, e.getKey(), e.getValue());
        }
        HttpClientUtil.enqueue(new Request.Builder().url(url).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
