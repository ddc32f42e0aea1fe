/*
 * FrameLayout that inflates R.layout.touch_view and turns its own touches into down, single-tap
 * and horizontal-fling callbacks through a GestureDetector. Before the detector, onTouchEvent
 * compares raw coordinates with the last recorded point to spot steep vertical swipes. A move
 * steeper than 2:1 that has not yet travelled 100 px vertically is withheld from the detector.
 * Every other event reaches the detector, whose onDown, onSingleTapUp and onFling relay to the
 * TouchControlListener.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melnetor.faceeditor.R;

public class TouchControlView extends FrameLayout
    implements android.view.GestureDetector.OnGestureListener {
    
    private static final int[] EMPTY_STATE = new int[0];
    protected GestureDetector gestureDetector = null;
    private TouchControlListener touchControlListener = null;
    private int scrollMode = 2;
    private boolean dragging = false;
    private boolean locked = false;
    
    public TouchControlView(Context context) {
        super(context);
        init();
    }

    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    
    private void init(){
    	gestureDetector = new GestureDetector(getContext(), this);
    	inflate(getContext(), R.layout.touch_view, this);
    }

    public interface TouchControlListener {
        void onSingleTap();
        void onFlingDirection(int direction);
        void onDown();
    }
    
    /**
     * Sets the listener for tap, down and fling events. Fling direction: -1 or 1.
     * @param listener
     */
    public void setTouchControlListener(TouchControlListener listener) {
        touchControlListener = listener;
    }

    /**
     * -1 means no gesture is in progress, and deltas are computed only once a down has set these.
     */
    float lastRawX = -1;
    float lastRawY = -1;
    float downRawY = 0;
    /**
     * Once set, later moves skip the 100 px test and keep updating the recorded point until
     * ACTION_UP or ACTION_CANCEL.
     */
    boolean swiping = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      
        float deltaY = 0;
        float deltaX = 0;
        float slopY = 0;
        DisplayMetrics dm = new DisplayMetrics();
        
        // With deltaX at 0 the slope is infinite if deltaY is nonzero and NaN if both are 0; NaN
        // fails the > 2 test.
        if (lastRawX != -1 && lastRawY != -1) {
            deltaY = lastRawY - event.getRawY();
            deltaX = lastRawX - event.getRawX();
            slopY = Math.abs(deltaY / deltaX);
        }
        
        float w = deltaX / dm.xdpi * 2.54f;
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastRawY = downRawY = event.getRawY();
            lastRawX = event.getRawX();
            break;
        case MotionEvent.ACTION_MOVE:
            // Example: down at y=500 and a move to y=430 with x changed by 10 gives slope 7 and
            // deltaY 70. That move is withheld; a later move to y=390 gives 110, and swiping
            // starts.
            boolean isValidSlop = slopY > 2;
            if (isValidSlop || swiping) {
                if (swiping == false && Math.abs(deltaY) < 100 ) {
                    return false;
                }
                if (swiping == false) {
                }
                lastRawY = event.getRawY();
                lastRawX = event.getRawX();
                swiping = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Clears the recorded point and swipe flag on ACTION_UP or ACTION_CANCEL so the next
            // gesture starts fresh.
            lastRawY = lastRawX = -1;
            swiping = false;
            break;
        }

        // The detector's verdict becomes this view's return value, so the down is consumed through
        // onDown.
        return gestureDetector.onTouchEvent(event);
    }

	@Override
	public boolean onDown(MotionEvent event) {
        if (touchControlListener != null) {
            touchControlListener.onDown();
        }
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
        if (touchControlListener != null) {
            touchControlListener.onSingleTap();
        }
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
        boolean handled = true;
        if (touchControlListener == null) {
            handled = false;
        } else {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX > 100) {
                    touchControlListener.onFlingDirection(-1);
                }else if (velocityX < -100) {
                    touchControlListener.onFlingDirection(1);
                }
            }
        }
		return handled;
	}

}
