/*
 * Renders one edit bitmap, taken from the EditManager, into a display view and can map it back out
 * as a full-size snapshot. setDispViewSize must run before applyTransform. applyTransform fits the
 * bitmap into the view, appends the caller's transform, and stores the result in matrix and in the
 * on-screen imageRect. draw and createSnapshot then read those two fields. updateImage hands the
 * new bitmap to the manager instead of keeping it, so getEditBitmap always reads through the
 * manager, and touch input is not handled.
 */
package com.cydelor.advanceditor.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.util.BitmapUtils;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.beautyedit.edit.EditBitmap;

public class PhotoEditEngine implements EditEngine {

    protected Context context = null;
    protected EditManager editor;

    /** The image matrix, concat of viewport and screen */
    protected Matrix matrix = null;
    /** The display view rect */
    protected RectF dispRect = null;
    /** The image rect */
    protected RectF imageRect = null;

    public PhotoEditEngine(Context context, EditManager editor) {
        this.context = context;
        this.editor = editor;
        matrix = new Matrix();
    }

    @Override
    public EditManager getSession() {
        return editor;
    }

    @Override
    public void setDispViewSize(int width, int height) {
        LogUtil.logError("PhotoEditEngine", "setDispViewSize %d,%d", width, height);
        // The rect starts at the origin; until this has been called, applyTransform returns
        // without touching matrix or imageRect.
        dispRect = new RectF(0, 0, width, height);
    }

    @Override
    public void applyTransform(Matrix transform) {
        if (dispRect == null
                || getEditBitmap() == null) {
            return;
        }

        // imageRect is rebuilt from the current bitmap size on each call and then mapped into view
        // space. Example: a 2000x1000 bitmap in a 1000x1000 view scales by 0.5 and is centred, so
        // with an identity transform imageRect becomes (0,250,1000,750).
        imageRect = new RectF(0, 0, getEditBitmap().getWidth(), getEditBitmap().getHeight());
        matrix.reset();
        matrix.setRectToRect(imageRect, dispRect, Matrix.ScaleToFit.CENTER);
        // postConcat applies the caller's transform after the fit, so the transform acts in view
        // coordinates rather than bitmap coordinates.
        matrix.postConcat(transform);
        matrix.mapRect(imageRect);
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (getEditBitmap() == null) {
            return;
        }
        canvas.drawBitmap(getEditBitmap().getBitmap(), matrix, null);
    }

    @Override
    public void onTouchMove(float screenRatio, float imageRatio) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean isTouchable() {
        return false;
    }

    @Override
    public synchronized boolean updateImage(Bitmap newImage) {
        LogUtil.logError("PhotoEditEngine", "updateImage start");
        if (newImage == null) {
            return false;
        }

        // The manager only ever receives the makeEvenSize result, never the caller's bitmap
        // directly.
        Bitmap image = BitmapUtils.makeEvenSize(newImage);
        editor.setBitmapInternal(image);
        LogUtil.logError("PhotoEditEngine", "updateImage end");
        return true;
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void setPreviewMode(boolean preview) {
        getEditBitmap().setPreviewMode(preview);
    }

    @Override
    public Bitmap createSnapshot() {
        if (getEditBitmap() == null) {
            return null;
        }
        // The snapshot has the bitmap's own size. Drawing into the view-space imageRect under the
        // inverse of matrix cancels the view mapping, so the bitmap lands back at full size from
        // the origin. If matrix cannot be inverted, the local matrix stays identity. The method
        // returns null before applyTransform has set imageRect.
        int width = getEditBitmap().getWidth();
        int height = getEditBitmap().getHeight();
        Bitmap snapshot = BitmapPool.BitmapFactoryUtil.createBitmap(width, height);
        Canvas canvas = new Canvas(snapshot);
        Matrix matrix = new Matrix();
        this.matrix.invert(matrix);
        canvas.setMatrix(matrix);

        Bitmap temp = getEditBitmap().getBitmap();
        if (temp == null || temp.isRecycled() || imageRect == null) {
            return null;
        }

        canvas.drawBitmap(temp, null, imageRect, null);
        return snapshot;
    }

    @Override
    public EditBitmap getEditBitmap() {
        return editor.getEditBitmap();
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public void invalidate() {
        // Resets the shared manager rather than redrawing this engine.
        editor.reset();
    }

    public RectF getImageRect() {
        return imageRect;
    }
}
