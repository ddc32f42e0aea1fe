package com.cydelor.codecsdk.base.callback;

import com.cydelor.codecsdk.base.error.CodecError;

/**
 * 错误监听器
 */
public interface CodecListener<T> {

    /**
     * 监听编码过程
     * @param encoder 编码器
     * @param progress 进度
     */
    void onProgress(T encoder, float progress);

    /**
     * 监听编码错误
     * @param info 错误信息
     */
    void onError(T encoder, CodecError.ErrorInfo info);

    /**
     * 编码完成
     * @param encoder 编码器
     */
    void onComplete(T encoder);
}
