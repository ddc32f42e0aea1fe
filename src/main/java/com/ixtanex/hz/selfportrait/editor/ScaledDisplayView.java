/*
 * Adds drag, pinch zoom and double-tap zoom on top of DisplayView by concatenating scaleMatrix
 * onto the canvas before the parent draws. Each touch goes to DisplayView first. Only if
 * DisplayView declines it do one-pointer events become drags and taps, and two-pointer events
 * become a combined pan and zoom capped at a scale of 3. Every move to a rest position (reset,
 * clamp, crop setup, back) goes through applyMatrix. That call lets MatrixAnimator rewrite
 * scaleMatrix in place on its own thread, and the animator calls back here to redraw. baseMatrix
 * is the rest position, and touches are ignored while an animation runs.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.ixtanex.hz.selfportrait.util.DensityUtil;

public class ScaledDisplayView extends DisplayView implements MatrixAnimator.MatrixCallback {
    
    /**
     * tapSlop is static and starts as a dp value. The first constructed view replaces it with the
     * result of DensityUtil.dipToPixel, and this flag keeps that conversion from running again for
     * later instances.
     */
    private static boolean dimensInitialized = true;
    private static int tapSlop = 50;
    /**
     * The live user transform. Drag and pinch mutate it directly, the animator overwrites its
     * values, and getScaleMatrix hands out this same instance.
     */
    protected Matrix scaleMatrix = null;
    /**
     * The rest transform that clamping, double tap and back return to. It is identity until
     * setCropRegion replaces it.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * Left and top of the crop region from setCropRegion. They are added to the view size when
     * computing clamp bounds and the zoom centre.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * True from a one-pointer ACTION_DOWN until a second pointer appears. After a pinch, the
     * remaining single-pointer events are dropped, so lifting the last finger is not seen as a
     * drag or tap.
     */
    private boolean pressed = false;
    /**
     * Down time of the last press that did not count as a double tap. Together with downX/downY it
     * is the reference for detecting the next double tap.
     */
    private long lastDownTime = 0;
    protected MatrixAnimator animator = null;
    /**
     * Where the current single-pointer gesture began; the single-tap test on ACTION_UP uses it.
     * downX/downY instead hold the previous sample and move with every ACTION_MOVE.
     */
    protected float firstDownX;
    protected float firstDownY;
    protected float downX;
    protected float downY;
    /**
     * Previous position of the second pointer. It is used for the pinch pan delta and the distance
     * ratio.
     */
    protected float pointer2LastX;
    protected float pointer2LastY;
    
    /**
     * Posted 300 ms after a qualifying single tap and removed if a double tap arrives first, so
     * onTapDelayed only runs for taps that were not followed by a second one.
     */
    private Runnable tapRunnable = new Runnable() {
        
        @Override
        public void run() {
            onTapDelayed();
        }
    };
    
    public ScaledDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleMatrix = new Matrix();
        animator = new MatrixAnimator();
        if (dimensInitialized) {
            tapSlop = DensityUtil.dipToPixel(getContext(), tapSlop);
            dimensInitialized = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Concatenating before super.onDraw makes everything the parent draws appear panned and
        // zoomed.
        canvas.concat(scaleMatrix);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dropping touches during an animation keeps the gesture code from writing scaleMatrix
        // while the animator thread is also writing it.
        if (animator.isAnimating()) {
            return false; // ignore touches while animating
        }
        
        boolean handled = false;
        if (super.onTouchEvent(event)) {
            handled = true;
        } else {
            // The pointer count picks the mode; with three or more pointers nothing is handled and
            // false is returned.
            switch (event.getPointerCount()) {
            case 1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed = true;
                } else {
                    if (!pressed) {
                        return handled; // ignore single-pointer events until a new gesture starts.
                    }
                }
                handled = handleSingleTouch(event);
                break;
            case 2:
                // Once a second finger lands, the single-pointer gesture is abandoned until the
                // next ACTION_DOWN.
                if (pressed) {
                    pressed = false;
                }
                handled = handleMultiTouch(event);
                break;
            default:
                break;
            }
            
            // Redraw only when a gesture step was consumed.
            if (handled) {
                invalidate();
            }
        }
        
        return handled;
    }
    
    /**
     * Returns true for down, up and move, and false otherwise. A down within 300 ms of
     * lastDownTime and within tapSlop of the last tracked point counts as a double tap. Example: a
     * tap at t=1000 and a second down at t=1200, 10 px away, cancel the pending tap and toggle the
     * zoom. In that branch lastDownTime and downX/downY are left unchanged.
     */
    protected boolean handleSingleTouch(MotionEvent event) {
        boolean handled = true;
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Check double tap
                if (event.getDownTime() - lastDownTime < 300
                        && Math.abs(downX - event.getX(0)) < tapSlop
                        && Math.abs(downY - event.getY(0)) < tapSlop) {
                    handler.removeCallbacks(tapRunnable);
                    resetZoom();
                } else {
                    lastDownTime = event.getDownTime();
                    downX = firstDownX = event.getX(0);
                    downY = firstDownY = event.getY(0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clamping runs first, so a finished drag always animates back inside bounds. A
                // press that lasted under 300 ms and ended within tapSlop of where it began then
                // schedules the delayed tap.
                clampToBounds();
                
                // Check single tap
                if (event.getEventTime() - event.getDownTime() < 300
                        && Math.abs(firstDownX - event.getX(0)) < tapSlop
                        && Math.abs(firstDownY - event.getY(0)) < tapSlop) {
                    // The delay gives a second down time to cancel the tap and take the double-tap
                    // branch instead.
                    handler.postDelayed(tapRunnable, 300);
                }
                break;
            // Translates by the change since the previous sample, then stores the current point,
            // so each move adds only its own step.
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX(0);
                float curY = event.getY(0);
                float dx = curX - downX;
                float dy = curY - downY;
                scaleMatrix.postTranslate(dx, dy);
                downX = curX;
                downY = curY;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
    
    /**
     * Always returns true. The action is masked because pointer-down and pointer-up codes carry
     * the pointer index in their upper bits.
     */
    private boolean handleMultiTouch(MotionEvent event) {
        float curX1, curY1, curX2, curY2;
        
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Records both pointers as the baseline for the first move's deltas and distance
            // ratio.
            case MotionEvent.ACTION_POINTER_DOWN:
                downX = event.getX(0);
                downY = event.getY(0);
                pointer2LastX = event.getX(1);
                pointer2LastY = event.getY(1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                clampToBounds();
                break;
            case MotionEvent.ACTION_MOVE:
                curX1 = event.getX(0);
                curY1 = event.getY(0);
                curX2 = event.getX(1);
                curY2 = event.getY(1);
                
                // Pans by the average movement of the two pointers: if pointer 1 moves +10 px and
                // pointer 2 moves +20 px in x, dx is 15.
                float dx = ((curX1 - downX) + (curX2 - pointer2LastX)) / 2;
                float dy = ((curY1 - downY) + (curY2 - pointer2LastY)) / 2;
                scaleMatrix.postTranslate(dx, dy);
                
                // Scales about the midpoint by the ratio of current to previous pointer distance.
                // Going from 100 px apart to 110 px gives 1.1.
                float ratio = distanceRatio(curX1, curY1, curX2, curY2);
                scaleMatrix.postScale(ratio, ratio, (curX1 + curX2) / 2, (curY1 + curY2) / 2);
                float scale = getScale(scaleMatrix);
                // getScale reads only the x scale entry. When it exceeds 3, an extra 3/scale about
                // the same midpoint brings it back to exactly 3; for example, 3.3 is multiplied by
                // 3/3.3.
                if (scale > 3) {
                    scaleMatrix.postScale(3/scale, 3/scale, (curX1 + curX2) / 2, (curY1 + curY2) / 2);
                }
                
                // Must run after distanceRatio, which still needs the previous positions to
                // measure the old distance.
                downX = curX1;
                downY = curY1;
                pointer2LastX = curX2;
                pointer2LastY = curY2;
                break;
            default:
                break;
        }
        return true;
    }
    
    /**
     * Toggles the zoom. At rest it animates to a plain 3x scale about ((width+offsetX)/2,
     * (height+offsetY)/2); setScale replaces every value of the copy. Otherwise it animates back
     * to baseMatrix. Always returns true.
     */
    protected boolean resetZoom() {
        if (scaleMatrix.equals(baseMatrix)) {
            Matrix matrix = new Matrix(scaleMatrix);
            matrix.setScale(3, 3, (getWidth() + offsetX) / 2.0f, (getHeight() + offsetY) / 2.0f);
            applyMatrix(matrix);
        } else {
            applyMatrix(baseMatrix);
        }
        return true;
    }

    /**
     * Hook run by tapRunnable for a confirmed single tap. The default does nothing, and its return
     * value is not used here.
     */
    protected boolean onTapDelayed() {
        return false;
    }
    
    /**
     * Maps the corners (0,0) and (right,bottom) through scaleMatrix and then through the inverse
     * of baseMatrix. If the mapped width is below right, everything animates to baseMatrix.
     * Otherwise at most one horizontal and one vertical correction is chosen, the left or top edge
     * taking priority. Example: a mapped left of 20 gives dx = -20.
     */
    private void clampToBounds() {
        int right = offsetX + getWidth();
        int bottom = offsetY + getHeight();
        float[] pts = new float[]{0, 0, right, bottom};
        
        Matrix matrix = new Matrix(scaleMatrix);
        Matrix invert = new Matrix();
        baseMatrix.invert(invert);
        matrix.postConcat(invert); // Map the view bounds relative to the base matrix.
        matrix.mapPoints(pts);
        
        System.out.println("l="+pts[0]+" t="+pts[1]+" r="+pts[2]+" b="+pts[3]);
        
        if (right > pts[2] - pts[0]) {
            // Image narrower than the view, go back to the base matrix.
            applyMatrix(baseMatrix);
            return;
        }
        
        float dx, dy;
        if (pts[0] > 0) {
            dx = -pts[0];
        } else if (pts[2] < right) {
            dx = right - pts[2];
        } else {
            dx = 0;
        }
        
        if (pts[1] > 0) {
            dy = -pts[1];
        } else if (pts[3] < bottom) {
            dy = bottom - pts[3];
        } else {
            dy = 0;
        }
        
        // Animates only when a correction is needed, so touches are not blocked for the length of
        // an animation that would change nothing.
        if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
            Matrix newMatrix = new Matrix(scaleMatrix);
            newMatrix.postTranslate(dx, dy);
            applyMatrix(newMatrix);
        }
    }
    
    /**
     * Previous distance comes from the stored pointer positions and current distance from the
     * arguments. For example, 100 px before and 50 px now returns 0.5.
     */
    private float distanceRatio(float curX1, float curY1, float curX2, float curY2) {
        double d1 = Math.sqrt((downX - pointer2LastX) * (downX - pointer2LastX) + (downY - pointer2LastY) * (downY - pointer2LastY));
        double d2 = Math.sqrt((curX1 - curX2) * (curX1 - curX2) + (curY1 - curY2) * (curY1 - curY2));
        return (float) (d2 / d1);
    }
    
    /**
     * Consumes back while animating, and also when the view is away from baseMatrix, in which case
     * it animates back there. Only at rest does DisplayView get the event.
     */
    @Override
    public boolean onBackPressed() {
        if (animator.isAnimating()) {
            return true;
        }
        if (!scaleMatrix.equals(baseMatrix)) {
            applyMatrix(baseMatrix);
            return true;
        }
        return super.onBackPressed();
    }
    
    /**
     * Returns the MSCALE_X entry, which equals the zoom factor only while the matrix has no
     * rotation or skew.
     */
    public float getScale(Matrix matrix) {
        float[] pts = new float[9];
        matrix.getValues(pts);
        return pts[0];
    }
    
    /**
     * Builds a rectangle the size of the view, shifts it by (left, top), cuts it to targetHeight
     * and intersects it with the view. It then fits the bitmap into that rectangle, centred with
     * its aspect kept, and premultiplies the result by the inverse of engine.getDisplayMatrix().
     * The result is animated to and becomes the new baseMatrix and offsets.
     */
    public void setCropRegion(int left, int top, int targetHeight) {
        Matrix matrix = new Matrix();
        RectF srcRect = new RectF(0, 0, getWidth(), getHeight());
        RectF destRect = new RectF(srcRect);
        destRect.offset(left, top);
        destRect.set(destRect.left, destRect.top, destRect.right, destRect.top + targetHeight);
        destRect.intersect(srcRect);
        EditBitmap bitmap = engine.getEditBitmap();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), destRect, Matrix.ScaleToFit.CENTER);
        Matrix base = new Matrix();
        engine.getDisplayMatrix().invert(base);
        matrix.preConcat(base);
        applyMatrix(matrix);
        baseMatrix = matrix;
        offsetX = left;
        offsetY = top;
    }
    
    /**
     * Animates to identity but leaves baseMatrix and the offsets as they are.
     */
    public void resetMatrix() {
        applyMatrix(new Matrix());
    }
    
    /**
     * MatrixAnimator ignores this request if an animation is already running, so the target is
     * dropped rather than queued.
     */
    private void applyMatrix(Matrix target) {
        animator.animateTo(scaleMatrix, target, this);
    }

    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    /**
     * Called on the animator thread, which is why postInvalidate is used instead of invalidate.
     */
    @Override
    public void onMatrixChanged(Matrix matrix) {
        postInvalidate();
    }
}
