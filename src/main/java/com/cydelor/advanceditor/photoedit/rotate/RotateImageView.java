package com.cydelor.advanceditor.photoedit.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * The rotate panel's preview: the photo fitted into the view, turned by quarter turns and mirrored,
 * each step animated by MatrixAnimator. The kept rotation and mirror flags are what the panel
 * applies to the photo on confirm.
 */
public class RotateImageView extends View implements MatrixAnimator.MatrixListener {

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final MatrixAnimator animator = new MatrixAnimator();
    private int rotate = 0;
    private boolean mirrorX = false;
    private boolean mirrorY = false;

    public RotateImageView(Context context) {
        super(context);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotate = 0;
        mirrorX = false;
        mirrorY = false;
        matrix.set(targetMatrix());
        invalidate();
    }

    public boolean isAnimating() {
        return animator.isAnimating();
    }

    public void rotate(int degrees) {
        rotate = ((rotate + degrees) % 360 + 360) % 360;
        animateToTarget();
    }

    /** Mirrors left to right as seen on screen. */
    public void mirrorX() {
        if (rotate % 180 == 0) {
            mirrorX = !mirrorX;
        } else {
            mirrorY = !mirrorY;
        }
        animateToTarget();
    }

    /** Mirrors top to bottom as seen on screen. */
    public void mirrorY() {
        if (rotate % 180 == 0) {
            mirrorY = !mirrorY;
        } else {
            mirrorX = !mirrorX;
        }
        animateToTarget();
    }

    public int getRotate() {
        return rotate;
    }

    public boolean getMirrorX() {
        return mirrorX;
    }

    public boolean getMirrorY() {
        return mirrorY;
    }

    private void animateToTarget() {
        animator.animate(new Matrix(matrix), targetMatrix(), this);
    }

    /** Mirror, then turn, about the photo's centre, then fit the result centred in the view. */
    private Matrix targetMatrix() {
        Matrix m = new Matrix();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return m;
        }
        float cx = bitmap.getWidth() / 2f;
        float cy = bitmap.getHeight() / 2f;
        m.postScale(mirrorX ? -1 : 1, mirrorY ? -1 : 1, cx, cy);
        m.postRotate(rotate, cx, cy);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(bounds);
        Matrix fit = new Matrix();
        fit.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        m.postConcat(fit);
        return m;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        matrix.set(targetMatrix());
    }

    @Override
    public void onMatrixChanged(Matrix m) {
        matrix.set(m);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }
}
