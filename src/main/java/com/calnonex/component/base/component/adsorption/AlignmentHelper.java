/*
 * Snaps a dragged view to the container's center lines and shows a guide line while it is near
 * them. Callers pass the current coordinate and the proposed move to adjustVertical (checked
 * against half of viewWidth) or adjustHorizontal (half of viewHeight), then apply the returned
 * move instead of their own. Once a move lands on a center, that axis stays snapped and returns 0
 * until the moves made since then add up to 20 either way. attach or attachWithParams must run
 * first, because they create the CenterLineView and set the sizes the centers come from.
 */
package com.calnonex.component.base.component.adsorption;

import android.view.MotionEvent;
import android.view.ViewGroup;

public class AlignmentHelper {

    /**
     * Moves taken in while an axis is snapped. Each is reset to 0 by every move that gets past
     * both early returns.
     */
    private float horizontalOffset;
    private float verticalOffset;
    private boolean horizontalSnapped;
    private boolean verticalSnapped;
    /**
     * Set on attach and halved with integer division, so a width of 1081 puts the center at 540.
     */
    private int viewHeight;
    private int viewWidth;
    private ViewGroup container;
    private CenterLineView centerLine;
    private int lineMode = 0;

    public void attach(ViewGroup container) {
        attachWithParams(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), container.getWidth(), container.getHeight());
    }

    public void attachWithParams(ViewGroup container, ViewGroup.LayoutParams layoutParams, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        this.container = container;
        // A line already added to this same container is reused, so attaching twice adds no second
        // line.
        if (centerLine == null || centerLine.getParent() != this.container) {
            centerLine = new CenterLineView(this.container.getContext());
            this.container.addView(centerLine, layoutParams);
        }
    }

    public float adjustVertical(float value, float delta) {
        // Both bounds are open, so the snap ends as soon as the total reaches 20 or -20.
        if (verticalSnapped && verticalOffset > -20.0f && verticalOffset < 20.0f) {
            // stay snapped until the accumulated movement leaves the snap range
            verticalOffset = verticalOffset + delta;
            return 0.0f;
        }
        // ignore tiny movements
        if ((delta > 0.0f && delta < 0.5d) || (delta > -0.5d && delta < 0.0f)) {
            return 0.0f;
        }
        float target = value + delta;
        // With viewWidth 1080, value 525 and delta 10, the target 535 lies within 20 below 540.
        // The delta becomes 10 + 540 - 535 = 15, so the view lands exactly on 540. The else-if
        // does the same when approaching from above.
        if (delta > 0.0f && target < viewWidth / 2 && target > (viewWidth / 2) - 20.0f) {
            delta = (delta + (viewWidth / 2)) - target;
            verticalSnapped = true;
        } else if (delta < 0.0f && target > viewWidth / 2 && target < (viewWidth / 2) + 20.0f) {
            delta -= target - (viewWidth / 2);
            verticalSnapped = true;
        } else {
            verticalSnapped = false;
        }
        verticalOffset = 0.0f;
        ensureLineAttached();
        // The guide shows whenever the unadjusted target is within 20 of the center, whether or
        // not this move snapped.
        if (target > ((viewWidth / 2) - 20.0f) && target < (viewWidth / 2) + 20.0f) {
            centerLine.bringToFront();
            centerLine.setVerticalLineEnable(true);
            centerLine.invalidate();
        } else {
            centerLine.setVerticalLineEnable(false);
            centerLine.invalidate();
        }
        return delta;
    }

    /**
     * Works like adjustVertical, but against half of viewHeight and with the horizontal guide.
     */
    public float adjustHorizontal(float value, float delta) {
        if (horizontalSnapped && horizontalOffset > -20.0f && horizontalOffset < 20.0f) {
            // stay snapped until the accumulated movement leaves the snap range
            horizontalOffset = horizontalOffset + delta;
            return 0.0f;
        }
        // ignore tiny movements
        if ((delta > 0.0f && delta < 0.5d) || (delta > -0.5d && delta < 0.0f)) {
            return 0.0f;
        }
        float target = value + delta;
        if (delta > 0.0f && target < viewHeight / 2 && target > (viewHeight / 2) - 20.0f) {
            delta = (delta + (viewHeight / 2)) - target;
            horizontalSnapped = true;
        } else if (delta < 0.0f && target > viewHeight / 2 && target < (viewHeight / 2) + 20.0f) {
            delta -= target - (viewHeight / 2);
            horizontalSnapped = true;
        } else {
            horizontalSnapped = false;
        }
        horizontalOffset = 0.0f;
        ensureLineAttached();
        if (target > ((viewHeight / 2) - 20.0f) && target < (viewHeight / 2) + 20.0f) {
            centerLine.bringToFront();
            centerLine.setHorizontalLineEnable(true);
            centerLine.invalidate();
        } else {
            centerLine.setHorizontalLineEnable(false);
            centerLine.invalidate();
        }
        return delta;
    }

    /**
     * Puts the line back into the container if it has lost its parent. If no line exists yet, it
     * does nothing.
     */
    private void ensureLineAttached() {
        CenterLineView centerLineView = centerLine;
        if (centerLineView == null || centerLineView.getParent() != null) {
            return;
        }
        container.addView(centerLine);
    }

    /**
     * Hides both guides without changing either snapped state.
     */
    public void resetLines(MotionEvent event) {
        centerLine.setHorizontalLineEnable(false);
        centerLine.setVerticalLineEnable(false);
        centerLine.invalidate();
    }
}
