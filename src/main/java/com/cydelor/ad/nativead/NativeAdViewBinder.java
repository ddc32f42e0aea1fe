/*
 * A native ad layout described by its root and the ids of its parts, as the plugin screens name
 * them; toSlot gives the NativeAdSlot that NativeAdManager binds.
 */
package com.cydelor.ad.nativead;

import android.view.View;

/**
 * The root view and ad root layout id are kept on the binder itself, while each part id goes into
 * a NativeAdSlot builder that becomes the slot.
 */
public class NativeAdViewBinder {
    public final View rootView;
    public final int adRootLayoutId;
    private final NativeAdSlot slot;

    private NativeAdViewBinder(Builder builder) {
        rootView = builder.rootView;
        adRootLayoutId = builder.adRootLayoutId;
        // The slot is built once here, and toSlot returns this same instance on every call.
        slot = builder.slot.build();
    }

    public NativeAdSlot toSlot() {
        return slot;
    }

    public static class Builder {
        private final View rootView;
        private final NativeAdSlot.NativeAdSlotBuilder slot;
        /**
         * Stays 0 when adRootLayoutId is never called.
         */
        private int adRootLayoutId;

        public Builder(View rootView) {
            this.rootView = rootView;
            // The slot builder is created with the same root view that the binder keeps.
            slot = new NativeAdSlot.NativeAdSlotBuilder(rootView);
        }

        public Builder adRootLayoutId(int id) {
            adRootLayoutId = id;
            return this;
        }

        public Builder titleId(int id) {
            slot.setTitleId(id);
            return this;
        }

        public Builder iconImageId(int id) {
            slot.setIconId(id);
            return this;
        }

        /**
         * The cover image id is stored as the slot's media id.
         */
        public Builder coverImageId(int id) {
            slot.setMediaId(id);
            return this;
        }

        public Builder descriptionId(int id) {
            slot.setDescriptionId(id);
            return this;
        }

        /**
         * The button text id is stored as the slot's action id.
         */
        public Builder buttonTextId(int id) {
            slot.setActionId(id);
            return this;
        }

        public Builder adChoicesLayoutId(int id) {
            slot.setAdChoiceId(id);
            return this;
        }

        /**
         * Each call makes a new binder, and so a new slot, from the ids set on this builder so
         * far.
         */
        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(this);
        }
    }
}
