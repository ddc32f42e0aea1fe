package com.melnetor.util;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * MD5 digests as lowercase hex, on the base-event library's hasher; and the plain text fetch of a
 * service URL that the shop lists use.
 */
public class Md5Utils {

    private static OkHttpClient client;

    public static String getMd5(String text) {
        return com.cydelor.baseevent.Md5Utils.Companion.md5(text);
    }

    /**
     * Fetches url (a POST of form when it is given, else a GET) with the extra headers, and returns
     * the body text; null when the request fails or the server answers with an error code.
     */
    public static String fetch(Context context, String url, Map<String, String> headers, Map<String, String> form) {
        if (client == null) {
            client = new OkHttpClient();
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        if (form != null) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                body.add(field.getKey(), field.getValue());
            }
            builder.post(body.build());
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
