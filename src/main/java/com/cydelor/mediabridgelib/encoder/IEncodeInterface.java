/*
 * Declares the video recorder contract: lifecycle calls (init, startRecord, stopRecord,
 * resetRecord, finish, release), setters for callbacks, maximum duration, surface view and
 * watermark, and updateTexture for frames.
 */
package com.cydelor.mediabridgelib.encoder;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.cydelor.bzmedia.recorder.OnRecordPCMListener;
import com.cydelor.bzmedia.recorder.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.Texture;

public interface IEncodeInterface {
    void init();

    void startRecord(Context context, String path, int quality);

    void setVideoRecorderCallBack(VideoRecorderCallBack callBack);

    void setMaxRecordDuration(long maxRecordDuration);

    void stopRecord();

    void resetRecord();

    long getMaxDuration();

    boolean attachEdgeTime();

    void delVideo();

    void setOnRecordPCMListener(OnRecordPCMListener pcmListener);

    void setOnRecorderErrorListener(OnRecorderErrorListener errorListener);

    void setGLSurfaceView(GLSurfaceView surfaceView);

    void finish();

    void release();

    /**
     * Each frame arrives as an OES texture with the video size and a rotation in degrees.
     */
    void updateTexture(Context context, Texture oesTexture, int videoWidth, int videoHeight, int degree);

    void setWaterMark(Watermark watermark);
}
