/*
 * Fetches sticker scene lists and per-scene sticker lists from a remote HTTP service and copies
 * them into StickerCache. One lazily built instance owns the Retrofit interface and the app
 * version string. Each request sends the last stored server timestamp, and a reply coded 304 gives
 * onSuccess(null, true). Fresh data is saved as JSON with its new timestamp, then parsed and
 * delivered with false. The loadCached methods read the same stored JSON synchronously, so callers
 * can show cached lists and then refresh them.
 */
package com.cydelor.sticker.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melnetor.app.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.common.utils.Logger;
import com.cydelor.sticker.cache.StickerCache;
import com.cydelor.sticker.server.api.LoadCallback;
import com.cydelor.sticker.server.api.SceneApi;
import com.cydelor.sticker.server.response.BaseResponse;
import com.cydelor.sticker.server.response.Scene;
import com.cydelor.sticker.server.response.Sticker;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.CustomGsonConvertFactory;

public class StickerServer {
    /**
     * Declared volatile so the double-checked locking in getInstance does not publish a partly
     * built instance to another thread.
     */
    private static volatile StickerServer instance;

    private static String BASE_URL = "https://stickers.example/";
    private static String BETA_BASE_URL = "https://stickers-beta.example/";
    private String sceneListEndpoint = "listAllScene";
    /**
     * Both endpoint names are passed as the first argument to the same fetchScene method.
     */
    private String resourceEndpoint = "listResource";
    private StickerCache cacheStore;
    private SceneApi api;
    /**
     * Read once at construction and sent as the version parameter on every request.
     */
    private String appVersion;

    public StickerServer() {
        this.cacheStore = StickerCache.getInstance();
        // The base URL is read only here, so useBetaServer has effect only if called before the
        // first getInstance; the system property sticker.server, when set, points it elsewhere.
        Retrofit retrofit = (new retrofit2.Retrofit.Builder()).baseUrl(System.getProperty("sticker.server", BASE_URL)).addConverterFactory(CustomGsonConvertFactory.create()).client((new okhttp3.OkHttpClient.Builder()).connectTimeout(30L, TimeUnit.SECONDS).build()).build();
        this.api = retrofit.create(SceneApi.class);
        // AppContext.get() must already hold a context here. getInstance sets it before
        // constructing when it is given a non-null context.
        this.appVersion = this.getAppVersion(AppContext.get());
    }

    public static void useBetaServer(boolean use) {
        // A false argument leaves BASE_URL at its current value.
        BASE_URL = use ? BETA_BASE_URL : BASE_URL;
    }

    public static StickerServer getInstance(Context context) {
        if (context != null) {
            // Runs on every call that passes a context, even after the instance exists.
            AppContext.init(context);
        }

        if (instance == null) {
            synchronized(StickerServer.class) {
                if (instance == null) {
                    instance = new StickerServer();
                }
            }
        }

        return instance;
    }

    public void loadCachedScenes(LoadCallback<List<Scene>> callback) {
        String json = this.cacheStore.getSceneJson();
        // Nothing is delivered when there is no callback or no stored scene JSON. Parsed scenes
        // are passed with false as the second argument.
        if (callback != null && !TextUtils.isEmpty(json)) {
            List<Scene> scenes = (new Gson()).fromJson(json, (new TypeToken<List<Scene>>() {
            }).getType());
            callback.onSuccess(scenes, false);
        }

    }

    public void requestScenes(final LoadCallback<List<Scene>> callback) {
        Map<String, String> params = new HashMap();
        params.put("version", this.appVersion);
        params.put("lang", this.getLanguage());
        params.put("apiLevel", "15");
        params.put("platform", "2");
        // Sends the server timestamp from the previous stored scene fetch, or 0 when none is
        // stored, so the server can answer 304 when nothing changed.
        params.put("lastStamp", this.cacheStore.getRequestTimestamp() + "");
        params.put("eCode", "0");
        this.api.fetchScene(this.sceneListEndpoint, params).enqueue(new Callback<BaseResponse>() {
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // A non-200 status or an empty body goes to onError. A 200 with a body goes on to
                // the code carried inside the body.
                if (response != null && response.code() == 200 && response.body() != null) {
                    Logger.debug("ShopResourceServer", "请求贴纸组成功 ");
                    if (response.body().getCode() == 304) {
                        Logger.debug("ShopResourceServer", "距离上一次请求 暂无数据更新");
                        if (callback != null) {
                            callback.onSuccess(null, true);
                        }

                    } else {
                        String data = response.body().getData();
                        // The literal string "null" counts as no data, just like an empty string.
                        // The timestamp and JSON are saved before parsing, so loadCachedScenes
                        // sees them next time.
                        if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                            StickerServer.this.cacheStore.saveRequestTimestamp(response.body().getTimestamp());
                            StickerServer.this.cacheStore.saveSceneJson(data);
                            List<Scene> scenes = (new Gson()).fromJson(data, (new TypeToken<List<Scene>>() {
                            }).getType());
                            if (callback != null) {
                                callback.onSuccess(scenes, false);
                            }
                        }

                    }
                } else {
                    if (callback != null) {
                        callback.onError("onResponse but data error!!");
                    }

                }
            }

            // Network failures and conversion failures arrive here. The throwable is logged and
            // callers get onError("onFailure").
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (t != null) {
                    Logger.error("ShopResourceServer", t.toString());
                } else {
                    Logger.error("ShopResourceServer", "Failure but no error msg");
                }

                if (callback != null) {
                    callback.onError("onFailure");
                }

            }
        });
    }

    public void loadCachedStickers(Scene s, LoadCallback<List<Sticker>> callback) {
        // s must be non-null, because its id is read before the callback check.
        int sceneId = s.getSceneId();
        String json = this.cacheStore.getStickerJson(sceneId);
        if (callback != null) {
            // Falls back to the -1000 all-stickers list when this scene has nothing stored or its
            // JSON parses to null. getAllStickers may itself return null.
            if (!TextUtils.isEmpty(json)) {
                List<Sticker> stickers = (new Gson()).fromJson(json, (new TypeToken<List<Sticker>>() {
                }).getType());
                if (stickers == null) {
                    callback.onSuccess(this.cacheStore.getAllStickers(), false);
                } else {
                    // Each parsed sticker is tagged with the id it was looked up under, so a
                    // sticker from scene 5 gets "5" and any parsed value is replaced.
                    for(int i = 0; i < stickers.size(); ++i) {
                        Sticker sticker = stickers.get(i);
                        sticker.setSceneId(String.valueOf(sceneId));
                    }

                    callback.onSuccess(stickers, false);
                }
            } else {
                callback.onSuccess(this.cacheStore.getAllStickers(), false);
            }

        }
    }

    public void requestStickers(Scene s, final LoadCallback<List<Sticker>> callback, int resolution) {
        final int sceneId = s.getSceneId();
        // The scene's modification time is only logged. The request sends the stored stamp
        // instead.
        long newTimestamp = s.getGmtModified();
        long lastTimestamp = this.cacheStore.getSceneTimestamp(sceneId);
        Logger.debug("ShopResourceServer", "last = " + lastTimestamp + "  new = " + newTimestamp);
        Map<String, String> params = new HashMap();
        params.put("version", this.appVersion);
        params.put("lang", this.getLanguage());
        params.put("apiLevel", "15");
        params.put("platform", "2");
        params.put("sceneId", sceneId + "");
        params.put("compressType", "7z");
        params.put("resolution", resolution + "");
        // For a scene never fetched this is -1, since getSceneTimestamp defaults to -1 when
        // preferences exist.
        params.put("lastStamp", lastTimestamp + "");
        params.put("eCode", "0");
        this.api.fetchScene(this.resourceEndpoint, params).enqueue(new Callback<BaseResponse>() {
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getCode() == 304) {
                        Logger.debug("ShopResourceServer", "获取贴纸列表 无更改,无需再次获取");
                        if (callback != null) {
                            callback.onSuccess(null, true);
                        }

                    } else {
                        String data = response.body().getData();
                        // An empty or "null" payload here goes to onError. A valid one is saved
                        // with its server timestamp before parsing, so the next call for this
                        // scene sends that stamp.
                        if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                            StickerServer.this.cacheStore.saveStickerJson(sceneId, data);
                            StickerServer.this.cacheStore.saveSceneTimestamp(sceneId, response.body().getTimestamp());
                            List<Sticker> stickers = (new Gson()).fromJson(data, (new TypeToken<List<Sticker>>() {
                            }).getType());
                            if (stickers != null) {
                                for(int i = 0; i < stickers.size(); ++i) {
                                    Sticker sticker = stickers.get(i);
                                    sticker.setSceneId(String.valueOf(sceneId));
                                }
                            }

                            if (callback != null) {
                                callback.onSuccess(stickers, false);
                            }

                        } else {
                            if (callback != null) {
                                callback.onError("onResponse but data null!!");
                            }

                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError("onResponse but data error!!");
                    }

                }
            }

            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (t != null) {
                    Logger.error("ShopResourceServer", t.toString());
                } else {
                    Logger.error("ShopResourceServer", "Failure but no error msg");
                }

                if (callback != null) {
                    callback.onError("onFailure");
                }

            }
        });
    }

    public String getLanguage() {
        // Uses only the language code of the default locale, such as "fr" for a French locale, and
        // "en" when the locale has none.
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }

        return language;
    }

    public String getAppVersion(Context mContext) {
        PackageManager pm = mContext.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package cannot be found, the fixed string "1.1.1" is sent as the version
            // instead.
            e.printStackTrace();
            return "1.1.1";
        }
    }
}
