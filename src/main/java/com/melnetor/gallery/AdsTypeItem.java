/*
 * Grid item type for ads: it reports TYPE_AD as its view type and makes an AdsTypeInfo as its data
 * entry. When its holder is built, it starts a banner ad load into the holder's extra layout.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.melnetor.ads.view.CollageGalleryTopBannerAds;
import com.melnetor.gallery.data.AdsTypeInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.Type;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.melnetor.gallery.viewholder.AdsViewHolder;
import com.melnetor.gallery.viewholder.BaseViewHolder;

/**
 * The ads item of the photo grid: a full row after the first row, holding the album's native ad.
 */
public class AdsTypeItem extends AbstractTypeItem {

    @Override
    public int getViewType() {
        return Type.TYPE_AD;
    }

    @Override
    public PhotoInfo createPhotoInfo() {
        return new AdsTypeInfo();
    }

    @Override
    public BaseViewHolder createViewHolder(Activity activity, ViewGroup parent, int viewType) {
        AdsViewHolder holder = new AdsViewHolder(LayoutInflater.from(activity)
                .inflate(com.cydelor.gallery.R.layout.gallery_item_ads, parent, false), activity);
        if (activity instanceof FragmentActivity) {
            // Each new holder starts its own ad load; when the activity is not a FragmentActivity,
            // the holder is returned with no ad.
            new CollageGalleryTopBannerAds((FragmentActivity) activity, holder.mRlExtraLayout).loadAd();
        }
        return holder;
    }

    @Override
    public int getPosition() {
        // Fixed value 3 that this item reports to the grid as its position.
        return 3;
    }
}
