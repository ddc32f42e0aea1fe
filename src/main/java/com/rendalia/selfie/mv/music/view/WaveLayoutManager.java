/*
 * Places every item side by side from the left padding, shifted left by scrollOffset, which this
 * class keeps itself. scrollHorizontallyBy clamps that offset to between zero and maxStop item
 * widths. getCurrentSecond and getScrollOffsetOf convert between offset and seconds through
 * itemWidth, and both give 0 until a layout pass has measured it.
 */
package com.rendalia.selfie.mv.music.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the music wave's items out in one row that scrolls sideways. Each item stands for
 * perItemOccupiedTime seconds, so the scroll offset tells the second the trimmed music starts at;
 * the scroll stops maxStop items from the start.
 */
public class WaveLayoutManager extends RecyclerView.LayoutManager {
    private int perItemOccupiedTime = 3;
    private int scrollOffset = 0;
    private float maxStop = 0f;
    private int clipItemCount = 0;
    private int itemWidth = 0;

    public WaveLayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // Starting at padding minus the offset keeps the scroll position across layout passes.
        int left = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            // Overwritten for each item, so itemWidth ends as the last item's width, which the
            // scroll limit and conversions use.
            itemWidth = getDecoratedMeasuredWidth(child);
            layoutDecorated(child, left, getPaddingTop(), left + itemWidth, getPaddingTop() + getDecoratedMeasuredHeight(child));
            left += itemWidth;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With maxStop 2.5 and itemWidth 100, the limit is 250: from 240, dx 30 gives target 250,
        // so only 10 is scrolled.
        int target = Math.max(0, Math.min(scrollOffset + dx, (int) (maxStop * itemWidth)));
        int scrolled = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenHorizontal(-scrolled);
        // Returning the distance actually moved tells RecyclerView the edge stopped the rest.
        return scrolled;
    }

    public void setPerItemOccupiedTime(int seconds) {
        perItemOccupiedTime = seconds;
    }

    public int getScrollOffsetOf(int second) {
        // Rounded up, so getCurrentSecond gives the same second back.
        return perItemOccupiedTime > 0 ? (int) (((long) second * itemWidth + perItemOccupiedTime - 1) / perItemOccupiedTime) : 0;
    }

    public int getCurrentSecond() {
        // At offset 250, 3 seconds per item and width 100, 750 / 100 truncates to 7. The long
        // product avoids int overflow.
        return itemWidth > 0 && perItemOccupiedTime > 0 ? (int) ((long) scrollOffset * perItemOccupiedTime / itemWidth) : 0;
    }

    public void setScrollOffset(int offset) {
        // The children do not move until the next layout pass places them at this offset.
        scrollOffset = offset;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setMaxStop(float items) {
        maxStop = items;
    }

    public float getMaxStop() {
        return maxStop;
    }

    public void setClipItemCount(int count) {
        clipItemCount = count;
    }
}
