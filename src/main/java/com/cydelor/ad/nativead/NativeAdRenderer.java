/*
 * Draws a loaded native ad into a slot: texts into the title, description and action views, the
 * icon (or the placeholder icon), the ad's main image view into the media or image frame and its
 * privacy view into the ad-choice frame, then lets the ad register the slot for clicks.
 */
package com.cydelor.ad.nativead;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.utils.CachedBitmapFactory;

public class NativeAdRenderer {
    private final NativeAdSlot mSlot;

    public NativeAdRenderer(NativeAdSlot slot) {
        mSlot = slot;
    }

    public void render(NativeAdBase ad) {
        setText(mSlot.titleId, ad.getTitle());
        setText(mSlot.descriptionId, ad.getDescription());
        setText(mSlot.actionId, ad.getCallToAction());
        ImageView icon = mSlot.find(mSlot.iconId);
        if (icon != null) {
            Bitmap bitmap = CachedBitmapFactory.getBitmap(ad.getIconUrl());
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else {
                PlaceHoldBitmap.setPlaceHoldIcon(icon);
            }
        }
        ViewGroup media = mSlot.find(mSlot.mediaId != 0 ? mSlot.mediaId : mSlot.imageLayoutId);
        putInto(media, ad.getMainImageView());
        putInto(mSlot.find(mSlot.adChoiceId), ad.getPrivacyInfoView());
        ad.registerViewForInteraction(mSlot);
    }

    private void setText(int id, String text) {
        View view = mSlot.find(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private static void putInto(ViewGroup frame, View child) {
        if (frame == null || child == null) {
            return;
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        frame.removeAllViews();
        frame.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
