/*
 * Wraps a FaceHairTracker that takes seeded face rectangles and tracks faces in Android bitmaps,
 * turning each bitmap into YUV frame data first. The tracker is built in the constructor and
 * dropped by release. setFaceRects and detect rebuild it lazily from the stored application
 * context, so the object stays usable after release.
 */
package com.lanrovo.compoent.cloudalgo.common.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.cydelor.colorspacelib.YuvConverter;
import com.cydelor.rttracker.FaceHairTracker;
import com.cydelor.rttracker.FrameInput;
import com.cydelor.rttracker.RTResultFace;

public class FaceTracker {
    private final Context                appContext;
    private FaceHairTracker faceTracker;

    public FaceTracker(Context context) {
        appContext = context.getApplicationContext();
        initTracker(context);
    }

    private void initTracker(Context context) {
        faceTracker = new FaceHairTracker(context);
        faceTracker.setDetectMode(2);
        faceTracker.setTrackMode(0);
        faceTracker.setFastMode(true);
    }

    public void setFaceRects(int faceCount, Rect[] faceRects) {
        if (faceTracker == null) {
            initTracker(appContext);
        }
        faceTracker.setFaceRects(faceCount, faceRects);
    }

    public RTResultFace detect(Bitmap bitmap) {
        if (faceTracker == null) {
            initTracker(appContext);
        }
        // A null bitmap, or one with a non-positive side, yields no input, and detect then returns
        // null without calling the tracker.
        FrameInput input = toInput(bitmap);
        if (input == null) {
            return null;
        }
        return faceTracker.trackFace(input);
    }

    private FrameInput toInput(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <=0 || bitmap.getHeight() <= 0) {
            return null;
        }
        FrameInput input = new FrameInput();

        // The converter fills outSize with the size of the frame data it produces, and that size,
        // not the bitmap's own, becomes the frame width and height.
        Point outSize = new Point();
        input.data = YuvConverter.convertBitmap(bitmap, outSize, 1);
        input.width = outSize.x;
        input.height = outSize.y;
        input.imageRotate = 0;
        input.detectRotate = 0;
        return input;
    }

    public void release() {
        if(faceTracker != null){
            faceTracker.release();
            faceTracker = null;
        }
    }
}
