package com.calnonex.component.staticedit.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands every touch to the transform detector, and is busy while a two-finger transform runs (the
 * touch listener's one-finger drag waits until it ends).
 */
public class PlayController {
    private final TransformDetector detector;

    public PlayController(TransformDetector detector) {
        this.detector = detector;
    }

    public void handleTouch(View view, MotionEvent event) {
        detector.onTouchEvent(view, event);
    }

    public boolean isBusy() {
        return detector.isInProgress();
    }
}
