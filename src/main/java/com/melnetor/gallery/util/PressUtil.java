/*
 * Sets a touch listener that changes a view's alpha to a pressed value on finger down and back to
 * a normal value on up or cancel. The one-argument form dims the touched view itself to 0.4 and
 * restores it to 1.
 */
package com.melnetor.gallery.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/** Dims a view while it is pressed; with a second view, the pressed look shows on that one. */
public class PressUtil {

    private static final float PRESSED_ALPHA = 0.4f;

    public static void setPressedAnim(View view) {
        setPressedAnim(view, view, PRESSED_ALPHA, 1f);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setPressedAnim(View touched, final View shown, final float pressedAlpha, final float normalAlpha) {
        // If either view is null, no listener is attached.
        if (touched == null || shown == null) {
            return;
        }
        // This replaces any touch listener already set on the touched view.
        touched.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    shown.setAlpha(pressedAlpha);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    shown.setAlpha(normalAlpha);
                }
                // Returning false leaves the event unconsumed, so the view's own click and
                // long-click handling still run.
                return false;
            }
        });
    }
}
