/*
 * Inflates a tip layout and positions it beside its highlight inside a FrameLayout parent by
 * turning the highlight's rectangle into a gravity plus margins. inflate2 runs the onInflated and
 * onBind hooks, computes margins for the requested side, lets adjustMargins change them, and then
 * adds them to the inflated layout params. The highlight field has to be set before inflate2 runs,
 * as GuideBuilder.addHighlight does.
 */
package com.melnetor.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnetor.guide.core.GuideController;
import com.melnetor.guide.util.GuideLog;

public class TipPlacer {

    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;

        @Override
        public String toString() {
            return "MarginInfo{" +
                    "leftMargin=" + leftMargin +
                    ", topMargin=" + topMargin +
                    ", rightMargin=" + rightMargin +
                    ", bottomMargin=" + bottomMargin +
                    ", gravity=" + gravity +
                    '}';
        }
    }

    public int layoutResId;
    public int gravity;
    public int offset;
    public HighLight highlight;

    public TipPlacer(int layoutResId, int gravity, int offset) {
        this.layoutResId = layoutResId;
        this.gravity = gravity;
        this.offset = offset;
    }

    public final View inflate2(ViewGroup parent, GuideController opts) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        onInflated(view);
        onBind(view, opts);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The cast only succeeds when the parent generates FrameLayout params, because inflating
        // against the parent gives the view the parent's params type.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
        MarginInfo marginInfo = computeMargins(gravity, parent, view);
        GuideLog.logExtra(marginInfo.toString());
        adjustMargins(marginInfo, parent, view);
        params.gravity = marginInfo.gravity;
        // Margins are added to any margins from the layout XML rather than replacing them.
        params.leftMargin += marginInfo.leftMargin;
        params.topMargin += marginInfo.topMargin;
        params.rightMargin += marginInfo.rightMargin;
        params.bottomMargin += marginInfo.bottomMargin;
        view.setLayoutParams(params);
        return view;
    }

    private MarginInfo computeMargins(int tipGravity, ViewGroup parent, View tip) {
        MarginInfo marginInfo = new MarginInfo();
        RectF hl = highlight.getRect(parent);
        // A gravity value other than the four single sides leaves every margin at zero and the
        // gravity at 0.
        switch (tipGravity) {
            case Gravity.LEFT://左,右对齐
                marginInfo.gravity = Gravity.RIGHT;
                // Anchors the tip to the parent's right edge. Parent width 1080, highlight left
                // 600 and offset 20 give rightMargin 500, leaving a 20px gap to the left of the
                // highlight.
                marginInfo.rightMargin = (int) (parent.getWidth() - hl.left + offset);
                marginInfo.topMargin = (int) (hl.top);
                break;
            case Gravity.RIGHT://右,左对齐
                // Gravity stays 0, so the tip is placed from the top-left by leftMargin and
                // topMargin.
                marginInfo.leftMargin = (int) (hl.right + offset);
                marginInfo.topMargin = (int) (hl.top);
                break;
            case Gravity.TOP://上,下对齐
                marginInfo.gravity = Gravity.BOTTOM;
                marginInfo.bottomMargin = (int) (parent.getHeight() - hl.top + offset);
                marginInfo.leftMargin = (int) (hl.left);
                break;
            case Gravity.BOTTOM://下,上对齐
                marginInfo.topMargin = (int) (hl.bottom + offset);
                marginInfo.leftMargin = (int) (hl.left);
                break;
        }
        return marginInfo;
    }

    /**
     * 子类可在此调整提示的边距和gravity
     */
    protected void adjustMargins(MarginInfo marginInfo, ViewGroup parent, View tip) {
    }

    @Deprecated
    protected void onInflated(View view) {
    }

    protected void onBind(View tipView, GuideController ops) {

    }
}
