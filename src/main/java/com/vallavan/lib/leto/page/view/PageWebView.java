/*
 * A web view that detects horizontal swipes starting near the screen's left edge and reports them
 * to a SwipeListener. ACTION_DOWN records the start X and claims the gesture. ACTION_MOVE reports
 * offsets once they exceed the touch slop. ACTION_UP or ACTION_CANCEL reports the final raw X.
 * While a swipe is active, a SwipeRefreshLayout parent is told not to intercept touches. Any touch
 * that is not a swipe goes to the default web view handling.
 */
package com.vallavan.lib.leto.page.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallavan.lib.leto.web.LetoWebView;

public class PageWebView extends LetoWebView {
    private static final String TAG = "PageWebView";

    public interface SwipeListener {
        void onSwipeMove(float offsetX);
        void onSwipeEnd(float rx);
    }

    /**
     * The system's scaled touch slop in pixels: the smallest movement reported as a swipe step.
     */
    private final float touchSlop;
    private SwipeListener swipeListener;
    private boolean swiping = false;
    /**
     * This is reset after every reported move, so each onSwipeMove gets the change since the last
     * report, not since the finger went down.
     */
    private float touchStartX;

    public PageWebView(Context context) {
        this(context, null);
    }

    public PageWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public int getViewId() {
        return hashCode();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                // Only touches starting near the left edge begin a swipe
                if (event.getRawX() > 50 || swipeListener == null) {
                    swiping = false;
                    break;
                }
                ViewParent vp = getParent();
                if (vp != null && vp instanceof SwipeRefreshLayout) {
                    vp.requestDisallowInterceptTouchEvent(true);
                }
                swiping = true;
                touchStartX = event.getRawX();
                // Consuming DOWN means the following MOVE and UP events come here; super is
                // skipped for this event.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    // Example: with start 20 and slop 8, a move to 35 gives offset 15, so
                    // onSwipeMove(15) runs and the start becomes 35. A later move to 40 gives
                    // offset 5, which is ignored and falls through to super.
                    float offsetX = event.getRawX() - touchStartX;
                    if (Math.abs(offsetX) > touchSlop) {
                        swipeListener.onSwipeMove(offsetX);
                        touchStartX = event.getRawX();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // Passes the absolute raw X of the lift point, not an offset from the start.
                    swipeListener.onSwipeEnd(event.getRawX());
                    return true;
                }
                // Reached only when no swipe was in progress; it gives interception back to a
                // SwipeRefreshLayout parent.
                vp = getParent();
                if (vp != null && vp instanceof SwipeRefreshLayout) {
                    vp.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public String getTypeName() {
        return TAG;
    }
}
