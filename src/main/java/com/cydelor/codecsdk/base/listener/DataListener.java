/*
 * Callback that receives a VideoFrame together with the object that produced it.
 */
package com.cydelor.codecsdk.base.listener;

import com.cydelor.codecsdk.base.bean.VideoFrame;

public interface DataListener<T> {
    void onResult(T who, VideoFrame videoFrame);
}
