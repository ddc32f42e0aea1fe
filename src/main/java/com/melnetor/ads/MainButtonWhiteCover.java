/*
 * Draws a white rounded-rectangle border over the view's own bounds. The stroke and corner radius
 * are chosen once in the constructor from the screen width. Screens up to 480 pixels wide get a
 * thin stroke with a fixed 15dp corner; wider screens get a thick stroke and a radius scaled to
 * the screen width.
 */
package com.melnetor.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.melnetor.util.DensityUtil;

/**
 *
 * 按钮白色边框
 */
public class MainButtonWhiteCover extends View {

    int viewWidth;
    int viewHeight;
    Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean narrowScreen = false;
    int cornerRadius;

    public MainButtonWhiteCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);

        if(wm.getDefaultDisplay().getWidth() <= 480) {
            strokePaint.setStrokeWidth(10);
            narrowScreen = true;
        } else {
            strokePaint.setStrokeWidth(40);
            // Integer math. For example, on a 1080-wide screen where dip2px gives 300 for 100dp:
            // (1080 - 300) * 20 / 290 = 53.
            cornerRadius = (wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(context, 100)) * 20 / 290;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (narrowScreen) {
            // A stroke straddles the edge of its rectangle. Pushing the rectangle out by half the
            // stroke width (5 of 10 here, 20 of 40 below) clips the outer half, so only the inner
            // half shows inside the view.
            canvas.drawRoundRect(new RectF(-5, -5, viewWidth + 5, viewHeight + 5), DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 15), strokePaint);
        } else {
            canvas.drawRoundRect(new RectF(-20, -20, viewWidth + 20, viewHeight + 20), cornerRadius, cornerRadius, strokePaint);
        }
    }
}
