/*
 * Adds gesture zoom and pan to DisplayView by changing the inherited matrix that onDraw hands to
 * the engine. One finger pans; two fingers pan by their mean motion and scale about their
 * midpoint, and lifting a finger pulls the image back inside the view. A double tap toggles zoom,
 * while a short single tap calls onRestore after 300 ms unless a second tap cancels it.
 * baseMatrix, set by initMatrix, is the fitted state that clamping, double tap and back return to,
 * and animated changes go through applyMatrix.
 */
package com.cydelor.advanceditor.editbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.photoedit.rotate.MatrixAnimator;
import com.cydelor.advanceditor.photoedit.rotate.MatrixAnimator.MatrixListener;
import com.cydelor.beautyedit.edit.EditBitmap;

/**
 * Display view with pan, pinch zoom capped at 3x, and double-tap toggling between the base fit and
 * 3x. Changes animate through MatrixAnimator.
 */
public class ScaledDisplayView extends DisplayView implements MatrixListener {

    protected Matrix baseMatrix = new Matrix();
    protected float lastX;
    protected float lastY;
    protected float lastX2;
    protected float lastY2;
    /**
     * Given in dp and converted to pixels once, by the first instance, since the flag is static;
     * later instances reuse the pixel value.
     */
    private static int touchSlop = 50;
    private int offsetX = 0;
    private int offsetY = 0;
    private static boolean firstInit = true;
    
    protected float currentScale = 1f;
    protected float downX;
    protected float downY;
    private boolean pressed = false;
    private long lastDownTime = 0;

    protected MatrixAnimator matrixHelper = null;
    private boolean scaleEnabled = true;
    private boolean multiTouch = false;
    
    public void setEnableScaled(boolean en) {
        this.scaleEnabled = en;
    }
    
    public ScaledDisplayView(Context context, AttributeSet atts) {
        super(context, atts);
        matrix = new Matrix();
        matrixHelper = new MatrixAnimator();
        if (firstInit) {
            touchSlop = DensityUtil.dpToPx(getContext(), touchSlop);
            firstInit = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Touches are ignored while an animation runs. The base View handler sees the event first,
     * except during a two-finger gesture, which only ACTION_UP ends. pressed makes a one-finger
     * gesture count only if it began with ACTION_DOWN, so the finger left after a pinch cannot
     * pan.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scaleEnabled) {
            return false;
        }
        if (matrixHelper.isAnimating()) {
            return false;
        }
        if (MotionEvent.ACTION_UP == event.getAction()) {
            multiTouch = false;
        }
        if (!multiTouch && super.onTouchEvent(event)) {
            return true;
        }
        boolean bHandled = false;
        int count = event.getPointerCount();
        switch (count) {
        case 1: {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressed = true;
            } else {
                if (!pressed) {
                    return false;
                }
            }
            bHandled = handleSingleTouch(event);
            break;
        }
        case 2: {
            if (pressed) {
                pressed = false;
            }
            multiTouch = true;
            bHandled = handleMultiTouch(event);
            break;
        }
        default: {
            break;
        }
        }
        if (bHandled) {
            LogUtil.logError("ScaledDisplayView", "handleSingleTouhEvent bHandled " + bHandled);
            invalidate();
        }
        return bHandled;
    }
    
    @Override
    public void invalidate() {
        super.invalidate();
    }
    
    /**
     * A down within 300 ms of the last recorded down and within touchSlop of the last pointer
     * position is a double tap: the pending single-tap callback is removed and zoom toggles. On
     * up, a tap shorter than 300 ms that moved less than touchSlop posts resetRunnable 300 ms
     * later.
     */
    protected boolean handleSingleTouch(MotionEvent event) {
        boolean bHandled = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            if (event.getDownTime() - lastDownTime < 300
                    && Math.abs(lastX - event.getX(0)) < touchSlop
                    && Math.abs(lastY - event.getY(0)) < touchSlop) {
                handler.removeCallbacks(resetRunnable);
                toggleZoom();
            } else {
                lastDownTime = event.getDownTime();
                lastX = downX = event.getX(0);
                lastY = downY = event.getY(0);
            }
            bHandled = true;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            float newX = event.getX(0);
            float newY = event.getY(0);
            float dx = newX - lastX;
            float dy = newY - lastY;
            matrix.postTranslate(dx, dy);
            lastX = newX;
            lastY = newY;
            bHandled = true;
            break;
        }
        case MotionEvent.ACTION_UP: {
            clampTranslation();
            if (event.getEventTime() - event.getDownTime() < 300
                    && Math.abs(downX - event.getX(0)) < touchSlop
                    && Math.abs(downY - event.getY(0)) < touchSlop) {
                handler.postDelayed(resetRunnable, 300);
            }
            bHandled = true;
            break;
        }
        default:
            break;
        }
        
        return bHandled;
    }
    
    private boolean handleMultiTouch(MotionEvent event) {
        // Masking with 0xff drops the pointer index bits, so POINTER_DOWN and POINTER_UP match for
        // either finger.
        int action = event.getAction() & 0xff;
        switch (action) {
        case MotionEvent.ACTION_POINTER_DOWN: {
            lastX = event.getX(0);
            lastY = event.getY(0);
            lastX2 = event.getX(1);
            lastY2 = event.getY(1);
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            float newX1 = event.getX(0);
            float newY1 = event.getY(0);
            float newX2 = event.getX(1);
            float newY2 = event.getY(1);
            // Pans by the mean of both pointers' deltas, e.g. 10 and 30 pixels give 20.
            float dx = (newX1 - lastX + newX2 - lastX2)/2.0f;
            float dy = (newY1 - lastY + newY2 - lastY2)/2.0f;
            matrix.postTranslate(dx, dy);
            
            // Scale is the new finger distance over the previous one, e.g. 150/100 = 1.5.
            float scale = pointDistanceRatio(newX1, newY1, newX2, newY2);
            matrix.postScale(scale, scale, (newX1+newX2)/2.0f, (newY1+newY2)/2.0f);
            currentScale = getScale(matrix);
            engine.onTouchMove(scale, currentScale);

            float curScale = getScale(matrix);
            // Caps zoom at 3x: at 3.6 the extra scale 3/3.6 ≈ 0.83 brings it back to 3 about the
            // same midpoint, and the engine is told of that step too.
            if (curScale > 3.0f) {
                float clampScale = 3.0f/curScale;
                matrix.postScale(clampScale, clampScale, (newX1+newX2)/2.0f, (newY1+newY2)/2.0f);
                currentScale = getScale(matrix);
                engine.onTouchMove(clampScale, currentScale);
            }
            
            lastX = newX1;
            lastY = newY1;
            lastX2 = newX2;
            lastY2 = newY2;
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            clampTranslation();
            break;
        }
        }
        
        return true;
    }
    
    /**
     * At the base fit, animates to a plain 3x scale about the view centre plus offsets, e.g. (540,
     * 960) for 1080×1920. setScale replaces the copied values, so the base translation is not
     * kept. Any other state animates back to baseMatrix.
     */
    protected boolean toggleZoom() {
        if (matrix.equals(baseMatrix)) {
            Matrix newScaleMatrix = new Matrix(matrix);
            newScaleMatrix.setScale(3.0f, 3.0f, (getWidth()+offsetX) / 2.0f , (getHeight()+offsetY) / 2.0f);
            applyMatrix(newScaleMatrix);
        } else {
            applyMatrix(baseMatrix);
        }
        return true;
    }
    
    /**
     * Jumps to the base fit without animation; postInvalidate allows calling this off the UI
     * thread.
     */
    public void restoreBaseMatrix() {
        matrix = new Matrix(baseMatrix);
        ScaledDisplayView.this.postInvalidate();
    }
    
    /**
     * Maps the view corners through the matrix followed by the inverse base matrix. If the mapped
     * span is narrower than the view, the image is below its fit and animates back to baseMatrix.
     * Otherwise each axis is shifted to close the gap, e.g. w = 1000 with mapped left 50 and right
     * 2050 gives xOffset = −50.
     */
    private void clampTranslation() {
        int w = getWidth()+offsetX;
        int h = getHeight()+offsetY;

        float pt[] = new float[4];
        pt[0] = 0;
        pt[1] = 0;
        pt[2] = w;
        pt[3] = h;
        Matrix clampMatrix = new Matrix(matrix);
        Matrix baseMatrixInvert = new Matrix();
        baseMatrix.invert(baseMatrixInvert);
        clampMatrix.postConcat(baseMatrixInvert);
        clampMatrix.mapPoints(pt);
        System.out.println("l=" + pt[0] + " t=" + pt[1] + " r=" + pt[2] + " b=" + pt[3]);

        float xOffset = 0;
        float yOffset = 0;
        boolean bNeedClamp = true;

        if (w > pt[2] - pt[0]) {
            bNeedClamp = false;
            applyMatrix(baseMatrix);
        } else {
            if (pt[0] > 0) {
                xOffset = -pt[0];
            } else if (pt[2] < w) {
                xOffset = w - pt[2];
            }
            
            if (pt[1] > 0) {
                yOffset = -pt[1];
            } else if (pt[3] < h) {
                yOffset = h - pt[3];
            }
        }
        if (bNeedClamp && (Math.abs(xOffset) > 0 || Math.abs(yOffset) > 0)) {
            Matrix newScaleMatrix = new Matrix(matrix);
            newScaleMatrix.postTranslate(xOffset, yOffset);
            applyMatrix(newScaleMatrix);
        }
    }
    
    private float pointDistanceRatio(float newX1, float newY1, float newX2, float newY2) {
        double lastDistance = Math.sqrt((lastX - lastX2)*(lastX - lastX2) + (lastY - lastY2)*(lastY - lastY2));
        double newDistance = Math.sqrt((newX1 - newX2)*(newX1 - newX2) + (newY1 - newY2)*(newY1 - newY2));
        return (float)(newDistance/lastDistance);
    }
    
    protected boolean onRestore() {
        return false;
    }
    
    @Override
    public boolean canHandleBack() {
        // Consumes back while animating, or when moved away from the base fit, which it then
        // animates back to.
        if (matrixHelper.isAnimating()) {
            return true;
        } else if (!matrix.equals(baseMatrix)) {
            applyMatrix(baseMatrix);
            return true;
        } else {
            return super.canHandleBack();
        }
    }
    
    /**
     * Entry 0 is the x scale, equal to the zoom factor while the matrix holds only scale and
     * translation.
     */
    public float getScale(Matrix matrix) {
        float[] val = new float[9];
        matrix.getValues(val);
        return val[0];
    }
    
    /**
     * Fits the edit bitmap centred into the view rectangle, with the inverse of the engine's own
     * matrix applied first; the result is animated to and becomes baseMatrix. Needs an attached
     * engine; without an edit bitmap the fit part stays identity.
     */
    public void initMatrix(int offsetX, int offsetY) {
        final Matrix m = new Matrix();

        RectF r1 = new RectF(0, 0, (float) getWidth(), (float) getHeight());
        RectF r = new RectF(r1);

        r.intersect(r1);

        EditBitmap edb = engine.getEditBitmap();
        if (edb != null) {
            RectF r2 = new RectF(0, 0, (float) edb.getWidth(),
                    (float) edb.getHeight());
            m.setRectToRect(r2, r, Matrix.ScaleToFit.CENTER);
        }
        Matrix im = new Matrix();
        engine.setDispViewSize(getWidth(), getHeight());
        engine.getMatrix().invert(im);
        m.preConcat(im);
        applyMatrix(m);
        baseMatrix = m;
    }

    public void resetToIdentity() {
        applyMatrix(new Matrix());
    }
    
    /**
     * MatrixAnimator gets the current and target matrices with this view as listener, and
     * onMatrixChanged posts a redraw for each step.
     */
    private void applyMatrix(Matrix mat) {
        matrixHelper.animate(matrix, mat, this);
    }
    
    public Matrix getScaleMatrix() {
        return matrix;
    }

    @Override
    public void onMatrixChanged(Matrix m) {
        postInvalidate();
    }
    
    private Runnable resetRunnable = new Runnable() {
        public void run() {
            onRestore();
        }
    };
}
