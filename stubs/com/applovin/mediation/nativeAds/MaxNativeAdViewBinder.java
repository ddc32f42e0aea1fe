/* Stand-in for AppLovin MAX's MaxNativeAdViewBinder: which views of a layout show which part. */
package com.applovin.mediation.nativeAds;

import android.view.View;

public class MaxNativeAdViewBinder {
    final View mainView;
    final int titleId;
    final int bodyId;
    final int callToActionId;
    final int mediaId;

    private MaxNativeAdViewBinder(Builder builder) {
        mainView = builder.mainView;
        titleId = builder.titleId;
        bodyId = builder.bodyId;
        callToActionId = builder.callToActionId;
        mediaId = builder.mediaId;
    }

    public static class Builder {
        private final View mainView;
        private int titleId;
        private int bodyId;
        private int callToActionId;
        private int mediaId;

        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public Builder setTitleTextViewId(int id) {
            titleId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyId = id;
            return this;
        }

        /**
         * The icon id, like the advertiser and options ids below, is dropped, so those views never
         * get content, unlike MAX.
         */
        public Builder setIconImageViewId(int id) {
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            mediaId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
