/*
 * Where a native ad is drawn: a root view and the ids of its parts under that root (title, icon,
 * description, call to action, the frame for the main image or media, the frame for the privacy
 * view). An id left at 0 is a part the layout doesn't have.
 */
package com.cydelor.ad.nativead;

import android.view.View;

public class NativeAdSlot {
    public final View rootView;
    final int titleId;
    final int iconId;
    final int mediaId;
    final int descriptionId;
    final int actionId;
    final int adChoiceId;
    final int imageLayoutId;

    private NativeAdSlot(NativeAdSlotBuilder builder) {
        rootView = builder.rootView;
        titleId = builder.titleId;
        iconId = builder.iconId;
        mediaId = builder.mediaId;
        descriptionId = builder.descriptionId;
        actionId = builder.actionId;
        adChoiceId = builder.adChoiceId;
        imageLayoutId = builder.imageLayoutId;
    }

    <T extends View> T find(int id) {
        return id == 0 ? null : rootView.findViewById(id);
    }

    public static class NativeAdSlotBuilder {
        private final View rootView;
        private int titleId;
        private int iconId;
        private int mediaId;
        private int descriptionId;
        private int actionId;
        private int adChoiceId;
        private int imageLayoutId;

        public NativeAdSlotBuilder(View rootView) {
            this.rootView = rootView;
        }

        public NativeAdSlotBuilder setTitleId(int id) {
            titleId = id;
            return this;
        }

        public NativeAdSlotBuilder setIconId(int id) {
            iconId = id;
            return this;
        }

        public NativeAdSlotBuilder setMediaId(int id) {
            mediaId = id;
            return this;
        }

        public NativeAdSlotBuilder setDescriptionId(int id) {
            descriptionId = id;
            return this;
        }

        public NativeAdSlotBuilder setActionId(int id) {
            actionId = id;
            return this;
        }

        public NativeAdSlotBuilder setAdChoiceId(int id) {
            adChoiceId = id;
            return this;
        }

        public NativeAdSlotBuilder setImageLayoutId(int id) {
            imageLayoutId = id;
            return this;
        }

        public NativeAdSlot build() {
            return new NativeAdSlot(this);
        }
    }
}
