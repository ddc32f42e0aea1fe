/*
 * Wraps a native face tracker as a singleton whose handle is built from DetectUtils settings when
 * it is constructed. Every public call checks for a nonzero handle first; trackFrame and
 * resetTracker return -1 without one, and the setters do nothing. trackFrame passes the caller's
 * rect and point arrays through to native tracking together with the pixel format code.
 * restartTracker frees the handle and builds a new one, and finalize frees it as well.
 */
package com.cydelor.rttracker;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.cydelor.mediabridgelib.detect.DetectUtils;

public class RtFaceTracker {
    private static final String TAG = "RtFaceTracker";
    /**
     * Built once by getInstance; only the context from the first call is used.
     */
    private static volatile RtFaceTracker instance = null;

    /**
     * Zero means no native tracker exists, and the public methods check for it.
     */
    private long nativeHandle = 0;

    static {
        // Both libraries load once when the class initializes, before any native method can be
        // called.
        System.loadLibrary("RtFacialOutline"); // 加载so库
        System.loadLibrary("RtTracker");
    }

    public static RtFaceTracker getInstance(Context context) {
        if (null == instance) {
            synchronized (RtFaceTracker.class) {
                if (null == instance) {
                    instance = new RtFaceTracker(context);
                }
            }
        }
        return instance;
    }

    private RtFaceTracker(Context context) {
        initNative(context);
    }

    private void initNative(Context context) {
        int enableHelperDetect = 3;
        int enableFaceCount = 24;
        int enableHandCount = 3;

        // DetectUtils settings are read only here, so later changes to them take effect only after
        // restartTracker; usysFaceDetect is the one setting that trackFrame reads again.
        nativeHandle = init(context, DetectUtils.mPrintTimeLog,
                enableHelperDetect, enableFaceCount, enableHandCount, DetectUtils.USYS_FACE_DETECT,
                DetectUtils.mPrecisionLevel, DetectUtils.ENABLE_IRIS);
    }

    private native long init(Context context, boolean mprintTimeLog, int enableHelperDetect, int enableFaceCount, int enableHandCount, boolean usysFaceDetect, int mPrecisionLevel, boolean enableIris);
    private native int track(long nativeHandle, byte[] imageData, int imageWidth, int imageHeight, int pixelFormat,
                             int featureSwitch, Rect[] faceRectArray, int facesInputNum, float[][] leftEyePointsArray, float[][] rightEyePointsArray,
                             float[][] eyesDistancePointsArray, float[][] nosePointsArray, float[][] mouthDistancePointsArray, boolean usysFaceDetect, float[][] irisPointsArray);
    private native int reset(long nativeHandle);
    private native void unInit(long nativeHandle);
    private native int setStability(long nativeHandle, long level);
    private native int setTrackMode(long nativeHandle,boolean mode);

    /**
     * Returns the native reset result, or -1 when there is no handle.
     */
    public int resetTracker() {
        if (nativeHandle != 0) {
            return reset(nativeHandle);
        } else {
            return -1;
        }
    }

    public int trackFrame(byte[] imageData, int imageWidth, int imageHeight, RTDataType pixelFormat,
                          int featureSwitch, Rect[] faceRectArray, int facesInputNum, float[][] leftEyePointsArray, float[][] rightEyePointsArray,
                          float[][] eyesDistancePointsArray, float[][] nosePointsArray, float[][] mouthDistancePointsArray, float [][] irisPointsArray) {
        if (nativeHandle != 0) {
            // pixelFormat is sent as its code, for example NV21 as 1; DetectUtils.USYS_FACE_DETECT
            // is read again on every call.
            return track(nativeHandle, imageData, imageWidth, imageHeight, pixelFormat.getValue(),
                    featureSwitch, faceRectArray, facesInputNum, leftEyePointsArray, rightEyePointsArray,
                    eyesDistancePointsArray, nosePointsArray, mouthDistancePointsArray, DetectUtils.USYS_FACE_DETECT, irisPointsArray);
        } else {
            return -1;
        }
    }

    public void setStabilityLevel(long mode){
        if(nativeHandle != 0){
            if (DetectUtils.mPrintTimeLog) Log.e("JNI_Tracker","setStability " + mode);
            // The native result is ignored.
            setStability(nativeHandle,mode);
        }
    }


    public void setTrackingMode(boolean mode){
        // Logs before the handle check, so it logs even when the call does nothing.
        if(DetectUtils.mPrintTimeLog) Log.e("JNI_Tracker","setTrackMode " + mode);
        if(nativeHandle != 0){
            setTrackMode(nativeHandle,mode);
        }
    }

    public void releaseTracker() {
        if (nativeHandle != 0) {
            unInit(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * The new handle from initNative overwrites the field.
     */
    public void restartTracker(Context context) {
        if(nativeHandle != 0){
            releaseTracker();
        }
        initNative(context);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        releaseTracker();
    }

    /**
     * Pixel formats passed to native tracking by their int codes: NV21 1, BGR 2, GRAY 3.
     */
    public enum RTDataType {
        NV21(1),
        BGR(2),
        GRAY(3);

        RTDataType(int value) {
            miValue = value;
        }

        public int getValue() {
            return miValue;
        }

        private final int miValue;
    }
}
