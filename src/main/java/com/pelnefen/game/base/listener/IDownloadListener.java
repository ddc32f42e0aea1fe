/*
 * Callbacks a download reports through: byte progress, cancellation, the finished file path, or a
 * JumpError.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

/**
 * 通用下载监听
 */
@Keep
public interface IDownloadListener {
    void onProgressUpdate(int progress, long receivedSize);
    void onCancel();
    void onComplete(String filePath);
    void onError(JumpError error, String message);
}
