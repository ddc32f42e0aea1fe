/*
 * Wraps a native makeup engine whose handle is created from a bitmap. Callers give face geometry
 * (found with detectFaceRect or passed to setFaceInfo), set feature levels one at a time or as a
 * style, then render onto a bitmap with applyEffect. The native handle is the shared state: every
 * operation except release asserts it is nonzero, and release sets it back to zero. The width and
 * height taken from the constructor's bitmap bound the face rectangle.
 */
package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.util.FileUtils;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.bean.StyleInfo;

public class FaceDecorator {

    /**
     * Handle returned by native init; zero means not created or already released.
     */
    private long nativePtr = 0;
    private int width = 0;
    private int height = 0;
    private Context context = null;

    public FaceDecorator(Bitmap bitmap) {
        nativePtr = init(bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        context = EditConfig.getInstance().context;
    }

    public void release() {
        if (nativePtr != 0) {
            // Zeroing after uninit makes a second release, or the later finalize, do nothing.
            uninit(nativePtr);
            nativePtr = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public Rect detectFaceRect() {
        FileUtils.ensureTrue(nativePtr != 0);
        FileUtils.ensureTrue(context != null);
        Rect rect = new Rect();
        // The native call fills rect in place; a returned count of zero or less gives null.
        return detectFace(context, nativePtr, rect) > 0 ? rect : null;
    }

    public void setImage(Bitmap bitmap) {
        FileUtils.ensureTrue(nativePtr != 0);
        updateImage(nativePtr, bitmap);
    }

    public void setFaceInfo(FaceInfo face) {
        FileUtils.ensureTrue(nativePtr != 0);
        Rect rectFace = face.face;
        int[] points = {
                face.eye1.centerX(), face.eye1.centerY(),
                face.eye2.centerX(), face.eye2.centerY(),
                face.mouth.centerX(), face.mouth.centerY()
        };
        // Points run x1,y1,x2,y2,x3,y3: the second eye must be at least 10 px right of the first,
        // and the mouth at least 10 px below each eye. For example, eyes at (100,200) and
        // (105,200) differ by 5, so the landmarks are dropped and null is sent.
        if (points[2] - points[0] < 10
                || points[5] - points[1] < 10
                || points[5] - points[3] < 10) {
            points = null;
        }

        // A rectangle under 10 px wide is widened by 10 px on each side, and the landmarks are
        // discarded.
        if (rectFace.width() < 10) {
            rectFace.left -= 10;
            rectFace.right += 10;
            points = null;
        }

        if (rectFace.height() < 10) {
            rectFace.top -= 10;
            rectFace.bottom += 10;
            points = null;
        }

        // Clamping edits the FaceInfo's own Rect to fit the bitmap size taken at construction.
        rectFace.left = Math.max(rectFace.left, 0);
        rectFace.right = Math.min(rectFace.right, width - 1);
        rectFace.top = Math.max(rectFace.top, 0);
        rectFace.bottom = Math.min(rectFace.bottom, height - 1);

        setFace(context, nativePtr, rectFace, points);
    }

    public void setFeature(FeatureInfo feature) {
        FileUtils.ensureTrue(nativePtr != 0);
        // Resetting first leaves only this one feature active.
        resetLevels();
        setLevel(nativePtr, feature.mode, feature.intensity);
    }

    public void resetLevels() {
        FileUtils.ensureTrue(nativePtr != 0);
        // Modes 0 through 12 are zeroed.
        for (int ii = 0; ii < 13; ++ii) {
            setLevel(nativePtr, ii, 0);
        }
    }

    public void setStyle(StyleInfo style) {
        FileUtils.ensureTrue(nativePtr != 0);
        resetLevels();
        // If a mode appears twice in the list, the later intensity wins.
        for (FeatureInfo feature : style.mFeaturelist) {
            setLevel(nativePtr, feature.mode, feature.intensity);
        }
    }

    public void applyEffect(Bitmap bitmap) {
        FileUtils.ensureTrue(nativePtr != 0);
        makeEffect(context, nativePtr, bitmap);
    }

    native
    private static long init(Bitmap bitmap);

    native
    private static void uninit(long nativePtr);

    native
    private static int detectFace(Context context, long nativePtr, Rect rectFace);

    native
    private static void setFace(Context context, long nativePtr, Rect rectFace, int[] inter);

    native
    private static void updateImage(long nativePtr, Bitmap bitmap);

    native
    private static void setLevel(long nativePtr, int mode, int intensity);

    native
    private static void makeEffect(Context context, long nativePtr, Bitmap bitmap);

    static {
        // Both libraries load when the class initializes, before any native method here can run.
        System.loadLibrary("makeupengine2");
        System.loadLibrary("FacialOutline");
    }
}
