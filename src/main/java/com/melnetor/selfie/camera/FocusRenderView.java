/*
 * Keeps the last focus rectangle and draws it as a white oval outline. A delayed task empties the
 * rectangle one second after the latest tap.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the focus ring where the user tapped the preview, for a second.
 */
public class FocusRenderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF focus = new RectF();
    private final Runnable hide = () -> {
        focus.setEmpty();
        invalidate();
    };

    public FocusRenderView(Context context) {
        this(context, null);
    }

    public FocusRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels, which is 6 px on a screen of density 2.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void showFocus(RectF rect) {
        focus.set(rect);
        invalidate();
        // Removing the pending hide first restarts the one-second timer, so an earlier tap's task
        // can't clear a newer ring early.
        removeCallbacks(hide);
        postDelayed(hide, 1000);
    }

    public boolean isFocusShown() {
        return !focus.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!focus.isEmpty()) {
            canvas.drawOval(focus, paint);
        }
    }
}
