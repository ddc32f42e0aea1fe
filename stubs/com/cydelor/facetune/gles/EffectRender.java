/*
 * Stand-in for the manual beauty brushes' GL effect renderer (smooth, teeth white, detail,
 * reshape), which is not rebuilt. It keeps the picture it is given; strokes are recorded but change
 * no pixels, so the result is the picture itself.
 */
package com.cydelor.facetune.gles;

import android.content.Context;
import android.graphics.Bitmap;

public class EffectRender {
    private Bitmap picture;
    private BTType tool = BTType.NONE;
    private BSWork work = BSWork.Paint;
    private float brushSize;
    private int previewMode;
    private int compareState;
    private float scale = 1f;
    private int strokes;

    public EffectRender(int width, int height, Bitmap bitmap, Context context) {
        picture = bitmap;
    }

    public boolean isReady() {
        return picture != null && !picture.isRecycled();
    }

    public void setTool(BTType type, BSWork work, int level, int started) {
        this.tool = type;
        this.work = work;
    }

    public void setReshapeScale(float scale, int mode, int started) {
        this.scale = scale;
    }

    public void setScale(float scale, float x, float y) {
        this.scale = scale;
    }

    public void setBrushSize(float size) {
        brushSize = size;
    }

    public void setPreviewMode(int mode) {
        previewMode = mode;
    }

    public void setCompareState(int state) {
        compareState = state;
    }

    public void startPath(float x, float y) {
        strokes++;
    }

    public void movePath(float startX, float startY, float x, float y) {
    }

    public Bitmap getResultBitmap() {
        return isReady() ? picture.copy(Bitmap.Config.ARGB_8888, true) : null;
    }

    public void reset() {
        strokes = 0;
    }

    public void release() {
        picture = null;
    }
}
