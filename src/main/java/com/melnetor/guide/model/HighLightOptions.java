/*
 * Per-highlight settings: click listener, tip placer, overlay and the updatable flag. The Builder
 * fills one instance, and build returns that same instance.
 */
package com.melnetor.guide.model;

import android.view.View;

import com.melnetor.guide.overlay.Overlay;

public class HighLightOptions {
    public View.OnClickListener onClickListener;
    public TipPlacer tip;
    public Overlay overlay;
    //为true时每次获取高亮区域都重新计算位置
    public boolean updatable;

    public static class Builder {
        private HighLightOptions options;

        public Builder() {
            options = new HighLightOptions();
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            options.onClickListener = onClickListener;
            return this;
        }

        public Builder setTip(TipPlacer tip) {
            options.tip = tip;
            return this;
        }

        /**
         * Repeated build() calls return the same mutable object, so later setter calls change
         * options already handed out.
         */
        public HighLightOptions build() {
            return options;
        }
    }
}
