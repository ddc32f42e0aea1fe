/*
 * Sends each profile request with OkHttp on a background thread and delivers its answer on the
 * main thread. Each public method either hands a BodyHandler to get(), which puts uid and token in
 * the query string, or builds its own POST. Every request that is sent goes through enqueue(),
 * which reads the body and posts onBody or onFailure through MAIN. The three requests that return
 * a profile share userInfoHandler.
 */
package com.cydelor.challenge.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.challenge.server.model.ResultImageList;
import com.cydelor.challenge.server.model.ResultInfo;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.GetUserInfoCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The profile requests of the community server (the system property challenge.server names its
 * host): the user's info, gallery list and like count, and the edited profile. Answers come back on
 * the main thread.
 */
public class UserProfileManager {
    /**
     * One client serves all requests, so they share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Every handler call is posted here, so callbacks may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    public interface OnImageCallback {
        void onSucceed(List<String> urllist);

        void onFailure();
    }

    public interface OnUserInfoLikeNumCallback {
        void onSucceed(int likeNum);

        void onFailure();
    }

    /**
     * Called by enqueue() on the main thread: onBody with a 2xx body, or onFailure on a network
     * error, a non-2xx answer or any exception thrown from onBody.
     */
    private interface BodyHandler {
        void onBody(String body) throws Exception;

        void onFailure();
    }

    static String url(String path) {
        return SessionManager.getV2Url(path);
    }

    /** Fetches the signed-in account's full info; the callback gets it or the server's code. */
    public static void getUserInfo(Context context, GetUserInfoCallback callback) {
        UserInfo me = UserManager.getInstance().getMyAccount();
        // With no stored account the callback fails at once, on the caller's thread, with 301, the
        // server's invalid-token code, so callers handle both cases alike.
        if (me == null) {
            callback.onFail("not signed in", 301);
            return;
        }
        get("/userApi/userInfo", me.uid, me.token, userInfoHandler(callback));
    }

    public static void getGalleryImgList(String uid, String token, OnImageCallback callback) {
        get("/userApi/galleryList", uid, token, new BodyHandler() {
            @Override
            public void onBody(String body) {
                ResultImageList result = GSON.fromJson(body, ResultImageList.class);
                // An empty body parses to null and a non-success answer counts as a failure; a
                // malformed body throws and also ends in onFailure.
                if (result != null && result.isSuccess()) {
                    callback.onSucceed(result.d);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    public static void getUserInfoLikeNum(String uid, String token, OnUserInfoLikeNumCallback callback) {
        get("/userApi/likeNum", uid, token, new BodyHandler() {
            @Override
            public void onBody(String body) {
                ResultInfo result = GSON.fromJson(body, ResultInfo.class);
                if (result != null && result.isSuccess()) {
                    // A missing or non-numeric d makes parseInt throw, which enqueue() turns into
                    // onFailure.
                    callback.onSucceed(Integer.parseInt(result.d));
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /** Sends the edited name and description; the callback gets the profile as the server now holds it. */
    public static void updateUserInfo(UserInfo userInfo, GetUserInfoCallback callback) {
        // The form also carries gender and birthday as decimal strings; the birthday editor sends
        // birthday in seconds.
        FormBody form = new FormBody.Builder()
                .add("uid", userInfo.uid).add("token", userInfo.token)
                .add("userName", userInfo.userName).add("description", userInfo.description)
                .add("gender", String.valueOf(userInfo.gender)).add("birthday", String.valueOf(userInfo.birthday))
                .build();
        enqueue(new Request.Builder().url(url("/userApi/updateUserInfo")).post(form).build(),
                userInfoHandler(callback));
    }

    /** Sends a head image; the callback gets the profile with the image first in its gallery. */
    public static void uploadHeadImage(UserInfo userInfo, byte[] picture, GetUserInfoCallback callback) {
        // uid and token go in the query string because the body is the raw picture bytes, sent as
        // image/jpeg.
        HttpUrl url = HttpUrl.get(url("/userApi/uploadHeadImage")).newBuilder()
                .addQueryParameter("uid", userInfo.uid).addQueryParameter("token", userInfo.token).build();
        enqueue(new Request.Builder().url(url).post(RequestBody.create(MediaType.get("image/jpeg"), picture)).build(),
                userInfoHandler(callback));
    }

    private static BodyHandler userInfoHandler(GetUserInfoCallback callback) {
        return new BodyHandler() {
            @Override
            public void onBody(String body) {
                BaseResponseModel<UserInfo> model = GSON.fromJson(body,
                        new TypeToken<BaseResponseModel<UserInfo>>() { }.getType());
                // Only code 200 with data counts as success. An empty body parses to null, so
                // reading model.code throws and the caller gets the network-error path instead.
                if (model.code == 200 && model.data != null) {
                    callback.onSuccess(model.data);
                } else {
                    callback.onFail(model.msg, model.code);
                }
            }

            @Override
            public void onFailure() {
                // -1 marks a failure with no usable server answer.
                callback.onFail("network error", -1);
            }
        };
    }

    private static void get(String path, String uid, String token, BodyHandler handler) {
        // addQueryParameter percent-encodes uid and token.
        HttpUrl url = HttpUrl.get(url(path)).newBuilder()
                .addQueryParameter("uid", uid).addQueryParameter("token", token).build();
        enqueue(new Request.Builder().url(url).build(), handler);
    }

    private static void enqueue(Request request, BodyHandler handler) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread; only the handler call moves to the main thread.
                MAIN.post(handler::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read here, off the main thread, because string() blocks; a
                    // non-2xx status or a missing body leaves it null. Closing in finally releases
                    // the connection either way.
                    body = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                } finally {
                    response.close();
                }
                MAIN.post(() -> {
                    if (body == null) {
                        handler.onFailure();
                        return;
                    }
                    try {
                        // An exception from parsing or handling becomes onFailure instead of being
                        // thrown on the main thread.
                        handler.onBody(body);
                    } catch (Exception e) {
                        handler.onFailure();
                    }
                });
            }
        });
    }
}
