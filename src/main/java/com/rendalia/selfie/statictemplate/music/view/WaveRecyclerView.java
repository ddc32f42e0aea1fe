/*
 * A RecyclerView for a wave strip that, after drawing its children, paints two translucent mask
 * rectangles supplied by the caller and two thin vertical guide lines. The masks come from
 * setWaveMaskRect and setWaveMaxMaskRect, and their bottom is forced to the line height plus top
 * padding at each draw. The guide lines are placed from a fixed left offset and the width of the
 * child being drawn. When its layout manager is a WaveLayoutManager, refreshWave copies that
 * manager's scroll offset and stop point into fields before redrawing.
 */
package com.rendalia.selfie.statictemplate.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.common.R;
import com.melnetor.util.Dimen;
import com.rendalia.selfie.mv.music.view.WaveLayoutManager;

/**
 * RecyclerView that draws translucent mask rectangles over its children and two vertical guide
 * lines over each child after the child itself is drawn.
 */
public class WaveRecyclerView extends RecyclerView {


    private Paint maskPaint, maxMaskPaint;
    private Paint linePaint, borderPaint;

    private TextPaint textPaint;

    private Rect maskRect, maxMaskRect;

    /**
     * initPaints sets these. leftOffset is 49dp, where the first guide line starts; lineHeight is
     * 70dp, the height of the lines and of the masks below the top padding.
     */
    private int leftOffset = 0, lineHeight = 0;

    private float maxStopScrollOffset;

    private int lastOffset = 0;

    private float horizontalOffset;

    private WaveLayoutManager waveLayoutManager = null;
    public WaveRecyclerView(Context context) {
        this(context, null);
    }

    public WaveRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#1FFFFFFF"));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        maskPaint.setFilterBitmap(true);

        maxMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maxMaskPaint.setColor(Color.parseColor("#3BFFFFFF"));
        maxMaskPaint.setStyle(Paint.Style.FILL);
        maxMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        maxMaskPaint.setFilterBitmap(true);


        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#D8D8D8"));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dp_0_5));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xff333333);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStrokeWidth(Dimen.dp2);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffe94c22);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(Dimen.dp8);

        leftOffset = Dimen.dpToPx(49f);
        lineHeight = Dimen.dp70;
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The child is drawn first so the masks and lines land on top of it.
        boolean more = super.drawChild(canvas, child, drawingTime);
        // The masks are translucent, so they are drawn once, over the last child.
        boolean lastChild = child == getChildAt(getChildCount() - 1);
        if (maskRect != null && lastChild) {
            // The caller's Rect is held by reference, so this also overwrites its bottom; with a
            // 70dp line height and 8dp top padding, the mask ends at 78dp.
            maskRect.bottom = lineHeight + getPaddingTop();
            canvas.drawRect(maskRect, maskPaint);
        }
        if (maxMaskRect != null && lastChild) {
            maxMaskRect.bottom = lineHeight + getPaddingTop();
            canvas.drawRect(maxMaskRect, maxMaskPaint);
        }
        // The lines are drawn on every child pass, at positions that depend only on the child's
        // width, so with equal-width items they are drawn again at the same place.
        if ((getAdapter() != null && getAdapter().getItemCount() != 0)) {
            int itemWidth = child.getWidth();
            String maxtxt = "MAX";
            float maxWidth = StaticLayout.getDesiredWidth(maxtxt, 0, 2, textPaint);

            int triangleHeight = Dimen.dp10;

            int borderWidth = Dimen.dpToPx(1.5f);

            int titleWidth = Dimen.dp1;

            int lineWidth = titleWidth;

            float offsetX = leftOffset + lineWidth;

            Log.e("WaveRecyclerView", "drawChild: horioffset=" + horizontalOffset + "mMaxStopScrollOffset=" + maxStopScrollOffset);

            canvas.drawLine(offsetX - 1f, 0, offsetX - 1f, lineHeight, linePaint);
            // The second line sits five item widths right of the first; with 40px items it is
            // 200px further along.
            canvas.drawLine(offsetX + itemWidth * 5 - 1f, 0, offsetX + itemWidth * 5 - 1f, lineHeight, linePaint);
        }


        return more;
    }

    /**
     * Null clears the mask; the same Rect is kept rather than copied, and its bottom is rewritten
     * on each draw.
     */
    public void setWaveMaskRect(Rect rect) {

        this.maskRect = rect;

    }

    public void setWaveMaxMaskRect(Rect rect) {

        this.maxMaskRect = rect;

    }

    /** Takes the scroll and where it stops from the wave's layout manager, then draws again. */
    public void refreshWave() {
        if (waveLayoutManager != null) {
            horizontalOffset = waveLayoutManager.getScrollOffset();
            maxStopScrollOffset = waveLayoutManager.getMaxStop();
        }
        invalidate();
    }

    public void setHorizontalOffset(float horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // Only a WaveLayoutManager is remembered; refreshWave reads its scroll values from it.
        if (layout instanceof WaveLayoutManager) {
            waveLayoutManager = (WaveLayoutManager) layout;
        }
    }



}
