/*
 * Keeps every engine in one static map guarded by class-wide locks, and hands out engine and view
 * handles from one shared counter, so no view handle ever equals an engine handle. Each setter
 * files its value in its engine under the text key view + "." + key, with view 0 for engine-wide
 * settings, and getValue reads it back the same way; a later call with the same key replaces the
 * earlier value. Images given as a bitmap or a file path are copied, and the newest one is what
 * nReadPixelToYUV samples. For a handle that was deleted or never created, setters do nothing,
 * getValue answers null, nCreateView and nglRender answer 0, and nReadPixelToYUV writes black.
 */
package com.cydelor.nativeslide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the slide composition engine's JNI facade (the native slide renderer), which has
 * no source here. It keeps what it is given: engines and their views as handles, every key value
 * and each view's latest image. Rendering composes nothing; reading pixels passes the latest layer
 * image through, scaled to the frame, as NV21 (black when no image was given).
 */
public final class NativeSlideEngine {

    private static final class Engine {
        final Map<String, Object> values = new HashMap<>();
        final Map<Long, Bitmap> images = new HashMap<>();
        Bitmap lastImage;
        long lastView;
        int renders;
    }

    private static final Map<Long, Engine> ENGINES = new HashMap<>();
    private static long nextHandle = 1;
    private static int logLevel;

    private NativeSlideEngine() {
    }

    private static synchronized Engine engine(long handle) {
        return ENGINES.get(handle);
    }

    public static synchronized void nSetLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized long nCreateSlideEngine(Context context) {
        long handle = nextHandle++;
        ENGINES.put(handle, new Engine());
        return handle;
    }

    public static synchronized void nDeleteSlideEngine(long handle) {
        ENGINES.remove(handle);
    }

    public static synchronized long nCreateView(long handle, int viewType) {
        Engine e = engine(handle);
        if (e == null || viewType < 0) {
            return 0;
        }
        long view = nextHandle++;
        e.values.put(view + ".type", viewType);
        return view;
    }

    private static void put(long handle, long view, String key, Object value) {
        Engine e = engine(handle);
        if (e != null) {
            e.values.put(view + "." + key, value);
        }
    }

    /** A value the engine was given for view 0 (global) or another view; null when never set. */
    public static synchronized Object getValue(long handle, long view, String key) {
        Engine e = engine(handle);
        return e == null ? null : e.values.get(view + "." + key);
    }

    public static void nSetResProvider(long handle, Object provider) {
        put(handle, 0, "resProvider", provider);
    }

    public static void nSetTextProvider(long handle, Object provider) {
        put(handle, 0, "textProvider", provider);
    }

    public static void nSetProviderCallback(long handle, Object callback) {
        put(handle, 0, "providerCallback", callback);
    }

    public static void nSetAssetsPath(long handle, String path) {
        put(handle, 0, "assetsPath", path);
    }

    public static void setViewBlendMode(long handle, long view, int blendMode) {
        put(handle, view, "blend", blendMode);
    }

    public static void nSetKeyValueFloat(long handle, long view, String key, float value) {
        put(handle, view, key, value);
    }

    public static void nSetKeyValueLong(long handle, long view, String key, long value) {
        put(handle, view, key, value);
    }

    public static void nSetKeyValueArrayInt(long handle, long view, String key, int[] value) {
        put(handle, view, key, value.clone());
    }

    public static void nSetViewROI(long handle, long view, float x, float y, float w, float h) {
        put(handle, view, "roi", new float[]{x, y, w, h});
    }

    public static void nLoadGlobalFilters(long handle, String path, boolean useResProvider) {
        put(handle, 0, "filter", path);
    }

    public static void nSetWatermark(long handle, Bitmap bitmap, float alpha) {
        put(handle, 0, "watermark", bitmap);
    }

    public static void nShowWatermark(long handle, boolean visible) {
        put(handle, 0, "showWatermark", visible);
    }

    public static void nSetVisible(long handle, long view, boolean visible) {
        put(handle, view, "visible", visible);
    }

    public static void nInitGL(long handle) {
        put(handle, 0, "gl", true);
    }

    public static void nUninitGL(long handle) {
        put(handle, 0, "gl", false);
    }

    /** Counts the frame and answers the engine's surface key, which is its handle. */
    public static synchronized int nglRender(long handle) {
        Engine e = engine(handle);
        if (e == null) {
            return 0;
        }
        e.renders++;
        return (int) handle;
    }

    public static void nglDrawToScreen(long handle, int surface) {
    }

    /** Fills yuv (NV21, width x height) with the latest layer image, scaled; black without one. */
    public static synchronized void nReadPixelToYUV(long handle, byte[] yuv, int width, int height) {
        Engine e = engine(handle);
        Bitmap image = e == null ? null : e.lastImage;
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = 16;
                if (image != null && !image.isRecycled()) {
                    int p = image.getPixel(x * image.getWidth() / width, y * image.getHeight() / height);
                    int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                    luma = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                }
                yuv[y * width + x] = (byte) luma;
            }
        }
        for (int i = frame; i < yuv.length && i < frame * 3 / 2; i++) {
            yuv[i] = (byte) 128;
        }
    }

    public static void nLoadSlideCombo(long handle, long view, String path, boolean useResProvider) {
        put(handle, view, "res", path);
    }

    public static void nLoadDyTextRes(long handle, long view, String path, boolean useResProvider) {
        put(handle, view, "res", path);
    }

    public static void nSetViewResource(long handle, long view, String path, boolean useResProvider) {
        put(handle, view, "res", path);
    }

    private static synchronized void image(long handle, long view, Bitmap bitmap) {
        Engine e = engine(handle);
        if (e != null && bitmap != null) {
            // a copy, since the caller recycles its bitmap once it has been handed over
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            e.images.put(view, copy);
            e.lastImage = copy;
            e.lastView = view;
        }
    }

    public static void nglExchangeImageTexture(long handle, long view, String resId, int texture, int width,
                                               int height, int rotate, int pixelFormat, int alphaType, float[] crop) {
        put(handle, view, "texture", texture);
    }

    public static void nExtraImageTexture(long handle, long view, int texture, int width, int height,
                                          int rotate, int pixelFormat, float[] crop) {
        put(handle, view, "texture", texture);
    }

    public static void nExchangeImagePixelData(long handle, long view, String resId, byte[] data, int width,
                                               int height, int rotate, int pixelFormat, int alphaType, float[] crop) {
        put(handle, view, "pixels", data);
    }

    public static void nExtraImagePixelData(long handle, long view, byte[] data, int width, int height,
                                            int rotate, int pixelFormat, float[] crop) {
        put(handle, view, "pixels", data);
    }

    public static void nExchangeImage(long handle, long view, String resId, String path) {
        image(handle, view, BitmapFactory.decodeFile(path));
    }

    public static void nExchangeImageData(long handle, long view, String resId, Bitmap bitmap, float[] crop) {
        image(handle, view, bitmap);
    }

    public static void nExtraImageData(long handle, long view, Bitmap bitmap) {
        image(handle, view, bitmap);
    }

    public static void nSetFaceInfoByIndex(long handle, long view, String resId, long timestamp, int width,
                                           int height, int count, float[] marks106, float[] marks66,
                                           float[] marks3D, float[] iris, float[] faceRect, float[] euler,
                                           float[] transAndScale, float[] crop) {
        put(handle, view, "faces", count);
    }

    public static void nSetBodyInfoByIndex(long handle, long view, String resId, long timestamp, int width,
                                           int height, int count, float[] scores, float[] coord, float[] crop) {
        put(handle, view, "bodies", count);
    }

    public static void nSetDyTextStringParam(long handle, long view, int index, String key, String value, String extra) {
        put(handle, view, key, value);
    }

    public static void nSetDyTextFloatParam(long handle, long view, int index, String key, float x, float y) {
        put(handle, view, key, new float[]{x, y});
    }

    public static void nSetKeyParamText(long handle, long view, String key, String name, int intValue,
                                        float floatValue, String text) {
        put(handle, view, name + "." + key, text.isEmpty() ? (Object) (intValue != 0 ? intValue : floatValue) : text);
    }

    /** The engine lists no video tracks inside its layers; only video layers of the slide play. */
    public static void nSlideGetVideoParams(long handle, long view, Object exportBuffer) {
    }

    public static long nSlideGetVideoTimeStampByKey(long handle, long view, int track, long timestamp) {
        return timestamp;
    }

    public static void nGLSetVideoTexture(long handle, long view, int texture, int width, int height,
                                          int rotation, int colorFormat, float[] crop) {
        put(handle, view, "texture", texture);
    }

    public static void nGLSetVideoDataNv21(long handle, long view, byte[] data, int width, int height) {
        put(handle, view, "pixels", data);
    }

    public static void nSlideSetKeyTexDATA(long handle, long view, int track, int colorFormat, int alphaType,
                                           int texture, byte[] data, int width, int height, int rotation,
                                           float[] crop) {
        put(handle, view, "track" + track, data != null ? data : (Object) texture);
    }
}
