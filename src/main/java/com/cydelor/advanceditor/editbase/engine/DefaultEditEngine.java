/*
 * Shows the session's current edit bitmap in a display view and swaps in new images; it handles no
 * touch input. The caller sets the view size first, and then applyTransform builds the
 * bitmap-to-view matrix that draw uses. Until both a view size and a bitmap exist, the matrix
 * stays the identity it was created as. The image lives in the EditManager session, which
 * updateImage writes and getEditBitmap reads. draw and updateImage both synchronize on this
 * engine, so a frame is not drawn while the bitmap is being replaced.
 */
package com.cydelor.advanceditor.editbase.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.util.BitmapUtils;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.beautyedit.edit.EditBitmap;

public class DefaultEditEngine implements EditEngine {

    private EditManager session;
    private Matrix matrix = null;
    /**
     * Null until setDispViewSize runs; while it is null, applyTransform does nothing.
     */
    private RectF dispRect = null;
    private boolean previewMode = false;

    public DefaultEditEngine(EditManager session) {
        this.session = session;
        this.matrix = new Matrix();
    }

    @Override
    public EditManager getSession() {
        return session;
    }

    @Override
    public void setDispViewSize(int width, int height) {
        LogUtil.logVerbose("DefaultEngine", "setDispViewSize %d,%d", new Object[]{width, height});
        dispRect = new RectF(0, 0, width, height);
    }

    @Override
    public void applyTransform(Matrix transform) {

        if (dispRect == null || getEditBitmap()==null)
            return;

        RectF srcRect = new RectF(0, 0, getEditBitmap().getWidth(), getEditBitmap().getHeight());
        matrix.reset();
        // Fits the bitmap inside the view, keeping its aspect ratio and centring it. For example,
        // a 2000x1000 bitmap in a 1000x1000 view is scaled by 0.5 to 1000x500 and moved 250 down.
        // postConcat then applies the caller's transform after this fit, in view coordinates.
        matrix.setRectToRect(srcRect, dispRect, Matrix.ScaleToFit.CENTER);
        matrix.postConcat(transform);
        matrix.mapRect(srcRect);
    }

    @Override
    public synchronized void draw(Canvas g) {
        if (null == getEditBitmap()) {
            return;
        }
        Bitmap bmp = getEditBitmap().getBitmap();
        if (bmp != null && !bmp.isRecycled()) {
            g.drawBitmap(bmp, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onTouchMove(float x, float y) {
    }



    @Override
    public synchronized boolean updateImage(Bitmap bmp) {
        LogUtil.logVerbose("DefaultEngine", "updateImage start; bmp = " + bmp);
        if (bmp == null) {
            return false;
        }
        Bitmap bitmap = BitmapUtils.makeEvenSize(bmp);
        session.setBitmapInternal(bitmap);
        LogUtil.logVerbose("DefaultEngine", "updateImage finish");
        LogUtil.logError("DefaultEngine", "updateImage DefaultEngine");
        return true;
    }

    @Override
    public void setPreviewMode(boolean preview) {

        getEditBitmap().setPreviewMode(preview);
        this.previewMode = preview;
    }

    @Override
    public Bitmap createSnapshot() {
        if (getEditBitmap() == null) {
            return null;
        }
        int w = getEditBitmap().getWidth();
        int h = getEditBitmap().getHeight();
        // Draws at the edit bitmap's own pixel size with no display matrix, so zoom or pan does
        // not affect the snapshot.
        Bitmap bmp = BitmapPool.BitmapFactoryUtil.createBitmap(w, h);
        Canvas g = new Canvas(bmp);
        RectF rc = new RectF(0, 0, w, h);
        g.drawBitmap(getEditBitmap().getBitmap(), null, rc, null);
        return bmp;
    }



    @Override
    public void onDetach() {
    }

    @Override
    public boolean isTouchable() {
        return false;
    }

    @Override
    public EditBitmap getEditBitmap() {
        return session.getEditBitmap();
    }

    @Override
    public Matrix getMatrix() {
        return this.matrix;
    }

    @Override
    public void invalidate() {
        session.reset();
    }
}
