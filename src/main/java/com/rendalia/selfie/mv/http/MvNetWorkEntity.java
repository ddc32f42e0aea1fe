/*
 * Single shared entry point for the MV network calls. Its one enum constant builds an OkHttp
 * client with a disk cache and interceptors, a Retrofit service over that client, and a
 * DownloadManager that fetches through the service. enqueueInfo turns a resource list response
 * into success or failure callbacks, and download passes straight to the DownloadManager, which
 * merges calls that share a key.
 */
package com.rendalia.selfie.mv.http;

import android.content.Context;

import com.melnetor.selfie.AppConfig;
import com.rendalia.selfie.mv.bean.DeviceBean;
import com.rendalia.selfie.mv.http.api.DownloadListener;
import com.rendalia.selfie.statictemplate.http.remote.ResourceCallback;
import com.rendalia.selfie.mv.http.api.MvNetWorkApi;
import com.rendalia.selfie.mv.http.api.MvService;
import com.rendalia.selfie.mv.http.interceptor.DateCacheInterceptor;
import com.rendalia.selfie.mv.http.interceptor.OfflineCacheInterceptor;
import com.rendalia.selfie.statictemplate.http.model.DownLoadType;
import com.rendalia.selfie.statictemplate.http.model.ResourceRepo;
import com.cydelor.shop.extension.model.ShopApiManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The single enum constant makes construction lazy and once only: the constructor runs when
 * INSTANCE is first used, so AppConfig's appContext must already be set by then.
 */
public enum MvNetWorkEntity implements MvNetWorkApi {
    INSTANCE;

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, the size limit of the HTTP response cache.
     */
    private static final int RESPONSE_MAX_CACHE = 1024 * 1024 * 10;
    private static final String TAG = "MvNetWorkImp";
    protected final MvService mMvService;
    protected final DownloadManager mEntity;

    MvNetWorkEntity() {
        // The cache files live in their own folder under the app's cache directory.
        File file = new File(AppConfig.getInstance().appContext.getCacheDir(), "likeeResponse");
        Cache cache = new Cache(file, RESPONSE_MAX_CACHE);
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(OfflineCacheInterceptor.create())
                .addNetworkInterceptor(DateCacheInterceptor.create())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(ShopApiManager.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mMvService = retrofit.create(MvService.class);

        // The method reference compiles because FileDownloadApi has one abstract method matching
        // MvService.downloadFile. Downloads therefore share this client with its cache and
        // timeouts.
        mEntity = new DownloadManager(mMvService::downloadFile);
    }

    @Override
    public void enqueueInfo(Context context, Map<String, String> infoMap, ResourceCallback infoCallback){
        if(mMvService != null){
            mMvService.getResourceInfo(infoMap).enqueue(new Callback<ResourceRepo>() {
                @Override
                public void onResponse(Call<ResourceRepo> call, Response<ResourceRepo> response) {
                    // A null body or an empty list is reported through onFailure.
                    if(response.body()!=null && response.body().getBody() != null){
                        List<ResourceRepo.Body.BeanInfo> beanInfos = response.body().getBody().getList();
                        if(beanInfos != null && !beanInfos.isEmpty()){
                            infoCallback.onSuccess(beanInfos);
                            return;
                        }
                    }
                    infoCallback.onFailure(new IOException("Empty resource list"));

                }

                @Override
                public void onFailure(Call<ResourceRepo> call, Throwable t) {
                    // Transport errors pass the Throwable through unchanged, unlike the empty-list
                    // case, which builds its own IOException.
                    infoCallback.onFailure(t);

                }
            });
        }
    }

    @Override
    public void download(String key, String url, String path, int totalLength, DownLoadType downLoadType, DownloadListener callback){
        mEntity.startDownload(key, url, path, totalLength, downLoadType, callback);
    }

    public void getResourceLevel(String param, DeviceBean bean) {

        mMvService.getResourceLevel(param, bean).enqueue(new Callback<ResourceRepo>() {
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


}
