/*
 * Measures a grid RecyclerView from the sizes of its items, so the list can take the size of its
 * content. onMeasure walks every adapter position. For each one, measureScrapChild takes a view
 * from the recycler, measures it and writes its size plus margins into the shared
 * mMeasuredDimension array, which onMeasure reads straight after. Along the scroll axis one item
 * size per row or column is summed, and across it the first item's size is used. The parent's
 * measure spec modes then adjust the result.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 *  GridLayoutManager that measures its items itself so the RecyclerView can wrap its content.
 */

public class GridLayoutManagerPlus extends GridLayoutManager
{
    /**
     * Two-slot output buffer reused for every position: [0] holds the width and [1] the height,
     * both including margins. A position that is skipped or fails to measure leaves the previous
     * values in place.
     */
    private int[] mMeasuredDimension = new int[2];

    public  GridLayoutManagerPlus(Context context, int spanCount)
    {
        super(context, spanCount);
    }

    public  GridLayoutManagerPlus(Context context, int spanCount, int orientation, boolean reverseLayout)
    {
        super(context, spanCount, orientation,reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec)
    {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec); // view width
        final int heightSize = View.MeasureSpec.getSize(heightSpec); // view height

        final int itemCount = getItemCount();
        int width = 0;
        int height = 0;
        for (int i = 0; i < itemCount; i++)
        {
            // Items per row (or column) at this position: the span count divided by this item's
            // span size, using integer division; span count 4 with span size 2 gives 2.
            int spanCount = getSpanCount()/getSpanSizeLookup().getSpanSize(i);

            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

            if(getOrientation() == 0)    //horizontal - width is sum, height is the first item's height
            {
                // Only an item at a multiple of that count adds to the sum. With span count 3,
                // span size 1 and 7 items, positions 0, 3 and 6 add, so three rows are counted.
                if((i%spanCount) == 0)
                    width += mMeasuredDimension[0]; //sum
                if (i == 0)
                    height = mMeasuredDimension[1];
            }
            else        //vertical - height is sum, width is the first item's width
            {
                if((i%spanCount) == 0)
                    height += mMeasuredDimension[1]; //sum
                if (i == 0)
                    width = mMeasuredDimension[0];
            }
        }
        // EXACTLY takes the parent's size; AT_MOST caps the height at its limit, and otherwise
        // the summed content size is kept, so AT_MOST width is not capped to its limit.
        switch (widthMode)
        {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode)
        {
            // With no break, EXACTLY falls through into the AT_MOST case, and the mode check there
            // limits the cap to AT_MOST; for example, AT_MOST 500 with 800 of content gives 500.
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
                if (heightMode == View.MeasureSpec.AT_MOST)
                    height = Math.min(height, heightSize);
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Positions at or past the item count are skipped. Any exception, including a failed cast of
     * the layout params, is printed and swallowed. In both cases the array keeps its earlier
     * values.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension)
    {
        if (position < getItemCount())
        {
            try
            {
                View view = recycler.getViewForPosition(position);
                if (view != null)
                {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);

                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

                    // Hands the measured view back to the recycler so the layout pass can reuse
                    // it.
                    recycler.recycleView(view);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
