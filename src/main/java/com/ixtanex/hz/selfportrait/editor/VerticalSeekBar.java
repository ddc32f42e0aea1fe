/*
 * SeekBar drawn vertically: measure and size are done with width and height swapped, the canvas is
 * rotated by -90 degrees and shifted back before the base class draws, and touch Y is mapped to
 * progress with the top at max. The StopListener is told when the finger lifts.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    
    private StopListener stopListener;
    
    public interface StopListener {
        void onStopTracking();
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setStopListeren (StopListener listener) {
        stopListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the swapped size, so the base class lays out its track along this view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the measured size back, so the parent sees a tall, narrow view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
    
    @Override
    protected void onDraw(Canvas c) {
        // After rotating by -90 degrees about the origin the content lies above the view;
        // translating by -height in the rotated frame brings it back into view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()){
            return false;
        }

        switch(event.getAction()){

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // Inverted mapping: y=0 gives max and y=height gives 0. With max 100 and height 400,
            // y=100 gives 100 - 25 = 75.
            setProgress(getMax() - (int)(getMax()*event.getY()/getHeight()));
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            // Only ACTION_UP notifies the listener; ACTION_CANCEL does not.
            if (event.getAction() == MotionEvent.ACTION_UP && stopListener != null) {
                stopListener.onStopTracking();
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            break;
        }
        return true;
    }
}
