/*
 * A TextItem that paints its text over a background bitmap stretched to the item's size, with an
 * optional diagonal two-colour gradient for the text. draw and toBitmap both set the paint's
 * shader before delegating to TextItem, which calls back into drawUnderlay or drawUnderlayToBitmap
 * for the background. The stretched copy is cached in scaledBitmap and reused while the size stays
 * the same.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;

public class ImageTextDisplay extends TextItem {
    private int startColor;
    private int endColor;
    private Shader shader;
    private Bitmap sourceBitmap; //文字背景位图
    private Bitmap scaledBitmap;

    private boolean gradient;//是否渐变
    public ImageTextDisplay(Context context, String text, Bitmap backBmp) {
        super(context, text);
        sourceBitmap = backBmp;

        paint.setFakeBoldText(true);
        // Both gradient ends start as the paint's current colour, and the original shader is kept
        // so that turning the gradient off restores it.
        startColor = paint.getColor();
        endColor = paint.getColor();
        shader = paint.getShader();
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    /**
     * An empty string keeps the current colour; a null or invalid string makes Color.parseColor
     * throw, and if that happens on start, end is not parsed at all.
     */
    public void setColors(String start, String end) {
        try {
            if (!"".equals(start)) {
                startColor = Color.parseColor(start);
            }
            if (!"".equals(end)) {
                endColor = Color.parseColor(end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void draw(Canvas canvas) {
        if (gradient){
            // The gradient runs from the top-left to the bottom-right corner and is rebuilt on
            // each draw so it follows size changes.
            LinearGradient gradient = new LinearGradient(0,0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        } else {
            paint.setShader(shader);
        }
        super.draw(canvas);
    }

    @Override
    protected void drawUnderlay(Canvas canvas) {
        // A null background draws nothing beneath the text.
        if (sourceBitmap == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // The scaled copy is made at the current item size and is rebuilt whenever the size changes.
        if (scaledBitmap == null || scaledBitmap.getWidth() != width || scaledBitmap.getHeight() != height) {
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
        }

        if (scaledBitmap != null) {
            Rect rs = new Rect(0, 0, width, height);
            Rect rd = new Rect(0, 0, width, height);
            canvas.drawBitmap(scaledBitmap, rs, rd, paint);
        }
    }

    @Override
    public Bitmap toBitmap() {
        if (gradient){
            LinearGradient gradient = new LinearGradient(0,0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        } else {
            paint.setShader(shader);
        }
        return super.toBitmap();
    }

    @Override
    protected void drawUnderlayToBitmap(Canvas canvas) {
        if (sourceBitmap == null) {
            return;
        }

        // The export path turns on anti-aliasing and bitmap filtering for the canvas and, unlike
        // drawUnderlay, draws the bitmap without a paint.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int width = getWidth();
        int height = getHeight();

        if (scaledBitmap == null || scaledBitmap.getWidth() != width || scaledBitmap.getHeight() != height) {
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
        }

        if (scaledBitmap != null) {
            Rect rs = new Rect(0, 0, width, height);
            Rect rd = new Rect(0, 0, width, height);
            canvas.drawBitmap(scaledBitmap, rs, rd, null);
        }
    }
}
