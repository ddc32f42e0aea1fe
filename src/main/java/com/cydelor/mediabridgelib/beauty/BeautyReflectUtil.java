/*
 * Forwards beauty-filter calls to static methods of com.cydelor.facebeauty.BeautyUtil through
 * reflection, so this code holds no compile-time reference to that class. Every call looks up the
 * class and method again and invokes with a null receiver. On any Exception it prints the stack
 * trace and returns nothing or null, so callers must treat a null face rect or NV21 array as
 * failure.
 */
package com.cydelor.mediabridgelib.beauty;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.lang.reflect.Method;

public class BeautyReflectUtil {

    /**
     * Every method looks up this exact binary name; if the class can't be found, each call only
     * prints a ClassNotFoundException trace.
     */
    private final static String BeautyClassName = "com.cydelor.facebeauty.BeautyUtil";
    public static boolean useCPUBeauty = false;

    /**
     * Only stores the flag in the public field; nothing else happens here.
     */
    public static void init(boolean cpuBeauty) {
        useCPUBeauty = cpuBeauty;
    }

    public static void beautifyBitmap(Bitmap bitmap, int saturation) {
        try {
            // Class.forName also initializes the class; anything thrown during that as an Error
            // rather than an Exception passes through this catch.
            Class cl = Class.forName(BeautyClassName);
            // Integer.TYPE matches a primitive int parameter; Integer.class would make getMethod
            // throw NoSuchMethodException.
            Method method = cl.getMethod("beautifyBitmapJNI", new Class[]{Bitmap.class, Integer.TYPE});
            // A null receiver works only for static methods, and failures inside the target arrive
            // wrapped in InvocationTargetException and end in the catch.
            method.invoke(null, new Object[]{bitmap, Integer.valueOf(saturation)});
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }


    public static Rect beautifyGetFaceRect() {
        try {
            Class cl = Class.forName(BeautyClassName);
            Method method = cl.getMethod("beautifyGetFaceRectJNI", new Class[]{});
            // Returns null both when the lookup fails and when the target itself returns null, so
            // callers can't tell the two apart.
            return (Rect) method.invoke(null, new Object[]{});
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static void beautifyNv21(byte[] data, int width, int height, int format, Rect faceRect) {
        try {
            Class cl = Class.forName(BeautyClassName);
            Method method = cl.getMethod("beautifyNv21JNI", new Class[]{byte[].class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Rect.class});
            method.invoke(null, new Object[]{data, Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(format), faceRect});
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * The argument array is built by hand, and its order must match the parameter types given to
     * getMethod.
     */
    public static void beautifyJpegToTexture(byte[] paramArrayOfByte, int length, Point point, int saturation) {
        try {
            Method localMethod = Class.forName(BeautyClassName).getMethod("beautifyJpegToTextureJNI", new Class[]{byte[].class, Integer.TYPE, Point.class, Integer.TYPE});
            Object[] arrayOfObject = new Object[4];
            arrayOfObject[0] = paramArrayOfByte;
            arrayOfObject[1] = Integer.valueOf(length);
            arrayOfObject[2] = point;
            arrayOfObject[3] = Integer.valueOf(saturation);
            localMethod.invoke(null, arrayOfObject);
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }





    public static void beautifyUnInit() {
        try {
            Class cl = Class.forName(BeautyClassName);
            Method method = cl.getMethod("beautifyUnInitJNI", new Class[]{});
            method.invoke(null, new Object[]{});
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void beautifyUseBeauty4(boolean openGL) {
        try {
            Class cl = Class.forName(BeautyClassName);
            Method method = cl.getMethod("beautifyUseBeauty4JNI", new Class[]{Boolean.TYPE});
            method.invoke(null, new Object[]{Boolean.valueOf(openGL)});
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static byte[] BitmapToNV21(Bitmap bitmap) {
        try {
            Class cl = Class.forName(BeautyClassName);
            Method method = cl.getMethod("BitmapToNV21JNI", new Class[]{Bitmap.class});
            // Returns null when the lookup or the call fails.
            return (byte[]) method.invoke(null, new Object[]{bitmap});
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static void beautifySetIsEditor(boolean isEditor) {
        try {
            Class cl = Class.forName(BeautyClassName);
            // Looks up the name exactly as written, without the JNI suffix the other methods use.
            Method method = cl.getMethod("beautifySetIsEditor", new Class[]{Boolean.TYPE});
            method.invoke(null, new Object[]{Boolean.valueOf(isEditor)});
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }



}
