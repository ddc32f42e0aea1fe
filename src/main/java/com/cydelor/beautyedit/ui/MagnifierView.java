package com.cydelor.beautyedit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a point on the display view: while a finger is down a magnified patch of the picture under
 * it is shown in the top corner away from the finger, with the ring of the current size over it;
 * lifting the finger reports the point and the ring's radius.
 */
public class MagnifierView extends View {

    public interface SelectPointEndListener {
        void applyDeblemish(float x, float y, int radius);

        void onSelectPointMoved(float x, float y, int delta);
    }

    private static final float ZOOM = 2f;

    private View displayView;
    private Bitmap circle;
    private SelectPointEndListener listener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean touching;
    private float touchX;
    private float touchY;

    public MagnifierView(Context context) {
        super(context);
    }

    public void setDisplayView(View view) {
        displayView = view;
    }

    public void setCircleResource(Bitmap bitmap) {
        circle = bitmap;
        invalidate();
    }

    public void setSelectPointEndListener(SelectPointEndListener l) {
        listener = l;
    }

    private int radius() {
        return circle == null ? 0 : circle.getWidth() / 2;
    }

    /** Handles a touch on the display view; the point is reported when the finger lifts. */
    public boolean handleTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onSelectPointMoved(touchX, touchY, radius());
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (listener != null) {
                    listener.applyDeblemish(touchX, touchY, radius());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!touching || displayView == null) {
            return;
        }
        Bitmap cache = displayView.getDrawingCache();
        int r = Math.max(radius(), 1);
        int size = (int) (r * 2 * ZOOM);
        // The patch sits in the top corner the finger is not in.
        float left = touchX < getWidth() / 2f ? getWidth() - size : 0;
        RectF dst = new RectF(left, 0, left + size, size);
        if (cache != null) {
            Rect src = new Rect((int) touchX - r, (int) touchY - r, (int) touchX + r, (int) touchY + r);
            canvas.drawBitmap(cache, src, dst, paint);
        }
        if (circle != null) {
            canvas.drawBitmap(circle, null, dst, paint);
            canvas.drawBitmap(circle, touchX - r, touchY - r, paint);
        }
    }
}
