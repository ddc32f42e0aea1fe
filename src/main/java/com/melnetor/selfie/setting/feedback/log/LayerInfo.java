/*
 * Posts the feedback form without blocking the caller. submitFeedback builds the request on the
 * calling thread through buildRequest, then runs it on a new thread named "feedback". The outcome
 * is only logged, as the HTTP status or the IOException; nothing is retried or passed back to the
 * caller.
 */
package com.melnetor.selfie.setting.feedback.log;

import android.content.Context;
import android.util.Log;

import com.melnetor.selfie.setting.feedback.FeedbackInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a user's feedback to the feedback server: the text fields, the device details and the
 * attached pictures, as one multipart form, on a worker thread. The server's address is the
 * system property feedback.server, when set.
 */
public class LayerInfo {
    private static final String TAG = "LayerInfo";
    static final String SERVER = "https://feedback.example/api/feedback";

    public static void submitFeedback(Context context, FeedbackInfo info) {
        final Request request = buildRequest(context.getApplicationContext(), info);
        new Thread(() -> {
            // A new OkHttpClient is made for each submission. Try-with-resources closes the
            // response, which releases its connection whatever the status code.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                Log.i(TAG, "feedback sent: " + response.code());
            } catch (IOException e) {
                Log.w(TAG, "feedback not sent", e);
            }
        }, "feedback").start();
    }

    static Request buildRequest(Context context, FeedbackInfo info) {
        // A FORM body is sent as multipart/form-data. String.valueOf turns a null email,
        // description, channel or app version into the text "null" rather than failing.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", String.valueOf(info.getEmail()))
                .addFormDataPart("description", String.valueOf(info.getDescription()))
                .addFormDataPart("brand", info.brand)
                .addFormDataPart("model", info.model)
                .addFormDataPart("os", info.osVersion)
                .addFormDataPart("language", info.language)
                .addFormDataPart("channel", String.valueOf(info.channel))
                .addFormDataPart("version", String.valueOf(FeedbackInfo.getAppVersion(context)))
                .addFormDataPart("device", info.getDeviceInfo());
        // Each picture becomes its own part, all named "image" and sent under the file's own name;
        // a null list sends the form without pictures. OkHttp reads the files only when it writes
        // the body on the worker thread.
        List<String> images = info.getImagePaths();
        if (images != null) {
            for (String path : images) {
                File file = new File(path);
                body.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
        }
        return new Request.Builder().url(System.getProperty("feedback.server", SERVER)).post(body.build()).build();
    }
}
