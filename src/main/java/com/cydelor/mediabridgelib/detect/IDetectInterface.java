package com.cydelor.mediabridgelib.detect;

import android.content.Context;

/**
 * A face tracker the camera hands preview frames to: it is set up, started, fed frames and
 * reports the landmarks it finds to its callback and through the getters.
 */
public interface IDetectInterface {
    void init(Context context, int faceCount, boolean isDetectOnly);

    void setDetectCallBack(IDetectCallback callback);

    void startDetect();

    void stopDetect();

    void detectFrame(byte[] yuvData, int width, int height, boolean flip, int imgOrient);

    void setStability(int stability);

    void setTrackMode(boolean track);

    float[][] getMarks();

    float[][] get66Marks();

    float[][] get3DMarks();

    float[][] getEulerAngles();

    float[][] getTranslate();

    float[] getImageScale();

    void release();
}
