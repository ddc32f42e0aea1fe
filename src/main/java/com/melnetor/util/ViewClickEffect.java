/*
 * Gives tappable views a pressed look by installing a touch listener that sets alpha and scale
 * when a finger goes down and resets both to 1 on up or cancel. Every public method funnels into
 * attach. The overloads without values use the fixed 0.4 alpha and 0.85 scale, and applyPressScale
 * keeps alpha at 1.
 */
package com.melnetor.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pressed look for tappable views: while a finger is down the view fades to the given alpha and
 * shrinks to the given scale; it comes back on release. The tap itself goes on to the view.
 */
public class ViewClickEffect {

    private static final float ALPHA = 0.4f;
    private static final float SCALE = 0.85f;

    /**
     * apply, effect and applyClickEffect are interchangeable names, and each attaches the default
     * 0.4 alpha and 0.85 scale.
     */
    public static void apply(View view) {
        attach(view, ALPHA, SCALE);
    }

    public static void effect(View view) {
        attach(view, ALPHA, SCALE);
    }

    public static void applyClickEffect(View view) {
        attach(view, ALPHA, SCALE);
    }

    public static void apply(View view, float alpha, float scale) {
        attach(view, alpha, scale);
    }

    public static void applyClickEffect(View view, float alpha, float scale) {
        attach(view, alpha, scale);
    }

    public static void applyPressEffect(View view, float alpha, float scale) {
        attach(view, alpha, scale);
    }

    public static void setPressScale(View view, float alpha, float scale) {
        attach(view, alpha, scale);
    }

    /**
     * Passes alpha 1, so only the size changes: a scale of 0.9 shrinks the view to 90% with no
     * fade.
     */
    public static void applyPressScale(View view, float scale) {
        attach(view, 1f, scale);
    }

    /**
     * The listener captures alpha and scale, so changing them needs another call.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void attach(View view, final float alpha, final float scale) {
        if (view == null) {
            return;
        }
        // A view keeps one touch listener, so this replaces any set before, and calling attach
        // twice leaves only the last values.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves fall to default, so a finger sliding off the view keeps the pressed look
                // until up or cancel arrives.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(alpha);
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }
}
