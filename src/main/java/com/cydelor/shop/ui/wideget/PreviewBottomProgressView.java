/*
 * Keeps a clamped progress and a corner radius, and on each draw paints one rounded rectangle
 * whose width is that share of the view's width. Each setter invalidates the view so the next
 * frame shows the new value.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download bar under a shop preview: a rounded strip filled from the left to the progress
 * (0 to 100).
 */
public class PreviewBottomProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress = 0;
    private float cornerRadius = 0;

    public PreviewBottomProgressView(Context context) {
        super(context);
    }

    public PreviewBottomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        setProgress(0);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0, and the bar never overruns the
        // view or turns negative.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setRoundCorners(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#FF4081"));
        // Float division keeps fractional pixels: a width of 300 at progress 45 puts the right
        // edge at 135.
        rect.set(0, 0, getWidth() * progress / 100f, getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
}
