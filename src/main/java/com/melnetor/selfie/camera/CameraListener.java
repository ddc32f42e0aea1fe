/*
 * Callback contract between the camera pipeline and its owner. It delivers paths, timestamps, raw
 * frames with size and format, viewport and face parameters, and preview and capture events. It
 * also answers queries on recording, front camera and camera state.
 */
package com.melnetor.selfie.camera;

import com.cydelor.bzmedia.bean.ViewPort;
import com.cydelor.render.param.ParamFace;

public interface CameraListener {
    void onPathList(String[] path, int dir);

    void onPathPair(String path1, String path2);

    void onTimestamp(long timestamp);

    void onPathChanged(String path);

    void setViewPort(ViewPort mViewPort);

    void applyFaceParam(ParamFace paramFace, boolean hasFace, boolean earsFace);

    void onFrameData(byte[] frameData, int size, int format);

    void onTimedPath(String path, long duration);

    void setFlash(boolean isOpen);

    void onPreviewReady();

    void onCaptureStart();

    void onCaptureEnd();

    void onRecordStop();

    void setMirror(boolean mirror);

    boolean isRecording();

    void setMode(int photoMode);

    boolean isFrontCamera();

    int getCameraState();
}
