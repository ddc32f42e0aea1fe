/*
 * A ScrollView that reports every vertical scroll offset to a ScrollCallback. It stops
 * intercepting a gesture once the gesture's summed horizontal movement exceeds its vertical
 * movement, which leaves such drags to the children.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.melnetor.util.Dimen;

public class ShopContextScrollView extends ScrollView {

    private int lastScrollY;
    private int scrollThreshold;

    public ShopContextScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShopContextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollThreshold = Dimen.dp180;
    }

    public ShopContextScrollView(Context context) {
        super(context);
        scrollThreshold = Dimen.dp180;
    }

    private ScrollCallback callback;

    public void setCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    public void setScrollEnable() {
        lastScrollY = 0;
    }

    /**
     * callback must be set before the view first scrolls, since it is called without a null check;
     * lastScrollY keeps the latest offset.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        callback.onScroll(t);

        lastScrollY = t;
    }


    /**
     * Movement totals since the last ACTION_DOWN and the previous pointer position.
     */
    private float totalDx, totalDy, lastX, lastY;

    // Leaves mostly horizontal gestures to the children
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                // Totals add absolute steps: moves of (5, 2) then (1, 3) give 6 against 5, so the
                // gesture counts as horizontal and is not intercepted.
                if (totalDx > totalDy) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface ScrollCallback {
        void onScroll(int y);
    }
}
