/*
 * Builds a pixelated copy of a photo with its graffiti layer. makeMosaic stretches both bitmaps
 * onto one container-sized bitmap. pixelate then splits that bitmap into square cells about 8 dp
 * wide and fills each cell with the average color of a sparse sample of its pixels.
 */
package com.cydelor.advanceditor.photoedit.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.util.DensityUtil;

class MosaicGenerator {

    static Bitmap makeMosaic(Context context, Bitmap org, Bitmap graffiti, int containerWidth, int containerHeight) {
        // A zero or negative size cannot back a bitmap, so null is returned before anything is
        // allocated.
        if (containerWidth <= 0 || containerHeight <= 0) return null;
        Log.d("Mosaic", "=>makeMosaicBitmap.");
        //将原图和涂鸦板的绘制结果绘制到共同的Bitmap上
        Bitmap bitmapTemp = BitmapPool.BitmapFactoryUtil.createBitmap(containerWidth, containerHeight);
        Canvas canvas = new Canvas(bitmapTemp);
        // A null source rect draws the whole bitmap scaled into the destination, so both layers
        // are stretched to the same rect and line up.
        canvas.drawBitmap(org, null, new Rect(0, 0, containerWidth, containerHeight), null);
        if (graffiti != null) {
            canvas.drawBitmap(graffiti, null, new Rect(0, 0, containerWidth, containerHeight), null);
        }
        //生成马赛克
        return pixelate(context, bitmapTemp);
    }

    private static Bitmap pixelate(Context context, Bitmap nativeBitmap) {
        int grid = DensityUtil.dpToPx(context, 8.0F);
        int width = nativeBitmap.getWidth();
        int height = nativeBitmap.getHeight();
        Log.d("Mosaic", "========>makeMosaicBitmap.");
        Bitmap bitmap = BitmapPool.BitmapFactoryUtil.createBitmap(width, height);
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Ceiling division keeps a partial edge cell covered. For example, width 100 with a 24 px
        // grid (8 dp at density 3) gives 5 columns, and the last one spans x 96 to 100.
        int columnCount = (width + grid - 1) / grid;
        int rowCount = (height + grid - 1) / grid;
        // Only every sampleGap-th pixel on each axis is read. With a 24 px grid the gap is 6, so a
        // full cell averages 16 samples, and a 4 px edge cell samples just its first column.
        int sampleGap = Math.max(grid / 4, 1);
        for (int indexRow = 0; indexRow < rowCount; indexRow++) {
            for (int indexColumn = 0; indexColumn < columnCount; indexColumn++) {
                int startX = indexColumn * grid;
                int endX = Math.min(startX + grid, width);
                int startY = indexRow * grid;
                int endY = Math.min(startY + grid, height);
                int totalRed = 0;
                int totalGreen = 0;
                int totalBlue = 0;
                int pixelCount = 0;
                for (int currentY = startY; currentY < endY; currentY += sampleGap) {
                    for (int currentX = startX; currentX < endX; currentX += sampleGap) {
                        int pixel = nativeBitmap.getPixel(currentX, currentY);
                        totalRed += Color.red(pixel);
                        totalGreen += Color.green(pixel);
                        totalBlue += Color.blue(pixel);
                        pixelCount++;
                    }
                }
                // startX is always below width and startY below height, so each cell takes at
                // least one sample and pixelCount is never zero here.
                int averageRed = totalRed / pixelCount;
                int averageGreen = totalGreen / pixelCount;
                int averageBlue = totalBlue / pixelCount;
                // Alpha is dropped, so every cell is painted opaque and the cells together cover
                // the whole cleared transparent bitmap.
                paint.setColor(Color.rgb(averageRed, averageGreen, averageBlue));
                canvas.drawRect(startX, startY, endX, endY, paint);
            }
        }
        return bitmap;
    }

}
