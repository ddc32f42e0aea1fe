/*
 * Custom view that strokes a full ring in one color and, over it, an arc from the top clockwise
 * covering progress out of progressMax in a second color. Colors, stroke width, maximum, start
 * progress and the animation switch come from XML, defaulting to white, blue, 5, 100, 0 and off.
 * setProgress clamps and schedules a redraw; the other setters only store values, shown on the
 * next redraw. With animation on, the first draw records progress and zeroes it, so the arc starts
 * empty until setProgress raises it.
 */
package com.melnetor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melnetor.common.R;
import com.cydelor.common.utils.Logger;

public class CircleProgressBar extends View {

    private int circleColor;

    private int circleProgressColor;

    private float circleProgressWidth;

    private int progressMax;

    // divisor for the animation ratio, independent of progressMax
    private int animationMax = 100;

    private double animationStep = 0;

    private int animationBase = 0;

    private double animationRatio = 0;

    private int progress;

    /**
     * Cleared by the first draw with animation on and never set back, so the zeroing happens only
     * once per view.
     */
    private boolean animationFlag = true;

    private int progressPadding;
    private boolean animation;

    public int getProgressPadding() {
        return progressPadding;
    }

    public void setProgressPadding(int progressPadding) {
        this.progressPadding = progressPadding;
    }

    private int style;

    private RectF oval = new RectF();

    private Paint paint = new Paint();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBarStyle);
        circleColor = typedArray.getColor(R.styleable.CircleProgressBarStyle_circleColor, Color.WHITE);
        circleProgressColor = typedArray.getColor(R.styleable.CircleProgressBarStyle_circleProgressColor, Color.BLUE);
        circleProgressWidth = typedArray.getDimension(R.styleable.CircleProgressBarStyle_progressWidth, 5);
        progressMax = typedArray.getInteger(R.styleable.CircleProgressBarStyle_maxP, 100);
        style = typedArray.getInt(R.styleable.CircleProgressBarStyle_style, 1);
        progress = typedArray.getInteger(R.styleable.CircleProgressBarStyle_progressP,0);
        progressPadding = typedArray.getInteger(R.styleable.CircleProgressBarStyle_progressPadding,0);
        animation = typedArray.getBoolean(R.styleable.CircleProgressBarStyle_animation, false);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry comes from width only: the ring is centered at (w/2, w/2) and inset by the
        // stroke width, so width 200 and stroke 5 give radius 95 and an oval from 5 to 195, with
        // the centered stroke staying inside the view.
        int centre = getWidth() / 2;
        int radius = (int) (centre - circleProgressWidth);
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleProgressWidth);
        paint.setAntiAlias(true);
        // -90 starts at twelve o'clock; this first arc is the full background ring.
        canvas.drawArc(oval, -90, 360, false, paint);

        paint.setColor(circleProgressColor);
        if(animation && animationFlag) {
            animationFlag = false;
            animationRatio = progress / (double) animationMax;
            Logger.d("增量", animationRatio + "");
            animationBase = progress;
            progress = 0;
        }

        // Progress scaled to 360 degrees: 30 with max 100 sweeps 108 degrees.
        canvas.drawArc(oval, -90, (360 * progress) / (float) progressMax, false, paint);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getCircleProgressColor() {
        return circleProgressColor;
    }

    public void setCircleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    public float getCircleProgressWidth() {
        return circleProgressWidth;
    }

    public void setCircleProgressWidth(float circleProgressWidth) {
        this.circleProgressWidth = circleProgressWidth;
    }

    public int getProgressMax() {
        return progressMax;
    }

    /**
     * Non-positive values are ignored, so no zero set here reaches the division in onDraw.
     */
    public void setProgressMax(int progressMax) {
        if (progressMax > 0) {
            this.progressMax = progressMax;
        }
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values are ignored and larger ones clamped (150 with max 100 becomes 100);
     * postInvalidate redraws in every case and may be called off the UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress >= 0) {
            if (progress > progressMax) {
                progress = progressMax;
            }
            this.progress = progress;

        }
        postInvalidate();
    }

    /**
     * Has effect only before the first draw that clears animationFlag.
     */
    public void setAnimation(boolean animation) {
        this.animation = animation;
    }
}
