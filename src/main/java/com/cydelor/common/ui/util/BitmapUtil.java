/*
 * Builds new ARGB_8888 bitmaps by drawing existing ones onto a canvas: concatHorizontal places two
 * images side by side with a gap, and composeWithMargin frames one image over a stretched
 * background. Both log and return null when an input is null or recycled. composeWithMargin
 * recycles its inputs through recycleBitmap, while concatHorizontal leaves the inputs and its
 * result to the caller.
 */
package com.cydelor.common.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

public class BitmapUtil {

    /**
     * @Note 请注意返回的bitmap需要自己调用recycle() 释放
     *
     * @Params leftBitmap, rightBitmap, topAligned,
     *         topAligned,是否以较高的bitmap高度为基准，
     *         fillHeight,是否补高较矮的图片(缩放图片)
     *         gapWidth两张图片间距
     */
    public static Bitmap concatHorizontal(Bitmap leftBitmap, Bitmap rightBitmap, boolean topAligned, boolean fillHeight, int gapWidth) {
        if (leftBitmap == null || leftBitmap.isRecycled()
        || rightBitmap == null || rightBitmap.isRecycled()) {
            Log.e("bitmapUtil", "leftBitmap="+ leftBitmap+ ";rightBitmap="+rightBitmap);
            return null;
        }
        int concatHegiht = 0;
        // Output height is the taller input when topAligned is set, otherwise the shorter one;
        // heights 100 and 60 give 100 or 60.
        if (topAligned) {
            concatHegiht = leftBitmap.getHeight() > rightBitmap.getHeight() ? leftBitmap.getHeight():rightBitmap.getHeight();
        }else {
            concatHegiht = leftBitmap.getHeight() < rightBitmap.getHeight() ? leftBitmap.getHeight():rightBitmap.getHeight();
        }
        // Because the target height always equals one of the two heights, at most one bitmap needs
        // scaling, and it keeps its aspect ratio: a 50x100 left image with target 60 gets rate 0.5
        // and becomes 30x60.
        if (fillHeight) {
            if (leftBitmap.getHeight() != concatHegiht) {
                float rate = leftBitmap.getWidth() * 1.0f/ leftBitmap.getHeight();
                leftBitmap = Bitmap.createScaledBitmap(leftBitmap, (int) (concatHegiht * rate), concatHegiht,false);
            }else if (rightBitmap.getHeight() != concatHegiht){
                float rate = rightBitmap.getWidth() * 1.0f/ rightBitmap.getHeight();
                rightBitmap = Bitmap.createScaledBitmap(rightBitmap, (int) (concatHegiht * rate), concatHegiht,false);
            }
        }

        // Width is both widths plus the gap. Without fillHeight, an input taller than the target
        // is cut off, the left one at its bottom and the right one at its top.
        Bitmap outBitmap = Bitmap.createBitmap(leftBitmap.getWidth() + rightBitmap.getWidth() + gapWidth, concatHegiht, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Rect leftRectSrc = new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight());
        Rect rightRectSrc = new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight());

        // the right bitmap is aligned to the bottom edge
        Rect rightRectDst = new Rect(leftBitmap.getWidth() + gapWidth, concatHegiht - rightBitmap.getHeight(),
                leftBitmap.getWidth() + gapWidth + rightBitmap.getWidth(), concatHegiht);

        // Using the source rect as the destination draws the left image unscaled at the top-left
        // corner.
        canvas.drawBitmap(leftBitmap, leftRectSrc, leftRectSrc, null);
        canvas.drawBitmap(rightBitmap, rightRectSrc, rightRectDst, null);
        return outBitmap;
    }

    public static Bitmap composeWithMargin(Bitmap backBitmap, Bitmap frontBitmap, int margin) {
        if (backBitmap == null || backBitmap.isRecycled()
                || frontBitmap == null || frontBitmap.isRecycled()) {
            Log.e("bitmapUtil", "backBitmap="+ backBitmap+ ";frontBitmap="+frontBitmap);
            return null;
        }
        // The output is the front image plus the margin on every side; 100x80 with margin 10 gives
        // 120x100.
        int width = frontBitmap.getWidth() + 2*margin;
        int height = frontBitmap.getHeight() + 2*margin;

        // The background is stretched to the full output size, ignoring its aspect ratio.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(backBitmap,width, height,false);
        // createScaledBitmap may hand back the source itself, which is still needed for drawing
        if (backBitmap != null && !backBitmap.isRecycled() && backBitmap != scaledBitmap) {
            backBitmap.recycle();
        }

        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Rect fontSrc = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
        Rect frontDest = new Rect(margin, margin, frontBitmap.getWidth() + margin, frontBitmap.getHeight() + margin);
        Rect out = new Rect(0, 0, width, height);

        canvas.drawBitmap(scaledBitmap, out, out, null);
        canvas.drawBitmap(frontBitmap, fontSrc, frontDest, null);
        // Both inputs end up recycled, backBitmap either directly above or here as scaledBitmap
        // when it came back unchanged, so callers must not use either afterwards.
        recycleBitmap(frontBitmap);
        recycleBitmap(scaledBitmap);
        return outBitmap;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

}
