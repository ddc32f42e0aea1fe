package com.cydelor.common.network.download;

/** The outcome of one file download, by its url. */
public interface DownloadCallback {
    void onSuccess(String url);

    void onFail(String url, int errorCode, String message);
}
