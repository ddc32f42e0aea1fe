/*
 * A full-screen image view that, after enable(), zooms itself with a pinch between 1x and 4x.
 * Single-finger touches go to the normal image view handling.
 */
package com.melnetor.gallery.imgbrowse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** The browser's full-screen picture; once enabled, two fingers zoom it (1x to 4x). */
public class PhotoPreView extends AppCompatImageView {

    private ScaleGestureDetector detector;
    /**
     * The current zoom, kept across gestures so that each pinch continues from the last one; 1
     * means unzoomed.
     */
    private float scale = 1f;

    public PhotoPreView(Context context) {
        super(context);
    }

    public void enable() {
        detector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Multiplies by the gesture's step and then clamps. For example, at 3.5 a factor
                // of 1.2 gives 4.2, which is held at 4.
                scale = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before enable() the detector is null and every touch goes to the base view.
        if (detector != null && event.getPointerCount() > 1) {
            return detector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
