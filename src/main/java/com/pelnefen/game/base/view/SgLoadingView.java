/*
 * Custom Android view that draws a loading screen: a rounded track, a progress-bar bitmap masked
 * according to progress, a cloud above the track, a row of five plane bitmaps circling over the
 * top, and a status image below. onAttachedToWindow loads the bitmaps, builds the paints and
 * starts an endless ValueAnimator. The animator writes the shared angle and requests redraws, and
 * onDraw paints every layer in a fixed back-to-front order. onSizeChanged supplies the width and
 * height that every draw method measures from. onDetachedFromWindow stops the animator and
 * recycles the bitmaps, so they are decoded again on the next attach.
 */
package com.pelnefen.game.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelnefen.game.base.util.MResource;

public class SgLoadingView extends View {

    // 通用画笔
    private Paint bitmapPaint;
    private Paint barPaint;

    // 云彩资源
    private Bitmap cloudBitmap;
    // 进度条
    private Bitmap progressBarBitmap;
    // 飞机
    private Bitmap planeIcon4;
    private Bitmap planeIcon2;
    private Bitmap planeIcon3;
    private Bitmap planeIcon5;
    private Bitmap planeIcon1;

    private Bitmap downloadingBitmap;
    private Bitmap preparingBitmap;

    private int viewWidth;
    private int viewHeight;
    /**
     * Height in pixels of the track band centred vertically in the view; its ends are semicircles
     * of radius barHeight / 2 = 30.
     */
    private int barHeight = 60;
    /**
     * Inset of the progress-bar bitmap inside the track, so the bitmap is 60 - 2 * 6 = 48 px high.
     */
    private int padding = 6;
    /**
     * Kept in 0..100 by setProgress; values above 94 skip the masking path, so the whole bar
     * bitmap shows.
     */
    private int progress = 94;
    /**
     * After the first animator update this holds radians in the range -π/2..π.
     */
    private float angle = -90f;

    private ValueAnimator animator;

    private Context context;

    /**
     * No redraw is requested here; the new value appears on the next frame invalidated by the
     * running animator.
     */
    public void setProgress(int progress) {
        if (progress > 100 || progress < 0) {
            throw new IllegalStateException("Progress must in 0 to 100!");
        }
        this.progress = progress;
    }

    public SgLoadingView(Context context) {
        this(context, null);
    }

    public SgLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SgLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void startAnimation() {
        // Degrees run from 180 down to -90 every 4 s, so the planes cross the top from left to
        // right, and the extra quarter turn lets the trailing planes finish.
        animator = ValueAnimator.ofFloat(180f, 90f, 0f, -90f);
        animator.setDuration(4000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Converted to radians because drawPlanes feeds the angle to Math.sin and
                // Math.cos; for example, 90 becomes π/2.
                angle = (float) ((double) (Float) animation.getAnimatedValue() * Math.PI / 180);
                // postInvalidate is used so the redraw request does not depend on which thread
                // runs the update.
                postInvalidate();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    // 初始化画笔
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.parseColor("#4BA5F2"));
        barPaint.setStyle(Paint.Style.FILL);
    }

    // 加载bitmap资源
    private void loadBitmaps() {
        cloudBitmap = BitmapFactory.decodeResource(context.getResources(), MResource.getIdByName(context,"R.drawable.leto_loading_sg_yun"));
        progressBarBitmap = BitmapFactory.decodeResource(context.getResources(), MResource.getIdByName(context,"R.drawable.leto_loading_sg_jinduttiao"));
        planeIcon4 = BitmapFactory.decodeResource(context.getResources(), MResource.getIdByName(context,"R.drawable.leto_loading_sg_p4"));
        planeIcon2 = BitmapFactory.decodeResource(context.getResources(), MResource.getIdByName(context,"R.drawable.leto_loading_sg_p2"));
        planeIcon3 = BitmapFactory.decodeResource(context.getResources(), MResource.getIdByName(context,"R.drawable.leto_loading_sg_p3"));
        planeIcon5 = BitmapFactory.decodeResource(context.getResources(), MResource.getIdByName(context,"R.drawable.leto_loading_sg_p5"));
        planeIcon1 = BitmapFactory.decodeResource(context.getResources(), MResource.getIdByName(context,"R.drawable.leto_loading_sg_p1"));
        downloadingBitmap = BitmapFactory.decodeResource(context.getResources(), MResource.getIdByName(context,"R.drawable.leto_loading_sg_downloading"));
        preparingBitmap = BitmapFactory.decodeResource(context.getResources(), MResource.getIdByName(context,"R.drawable.leto_loading_sg_preparing"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layers are painted back to front, so the progress path drawn after the bar bitmap covers
        // part of it.
        drawPlanes(canvas);
        drawTrack(canvas);
        drawCloud(canvas);
        drawProgressBar(canvas);
        // 绘制进度条,取决于进度
        drawProgressArc(canvas);
        drawStatusText(canvas);
    }

    private void drawStatusText(Canvas canvas) {
        // Up to 75 the downloading image is shown, above that the preparing image; either is
        // centred horizontally with its top 50 px below the bottom of the track.
        if (progress <= 75) {
            canvas.drawBitmap(downloadingBitmap, null, new Rect(viewWidth / 2 - downloadingBitmap.getWidth() / 2,
                    viewHeight / 2 + barHeight / 2 + 50, viewWidth / 2 + downloadingBitmap.getWidth() / 2, viewHeight / 2 + barHeight / 2 + 50 + downloadingBitmap.getHeight()), bitmapPaint);
        } else {
            canvas.drawBitmap(preparingBitmap, null, new Rect(viewWidth / 2 - preparingBitmap.getWidth() / 2,
                    viewHeight / 2 + barHeight / 2 + 50, viewWidth / 2 + preparingBitmap.getWidth() / 2, viewHeight / 2 + barHeight / 2 + 50 + preparingBitmap.getHeight()), bitmapPaint);
        }
    }

    private void drawProgressBar(Canvas canvas) {
        if (progressBarBitmap != null) {
            // The bitmap fills the track band minus padding on all sides.
            Rect dst = new Rect(padding, viewHeight / 2 - barHeight / 2 + padding, viewWidth - padding, viewHeight / 2 + barHeight / 2 - padding);
            canvas.drawBitmap(progressBarBitmap, null, dst, bitmapPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // onDraw relies on the bitmaps, paints and animator created here, so this order must run
        // before the first frame.
        loadBitmaps();
        initPaints();
        startAnimation();
    }

    // 绘制进度条,取决于进度
    private void drawProgressArc(Canvas canvas) {
        // The path fills the track from the progress point to the right end in the track colour,
        // so the bar bitmap underneath shows only to the left. With viewWidth 1000 and progress
        // 50, the step is 970 / 100 = 9.7, and the edge sits at 30 + 485 = 515.
        if (progress >= 0 && progress <= 94) {
            float progressWidth = (viewWidth - barHeight / 2) / 100f;

            Path progressPath = new Path();
            // 绘制右端半圆弧
            RectF leftRect = new RectF(viewWidth - barHeight, viewHeight / 2 - barHeight / 2, viewWidth,
                    viewHeight / 2 + barHeight / 2);
            // Traces the right semicircle from its top, through its rightmost point, to its
            // bottom.
            progressPath.arcTo(leftRect, 270, 180, false);
            // 画线
            progressPath.lineTo(barHeight / 2 + progress * progressWidth, viewHeight / 2 + barHeight / 2);

            // 绘制进度位置的半圆弧
            RectF rightRect = new RectF(progress * progressWidth, viewHeight / 2 - barHeight / 2, progress * progressWidth + barHeight,
                    viewHeight / 2 + barHeight / 2);
            // A negative sweep from 90 runs from the bottom back to the top through the right side
            // of a circle at the progress point, and filling closes the path back to the start.
            progressPath.arcTo(rightRect, 90, -180, false);
            canvas.drawPath(progressPath, barPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        // Bitmaps are recycled on every detach; onAttachedToWindow decodes fresh ones before they
        // are drawn again.
        cloudBitmap.recycle();
        progressBarBitmap.recycle();
        planeIcon4.recycle();
        planeIcon2.recycle();
        planeIcon3.recycle();
        planeIcon5.recycle();
        planeIcon1.recycle();
        downloadingBitmap.recycle();
        preparingBitmap.recycle();
        super.onDetachedFromWindow();
    }

    private void drawPlanes(Canvas canvas) {
        // type 4 飞机
        if (angle <= Math.PI && angle >= 0f) {
            Matrix matrix = new Matrix();
            int borderLen = planeIcon4.getWidth() / 2;
            matrix.postTranslate(-borderLen, -(planeIcon4.getHeight() / 2));
            // The icon spins four times as fast as it travels: at angle π/4 it is rotated 180
            // degrees.
            matrix.postRotate((float) (angle * 180 * 4 / Math.PI));
            matrix.postTranslate((float) (viewWidth / 2 + Math.cos(angle) * (viewWidth / 2 - barHeight - borderLen)),
                    (float) (viewHeight / 2 - Math.sin(angle) * (viewHeight / 2 - borderLen)));
            canvas.drawBitmap(planeIcon4, matrix, bitmapPaint);
        }
        // type 2 飞机
        if (angle <= Math.PI * 0.875 && angle >= -Math.PI * 0.125) {
            // Each following plane leads the one before by π/8. At angle π/4 the planes sit at
            // π/4, 3π/8, π/2, 5π/8 and 3π/4, so plane 1 is the last to land.
            double newAngle = angle + Math.PI * 0.125;
            Matrix matrix = new Matrix();
            int borderLen = planeIcon2.getWidth() / 2;
            matrix.postTranslate(-borderLen, -(planeIcon2.getHeight() / 2));
            matrix.postRotate((float) (angle * 180 * 4 / Math.PI));
            matrix.postTranslate((float) (viewWidth / 2 + Math.cos(newAngle) * (viewWidth / 2 - barHeight - borderLen)),
                    (float) (viewHeight / 2 - Math.sin(newAngle) * (viewHeight / 2 - borderLen)));
            canvas.drawBitmap(planeIcon2, matrix, bitmapPaint);
        }
        // type 3 飞机
        if (angle <= Math.PI * 0.75 && angle >= -Math.PI * 0.25) {
            double newAngle = angle + Math.PI * 0.25;
            Matrix matrix = new Matrix();
            int borderLen = planeIcon3.getWidth() / 2;
            matrix.postTranslate(-borderLen, -(planeIcon3.getHeight() / 2));
            matrix.postRotate((float) (angle * 180 * 4 / Math.PI));
            matrix.postTranslate((float) (viewWidth / 2 + Math.cos(newAngle) * (viewWidth / 2 - barHeight - borderLen)),
                    (float) (viewHeight / 2 - Math.sin(newAngle) * (viewHeight / 2 - borderLen)));
            canvas.drawBitmap(planeIcon3, matrix, bitmapPaint);
        }
        // type 5 飞机
        if (angle <= Math.PI * 0.625 && angle >= -Math.PI * 0.375) {
            double newAngle = angle + Math.PI * 0.375;
            Matrix matrix = new Matrix();
            int borderLen = planeIcon5.getWidth() / 2;
            matrix.postTranslate(-borderLen, -(planeIcon5.getHeight() / 2));
            matrix.postRotate((float) (angle * 180 * 4 / Math.PI));
            matrix.postTranslate((float) (viewWidth / 2 + Math.cos(newAngle) * (viewWidth / 2 - barHeight - borderLen)),
                    (float) (viewHeight / 2 - Math.sin(newAngle) * (viewHeight / 2 - borderLen)));
            canvas.drawBitmap(planeIcon5, matrix, bitmapPaint);
        }
        // type 1 飞机
        if (angle <= Math.PI * 0.5 && angle >= -Math.PI * 0.5) {
            double newAngle = angle + Math.PI * 0.5;
            Matrix matrix = new Matrix();
            int borderLen = planeIcon1.getWidth() / 2;
            matrix.postTranslate(-borderLen, -(planeIcon1.getHeight() / 2));
            matrix.postRotate((float) (angle * 180 * 4 / Math.PI));
            matrix.postTranslate((float) (viewWidth / 2 + Math.cos(newAngle) * (viewWidth / 2 - barHeight - borderLen)),
                    (float) (viewHeight / 2 - Math.sin(newAngle) * (viewHeight / 2 - borderLen)));
            canvas.drawBitmap(planeIcon1, matrix, bitmapPaint);
        }
    }

    private void drawCloud(Canvas canvas) {
        // 绘制云彩,取决于比例
        float cloudRatio = (float) cloudBitmap.getWidth() / cloudBitmap.getHeight();
        int cloudWidth = (int) ((viewWidth - barHeight * 2) / cloudRatio);
        Rect cloudRect = new Rect(barHeight, viewHeight / 2 - barHeight / 2 - cloudWidth, viewWidth - barHeight, viewHeight / 2 - barHeight / 2);
        canvas.drawBitmap(cloudBitmap, null, cloudRect, bitmapPaint);
    }

    private void drawTrack(Canvas canvas) {
        // 绘制两端为半圆的轨道
        canvas.drawRect(barHeight / 2, viewHeight / 2 - barHeight / 2, viewWidth - barHeight / 2, viewHeight / 2 + barHeight / 2, barPaint);
        canvas.drawCircle(barHeight / 2, viewHeight / 2, barHeight / 2, barPaint);
        canvas.drawCircle(viewWidth - barHeight / 2, viewHeight / 2, barHeight / 2, barPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for the draw methods, which all measure from the view's centre and edges.
        viewWidth = w;
        viewHeight = h;
    }
}
