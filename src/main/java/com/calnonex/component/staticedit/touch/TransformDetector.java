/*
 * Tracks a two-finger gesture from the second finger down until fewer than two fingers remain,
 * saving the last span vector and midpoint of the tracked pair. Each move with two or more fingers
 * compares pointers 0 and 1 with that saved state, saves the new state, and then, if enabled,
 * hands a TransformInfo to the listener. PlayController reads inProgress to hold off one-finger
 * drags meanwhile.
 */
package com.calnonex.component.staticedit.touch;

import android.view.MotionEvent;
import android.view.View;

import com.calnonex.component.staticedit.bean.TransformInfo;
import com.calnonex.component.staticedit.bean.Vector2D;

/**
 * Pinch, rotate and drag with two fingers: each move reports the change since the last one (the
 * span's scale and angle, the midpoint's shift) to the listener.
 */
public class TransformDetector {

    public interface TransformListener {
        void onTransform(View view, TransformInfo transformInfo, MotionEvent event);
    }

    private TransformListener listener;
    private boolean enabled = true;
    private boolean inProgress;
    private final Vector2D lastSpan = new Vector2D();
    private float lastMidX;
    private float lastMidY;

    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** True while two fingers are down. */
    public boolean isInProgress() {
        return inProgress;
    }

    public void onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts tracking; a third finger down keeps the current
                // pair and state.
                if (event.getPointerCount() == 2) {
                    inProgress = true;
                    keep(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    Vector2D span = new Vector2D();
                    span.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    TransformInfo info = new TransformInfo();
                    // Ratio of spans: fingers going from 100 px to 150 px apart give 1.5, and a
                    // zero last span gives 1 instead of dividing by zero.
                    info.deltaScale = lastSpan.length() > 0 ? span.length() / lastSpan.length() : 1f;
                    info.pivotX = (event.getX(0) + event.getX(1)) / 2f;
                    info.pivotY = (event.getY(0) + event.getY(1)) / 2f;
                    info.deltaX = info.pivotX - lastMidX;
                    info.deltaY = info.pivotY - lastMidY;
                    Vector2D last = new Vector2D();
                    last.set(lastSpan.x, lastSpan.y);
                    info.deltaAngle = last.length() > 0 && span.length() > 0 ? Vector2D.angleBetween(last, span) : 0f;
                    // State is saved even while disabled, so enabling again gives no jump from a
                    // stale midpoint.
                    keep(event);
                    if (enabled && listener != null) {
                        listener.onTransform(view, info, event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so more than two means at least two
                // stay, and tracking goes on with the re-saved pair.
                if (inProgress && event.getPointerCount() > 2) {
                    int up = event.getActionIndex();
                    // Keeps the two other fingers: lifting index 0 keeps 1 and 2, index 1 keeps 0
                    // and 2, and index 2 or above keeps 0 and 1.
                    keep(event, up == 0 ? 1 : 0, up <= 1 ? 2 : 1);
                    break;
                }
                // fall through
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
            default:
                break;
        }
    }

    private void keep(MotionEvent event) {
        keep(event, 0, 1);
    }

    private void keep(MotionEvent event, int a, int b) {
        lastSpan.set(event.getX(b) - event.getX(a), event.getY(b) - event.getY(a));
        lastMidX = (event.getX(a) + event.getX(b)) / 2f;
        lastMidY = (event.getY(a) + event.getY(b)) / 2f;
    }
}
