/*
 * Wraps a native face tracker (RtFaceTracker) behind the detection interface as a lazily created
 * singleton. Each frame passed to detectFrame runs synchronously through trackFrame into
 * preallocated buffers for up to three faces. Faces that pass an angle filter become oriented
 * 106-point landmarks, Euler angles, normalized 66-point marks, 3D marks, translation and scale.
 * These are cached in fields for the getters and pushed to the callback. Callers should run
 * getInstance, init (without it no tracker exists and every frame reports zero faces),
 * setDetectCallBack and startDetect before detectFrame. The static helpers convert landmark arrays
 * between orientations and test eye and mouth state.
 */
package com.lanrovo.rttracker.detect;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.IDetectCallback;
import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.cydelor.mediabridgelib.util.LogUtil;
import com.cydelor.rttracker.RtFaceTracker;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Many arrays handed to the callback and getters are per-face buffers reused by later frames, so a
 * consumer that keeps data past the callback must copy it.
 */
public class RtTrackerDetectHelper implements IDetectInterface {
    public static final String API_LEVEL = "11";
    public static final String CODE_ENGINE = "0";
    /**
     * Points per face; the 212-float layouts used below hold these 106 points as x,y pairs.
     */
    public static final int FACE_COUNT_NUMBER = 106;
    public static final boolean isUls = true;
    public static final boolean ulsLib = false;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built object.
     */
    private static volatile RtTrackerDetectHelper instance = null;
    /**
     * Precision and stability values seen at the last init; initTracker compares them with the
     * DetectUtils globals to decide whether the tracker must restart.
     */
    private int cachedPrecisionLevel;
    private long cachedStability;
    private IDetectCallback callback;
    private boolean detectOnly;
    private int frameCounter;
    private Handler handler;
    float[] imageScale;
    private Float[] imageScales;
    private List<Float> imageScaleList;
    private int lastHeight;
    private int lastOrientation;
    private int lastWidth;
    private List<float[]> landmarks2DList;
    private float[][] marks3DArray;
    private List<float[]> marks3DList;
    private float[][] marks66Array;
    private List<float[]> marks66NormList;
    protected float[][] marks;
    private boolean running;
    private float smoothedScale;
    private List<float[]> translateList;
    private float[][] translateArray;
    private HandlerThread workThread;
    public static final int MOUTH_DETECT_INDEX = 84;
    private List<float[]> eulerAngleList = new ArrayList();
    protected float[][] eulerAngleArray = null;
    Rect[] faceRects = new Rect[3];
    /**
     * Tracker output buffers, one row per face for at most three faces; trackFrame fills them in
     * place on every frame and they are never reallocated.
     */
    float[][] landmarks106 = (float[][]) Array.newInstance(Float.TYPE, 3, 212);
    float[][] eulerAngles3 = (float[][]) Array.newInstance(Float.TYPE, 3, 3);
    /**
     * Planar layout per face: 66 x values, then 66 y values, then 66 z values, as storeMarks3D
     * reads them.
     */
    float[][] marks3DRaw198 = (float[][]) Array.newInstance(Float.TYPE, 3, 198);
    float[][] marks66Raw = (float[][]) Array.newInstance(Float.TYPE, 3, 132);
    /**
     * Per face the tracker's centre x, centre y and a scale value in slot 2, which becomes the
     * image scale.
     */
    float[][] centerPoints = (float[][]) Array.newInstance(Float.TYPE, 3, 3);
    /**
     * Filled by trackFrame but not read anywhere in this class.
     */
    private float[][] poseParams = (float[][]) Array.newInstance(Float.TYPE, 3, 81);
    /**
     * Interleaved xyz copy of marks3DRaw198, rebuilt for each accepted face by storeMarks3D.
     */
    float[][] marks3D66Store = (float[][]) Array.newInstance(Float.TYPE, 3, 198);
    float[] translateBuffer = new float[2];
    float[] marks3DNegated = new float[198];
    /**
     * Scratch for mirrored 66-point marks; normalizeMarks copies out of it, so one buffer serves
     * every face.
     */
    float[] marks66Mirrored = new float[132];
    int pendingCount = 0;
    private RtFaceTracker tracker = null;

    /**
     * Private so instances come only from getInstance; the -1 sentinels mean no frame has been
     * tracked yet, which stops the first frame from resetting the tracker.
     */
    private RtTrackerDetectHelper() {
        smoothedScale = 0.0f;
        frameCounter = 0;
        cachedPrecisionLevel = DetectUtils.mPrecisionLevel;
        cachedStability = DetectUtils.STABILITY;
        running = false;
        detectOnly = false;
        landmarks2DList = new ArrayList();
        eulerAngleArray = null;
        marks = null;
        marks66NormList = new ArrayList();
        marks3DList = new ArrayList();
        translateList = new ArrayList();
        imageScaleList = new ArrayList();
        imageScale = new float[1];
        marks66Array = null;
        marks3DArray = null;
        translateArray = null;
        imageScales = null;
        // Per-face output buffers, indexed by face slot, reused from frame to frame.
        this.normalizedBuffers = new float[3][];
        this.orientedBuffers = new float[3][];
        lastOrientation = -1;
        lastHeight = -1;
        lastWidth = -1;
        // Rects start empty so no face is counted as pre-detected until setFaceRect supplies real
        // ones.
        for (int i = 0; i < this.faceRects.length; i++) {
            this.faceRects[i] = new Rect();
        }
    }

    /**
     * Double-checked locking: the unsynchronized check keeps the common path lock-free, and the
     * second check inside the lock stops two threads from both creating an instance.
     */
    public static RtTrackerDetectHelper getInstance() {
        if (instance == null) {
            synchronized (RtTrackerDetectHelper.class) {
                if (instance == null) {
                    instance = new RtTrackerDetectHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Quits any earlier worker before creating a new one, so repeated starts never leave two
     * loopers running; getLooper blocks until the new thread has its looper.
     */
    private void startThread() {
        HandlerThread handlerThread = this.workThread;
        if (handlerThread != null) {
            handlerThread.quit();
        }
        this.workThread = new HandlerThread("RtTracker Thread");
        this.workThread.start();
        Looper looper = this.workThread.getLooper();
        this.handler = new Handler(looper);
    }

    /**
     * Restarts the native tracker only when the precision level or stability changed since the
     * last init. It then derives stability from precision and records both values for the next
     * comparison.
     */
    private void initTracker(Context context) {
        this.tracker = RtFaceTracker.getInstance(context);
        boolean precisionChanged = cachedPrecisionLevel != DetectUtils.mPrecisionLevel;
        boolean stabilityChanged = cachedStability != DetectUtils.STABILITY;
        if (precisionChanged || stabilityChanged) {
            this.tracker.restartTracker(context);
        }
        // Overwrites the global: precision level 0 gives stability 3, any other level gives 0.
        // Because the cache is updated after this, an unchanged precision level will not trigger
        // another restart.
        DetectUtils.STABILITY = (long)(DetectUtils.mPrecisionLevel == 0 ? 3 : 0);
        this.tracker.setStabilityLevel(DetectUtils.STABILITY);
        // Detect-only mode turns tracking off so each frame is treated on its own.
        this.tracker.setTrackingMode(!this.detectOnly);
        cachedPrecisionLevel = DetectUtils.mPrecisionLevel;
        cachedStability = DetectUtils.STABILITY;
        smoothedScale = 0.0f;
        frameCounter = 0;
    }

    /**
     * Clears the per-frame lists first so a frame with no faces never shows data from the previous
     * one. Outputs are published as arrays and callbacks only at the end.
     */
    private void runDetection(byte[] yuvData, int imgHeight, int imgWidth,
                              boolean flip, int imgOrient) {
        int faceCount;
        landmarks2DList.clear();
        eulerAngleList.clear();
        marks66NormList.clear();
        marks3DList.clear();
        translateList.clear();
        imageScaleList.clear();
        // Stays 0 unless external face rects are in use, so the tracker is then told no faces are
        // given.
        int trackedFaces = 0;

        if (tracker != null) {

            // Any change of orientation or frame size invalidates the running track
            if (lastOrientation < 0 || imgOrient == lastOrientation) {
                if (lastHeight <= 0 || imgHeight == lastHeight) {
                    if (lastWidth > 0 && imgWidth != lastWidth) {
                        LogUtils.log("RtFace_DetectHelper", "reset tracker !!!!");
                        tracker.resetTracker();
                    }
                } else {
                    LogUtils.log("RtFace_DetectHelper", "reset tracker !!!!");
                    tracker.resetTracker();
                }
            } else {
                LogUtils.log("RtFace_DetectHelper", "reset tracker !!!!");
                tracker.resetTracker();
            }
            if (DetectUtils.mPrintTimeLog) {
                LogUtil.startLogTime("rtTracker");
            }
            // Counts only non-empty rects, so after setFaceRect with two rects the third, emptied
            // slot is not counted.
            if (DetectUtils.USYS_FACE_DETECT) {
                for (int i2 = 0; i2 < faceRects.length; i2++) {
                    if (faceRects[i2] != null && !faceRects[i2].isEmpty()) {
                        trackedFaces++;
                    }
                }
            }
            // Returns how many faces are alive and fills the per-face buffers in place; the result
            // is capped at 3 below because every buffer has only three rows.
            int trackResult = tracker.trackFrame(yuvData, imgHeight, imgWidth, RtFaceTracker.RTDataType.NV21,
                    imgOrient, faceRects, trackedFaces, landmarks106, eulerAngles3,
                    marks3DRaw198, marks66Raw, centerPoints, poseParams);
            Log.e("JNI_Tracker", "java faceRect[0] = " + faceRects[0] + "\uFF0C faceNum = " + trackedFaces + ", alive = " + trackResult);
            if (DetectUtils.mPrintTimeLog) {
                DetectUtils.TRACTTIME = LogUtil.stopLogTime("rtTracker");
            }
            LogUtils.d("RtFace_DetectHelper", "tracker degree = " + imgOrient);
            // Stored after the call so the next frame compares against this frame's geometry.
            lastOrientation = imgOrient;
            lastHeight = imgHeight;
            lastWidth = imgWidth;
            faceCount = Math.min(trackResult, 3);
            if (faceCount > 0) {
                for (int faceIdx = 0; faceIdx < faceCount; faceIdx++) {
                    // Faces whose second Euler component lies outside the open range (-0.9, 0.9)
                    // are skipped entirely. The lists can therefore be shorter than faceCount, or
                    // empty while faceCount is still positive.
                    if (eulerAngles3[faceIdx][1] > -0.9 && eulerAngles3[faceIdx][1] < 0.9) {
                        // Must run before the marks3D66Store reads below, which take this face's
                        // interleaved copy.
                        storeMarks3D(marks3DRaw198[faceIdx], faceIdx, flip);
                        landmarks2DList.add(mapMarksToOrientation(landmarks106[faceIdx], faceIdx, imgHeight, imgWidth, flip));
                        eulerAngleList.add(rotateEulerAngles(eulerAngles3[faceIdx], faceIdx, imgOrient, flip));
                        // Overwrites the tracker's own 66-point output for this face with the
                        // subset picked from its 106-point result; the lengths always match (212
                        // and 132), so the copy is not skipped.
                        facePoint106To66(landmarks106[faceIdx], marks66Raw[faceIdx]);
                        float[] centerPt = centerPoints[faceIdx];
                        // A fresh array per face because the list keeps it past this frame. The
                        // value is the face centre's offset from the frame centre, with signs set
                        // by flip and IMAGE_ORIENT. For example, no flip, orientation not 90,
                        // width 640 and centre x 300 give 300 - 320 = -20. Integer halving makes a
                        // width of 641 use 320.
                        float[] translateOut = new float[2];
                        if (flip) {
                            if (DetectUtils.IMAGE_ORIENT == 90) {
                                translateOut[0] = -(((float) (imgWidth / 2)) - centerPt[0]);
                                translateOut[1] = -(centerPt[1] - ((float) (imgHeight / 2)));
                            } else {
                                translateOut[0] = ((float) (imgWidth / 2)) - centerPt[0];
                                translateOut[1] = centerPt[1] - ((float) (imgHeight / 2));
                            }
                        } else if (DetectUtils.IMAGE_ORIENT == 90) {
                            translateOut[0] = ((float) (imgWidth / 2)) - centerPt[0];
                            translateOut[1] = ((float) (imgHeight / 2)) - centerPt[1];
                        } else {
                            translateOut[0] = centerPt[0] - ((float) (imgWidth / 2));
                            translateOut[1] = centerPt[1] - ((float) (imgHeight / 2));
                        }
                        translateList.add(translateOut);
                        imageScaleList.add(Float.valueOf(centerPt[2]));
                        float[] marks66Local = marks66Raw[faceIdx];
                        // With flip the shared per-slot 3D buffer is published directly and is
                        // overwritten when that slot is tracked again.
                        if (flip) {
                            marks3DList.add(marks3D66Store[faceIdx]);
                            marks66NormList.add(normalizeMarks(faceIdx, (float) imgHeight, (float) imgWidth, marks66Local));
                        } else {
                            // Without flip the 3D points are negated into a new array, so the
                            // source buffer stays intact for the next frame.
                            float[] m3Dsrc = marks3D66Store[faceIdx];
                            float[] m3D = new float[198];
                            for (int i4 = 0; i4 < 66; i4++) {
                                int xb = i4 * 3;
                                m3D[xb] = -m3Dsrc[xb];
                                int yb = xb + 1;
                                m3D[yb] = -m3Dsrc[yb];
                                int zb = xb + 2;
                                m3D[zb] = -m3Dsrc[zb];
                            }
                            marks3DList.add(m3D);
                            // x is mirrored to imgHeight - x. normalizeMarks maps x to imgHeight -
                            // x again, so the stored x equals the raw value. It maps y to imgWidth
                            // - y.
                            float[] m66 = this.marks66Mirrored;
                            for (int i5 = 0; i5 < 66; i5++) {
                                int xb2 = i5 * 2;
                                m66[xb2] = ((float) imgHeight) - marks66Local[xb2];
                                int yb2 = xb2 + 1;
                                m66[yb2] = marks66Local[yb2];
                            }
                            marks66NormList.add(normalizeMarks(faceIdx, (float) imgHeight, (float) imgWidth, m66));
                        }
                    }
                }
            }
        } else {
            faceCount = 0;
        }
        // toArray with a zero-length prototype allocates arrays of exactly the list size; if every
        // face was filtered out these are empty rather than null.
        if (faceCount > 0) {
            marks = landmarks2DList.toArray(new float[0][0]);
            eulerAngleArray = eulerAngleList.toArray(new float[0][0]);
            if (marks66NormList.size() > 0) {
                marks66Array = marks66NormList.toArray(new float[0][0]);
            } else {
                marks66Array = (float[][]) null;
            }
            if (marks3DList.size() > 0) {
                marks3DArray = marks3DList.toArray(new float[0][0]);
            } else {
                marks3DArray = (float[][]) null;
            }
            imageScales = imageScaleList.toArray(new Float[0]);
            translateArray = translateList.toArray(new float[0][0]);
            // 2D data is passed twice, filling both argument pairs of onDetect2D with the same
            // arrays.
            if (callback != null) {
                callback.onDetect2D(marks, eulerAngleArray, marks, eulerAngleArray);
                callback.onDetect3D(get66Marks(), get3DMarks(), getTranslate(), getImageScale());
                return;
            }
            return;
        }
        // No tracker or no live face: every cached output is cleared and the callback gets nulls,
        // so consumers can tell "no face" from "no callback yet".
        marks = (float[][]) null;
        eulerAngleArray = (float[][]) null;
        marks66Array = (float[][]) null;
        marks3DArray = (float[][]) null;
        imageScales = null;
        translateArray = (float[][]) null;
        if (callback != null) {
            callback.onDetect2D(marks, eulerAngleArray, marks, eulerAngleArray);
            callback.onDetect3D((float[][]) null, (float[][]) null, (float[][]) null, null);
        }
    }

    // Interleaves the planar x/y/z arrays of the tracker into xyz triplets
    private boolean storeMarks3D(float[] marks3D, int faceIndex, boolean flip) {
        // Returns false for a face slot beyond the three-row store, leaving the store unchanged.
        if (marks3D == null || faceIndex >= marks3D66Store.length) {
            return false;
        }
        for (int i = 0; i < 66; i++) {
            marks3D66Store[faceIndex][i * 3] = marks3D[i];
            marks3D66Store[faceIndex][(i * 3) + 1] = marks3D[i + 66];
            marks3D66Store[faceIndex][(i * 3) + 2] = marks3D[i + 132];
        }
        return true;
    }

    private float[][] normalizedBuffers;

    /**
     * Writes into a per-slot buffer reused across frames and also overwrites src in place with the
     * intermediate normalized values. The net result is x' = height - x and y' = width - y. For
     * example, height 480 and x 100 give 2*100/480 - 1 = -0.583, then (0.583 + 1) / (2/480) = 380.
     */
    private float[] normalizeMarks(int index, float height, float width, float[] src) {
        if (normalizedBuffers[index] == null || normalizedBuffers[index].length != src.length) {
            normalizedBuffers[index] = new float[src.length];
        }
        float[] out = normalizedBuffers[index];
        // Assumes 66 interleaved points; even indices are x and odd indices are y.
        for (int i = 0; i < 132; i++) {
            if (i % 2 == 0) {
                src[i] = (src[i] * (2.0f / height)) - 1.0f;
            } else {
                src[i] = (src[i] * (2.0f / height)) - (width / height);
            }
            if (i % 2 == 0) {
                out[i] =  (-src[i] + 1.0f) / (2.0f / height);
            } else {
                out[i] = (-src[i] + (width / height)) / (2.0f / height);
            }
        }
        return out;
    }

    private float[][] orientedBuffers;

    /**
     * Reads planar input (x in the first 106 floats, y in the next 106) and writes interleaved x,y
     * pairs into a fresh array. For example, with flip and IMAGE_ORIENT 90, width 640 and height
     * 480, the point x=100, y=200 becomes (440, 380). Any IMAGE_ORIENT other than 90 or 270 leaves
     * the output all zeros.
     */
    private float[] mapMarksToOrientation(float[] src, int index, int height, int width, boolean flip) {
        float[] out = new float[src.length];
        for (int i = 0; i < 106; i++) {
            if (flip) {
                if (DetectUtils.IMAGE_ORIENT == 90) {
                    out[i * 2] = ((float) width) - src[i + 106];
                    out[(i * 2) + 1] = ((float) height) - src[i];
                } else if (DetectUtils.IMAGE_ORIENT == 270) {
                    out[i * 2] = src[i + 106];
                    out[(i * 2) + 1] = src[i];
                }
            } else {
                for (int j = 0; j < 106; j++) {
                    if (DetectUtils.IMAGE_ORIENT == 90) {
                        out[(i * 2) + 1] = ((float) height) - src[i];
                        out[i * 2] = src[i + 106];
                    } else if (DetectUtils.IMAGE_ORIENT == 270) {
                        out[(i * 2) + 1] = src[i];
                        out[i * 2] = ((float) width) - src[i + 106];
                    }
                }
            }
        }
        return out;
    }

    /**
     * Copies the three angles into the slot's reused buffer, then may swap and negate the first
     * two according to flip, IMAGE_ORIENT and frame rotation; the third angle is always copied as
     * is. For example, without flip and rotation 0, (a, b, c) becomes (b, a, c).
     */
    private float[] rotateEulerAngles(float[] src, int index, int rotation, boolean flip) {
        if (orientedBuffers[index] == null || orientedBuffers[index].length != eulerAngles3.length) {
            orientedBuffers[index] = new float[src.length];
        }
        float[] out = orientedBuffers[index];
        for (int i = 0; i < out.length; i++) {
            out[i] = src[i];
        }
        // With flip and IMAGE_ORIENT 90, rotation 270 keeps the copy as is; with flip and any
        // other IMAGE_ORIENT, rotation 270 negates and rotation 90 keeps it.
        if (flip) {
            if (DetectUtils.IMAGE_ORIENT == 90) {
                if (rotation != 270) {
                    if (rotation == 90) {
                        out[0] = -src[0];
                        out[1] = -src[1];
                    } else if (rotation == 0) {
                        out[0] = -src[1];
                        out[1] = -src[0];
                    } else if (rotation == 180) {
                        out[0] = src[1];
                        out[1] = src[0];
                    }
                }
            } else if (rotation == 270) {
                out[0] = -src[0];
                out[1] = -src[1];
            } else if (rotation != 90) {
                if (rotation == 0) {
                    out[0] = src[1];
                    out[1] = src[0];
                } else if (rotation == 180) {
                    out[0] = -src[1];
                    out[1] = -src[0];
                }
            }
        } else if (DetectUtils.IMAGE_ORIENT == 90) {
            if (rotation != 270) {
                if (rotation == 90) {
                    out[0] = -src[0];
                    out[1] = -src[1];
                } else if (rotation == 0) {
                    out[0] = src[1];
                    out[1] = src[0];
                } else if (rotation == 180) {
                    out[0] = -src[1];
                    out[1] = -src[0];
                }
            }
        } else if (rotation != 270) {
            if (rotation == 90) {
                out[0] = -src[0];
                out[1] = -src[1];
            } else if (rotation == 0) {
                out[0] = src[1];
                out[1] = src[0];
            } else if (rotation == 180) {
                out[0] = -src[1];
                out[1] = -src[0];
            }
        }
        return out;
    }

    /**
     * Returns early, without quitting, when the thread was never started or has already ended.
     */
    private void stopThread() {
        if (handler == null || workThread == null || !workThread.isAlive()) {
            return;
        }
        // A null token removes every pending callback and message, so nothing queued runs after
        // the stop.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        workThread.quit();
    }

    /**
     * Takes one face's 212-float array of interleaved points (point k at index 2k). For each eye
     * it compares the mean squared lid gap over three top/bottom pairs with the squared corner
     * distance and reports closed if either eye's ratio is below the threshold. For example,
     * corners 20 apart give 400 and gaps of 4 give 16, so 16/400 = 0.04 counts as closed for any
     * ratio above 0.04.
     */
    public static boolean isEyeClose(float[] lmk, float ratio) {
        PointF p0 = new PointF(lmk[104], lmk[105]);
        PointF p8 = new PointF(lmk[110], lmk[111]);
        PointF[] pTop = new PointF[3];

        pTop[0] = new PointF(lmk[106], lmk[107]);
        pTop[1] = new PointF(lmk[144], lmk[145]);
        pTop[2] = new PointF(lmk[108], lmk[109]);
        PointF[] pDown = new PointF[3];
        pDown[0] = new PointF(lmk[114], lmk[115]);
        pDown[1] = new PointF(lmk[146], lmk[147]);
        pDown[2] = new PointF(lmk[112], lmk[113]);
        float f = 0.0f;
        for (int i = 0; i < 3; i++) {
            f = (float) (((double) f) + (Math.pow((double) (pDown[i].y - pTop[i].y), 2.0d) + Math.pow((double) (pDown[i].x - pTop[i].x), 2.0d)));
        }
        float a = (float) (Math.pow((double) (p8.x - p0.x), 2.0d) + Math.pow((double) (p8.y - p0.y), 2.0d));
        float b = f / 3.0f;
        // A collapsed eye width would make the division meaningless, so it is treated as closed.
        if (a < 1.0E-6d) {
            return true;
        }
        // Compared against ratio itself, whereas isMouthOpen compares against ratio squared.
        if (b / a < ratio) {
            return true;
        }
        // Second eye: the same test on points 58 to 63 and 75 to 76.
        PointF p9 = new PointF(lmk[116], lmk[117]);
        PointF p17 = new PointF(lmk[122], lmk[123]);
        pTop = new PointF[3];
        pTop[0] = new PointF(lmk[118], lmk[119]);
        pTop[1] = new PointF(lmk[150], lmk[151]);
        pTop[2] = new PointF(lmk[120], lmk[121]);
        pDown = new PointF[3];
        pDown[0] = new PointF(lmk[126], lmk[127]);
        pDown[1] = new PointF(lmk[152], lmk[153]);
        pDown[2] = new PointF(lmk[124], lmk[125]);
        float f1 = 0.0f;
        for (int i2 = 0; i2 < 3; i2++) {
            f1 = (float) (((double) f1) + (Math.pow((double) (pDown[i2].y - pTop[i2].y), 2.0d) + Math.pow((double) (pDown[i2].x - pTop[i2].x), 2.0d)));
        }
        float a1 = (float) (Math.pow((double) (p17.x - p9.x), 2.0d) + Math.pow((double) (p17.y - p9.y), 2.0d));
        float b1 = f1 / 3.0f;
        if (a1 < 1.0E-6d) {
            return true;
        }
        if (b1 / a1 < ratio) {
            return true;
        }
        return false;
    }

    /**
     * Mouth opening is the mean squared gap over three upper and lower lip pairs divided by the
     * squared corner distance. For example, corners 40 apart give 1600 and gaps of 12 give 144, so
     * 0.09 exceeds 0.0625 and the mouth counts as open for ratio 0.25. A degenerate mouth width
     * reports closed.
     */
    public static boolean isMouthOpen(float[] lmk, float ratio) {

        PointF p32 = new PointF(lmk[192], lmk[193]);
        PointF p44 = new PointF(lmk[200], lmk[201]);
        PointF[] pTop = new PointF[3];
        pTop[0] = new PointF(lmk[194], lmk[195]);
        pTop[1] = new PointF(lmk[196], lmk[197]);
        pTop[2] = new PointF(lmk[198], lmk[199]);
        PointF[] pDown = new PointF[3];
        pDown[0] = new PointF(lmk[206], lmk[207]);
        pDown[1] = new PointF(lmk[204], lmk[205]);
        pDown[2] = new PointF(lmk[202], lmk[203]);
        float a = 0.0f;
        for (int i = 0; i < 3; i++) {
            a = (float) (((double) a) + (Math.pow((double) (pDown[i].y - pTop[i].y), 2.0d) + Math.pow((double) (pDown[i].x - pTop[i].x), 2.0d)));
        }
        float b = (float) (Math.pow((double) (p44.x - p32.x), 2.0d) + Math.pow((double) (p44.y - p32.y), 2.0d));
        float c = a / 3.0f;
        if (b < 1.0E-6d) {
            return false;
        }
        if (c / b > ratio * ratio) {
            return true;
        }
        return false;
    }

    /**
     * Shared static output of processMarksStatic, resized only when the face count changes; it is
     * not synchronized across threads.
     */
    private static float[] markBuffer;
    /**
     * Rotates (and with flip, mirrors) interleaved 106-point landmarks for each whole 212-float
     * face. A trailing partial face is ignored because faceCount truncates. Orientation 0 returns
     * the input array itself.
     */
    public static float[] processMarksStatic(float[] marks, boolean flip, int w, int h, int orientation) {
        int faceCount = marks.length / 212;
        if (markBuffer == null || markBuffer.length != faceCount * 212) {
            markBuffer = new float[faceCount * 212];
        }
        if (marks == null || marks.length < faceCount * 212) {
            return markBuffer;
        }
        if (flip) {
            if (orientation == 270) {
                for (int face = 0; face < faceCount; face++) {
                    for (int pt = 0; pt < 106; pt++) {
                        int off = (face * 212) + (pt * 2);
                        float x = 1.0f * marks[off];
                        float y = 1.0f * marks[off + 1];
                        markBuffer[off] = ((float) w) - (((float) h) - y);
                        markBuffer[off + 1] = ((float) w) - x;
                    }
                }
            } else if (orientation == 180) {
                for (int face = 0; face < faceCount; face++) {
                    for (int pt = 0; pt < 106; pt++) {
                        int off = (face * 212) + (pt * 2);
                        float x = 1.0f * marks[off];
                        float y = 1.0f * marks[off + 1];
                        markBuffer[off] = ((float) w) - x;
                        markBuffer[off + 1] = ((float) h) - y;
                    }
                }
            } else if (orientation == 90) {
                for (int face = 0; face < faceCount; face++) {
                    for (int pt = 0; pt < 106; pt++) {
                        int off = (face * 212) + (pt * 2);
                        float x = 1.0f * marks[off];
                        float y = 1.0f * marks[off + 1];
                        markBuffer[off] = ((float) h) - y;
                        markBuffer[off + 1] = ((float) h) - (((float) w) - x);
                    }
                }
            } else if (orientation == 0) {
                markBuffer = marks;
            }
        } else if (orientation == 270) {
            for (int face = 0; face < faceCount; face++) {
                for (int pt = 0; pt < 106; pt++) {
                    int off = (face * 212) + (pt * 2);
                    float x = 1.0f * marks[off];
                    float y = 1.0f * marks[off + 1];
                    markBuffer[off] = ((float) w) - (((float) h) - y);
                    markBuffer[off + 1] = ((float) h) - x;
                }
            }
        } else if (orientation == 0) {
            markBuffer = marks;
        } else if (orientation == 90) {
            for (int face = 0; face < faceCount; face++) {
                for (int pt = 0; pt < 106; pt++) {
                    int off = (face * 212) + (pt * 2);
                    float x = 1.0f * marks[off];
                    float y = 1.0f * marks[off + 1];
                    markBuffer[off] = ((float) h) - y;
                    markBuffer[off + 1] = x;
                }
            }
        } else if (orientation == 180) {
            for (int face = 0; face < faceCount; face++) {
                for (int pt = 0; pt < 106; pt++) {
                    int off = (face * 212) + (pt * 2);
                    float x = 1.0f * marks[off];
                    float y = 1.0f * marks[off + 1];
                    markBuffer[off] = ((float) w) - x;
                    markBuffer[off + 1] = ((float) h) - y;
                }
            }
        }
        return markBuffer;
    }

    /**
     * Maps landmarks back using the shared static revertBuffer. The tail flag picks the swap used
     * for each IMAGE_ORIENT, and when applyOrientation is set the result then goes through
     * processMarksStatic for the frame orientation.
     */
    public static float[] revertProcessMarks(float[] marks, boolean tail, boolean applyOrientation, int orientation, int w, int h) {
        int faceCount = marks.length / 212;
        if (revertBuffer == null || revertBuffer.length != faceCount * 212) {
            revertBuffer = new float[faceCount * 212];
        }
        if (tail) {
            if (marks != null && marks.length >= faceCount * 212) {
                for (int face = 0; face < faceCount; face++) {
                    for (int pt = 0; pt < 106; pt++) {
                        // For example, with IMAGE_ORIENT 90, w = 640 and h = 480, the point (100,
                        // 200) becomes (440, 380).
                        if (DetectUtils.IMAGE_ORIENT == 90) {
                            revertBuffer[(face * 212) + (pt * 2)] = ((float) w) - marks[(face * 212) + (pt * 2) + 1];
                            revertBuffer[(face * 212) + (pt * 2) + 1] = ((float) h) - marks[(face * 212) + (pt * 2)];
                        } else if (DetectUtils.IMAGE_ORIENT == 270) {
                            // With IMAGE_ORIENT 270, orientations 90 and 270 are handled here
                            // directly, which is why the final orientation pass is skipped for
                            // them below.
                            if (applyOrientation) {
                                if (orientation == 90) {
                                    revertBuffer[(face * 212) + (pt * 2)] = ((float) w) - marks[(face * 212) + (pt * 2)];
                                    revertBuffer[(face * 212) + (pt * 2) + 1] = marks[(face * 212) + (pt * 2) + 1];
                                } else if (orientation == 270) {
                                    revertBuffer[(face * 212) + (pt * 2)] = marks[(face * 212) + (pt * 2)];
                                    revertBuffer[(face * 212) + (pt * 2) + 1] = ((float) h) - marks[(face * 212) + (pt * 2) + 1];
                                } else {
                                    revertBuffer[(face * 212) + (pt * 2)] = marks[(face * 212) + (pt * 2) + 1];
                                    revertBuffer[(face * 212) + (pt * 2) + 1] = marks[(face * 212) + (pt * 2)];
                                }
                            } else {
                                revertBuffer[(face * 212) + (pt * 2)] = marks[(face * 212) + (pt * 2) + 1];
                                revertBuffer[(face * 212) + (pt * 2) + 1] = marks[(face * 212) + (pt * 2)];
                            }
                        }
                    }
                }
            }
        } else if (marks != null && marks.length >= faceCount * 106 * 2) {
            for (int face = 0; face < faceCount; face++) {
                for (int pt = 0; pt < 106; pt++) {
                    if (DetectUtils.IMAGE_ORIENT == 270) {
                        revertBuffer[(face * 212) + (pt * 2)] = marks[(face * 212) + (pt * 2) + 1];
                        revertBuffer[(face * 212) + (pt * 2) + 1] = ((float) h) - marks[(face * 212) + (pt * 2)];
                    } else if (DetectUtils.IMAGE_ORIENT == 90) {
                        revertBuffer[(face * 212) + (pt * 2)] = ((float) w) - marks[(face * 212) + (pt * 2) + 1];
                        revertBuffer[(face * 212) + (pt * 2) + 1] = marks[(face * 212) + (pt * 2)];
                    }
                }
            }
        }
        // Without applyOrientation, only the swap above is applied.
        if (!applyOrientation) {
            return revertBuffer;
        }
        if (tail && DetectUtils.IMAGE_ORIENT == 270 && (orientation == 90 || orientation == 270)) {
            return revertBuffer;
        }
        // The result may become the shared markBuffer or, for orientation 0, the same array passed
        // in.
        revertBuffer = processMarksStatic(revertBuffer, tail, w, h, orientation);
        return revertBuffer;
    }

    // Picks the 66-point subset out of the 106-point landmarks
    public static boolean facePoint106To66(float[] src, float[] dst) {
        // Rejects anything but one face of 106 interleaved points and a 66-point destination,
        // leaving dst untouched.
        if (dst == null || src == null || src.length != 212 || dst.length != 132) {
            return false;
        }
        // Takes every second contour point from 0 to 32 (17 points), then points 33 to 63 (31), 84
        // to 95 (12) and six more from 97 to 103, for 66 in total.
        int[] pointMap = {0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 97, 98, 99, 101, 102, 103};
        for (int index = 0; index < 66; index++) {
            dst[(index * 2) + 0] = src[(pointMap[index] * 2) + 0];
            dst[(index * 2) + 1] = src[(pointMap[index] * 2) + 1];
        }
        return true;
    }

    private static float[] revertBuffer;

    /**
     * Runs detection synchronously on the caller's thread; results and callbacks are delivered
     * before this returns.
     */
    @Override
    public void detectFrame(byte[] yuvData, int width, int height, boolean flip, int imgOrient) {
        runDetection(yuvData, width, height, flip, imgOrient);
    }

    @Override
    public float[][] get3DMarks() {
        return marks3DArray;
    }

    @Override
    public float[][] get66Marks() {
        return marks66Array;
    }

    /**
     * Reports only while started, so a stale frame's angles are not served after stopDetect.
     */
    @Override
    public float[][] getEulerAngles() {
        if (running) {
            return eulerAngleArray;
        }
        return (float[][]) null;
    }

    /**
     * Unboxes the latest scales into a reused primitive array. When the last frame had no face,
     * imageScales is null and the previously filled array, initially one zero, is returned
     * unchanged.
     */
    @Override
    public float[] getImageScale() {
        if (imageScales != null && imageScales.length > 0) {
            if (imageScale.length != imageScales.length) {
                imageScale = new float[imageScales.length];
            }
            for (int i = 0; i < imageScales.length; i++) {
                imageScale[i] = imageScales[i].floatValue();
            }
        }
        return imageScale;
    }

    @Override
    public float[][] getMarks() {
        if (running) {
            return marks;
        }
        return (float[][]) null;
    }

    @Override
    public float[][] getTranslate() {
        return translateArray;
    }

    /**
     * Records detect-only mode before initTracker, which passes it to setTrackingMode.
     */
    @Override
    public void init(Context context, int i, boolean isDetectOnly) {
        detectOnly = isDetectOnly;
        initTracker(context);
    }

    @Override
    public void release() {
        // The same as stopDetect, so it also drops the callback.
        stopDetect();
    }

    @Override
    public void setDetectCallBack(IDetectCallback iDetectCallback) {
        callback = iDetectCallback;
    }

    /**
     * Copies the values of up to three rects into the helper's own Rect objects and empties the
     * unused slots, so stale faces from an earlier call are not counted.
     */
    public void setFaceRect(Rect[] rects) {
        if (rects == null) {
            return;
        }
        int count = Math.min(rects.length, 3);
        int i;
        for (i = 0; i < count; i++) {
            if (faceRects[i] == null) {
                faceRects[i] = new Rect();
            }
            faceRects[i].set(rects[i]);
        }
        for (i = count; i < this.faceRects.length; i++) {
            if (faceRects[i] != null) {
                faceRects[i].setEmpty();
            }
        }
    }

    @Override
    public void setStability(int i) {
        // Before init there is no tracker, so the setting is dropped instead of being stored for
        // later.
        if (tracker != null) {
            tracker.setStabilityLevel((long) i);
        }
    }

    @Override
    public void setTrackMode(boolean z) {
        if (tracker != null) {
            tracker.setTrackingMode(z);
        }
    }

    @Override
    public void startDetect() {
        // Clears the last results so getMarks never returns data from before this start.
        eulerAngleArray = marks = (float[][]) null;
        // Guarded so a second start neither recreates the thread nor signals the lifecycle twice.
        if (!running) {
            startThread();
            DetectLifecycle.onStart();
            running = true;
        }
    }

    @Override
    public void stopDetect() {
        // The callback is dropped, so it must be set again after the next start.
        callback = null;
        eulerAngleArray = marks = (float[][]) null;
        stopThread();
        running = false;
        // Only the orientation sentinel is reset, which is enough to stop the next frame's
        // orientation check from resetting the tracker.
        lastOrientation = -1;
        DetectLifecycle.onStop();
    }

    public void stop(){
        stopDetect();
    }
}
