/*
 * Placeholder background view: fills itself with a resource color, draws a gray dashed rectangle
 * inset from the edges, and centers an optional empty icon bitmap. Paint, stroke width and dash
 * length are computed once from display density in initView. setDrawFlag(false) skips all drawing,
 * and recycleEmptyIcon frees the bitmap so that onDraw no longer draws it. Each layout pass posts
 * an invalidate so the view is redrawn at its new size.
 */
package com.calnonex.component.staticedit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.DisplayUtil;
import com.calnonex.component.staticedit.R;

/**
 * 背景View
 */
public class StaticBackgroundView extends View {
    private float baseSize = 10f;
    private float strokeWidth = baseSize;
    private Paint paint;
    private int backgroundColor;
    private boolean drawEnabled = true;

    private Bitmap emptyIconBitmap;

    public StaticBackgroundView(Context context) {
        this(context, null);
    }

    public StaticBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaticBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        Resources res = getResources();
        // baseSize becomes 10 dp in pixels, for example 20 at density 2.
        baseSize *= res.getDisplayMetrics().density;
        paint = new Paint();
        // Stroke width is 1.5 dp (3 px at density 2), but the paint uses half of it, 1.5 px; the
        // rectangle inset also uses half the stroke plus 4 px.
        strokeWidth = 1.5f * res.getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth / 2f);
        // Dashes and gaps have equal length: 3.1 dp converted by DisplayUtil, or 16 px when there
        // is no context.
        int dashLenght = context == null ? 16 : DisplayUtil.dpToPx(context, 3.1f);
        DashPathEffect pathEffect = new DashPathEffect(new float[]{dashLenght, dashLenght}, 0);
        paint.setPathEffect(pathEffect);
        paint.setColor(Color.parseColor("#979797"));

        this.backgroundColor = res.getColor(R.color.bg_model_view);
    }

    /**
     * 回收空白图标
     */
    public void recycleEmptyIcon() {
        // Recycles only a bitmap that is still live, then drops the reference; setBitmapEmptyIcon
        // replaces the reference without recycling the old bitmap.
        if (emptyIconBitmap != null && !emptyIconBitmap.isRecycled()) {
            emptyIconBitmap.recycle();
            emptyIconBitmap = null;
        }
    }

    public void release() {
        recycleEmptyIcon();
    }

    public void setBitmapEmptyIcon(Bitmap emptyIconBitmap) {
        this.emptyIconBitmap = emptyIconBitmap;
    }

    public void setDrawFlag(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When drawing is disabled nothing is painted, not even the background color.
        if (!drawEnabled) {
            return;
        }
        //背景
        canvas.drawColor(backgroundColor);

        //虚线边框与中间的图标
        canvas.drawRect(strokeWidth / 2f + 4, strokeWidth / 2f + 4,
                getWidth() - strokeWidth / 2f - 4, getHeight() - strokeWidth / 2f - 4, paint);

        // Centers the icon using integer division, so a 300x200 view with a 60x40 icon puts it at
        // left 120 and top 80; recycled bitmaps are skipped because Android throws when one is
        // drawn.
        if (emptyIconBitmap != null && !emptyIconBitmap.isRecycled()) {
            canvas.drawBitmap(emptyIconBitmap, getWidth() / 2 - emptyIconBitmap.getWidth() / 2
                    , getHeight() / 2 - emptyIconBitmap.getHeight() / 2, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Redraws after every layout so the rectangle and icon follow the new bounds.
        postInvalidate();
    }
}
