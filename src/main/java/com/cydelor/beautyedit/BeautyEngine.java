/*
 * Drives beauty editing on top of an EditManager. The editor owns the bitmap and the listener
 * state, while this engine keeps only the display matrix, the display rect and touch routing.
 * setDispViewSize must run before applyTransform, which combines a centre-fit of the bitmap into
 * the view with the UI matrix; draw then paints with that matrix. Feature, style and bitmap
 * requests are forwarded to the editor's listener when it is a FeatureApplier. Touches reach the
 * magnifier only in edit mode 98.
 */
package com.cydelor.beautyedit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.util.BitmapUtils;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.bean.StyleInfo;
import com.cydelor.beautyedit.edit.EditBitmap;
import com.cydelor.beautyedit.ui.MagnifierView;

public class BeautyEngine implements BeautyEditEngine {
    private EditManager editor;
    /**
     * Display transform rebuilt by applyTransform; it is the identity until then, and getMatrix
     * returns this same object.
     */
    private Matrix matrix = null;
    private RectF dispRect = null;
    private boolean enabled = false;

    private MagnifierView magnifier;

    public BeautyEngine(EditManager editor) {
        this.editor = editor;
        matrix = new Matrix();
    }

    public void setMagnifier(MagnifierView magnifier) {
        this.magnifier = magnifier;
    }

    @Override
    public EditManager getSession() {
        return editor;
    }

    /**
     * Returns false when the editor has no listener; otherwise it returns whatever readiness the
     * listener reports.
     */
    public boolean isReady() {
        if (this.editor.getListener() != null) {
            return this.editor.getListener().getReady();
        }
        return false;
    }

    /**
     * Returns the listener only when it implements FeatureApplier, so the apply methods below do
     * nothing in every other case.
     */
    private FeatureApplier getFaceDecorator() {
        if ( this.editor.getListener() == null ) {
            return null;
        }
        if ( this.editor.getListener() instanceof FeatureApplier ) {
            return (FeatureApplier)this.editor.getListener();
        }
        return null;
    }

    public void applyBitmap(Bitmap bitmap) {
        FeatureApplier p = getFaceDecorator();
        if ( p != null ) {
            p.applyBitmap(bitmap);
        }
    }

    public void applyFeature(FeatureInfo feature) {
        FeatureApplier p = getFaceDecorator();
        if ( p != null ) {
            p.applyFeature(feature);
        }
    }

    public void applyStyle(StyleInfo sty) {
        FeatureApplier p = getFaceDecorator();
        if ( p != null ) {
            p.applyStyle(sty);
        }
    }

    /**
     * Synchronized together with draw and updateImage, so a bitmap swap made through these methods
     * cannot overlap a paint.
     */
    public synchronized void setEditorBitmap(Bitmap bitmap) {
        this.editor.updateBitmap(bitmap);
    }

    // Set the disp region(absolute coordination) of the editor
    @Override
    public void setDispViewSize(int viewWidth,
                                int viewHeight) {
        LogUtil.logVerbose("BeautyEngine", "setDispViewSize %d,%d", viewWidth, viewHeight);
        dispRect = new RectF(0, 0, viewWidth, viewHeight);
    }

    // apply the UI transform
    @Override
    public void applyTransform(Matrix ml) {
        // Both a view size and a bitmap are required; until both exist, the previous matrix stays
        // in use.
        if (dispRect == null || getEditBitmap() == null) {
            return;
        }
        RectF contentRect = new RectF(0, 0, getEditBitmap().getWidth(), getEditBitmap().getHeight());
        matrix.reset();
        // For example, a 1000x500 bitmap in a 500x500 view is scaled by 0.5 to 500x250 and shifted
        // down 125 so that it is centred. The UI matrix is applied after this fit.
        matrix.setRectToRect(contentRect, dispRect, Matrix.ScaleToFit.CENTER);
        matrix.postConcat(ml);
        matrix.mapRect(contentRect);
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (getEditBitmap() == null) {
            return;
        }
        canvas.drawBitmap(getEditBitmap().getBitmap(), matrix, null);
    }

    @Override
    public void setPreviewMode(boolean mode) {
        getEditBitmap().setPreviewMode(mode);
        enabled = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // touch events only go to the magnifier in beauty mode
        if (editor.getEditMode() != 98) {
            return false;
        }
        // setMagnifier must have been called before any touch arrives in this mode, because the
        // magnifier is used here without a null check.
        return magnifier.handleTouchEvent(e);
    }

    @Override
    public synchronized boolean updateImage(Bitmap bitmap) {
       // A null bitmap returns false and leaves the editor untouched. Any other bitmap goes
       // through BitmapUtils.makeEvenSize before it reaches the editor.
       if ( bitmap  == null ) {
           return false;
       }
        Bitmap proc = BitmapUtils.makeEvenSize(bitmap);
       editor.setBitmapInternal(proc);
       LogUtil.logError("BeautyEngine", "updateImage BeautyEngine");
        return true;
    }

    @Override
    public Bitmap createSnapshot() {
        if ( getEditBitmap() == null ) {
            return null;
        }
        int w = getEditBitmap().getWidth();
        int h = getEditBitmap().getHeight();
        // The snapshot uses the bitmap's own size and ignores the display matrix, so it is an
        // unscaled copy at the source resolution.
        Bitmap result = BitmapPool.BitmapFactoryUtil.createBitmap(w, h);
        Canvas c = new Canvas(result);
        RectF destRect = new RectF(0, 0, w, h);
        c.drawBitmap(getEditBitmap().getBitmap(), null, destRect, null);
        return result;
    }


    @Override
    public EditBitmap getEditBitmap() {
        return this.editor.getEditBitmap();
    }

    @Override
    public void onTouchMove(float x, float y) {

    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void invalidate() {
        // invalidate and release reach the editor through different calls: reset here, and
        // notifyReset in release.
        editor.reset();
    }

    public void release() {
        editor.notifyReset();
    }
}
