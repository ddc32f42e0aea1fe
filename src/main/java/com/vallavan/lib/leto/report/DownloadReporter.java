/*
 * Posts the caller's parameters as a form to the download-statistics address without waiting for
 * the answer. Neither the outcome nor an error reaches the caller.
 */
package com.vallavan.lib.leto.report;

import android.content.Context;

import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.HttpClientUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Tells the game server's statistics that a game's app is being downloaded. */
public class DownloadReporter {

    public static void reportDownload(Context context, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with a null value are left out of the form instead of being sent as fields.
            if (e.getValue() != null) form.add(e.getKey(), e.getValue());
        }
        HttpClientUtil.enqueue(new Request.Builder().url(SdkApi.getDownloadGameDot()).post(form.build()).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not read; closing the response still releases its connection.
                response.close();
            }
        });
    }
}
