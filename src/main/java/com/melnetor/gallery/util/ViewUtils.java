/*
 * Helpers around views. Two of them report a view's size through Call once the view tree observer
 * sees a layout or an upcoming draw. Others draw a view into a new bitmap, scroll a horizontal
 * RecyclerView to bring an item near the center, and scale a bitmap to an exact width and height.
 */
package com.melnetor.gallery.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ViewUtils {
    /**
     * Receives the width and height read inside the observer callbacks below.
     */
    public interface Call{
        // 回调
        void success(int width,int height);
    }

    /**
     * 获取控件的宽度和高度
     * @param v
     * @param callback
     */
    public static void getViewSize(final View v , final Call callback) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = v.getHeight();
                int width = v.getWidth();
                // The listener stays registered while both dimensions are 0, so the callback can
                // fire with (0, 0) on each layout pass until the view gets a size.
                if(height != 0 || width!=0){
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if(callback != null){
                    callback.success(width,height);
                }
            }
        });
    }


    /**
     * 获取控件的宽度和高度
     * @param v
     * @param callback
     */
    public static void getPreViewSize(final View v , final Call callback) {
        v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = v.getHeight();
                int width = v.getWidth();
                if(height != 0 || width!=0){
                    v.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                if(callback != null){
                    callback.success(width,height);
                }
                // Returning false cancels the current draw pass, so the view is drawn again on a
                // later pass.
                return false;
            }
        });
    }


    /**
     * 利用Canvas把图画到空的bitmap中的方式
     * @param v
     * @return
     */
    public static Bitmap loadBitmapFromViewCanvas(View v, int width, int height) {
        // Returns null if either dimension is 0, without touching the view.
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Lays the view out at the origin with the given size before drawing, which replaces its
        // current bounds.
        v.layout(0, 0, width, height);
        v.draw(c);
        return bitmap;
    }

    /**
     * 图片中心滚动
     * @param recyclerView
     * @param position
     */
    public static void scrollPositionToCenter(RecyclerView recyclerView, int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int width = recyclerView.getWidth();
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (recyclerView.getLayoutManager() == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        //获取不完全可见的view
        View partView = manager.findViewByPosition(first);
        // Falls back to using the adapter position as a child index; if that also finds nothing,
        // it just scrolls the item into view.
        if (partView == null) {
            partView = recyclerView.getChildAt(first);
            if (partView == null) {
                recyclerView.smoothScrollToPosition(position);
                return;
            }
        }
        //不完全item宽度
        int partWidth = partView.getWidth();
        //不完全可见的view左端和recycleView的左端距离(偏移量)
        int remainWidth = partView.getLeft();
        //不完全的item左侧已经超出屏幕部分的上一个完全item的宽度
        int lastItemWidth = first * partWidth;
        //计算中点位置和可见长度的差值
        int offSet = (position + 1) * partWidth - width / 2 - partWidth / 2;
        // Assumes every item is as wide as the first visible one. Trace with width 1000, item
        // width 200, first 2 with left -50 and position 5: offSet = 1200-500-100 = 600, and the
        // scroll is 600-(400+50) = 150, which puts item 5's center at 500. Items near either end
        // scroll to the start or to the end instead.
        if ((position + 1) * partWidth < width / 2) {
            recyclerView.smoothScrollToPosition(0);
        } else if ((itemCount - position) * partWidth < width / 2) {
            recyclerView.smoothScrollToPosition(itemCount);
        } else {
            recyclerView.smoothScrollBy(offSet - (lastItemWidth - remainWidth), 0);
        }
    }


    /**
     *  按比例加载图片
     * @param bm
     * @param wigh
     * @param higt
     * @return
     */
    public static Bitmap createFitBitmap(Bitmap bm, int wigh, int higt) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int newWidth = wigh;
        int newHeight = higt;
        // Each axis is scaled on its own, so the aspect ratio is kept only if the target matches
        // it; for example 400x200 to 100x100 uses 0.25 and 0.5.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The true argument turns on filtering for smoother scaled output.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, true);
        return resizedBitmap;
    }
}
