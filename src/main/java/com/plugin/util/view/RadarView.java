/*
 * The scanning radar of the plugin feature screens: a sweep turns over concentric rings for the
 * length of a scan, and the listener hears the progress and the end, when the screen moves on to
 * its result. The plug type picks the ring colour of the feature (memory, CPU, power, data).
 */
package com.plugin.util.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RadarView extends View {
    /**
     * One scan lasts three seconds, and onDraw turns the sweep three full times within it.
     */
    private static final long SCAN_MILLIS = 3000;
    private static final int[] PLUG_COLORS = {
            Color.rgb(0x2e, 0x9b, 0xff), Color.rgb(0xff, 0x8a, 0x2e), Color.rgb(0x3c, 0xc8, 0x6e), Color.rgb(0xa8, 0x5c, 0xff)};

    public interface ScanListener {
        void onScanProgress(float progress);

        void navigateToResult();
    }

    public interface ScanningListener extends ScanListener {
        void onScanStart();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScanningListener listener;
    private ValueAnimator animator;
    private float progress;
    private int plugType;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels converted to pixels; onDraw also uses this width to
        // inset the outer ring.
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        sweepPaint.setStyle(Paint.Style.FILL);
        setPlugType(0);
    }

    public void setScanningListener(ScanningListener listener) {
        this.listener = listener;
    }

    public void setPlugType(int plugType) {
        this.plugType = plugType;
        // The index wraps by the number of colours, and abs keeps negative types in range. For
        // example, type 5 gets the same colour as type 1, and type -2 the same as type 2.
        int color = PLUG_COLORS[Math.abs(plugType) % PLUG_COLORS.length];
        ringPaint.setColor(color);
        sweepPaint.setColor(color);
        // setColor also sets the alpha from the opaque colour, so the translucent sweep alpha must
        // come after it.
        sweepPaint.setAlpha(0x66);
        invalidate();
    }

    /**
     * Runs one scan; a scan already running is started again from the beginning.
     */
    public void startScan() {
        // Listeners are removed before cancel because cancel also ends the animation, which would
        // otherwise call navigateToResult for the abandoned scan.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SCAN_MILLIS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value grows linearly from 0 to 1, so 1.5 seconds into a scan the listener
                // gets 0.5.
                progress = (float) animation.getAnimatedValue();
                if (listener != null) {
                    listener.onScanProgress(progress);
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.navigateToResult();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once the view leaves its window, the listener is not told to move on to the result.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the outer ring's stroke inside the view. A radius of
        // zero or less, as before layout, draws nothing.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            // Three rings at one third, two thirds and the full radius.
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        // Angle 0 points to three o'clock, so -90 starts the wedge at the top, and progress times
        // 1080 gives three turns. At progress 0.5 the start is 450 degrees, which is six o'clock,
        // and a 45-degree pie slice follows clockwise.
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, progress * 360f * 3 - 90, 45, true, sweepPaint);
    }
}
