package com.cydelor.editor.crop.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/** Where a bitmap shown centred and scaled to fit lies inside its view. */
public class CropImageUtil {

    /**
     * The displayed bitmap's rect in view pixels; with a view not yet laid out, the crop rect's
     * bounds stand for the view.
     */
    public static Rect getBitmapRect(Bitmap bitmap, View view, RectF cropRect) {
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        if ((viewWidth <= 0 || viewHeight <= 0) && cropRect != null) {
            viewWidth = cropRect.right + cropRect.left;
            viewHeight = cropRect.bottom + cropRect.top;
        }
        return fitCenter(bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight);
    }

    public static Rect fitCenter(int bitmapWidth, int bitmapHeight, float viewWidth, float viewHeight) {
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        int width = Math.round(bitmapWidth * scale);
        int height = Math.round(bitmapHeight * scale);
        int left = Math.round((viewWidth - width) / 2f);
        int top = Math.round((viewHeight - height) / 2f);
        return new Rect(left, top, left + width, top + height);
    }
}
