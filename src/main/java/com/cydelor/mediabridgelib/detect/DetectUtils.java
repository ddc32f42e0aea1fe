/*
 * Forwards face-landmark processing and configuration lookups by reflection to the class held in
 * MediaBridgeFactory.mHelperClass, and also keeps a set of mutable public static settings. The
 * getters read public static fields of that class through getConstField and fall back to 0, false
 * or an empty string when the lookup fails. The processing methods look up a static method by
 * exact parameter types and invoke it with a null receiver. On any exception they print the stack
 * trace and return the input unchanged, false or null. The helper class must be assigned before
 * these calls return anything but the fallbacks.
 */
package com.cydelor.mediabridgelib.detect;

import com.cydelor.mediabridgelib.abstractor.MediaBridgeFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DetectUtils {
    @Deprecated
    public static int DISPLAY_ORIENT;
    private static final String TAG = "DetectUtils";

    @Deprecated
    public static int ROTATE_DEGREE = 0;
    @Deprecated
    public static int IMAGE_ORIENT = 0;

    public static boolean FRONTCAMERA;

    public static boolean ENABLE_IRIS = false;
    public static long STABILITY = 3;
    public static int mPrecisionLevel;
    public static boolean mPrintTimeLog = false;
    public static boolean USYS_FACE_DETECT = false;
    public static float mAlgorithmTrackTime = 0.0f;
    public static long TRACTTIME;
    /**
     * 单次最多处理人脸数
     */
    public static final int MAX_FACE_NUM = 3;

    @Deprecated
    public static int PREVIEW_DEGREE;

    /**
     * 外部透传 faceCountNumber
     */
    public static int getFaceCountNum() {
        // The field is resolved twice, once for the null test and once for the value, and the cast
        // unboxes it. A missing field or an unset helper class yields 0.
        if (getConstField("FACE_COUNT_NUMBER") != null) {
            return ((int) getConstField("FACE_COUNT_NUMBER"));
        }
        return 0;
    }

    public static int getMouthDetectIndex() {
        if (getConstField("MOUTH_DETECT_INDEX") != null) {
            return ((int) getConstField("MOUTH_DETECT_INDEX"));
        }
        return 0;
    }

    public static boolean useUlsLib() {
        if (getConstField("ulsLib") != null) {
            return ((boolean) getConstField("ulsLib"));
        }
        return false;
    }

    public static boolean checkIsUls() {
        if (getConstField("isUls") != null) {
            return ((boolean) getConstField("isUls"));
        }
        return false;
    }

    public static String getCodeEngine() {
        if (getConstField("CODE_ENGINE") != null) {
            return ((String) getConstField("CODE_ENGINE"));
        }
        return "";
    }

    public static String getApiLevel() {
        if (getConstField("API_LEVEL") != null) {
            return ((String) getConstField("API_LEVEL"));
        }
        return "";
    }

    /**
     * Class.getField finds only public fields, and f.get(null) reads a static one. Every failure,
     * including a null helper class, is printed and turned into null, which the getters treat as
     * absent.
     */
    private static Object getConstField(String fieldName) {
        try {
            Class c = MediaBridgeFactory.mHelperClass;
            Field f = c.getField(fieldName);
            return f.get(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parameter types come from the arguments' runtime classes, so boxed values look for Integer
     * or Boolean parameters rather than int or boolean, and a null argument throws. Exceptions
     * reach the caller.
     */
    private static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        Class c = Class.forName(className);
        Class[] classes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            classes[i] = args[i].getClass();
        }
        Method m = c.getMethod(methodName, classes);
        return m.invoke(null, args);
    }

    /**
     * Resolves processMarksStatic(float[], boolean, int, int, int) on every call, and
     * Method.invoke unboxes the arguments. On failure the same input array is returned, so callers
     * get unprocessed marks rather than null.
     */
    public static float[] processMarks(float[] input, boolean flipV, int faceID, int degree,
                                       int layout) {
        try {
            Class c = MediaBridgeFactory.mHelperClass;
            Method m = c.getMethod("processMarksStatic", float[].class, boolean.class, int.class, int.class, int.class);
            return (float[]) m.invoke(null, input, flipV, faceID, degree, layout);
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }


    }

    /**
     * Uses the same helper method name as the single-face overload, but getMethod picks the
     * float[][] signature, so the two reach different helper methods.
     */
    public static float[][] processMarks(float[][] input, boolean flipV, int width, int height,
                                         int creation) {
        try {
            Class c = MediaBridgeFactory.mHelperClass;
            Method m = c.getMethod("processMarksStatic", float[][].class, boolean.class, int.class, int.class, int.class);
            return (float[][]) m.invoke(null, input, flipV, width, height, creation);
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
    }

    /**
     * Returns false whenever the helper or its isEyeClose method is unavailable, so a failure
     * reads as eyes open.
     */
    public static boolean isEyeClose(float[] marks, float threshold) {
        try {
            Class c = MediaBridgeFactory.mHelperClass;
            Method m = c.getMethod("isEyeClose", float[].class, float.class);
            return (boolean) m.invoke(null, marks, threshold);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean isMouthOpen(float[] marks, float threshold) {
        try {
            Class c = MediaBridgeFactory.mHelperClass;
            Method m = c.getMethod("isMouthOpen", float[].class, float.class);
            return (boolean) m.invoke(null, marks, threshold);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Unlike the marks methods, failure here returns null, so callers must check before indexing.
     */
    public static float[][] processEulerAngle(float[][] input, boolean flipV, int orientate) {
        try {
            Class c = MediaBridgeFactory.mHelperClass;
            Method m = c.getMethod("processEulerAngleStatic", float[][].class, boolean.class, int.class);
            return (float[][]) m.invoke(null, input, flipV, orientate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    // the leading flag is not passed on to the helper
    public static float[] revertProcessMarks(boolean flipH, float[] input, boolean flipV, int width, int height) {
        try {
            Class c = MediaBridgeFactory.mHelperClass;
            // This is a four-parameter lookup. The six-parameter overload below reaches a separate
            // helper method that also takes flipH and creation.
            Method m = c.getMethod("revertProcessMarks", float[].class, boolean.class, int.class, int.class);
            return (float[]) m.invoke(null, input, flipV, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }

    }

    public static float[] revertProcessMarks(float[] input, boolean flipH, boolean flipV, int width, int height, int
            creation) {
        try {
            Class c = MediaBridgeFactory.mHelperClass;
            Method m = c.getMethod("revertProcessMarks", float[].class, boolean.class, boolean.class, int
                    .class, int.class, int.class);
            return (float[]) m.invoke(null, input, flipH, flipV, width, height, creation);
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
    }

}
