/*
 * Highlight backed by a live view. Its rectangle is the view's bounds inside a container, grown by
 * padding on every side, and its radius is half the larger side plus padding. The rectangle is
 * computed on the first request and cached, and later calls recompute it only when the options are
 * marked updatable.
 */
package com.melnetor.guide.model;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.melnetor.guide.util.GuideLog;
import com.melnetor.guide.util.GuideViewUtils;

public class HighLightItem implements HighLight {
    private int padding;
    private Shape shape;
    private int cornerRadius;
    private View view;
    private RectF rect;
    private HighLightOptions options;


    public HighLightItem(View v, Shape shape, int rx, int padding) {
        this.view = v;
        this.shape = shape;
        this.cornerRadius = rx;
        this.padding = padding;
    }

    public void setOptions(HighLightOptions opts) {
        this.options = opts;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public int getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public HighLightOptions getOptions() {
        return options;
    }


    @Override
    public float getRadius() {
        //取宽高一半中的较大值再加上padding作为半径
        if (view == null) {
            throw new IllegalArgumentException("the highlight view is null!");
        }
        // Uses integer halves, so a 101x40 view with padding 4 gives max(50, 20) + 4 = 54.
        return Math.max(view.getWidth() / 2, view.getHeight() / 2) + padding;
    }

    @Override
    public RectF getRect(View container) {
        if (view == null) {
            throw new IllegalArgumentException("the highlight view is null!");
        }
        // Once cached, the container argument is ignored on later calls unless the options are
        // updatable.
        if (rect == null) {
            rect = computeRect(container);
        } else {
            if (options != null && options.updatable) {
                rect = computeRect(container);
            }
        }
        GuideLog.logDetail(view.getClass().getSimpleName() + "'s location:" + rect);
        return rect;
    }

    private RectF computeRect(View container) {
        RectF rectF = new RectF();
        Rect r = GuideViewUtils.getRectInContainer(container, view);
        // For example, view bounds (10, 20, 110, 60) with padding 4 become (6, 16, 114, 64).
        rectF.left = r.left - padding;
        rectF.top = r.top - padding;
        rectF.right = r.right + padding;
        rectF.bottom = r.bottom + padding;
        return rectF;
    }
}
