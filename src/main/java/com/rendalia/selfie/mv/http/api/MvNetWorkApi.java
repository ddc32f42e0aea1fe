package com.rendalia.selfie.mv.http.api;

import android.content.Context;

import com.rendalia.selfie.statictemplate.http.model.DownLoadType;
import com.rendalia.selfie.statictemplate.http.remote.ResourceCallback;

import java.util.Map;

/** What the MV screens ask of the network: a resource list and a download. */
public interface MvNetWorkApi {
    void enqueueInfo(Context context, Map<String, String> infoMap, ResourceCallback infoCallback);

    void download(String key, String url, String path, int totalLength, DownLoadType downLoadType, DownloadListener callback);
}
