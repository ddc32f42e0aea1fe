package com.cydelor.mediabridgelib.detect;

/** Receives each frame's face landmarks from an IDetectInterface; null arrays mean no face. */
public interface IDetectCallback {
    void onDetect2D(float[][] marks, float[][] eulerAngles, float[][] rawMarks, float[][] rawEulerAngles);

    void onDetect3D(float[][] marks66, float[][] marks3D, float[][] translate, float[] imageScale);
}
