/*
 * Hosts a CollageLayout and acts as its canvas and input source. The view size from onSizeChanged
 * becomes the layout's region, onDraw paints a flat fill outside that region and then the layout,
 * and every touch is forwarded with a redraw after it. The view also implements the layout's
 * callbacks and relays them to an optional OnCellListener under different names. loadCollage must
 * run first because it creates the layout that setImage and replaceImage use without a null check,
 * release drops the layout, and exportBitmap renders it offscreen into a 1440-pixel square.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.DensityUtil;
import com.cydelor.assets.Collage;

public class CollageView extends View implements CollageLayout.CollageListener {
    /**
     * Zero until the first onSizeChanged; while both are zero, loading data leaves the region to
     * be set when the size arrives.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    private CollageLayout layout = null;
    /**
     * Fill paint for the bars outside the layout region.
     */
    private Paint paint = new Paint();

    public interface OnCellListener {
        /**
         * cell(s)处于编辑状态
         */
        void onEditModeChanged(boolean editMode);

        /**
         * Cell(s)选择状态发送改变
         */
        void onSelectionChanged(boolean editMode, RectF rect);

        /**
         * 点击了单个cell
         */
        void onCellTapped(int index);

        /**
         * 切换两个cell
         */
        void onCellChanged(int from, int to);
    }

    private OnCellListener cellListener = null;

    public CollageView(Context context) {
        super(context);
        initPaint();
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public CollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 画笔
     */
    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#f5f5f5"));
    }

    /**
     * 添加集字
     */
    public boolean loadCollage(Collage resource) {
        // The listener is detached and then reattached so the layout always reports to this view,
        // whether it is reused or newly created.
        if (layout != null) {
            layout.setListener(null);
        }
        // 创建画布
        if (layout == null) {
            layout = new CollageLayout();
        }
        layout.setListener(this);

        boolean clearData = false;
        // matchData decides the outcome: 1 keeps the current data and only redraws, 3 returns
        // false without a redraw, and any other result recycles and reloads; the method returns
        // true only when the layout data was replaced.
        int result = layout.matchData(resource);
        if (result == 1) {
            clearData = false;
        } else if (result == 3) {
            return clearData;
        } else {
            clearData = true;
        }

        // 重新设置画布数据
        if (clearData == true) {
            layout.recycle2();
            layout.setData(resource);
            // 如果已经有宽高了，重新设置下大小
            if (viewWidth != 0 || viewHeight != 0) {
                layout.setRegion(new RectF(0, 0, viewWidth, viewHeight));
            }
        }

        postInvalidate();
        return clearData;
    }

    /**
     * 设置指定的位图
     */
    public void setImage(Bitmap bm, int index, boolean refresh) {
        // The false flag is the only difference from replaceImage; refresh=false lets a caller
        // fill several cells and redraw once.
        layout.setBitmap(bm, index, false);
        if (refresh)
            postInvalidate();
    }

    public void setImage(Bitmap bm, int index) {
        setImage(bm, index, true);
    }

    public void replaceImage(Bitmap bm, int index) {
        layout.setBitmap(bm, index, true);
        postInvalidate();
    }

    /**
     * 设置位图
     */
    public void setImage(Bitmap[] bm) {
        layout.setBitmaps(bm);

        if (viewWidth != 0 || viewHeight != 0)
            layout.setRegion(new RectF(0, 0, viewWidth, viewHeight));
        postInvalidate();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("CollageView", "onSizeChanged wxh=" + w + "x" + h);
        viewWidth = w;
        viewHeight = h;

        // Before loadCollage there is no layout, and the stored size is applied later when data is
        // set.
        if (layout != null) {
            layout.setRegion(new RectF(0, 0, viewWidth, viewHeight));
            postInvalidate();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (layout != null) {
            drawEmptyArea(canvas, layout.getRegion());
            layout.draw3(canvas);
        }
    }

    /**
     * Fills the bars between the layout region and the view edges, and skips regions under one
     * pixel. A positive left edge means side bars, otherwise top and bottom bars; for example, a
     * 1080x1920 view with region (0,420,1080,1500) fills y 0–420 and 1500–1920.
     */
    private void drawEmptyArea(Canvas canvas, RectF rect) {
        if (layout == null || rect == null)
            return;
        if (rect.width() < 1f)
            return;
        if (rect.height() < 1f)
            return;

        if (rect.left > 0) {
            canvas.drawRect(0, 0, rect.left, viewHeight, paint);
            canvas.drawRect(rect.right, 0, viewWidth, viewHeight, paint);
        } else {
            canvas.drawRect(0, 0, viewWidth, rect.top, paint);
            canvas.drawRect(0, rect.bottom, viewWidth, viewHeight, paint);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view keeps receiving the whole gesture even when no layout
        // is loaded.
        if (layout != null) {
            layout.onTouchEvent(event);
            postInvalidate();
        }
        return true;
    }

    /**
     * 外部触发选中或者取消选中指定的cell
     *
     * @return 当前选中状态
     */
    public boolean selectCell(int id) {
        // Returns the layout's new selection state, or false when nothing is loaded.
        if (layout != null) {
            boolean ret = layout.applyAction(id);
            postInvalidate();
            return ret;
        }
        return false;
    }

    /**
     * 设置cell选中、焦点等事件监听
     */
    public void setOnCellListener(Object listener) {
        // Arguments that are not an OnCellListener, null included, are ignored and the current
        // listener stays.
        if (listener instanceof OnCellListener) {
            cellListener = (OnCellListener) listener;
        }
    }

    /**
     * 设置缩放的索引
     */
    public void setBounder(int selectedZoomIndex) {
        // Redraws even when no layout exists.
        if (layout != null) {
            layout.setZoomIndex(selectedZoomIndex);
        }
        postInvalidate();
    }

    @Override
    public void onLongPress2() {
        postInvalidate();
    }

    /**
     * Layout callbacks are renamed on the way out: onCellFocus becomes onCellTapped, onTap becomes
     * onSelectionChanged, onUpdate becomes onEditModeChanged, and onCellSwapped becomes
     * onCellChanged.
     */
    @Override
    public void onCellFocus(int id) {
        if (cellListener != null) {
            cellListener.onCellTapped(id);
        }
    }

    @Override
    public void onTap(boolean locking, RectF rect) {
        if (cellListener != null) {
            cellListener.onSelectionChanged(locking, rect);
        }
    }

    @Override
    public float getZoom(float value) {
        // Converts dp to pixels for the layout, and zero short-circuits to zero.
        if (value == 0) {
            return 0.0f;
        }
        return DensityUtil.dip2px(getContext(), value);
    }

    @Override
    public void onUpdate(boolean locking) {
        if (cellListener != null) {
            cellListener.onEditModeChanged(locking);
        }
    }

    @Override
    public void onCellSwapped(int from, int to) {
        if (cellListener != null) {
            cellListener.onCellChanged(from, to);
        }
    }

    /**
     * 获取当前选中状态
     */
    public int getRotate() {
        // Returns the layout's selected flag, or 0 when nothing is loaded.
        if (layout != null) {
            return layout.getSelectedFlag();
        }
        return 0;
    }

    public void rotateCollage() {
        if (layout != null) {
            layout.refreshSelected();
        }
    }

    /**
     * 销毁拼图
     */
    public void release() {
        // After release the layout is null; loadCollage builds a new one, and setImage would throw
        // until then.
        if (layout != null) {
            layout.recycle2();
            layout = null;
        }
    }

    /**
     * 保存集字到图片
     */
    public Bitmap exportBitmap() {
        if (layout == null)
            return null;

        // The output width is fixed at 1440 pixels and factor scales view coordinates to it; for
        // example, a 1080x1920 view gives factor 1.333 and a 1440x2560 intermediate bitmap.
        int desWidth = 1440 * 1;
        float input = 1.0f * desWidth;
        try {
            float factor = input / viewWidth;
            Matrix matrix = new Matrix();
            matrix.setScale(factor, factor);

            int desHeight = (int) (factor * viewHeight);
            Bitmap matchBitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(matchBitmap);
            c.concat(matrix);
            c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            c.drawColor(Color.WHITE);
            // The full layout is drawn at export scale onto white.
            layout.draw2(c, true);

            // The final image is a 1440x1440 square. The source rectangle is the layout bounds
            // mapped by the same matrix, and the destination is the layout's width and height
            // scaled the same way, so only the bounded part is copied.
            Bitmap ret = Bitmap.createBitmap(desWidth, desWidth, Bitmap.Config.ARGB_8888);
            c = new Canvas(ret);
            c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            c.drawColor(Color.WHITE);
            RectF saveRect = new RectF(layout.getBounds());
            RectF rectTemp = new RectF();
            matrix.mapRect(rectTemp, saveRect);
            saveRect = rectTemp;
            rectTemp = new RectF(0, 0, layout.getWidth(), layout.getHeight());
            matrix.mapRect(rectTemp);
            Rect rect = new Rect();
            rect.set((int) saveRect.left, (int) saveRect.top, (int) saveRect.right, (int) saveRect.bottom);
            c.drawBitmap(matchBitmap, rect, rectTemp, null);

            // The intermediate bitmap is recycled once it is copied, so only ret survives.
            if (matchBitmap != null && !matchBitmap.isRecycled()) {
                matchBitmap.recycle();
            }

            return ret;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 清空画布
     */
    public void clearCollage() {
        // Only cancels the selection; the loaded data and bitmaps stay.
        if (layout != null) {
            layout.cancelSelection();

        }
        postInvalidate();
    }

}
