/*
 * Each smoothScrollToPosition call starts a new CenterSmoothScroller, which aims the target view's
 * center at the parent's center and sets the scroll pace.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.ui.FixBugLinearLayoutManager;

/***
 * Layout manager whose smooth scroll brings the target item to the center.
 */
public class CenterLayoutManager extends FixBugLinearLayoutManager {
    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd,
                                    int boxStart, int boxEnd, int snapPreference) {
            // Returns box center minus view center and ignores snapPreference: box 0..1000 and
            // view 100..300 give 500 - 200 = 300, moving the view 300px toward the end so its
            // center lands at 500.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel fall as density rises; at 480 dpi one pixel takes about 0.21
            // ms.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
