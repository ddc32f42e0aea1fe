package com.rendalia.selfie.mv.http.api;

/**
 * Progress of one resource download: started, percent done, the saved file's path, or why it failed.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onSuccess(String path);

    void onFailure(String message);
}
