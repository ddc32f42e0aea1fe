/*
 * Declares the algorithm operations: three list queries that report a String result through
 * ResultCallback, and a download that takes a save path, checksum, resource id and type and
 * reports to a DownloadListener.
 */
package com.rendalia.selfie.statictemplate.http.remote;

import android.content.Context;

import com.melnetor.callback.ResultCallback;
import com.rendalia.selfie.mv.http.api.DownloadListener;
import com.rendalia.selfie.statictemplate.http.model.DownLoadType;

import java.util.HashMap;

public interface AlgoService {
    /**
     * The map carries the request parameters as string key and value pairs.
     */
    void requestAlgoList(Context context, HashMap<String, String> map, ResultCallback<String> callback);
    void requestAlgoListByCategory(Context context, String algoCategory, ResultCallback<String> callback);
    void requestAlgoListByGroupId(Context context, String groupId, ResultCallback<String> callback);

    void download(
            String url,
            String savePath,
            String resMd5,
            int resourceId,
            DownLoadType downLoadType,
            DownloadListener downloadListener
    );
}
