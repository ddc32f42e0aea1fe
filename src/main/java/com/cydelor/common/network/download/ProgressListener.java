package com.cydelor.common.network.download;

/** Bytes read so far of one download, by its url. */
public interface ProgressListener {
    void onProgress(String url, long current, long total);
}
