package com.cydelor.editor.fixedcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cydelor.common.utils.DisplayUtil;

/**
 * An ImageView which could be dragged (one pointer) or scaled (two pointers), based on the
 * MatrixAnimator class.
 * The image is animated back into the padded area when it is released outside of it.
 */
public class ScaledImageView extends ImageView implements MatrixAnimator.MatrixListener {

    /**
     * Holds 50 dp only after the first init converts it to px. It is static and shared by every
     * instance, and it is not referenced in this class.
     */
    private static int bounceLimit = 50;
    private static boolean needsDpInit = true;

    protected int imageWidth;
    protected int imageHeight;

    protected Matrix matrix = null;
    protected float lastX, lastY;
    protected float lastX2, lastY2;
    protected float downX, downY;
    private boolean dragging = false;

    protected MatrixAnimator animator = null;

    public ScaledImageView(Context context) {
        super(context);
        init();
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        matrix = new Matrix();
        animator = new MatrixAnimator();

        // Converts only once per process. Converting again would scale an already-converted px
        // value a second time.
        if (needsDpInit) {
            bounceLimit = DisplayUtil.dpToPx(getContext(), bounceLimit);
            needsDpInit = false;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        // Throws on a null bitmap. The width and height are needed by the cover computations.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pan and zoom matrix is applied on top of ImageView's own drawing. The lock keeps the
        // animator thread from writing it while it is read.
        synchronized (matrix) {
            canvas.concat(matrix);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while the animator thread is writing the matrix, to avoid
        // conflicting updates.
        if (animator.isRunning()) {
            return false;
        }
        if (super.onTouchEvent(event)) {
            return true;
        }
        boolean touched = false;

        switch (event.getPointerCount()) {
        case 2:
            // Switching to two fingers ends single drag. A later one-pointer MOVE without a fresh
            // DOWN is then rejected.
            if (dragging) {
                dragging = false;
            }
            touched = handleMultiTouch(event);
            break;

        case 1:
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragging = true;
            } else if (!dragging) {
                return false;
            }

            touched = handleSingleTouch(event);
            break;

        default:
            break;
        }

        if (touched) {
            invalidate();
        }

        return touched;
    }

    protected boolean handleSingleTouch(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX(0);
            downY = lastY = event.getY(0);
            break;

        case MotionEvent.ACTION_MOVE:
            float moveX = event.getX(0);
            float moveY = event.getY(0);
            float dx = moveX - lastX;
            float dy = moveY - lastY;

            matrix.postTranslate(dx, dy);

            lastX = moveX;
            lastY = moveY;
            break;

        case MotionEvent.ACTION_UP:
            snapToBounds();
            break;

        default:
            return false;
        }

        return true;
    }

    protected boolean handleMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // Two fingers down.
            lastX = event.getX(0);
            lastY = event.getY(0);
            lastX2 = event.getX(1);
            lastY2 = event.getY(1);
            break;

        case MotionEvent.ACTION_POINTER_UP:
            snapToBounds();
            break;

        case MotionEvent.ACTION_MOVE:
            float moveX1 = event.getX(0);
            float moveY1 = event.getY(0);
            float moveX2 = event.getX(1);
            float moveY2 = event.getY(1);

            // Average movement of both fingers gives the pan. Scaling is then about the current
            // midpoint.
            float moveCenterX = (moveX1 - lastX + moveX2 - lastX2) / 2;
            float moveCenterY = (moveY1 - lastY + moveY2 - lastY2) / 2;

            matrix.postTranslate(moveCenterX, moveCenterY);

            float scale = calcScaleFactor(moveX1, moveY1, moveX2, moveY2);

            matrix.postScale(scale, scale, (moveX1 + moveX2) / 2, (moveY1 + moveY2) / 2);

            // Limit the scale to 3x.
            float curscale = getMatrixScale(matrix);
            if (curscale > 3.0f) {
                // Rescaling by 3/cur brings the zoom back to exactly 3x about the same pivot. For
                // example, 3.6 becomes 3.6 × (3/3.6) = 3.
                float fixscale = 3.0f / curscale;
                matrix.postScale(
                        fixscale,
                        fixscale,
                        (moveX1 + moveX2) / 2,
                        (moveY1 + moveY2) / 2);
            }

            lastX = moveX1;
            lastY = moveY1;
            lastX2 = moveX2;
            lastY2 = moveY2;
            break;

        default:
            break;
        }

        return true;
    }

    private void snapToBounds() {
        // Calculate the min scale (cover the view) of the original image.
        float[] minSize = new float[] {
                this.getPaddingLeft(),
                this.getPaddingTop(),
                this.getWidth() - this.getPaddingRight(),
                this.getHeight() - this.getPaddingBottom(),
        };

        if ((float) imageWidth / imageHeight < (minSize[2] - minSize[0]) / (minSize[3] - minSize[1])) {
            // The image is relatively taller than the view. Needs to vertically enlarge.
            int padHeight = (int) (imageHeight * (minSize[2] - minSize[0]) / imageWidth - getHeight());
            minSize[1] = -padHeight / 2;
            minSize[3] = getHeight() + padHeight / 2;
        } else {
            // The image is relatively wider. Needs to horizontally enlarge.
            int padWidth = (int) (imageWidth * (minSize[3] - minSize[1]) / imageHeight - getWidth());
            minSize[0] = -padWidth / 2;
            minSize[2] = getWidth() + padWidth / 2;
        }

        // Calculate the current scaled values of the original size.
        matrix.mapPoints(minSize);

        // If the zoomed image is smaller than the frame on either axis, panning cannot fill the
        // frame, so the matrix is animated back to identity.
        if (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() > minSize[2] - minSize[0] ||
                this.getHeight() - this.getPaddingTop() - this.getPaddingBottom() > minSize[3] - minSize[1]) {
            // The current size is smaller than the view. Reset the matrix to default.
            resetMatrix();
        } else {
            // The current size is still larger than the view. Calculate the translate deltas
            //   needed to satisfy.
            float deltaX = 0;
            float deltaY = 0;

            // Only one side per axis can be uncovered, because the image is at least as large as
            // the frame on that axis.
            if (minSize[0] > this.getPaddingLeft()) {
                deltaX = this.getPaddingLeft() - minSize[0];
            } else if (minSize[2] < this.getWidth() - this.getPaddingRight()) {
                deltaX = this.getWidth() - this.getPaddingRight() - minSize[2];
            }

            if (minSize[1] > this.getPaddingTop()) {
                deltaY = this.getPaddingTop() - minSize[1];
            } else if (minSize[3] < this.getHeight() - this.getPaddingBottom()) {
                deltaY = this.getHeight() - this.getPaddingBottom() - minSize[3];
            }

            if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
                Matrix newMatrix = new Matrix(matrix);
                newMatrix.postTranslate(deltaX, deltaY);
                animateTo(newMatrix);
            }
        }
    }

    private float calcScaleFactor(float moveX1, float moveY1, float moveX2, float moveY2) {
        // A zero previous distance, with both fingers at one point, yields an infinite or NaN
        // scale.
        double lastFingerDistance = Math.sqrt( (lastX-lastX2)*(lastX-lastX2) + (lastY-lastY2)*(lastY-lastY2) );
        double newFingerDistance  = Math.sqrt( (moveX1-moveX2)*(moveX1-moveX2) + (moveY1-moveY2)*(moveY1-moveY2) );
        return (float) (newFingerDistance / lastFingerDistance);
    }

    public float getMatrixScale(Matrix matrix) {
        float[] matVals = new float[9];
        matrix.getValues(matVals);
        return matVals[Matrix.MSCALE_X];
    }

    public void resetMatrix() {
        animateTo(new Matrix());
    }

    /**
     * The animator mutates this.matrix in place from its own thread.
     */
    private void animateTo(Matrix targetMatrix) {
        animator.startAnimation(matrix, targetMatrix, this);
    }

    @Override
    public void onMatrixChanged(Matrix targetMatrix) {
        // The listener runs on the animator thread, so postInvalidate is used instead of
        // invalidate.
        postInvalidate();
    }

    /**
     * Returns the crop rect, which is the display rect in the bitmap.
     * @return the crop rect in bitmap coordinates, or null if the image does not cover the padded area
     */
    public RectF getCropRect() {
        float[] minSize = new float[] {
                this.getPaddingLeft(),
                this.getPaddingTop(),
                this.getWidth() - this.getPaddingRight(),
                this.getHeight() - this.getPaddingBottom(),
        };

        // This must match the cover computation in snapToBounds exactly, or the crop will disagree
        // with the snapping.
        if ((float) imageWidth / imageHeight < (minSize[2] - minSize[0]) / (minSize[3] - minSize[1])) {
            // The image is relatively taller than the view. Needs to vertically enlarge.
            int padHeight = (int) (imageHeight * (minSize[2] - minSize[0]) / imageWidth - getHeight());
            minSize[1] = -padHeight / 2;
            minSize[3] = getHeight() + padHeight / 2;
        } else {
            // The image is relatively wider. Needs to horizontally enlarge.
            int padWidth = (int) (imageWidth * (minSize[3] - minSize[1]) / imageHeight - getWidth());
            minSize[0] = -padWidth / 2;
            minSize[2] = getWidth() + padWidth / 2;
        }

        matrix.mapPoints(minSize);
        if (minSize[0] > this.getPaddingLeft() ||
                minSize[2] < this.getWidth() - this.getPaddingRight() ||
                minSize[1] > this.getPaddingTop() ||
                minSize[3] < this.getHeight() - this.getPaddingBottom()) {
            // The image does not cover the padded area.
            return null;
        } else {
            // Bitmap pixels per mapped view pixel. A single ratio covers both axes because scaling
            // is uniform.
            float ratio = (float) imageWidth / (minSize[2] - minSize[0]);

            RectF cropRect = new RectF();
            cropRect.left = (this.getPaddingLeft() - minSize[0]) * ratio;
            cropRect.top = (this.getPaddingTop() - minSize[1]) * ratio;
            cropRect.right = (this.getWidth() - this.getPaddingRight() - minSize[0]) * ratio;
            cropRect.bottom = (this.getHeight() - this.getPaddingBottom() - minSize[1]) * ratio;
            return cropRect;
        }
    }
}
