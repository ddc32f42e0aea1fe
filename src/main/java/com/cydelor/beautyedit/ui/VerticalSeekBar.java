/*
 * Seek bar that is laid out and drawn vertically. Measurement and size changes swap width and
 * height, so the superclass lays out a horizontal bar as long as the view is tall. onDraw then
 * rotates the canvas so that the bar's start sits at the bottom. Touches are mapped by hand from Y
 * to progress, and a StopTrackingListener is told when a drag ends.
 */
package com.cydelor.beautyedit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStopListeren(StopTrackingListener listener) {
        stopListener = listener;
    }

    //控件大小、坐标变化后调用，用于确定自身显示尺寸
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the swapped size keeps the superclass's track length equal to the view height,
        // which matches the swap done in onMeasure.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    //测量控件尺寸时调用，参数由父控件传进
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // 参数和调用父类相反，高跟随宽，宽跟随高
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // 数值上自身宽高反过来
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    //首先调用，用于绘制自身内容，参数是用于绘制自身内容的画布
    @Override
    protected void onDraw(Canvas c) {
        //将画布进行变换，实现90度旋转
        c.rotate(-90);
        //移动一定的位置，使能在正方形中完全显示
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // The top of the view gives the maximum and the bottom gives zero: with max 100
                // and height 400, y = 100 yields 100 - 25 = 75.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                // super.onTouchEvent is never called, so this listener is how a caller learns that
                // a drag has ended.
                if (event.getAction() == MotionEvent.ACTION_UP && stopListener != null) {
                    stopListener.onStopTracking();
                }
                break;
        }
        return true;
    }

    public interface StopTrackingListener {
        void onStopTracking();
    }

    private StopTrackingListener stopListener;
}
