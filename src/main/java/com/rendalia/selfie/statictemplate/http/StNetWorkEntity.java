/*
 * Provides one shared network client for static template resources as an enum singleton
 * implementing AlgoService. Its constructor builds one OkHttp client with a disk cache, then
 * Retrofit's ResourceApi on top of it, then a DownloadManager that downloads through that API;
 * INSTANCE's methods all go through these two fields. Every request is enqueued asynchronously.
 * Resource lists come back as parsed beans, while algorithm and resource queries return the raw
 * response text, or an empty string on any failure. The constructor reads AppConfig's application
 * context, so that context must be set before the enum is first used.
 */
package com.rendalia.selfie.statictemplate.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melnetor.callback.ResultCallback;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.CommonUtils;
import com.rendalia.selfie.mv.http.DownloadManager;
import com.rendalia.selfie.mv.http.api.DownloadListener;
import com.rendalia.selfie.statictemplate.http.model.DownLoadType;
import com.rendalia.selfie.statictemplate.bean.DeviceBean;
import com.rendalia.selfie.statictemplate.http.interceptor.CacheInterceptor;
import com.rendalia.selfie.mv.http.interceptor.DateCacheInterceptor;
import com.rendalia.selfie.statictemplate.http.model.ResourceRepo;
import com.rendalia.selfie.statictemplate.http.remote.AlgoService;
import com.rendalia.selfie.statictemplate.http.remote.ResourceApi;
import com.rendalia.selfie.statictemplate.http.remote.ResourceCallback;
import com.cydelor.shop.extension.model.ShopApiManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum StNetWorkEntity implements AlgoService {

    /**
     * 实例
     */
    INSTANCE {
        // Does nothing when the service is null. An empty body or empty list is reported
        // through onFailure.
        public void enqueueInfo(Context context, int level, int tab, ResourceCallback callback) {

            if (mService != null) {
                // Fixed arguments request page 1 with up to 999 items at API level 117 and
                // strategy 1; only level and tab come from the caller.
                mService.getResourceList(
                        API_LEVEL,
                        context.getPackageName(),
                        PAGE,
                        PAGE_SIZE,
                        STRATERY,
                        level,
                        tab
                ).enqueue(new Callback<ResourceRepo>() {
                    @Override
                    public void onResponse(Call<ResourceRepo> call, Response<ResourceRepo> response) {
                        // An unsuccessful HTTP status leaves response.body() null, so it is
                        // reported here too, as an IOException rather than as the server error.
                        if (response.body() == null || response.body().getBody() == null) {
                            callback.onFailure(new IOException("Empty resource response"));
                            return;
                        }
                        List<ResourceRepo.Body.BeanInfo> list = response.body().getBody().getList();
                        if (list == null || list.isEmpty()) {
                            callback.onFailure(new IOException("Empty resource list"));
                            return;
                        }
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onFailure(Call<ResourceRepo> call, Throwable t) {
                        callback.onFailure(t);
                    }
                });
            }
        }

        @Override
        public void download(String url, String fileSavePath, String tab, int level, DownLoadType type, DownloadListener listener) {
            // Delegates to the shared DownloadManager, the same one that isDownloading queries.
            mEntity.startDownload(url, fileSavePath, tab, level, type, listener);
        }

        public void getResourceLevel(String modu, DeviceBean deviceBean) {

            // No callback is taken: a successful body is read but not kept and failures are
            // dropped, so callers learn nothing of the outcome.
            mService.postLevel(modu, deviceBean).enqueue(new Callback<ResourceRepo>() {
                @Override
                public void onResponse(Call<ResourceRepo> call, Response<ResourceRepo> response) {
                    if (response.isSuccessful()) {
                        response.body();
                    }
                }

                @Override
                public void onFailure(Call<ResourceRepo> call, Throwable t) {

                }
            });


        }

        @Override
        public void requestAlgoList(Context context, HashMap<String, String> args, ResultCallback<String> callback) {
            // The callback may be null; each response or failure calls it at most once, with
            // either the body text or an empty string.
            mService.getAlgoStyle(args)
                    .enqueue(new Callback<okhttp3.ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            okhttp3.ResponseBody body = response.body();
                            if (body != null) {
                                try {
                                    // Bytes are decoded with the platform default charset.
                                    String res = new String(body.bytes());
                                    if(callback != null){
                                        callback.doCallback(res);
                                    }
                                    // Returning here stops the empty-string fallback below from
                                    // also reaching the callback.
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached for a null body, which covers unsuccessful HTTP statuses, or
                            // for a read error, so callers cannot tell a failure from an empty
                            // response.
                            if(callback != null){
                                callback.doCallback("");
                            }
                        }

                        @Override
                        public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                            if(callback != null){
                                callback.doCallback("");
                            }
                        }
                    });
        }

        @Override
        public void requestAlgoListByGroupId(Context context, String groupId, ResultCallback<String> callback) {
            // Request arguments: the app's version code, a single window of up to 1000 items
            // starting at 0, the package name, platform "1" and the country of the current locale,
            // such as "US" for en_US.
            HashMap<String, String> args = new HashMap<>();
            args.put(VERSION, String.valueOf(getAppCode(context)));
            args.put("size", "1000");
            args.put("start", "0");
            args.put(CP, context.getPackageName());
            args.put(PLATFORM, "1");
            args.put(COUNTRY, CommonUtils.getCurrentLocale().getCountry());
            mService.getCommonResources(APP_NAME, groupId, args)
                    .enqueue(new Callback<okhttp3.ResponseBody>() {
                        // Same handling as requestAlgoList: the body text on success, an empty
                        // string otherwise.
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            okhttp3.ResponseBody body = response.body();
                            if (body != null) {
                                try {
                                    String res = new String(body.bytes());
                                    if(callback != null){
                                        callback.doCallback(res);
                                    }
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(callback != null){
                                callback.doCallback("");
                            }
                        }

                        @Override
                        public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                            if(callback != null){
                                callback.doCallback("");
                            }
                        }
                    });
        }

        @Override
        public void requestAlgoListByCategory(Context context, String groupId, ResultCallback<String> callback) {
            // Same arguments as the group request plus categoryName, which carries the groupId
            // argument, and ifHttps set to "true"; the group id is not passed separately to
            // getCategoryResources.
            HashMap<String, String> args = new HashMap<>();
            args.put(VERSION, String.valueOf(getAppCode(context)));
            args.put("size", "1000");
            args.put("start", "0");
            args.put(CP, context.getPackageName());
            args.put(PLATFORM, "1");
            args.put("categoryName", groupId);
            args.put(COUNTRY, CommonUtils.getCurrentLocale().getCountry());
            args.put(HTTPS, "true");
            mService.getCategoryResources(APP_NAME, args)
                    .enqueue(new Callback<okhttp3.ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            okhttp3.ResponseBody body = response.body();
                            if (body != null) {
                                try {
                                    String res = new String(body.bytes());
                                    if(callback != null){
                                        callback.doCallback(res);
                                    }
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(callback != null){
                                callback.doCallback("");
                            }
                        }

                        @Override
                        public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                            if(callback != null){
                                callback.doCallback("");
                            }
                        }
                    });
        }

        private int getAppCode(Context mContext) {
            // Returns this package's versionCode, or 0 if the package manager cannot find it; with
            // 0 the request still goes out with version "0".
            PackageManager pm = mContext.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return 0;
        }
    };

    /**
     * Sent as the API level argument of every resource-list request.
     */
    protected static final int API_LEVEL = 117;

    /**
     * Shared by download and isDownloading, so both see the same download state.
     */
    protected final DownloadManager mEntity;

    /**
     * Keys of the request argument maps built by the algorithm requests.
     */
    private static final String COUNTRY = "country";

    private static final String CP = "cp";

    private static final String HTTPS = "ifHttps";

    private static final String PLATFORM = "platform";

    private final static String VERSION = "version";

    protected static final int PAGE = 1;

    protected static final int PAGE_SIZE = 999;

    protected static final int STRATERY = 1;

    protected final ResourceApi mService;

    private static final String TAG = "StNetWorkImp";

    private static final String APP_NAME = "selfie";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the upper bound of the on-disk response cache.
     */
    private static final int RESPONSE_MAX_CACHE = 10 * 1024 * 1024;


    /**
     * Runs once, when the enum class is initialized on first use of INSTANCE or any member.
     */
    StNetWorkEntity() {
        // Cached responses live in the "stResponse" folder of the app cache directory.
        File httpCacheDirectory = new File(AppConfig.getInstance().appContext.getCacheDir(), "stResponse");
        Cache cache = new Cache(httpCacheDirectory, RESPONSE_MAX_CACHE);

        // The application interceptor runs for every call, cache hits included, while the network
        // interceptor sees only requests that reach the network.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(CacheInterceptor.create())
                .addNetworkInterceptor(DateCacheInterceptor.create())
                .build();
        // The base URL comes from ShopApiManager, and JSON bodies are converted with Gson.
        mService = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(ShopApiManager.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ResourceApi.class);
        // The method reference binds this mService, so downloads use the same client, cache and
        // timeouts as the other requests.
        mEntity = new DownloadManager(mService::downloadByUrl);
    }

    /**
     * Answers from the DownloadManager's own state for the given file name.
     */
    public boolean isDownloading(String fileName){
        return mEntity.isDownloading(fileName);
    }

}
