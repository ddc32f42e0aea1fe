/*
 * Stand-in for the face-detection engine (a native library in the product). It does plain work:
 * it looks for one patch of skin-coloured pixels and reports it as a face when the patch is large
 * and dense enough; an image without such a patch has no face.
 */
package com.lanrovo.facedetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

public class FaceDetectEngine {
    private static final int STEP_TARGET = 64;

    public static FaceResult detectFaces(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return new FaceResult(0, new Rect[0]);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / STEP_TARGET);
        int left = w, top = h, right = -1, bottom = -1, skin = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                if (isSkin(bitmap.getPixel(x, y))) {
                    skin++;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + step);
                    bottom = Math.max(bottom, y + step);
                }
            }
        }
        if (skin == 0) {
            return new FaceResult(0, new Rect[0]);
        }
        Rect box = new Rect(left, top, Math.min(right, w), Math.min(bottom, h));
        float boxCells = (float) box.width() * box.height() / (step * step);
        boolean large = box.width() * box.height() >= w * h / 100;
        if (!large || skin / boxCells < 0.4f) {
            return new FaceResult(0, new Rect[0]);
        }
        return new FaceResult(1, new Rect[] { box });
    }

    private static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15
                && Math.abs(r - g) > 15;
    }
}
