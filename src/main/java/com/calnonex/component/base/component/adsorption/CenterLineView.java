/*
 * Draws optional gray guide lines through the middle of the view: a horizontal one at half the
 * height and a vertical one at half the width. Each line appears only while its flag is set. The
 * setters only store the flag, so callers must call invalidate afterwards to redraw.
 */
package com.calnonex.component.base.component.adsorption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CenterLineView extends View {

    private Paint linePaint = new Paint();

    public CenterLineView(Context context) {
        super(context);
        initPaint();
    }

    public CenterLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CenterLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private boolean horizontalLineEnable;
    private boolean verticalLineEnable;

    /**
     * All constructors call this, so every instance draws a 1-pixel anti-aliased gray stroke.
     */
    private void initPaint() {
        linePaint.setStrokeWidth(1f);
        linePaint.setColor(Color.GRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (horizontalLineEnable) {
            // getHeight() / 2 is integer division, so an odd height such as 101 puts the line at y
            // 50, not 50.5.
            canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, linePaint);
        }
        if (verticalLineEnable) {
            canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), linePaint);
        }
    }

    public void setHorizontalLineEnable(boolean horizontalLineEnable) {
        this.horizontalLineEnable = horizontalLineEnable;
    }

    public void setVerticalLineEnable(boolean verticalLineEnable) {
        this.verticalLineEnable = verticalLineEnable;
    }

}
