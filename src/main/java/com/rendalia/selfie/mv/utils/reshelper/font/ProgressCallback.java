/*
 * Declares the callback that receives integer progress values from a running task.
 */
package com.rendalia.selfie.mv.utils.reshelper.font;

/**
 * 进度回调接口
 */
public interface ProgressCallback {
    void onProgress(int progress);
}
