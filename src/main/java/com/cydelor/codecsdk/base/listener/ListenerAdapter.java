/*
 * Gives every VideoDecoder.ProgressListener method an empty body, so a subclass overrides only the
 * callbacks it needs. The two onProgress overloads take either a position in microseconds or a
 * float rate.
 */
package com.cydelor.codecsdk.base.listener;

import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.error.CodecError;

public class ListenerAdapter implements VideoDecoder.ProgressListener {
    @Override
    public void onComplete(VideoDecoder videoDecoder) {}

    @Override
    public void onProgress(VideoDecoder videoDecoder, long currentUs) {}

    @Override
    public void onProgress(VideoDecoder videoDecoder, float progressRate) {}

    @Override
    public void onError(VideoDecoder videoDecoder, CodecError.ErrorInfo errorInfo) {}
}
