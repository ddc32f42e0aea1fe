/*
 * VideoView that fills exactly the space its parent fixes: when both dimensions are EXACTLY it
 * measures to that size and skips VideoView's own aspect-ratio sizing; otherwise it measures like
 * a normal VideoView.
 */
package com.melnetor.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class FixFullScreenVideoView extends VideoView {
    public FixFullScreenVideoView(Context context) {
        super(context);
    }

    public FixFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixFullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Example: a 1080 by 2400 EXACTLY spec measures 1080 by 2400 even for a 16:9 video, while
        // an AT_MOST width leaves the choice to the base class.
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
