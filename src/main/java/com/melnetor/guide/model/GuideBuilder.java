/*
 * Fluent collector of guide settings. Each addHighlight call wraps a view in a HighLightItem,
 * links that item's tip back to it and appends it in call order. The setters record cancelability,
 * mask colour and enter animation. Consumers read the result through the getters, and getTips
 * gathers the tips of the highlights in that same order. Padding, position offsets, overlay
 * provider and exit animation have getters but no setter here, so they keep their defaults of zero
 * or null.
 */
package com.melnetor.guide.model;

import android.view.View;
import android.view.animation.Animation;

import com.melnetor.guide.overlay.OverlayProvider;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

    private List<HighLight> highlights = new ArrayList<>();
    private boolean cancelable = true;
    private int maskColor;
    private int padding;
    private int[] positionOffsets;
    private OverlayProvider overlayProvider;
    private Animation enterAnimation;
    private Animation exitAnimation;

    public static GuideBuilder create() {
        return new GuideBuilder();
    }

    /**
     * 添加目标及提示
     *
     * @param v    目标
     * @param opts 高亮及提示配置
     */
    public GuideBuilder addHighlight(View v, HighLightOptions opts) {
        // Defaults to a rectangle with no corner radius and no padding.
        return addHighlight(v, HighLight.Shape.RECTANGLE, 0, 0, opts);
    }

    public GuideBuilder addHighlight(View v, HighLight.Shape shape, int rx, int padding, HighLightOptions opts) {
        HighLightItem item = new HighLightItem(v, shape, rx, padding);
        // Back-links the tip to this item so TipPlacer can later place itself against the item's
        // rectangle. When options or the tip is null, no link is made.
        if (opts != null && opts.tip != null) {
            opts.tip.highlight = item;
        }
        item.setOptions(opts);
        highlights.add(item);
        return this;
    }

    public GuideBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GuideBuilder setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    public GuideBuilder setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }


    public boolean isCancelable() {
        return cancelable;
    }

    public List<HighLight> getHighlights() {
        return highlights;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public int getPadding() {
        return padding;
    }

    public int[] getPositionOffsets() {
        return positionOffsets;
    }

    public OverlayProvider getOverlayProvider() {
        return overlayProvider;
    }

    public Animation getEnterAnimation() {
        return enterAnimation;
    }

    public Animation getExitAnimation() {
        return exitAnimation;
    }


    /**
     * Highlights without options or without a tip are skipped, so this list can be shorter than
     * getHighlights(); a fresh list is built on each call.
     */
    public List<TipPlacer> getTips() {
        List<TipPlacer> tips = new ArrayList<>();
        for (HighLight item : highlights) {
            HighLightOptions options = item.getOptions();
            if (options != null) {
                if (options.tip != null) {
                    tips.add(options.tip);
                }
            }
        }
        return tips;
    }
}
