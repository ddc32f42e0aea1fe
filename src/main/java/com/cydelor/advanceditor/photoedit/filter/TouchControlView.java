package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The filter panel's swipe layer over the photo: a horizontal fling changes the filter (1 to the
 * next, -1 to the previous), and the start and end of each touch are reported.
 */
public class TouchControlView extends FrameLayout {

    public interface TouchControlListener {
        void onFilterChanged(int direction);

        void onTouchStart();

        void onTouchEnd();
    }

    private final GestureDetector gestureDetector;
    private TouchControlListener touchControlListener;

    public TouchControlView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (touchControlListener == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX > 100) {
                    touchControlListener.onFilterChanged(-1);
                } else if (velocityX < -100) {
                    touchControlListener.onFilterChanged(1);
                }
                return true;
            }
        });
    }

    public void setTouchControlListener(TouchControlListener listener) {
        touchControlListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchControlListener != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touchControlListener.onTouchStart();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchControlListener.onTouchEnd();
            }
        }
        return gestureDetector.onTouchEvent(event);
    }
}
