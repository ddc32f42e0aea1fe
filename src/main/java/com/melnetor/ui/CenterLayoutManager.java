/*
 * Layout manager whose smooth scroll brings the target item's center to the RecyclerView's center,
 * using a fresh scroller for each request so speed changes never carry over.
 */
package com.melnetor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends FixBugLinearLayoutManager {
    /**
     * Distance in pixels below which the scroll slows down; -1 turns that off.
     */
    protected int scrollThreshold = -1;

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class CenterSmoothScroller extends LinearSmoothScroller {
        private float pixelSpeed = 200f;
        private Context scrollContext = null;

        CenterSmoothScroller(Context context) {
            super(context);
            scrollContext = context;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Difference of the two midpoints: box 0 to 1080 and view 100 to 300 give 540 - 200 =
            // 340, moving the child 340 px toward the center. snapPreference is ignored.
            int dt = (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            if (scrollThreshold != -1 && Math.abs(dt) < scrollThreshold) {
                pixelSpeed = 300f;
            }
            return dt;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, so a larger pixelSpeed is slower: 200 at 440 dpi gives about
            // 0.45 ms per pixel, 300 about 0.68.
            return pixelSpeed / displayMetrics.densityDpi;
        }
    }
}
