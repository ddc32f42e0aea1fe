/*
 * Shows a cover bitmap stretched with FIT_XY in the shared single-image layout, and holds an Event
 * and a click listener that are both supplied from outside. setCoverBitmap may be called before or
 * after the view exists. Called before, the bitmap is only stored and is applied in onCreateView;
 * called after, it is applied at once. Taps go to whichever listener is current when the click
 * happens.
 */
package com.cydelor.shop.pingstartsdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.service.event.Event;
import com.cydelor.shop.ShopResource;

public class EventFragment extends Fragment {
    private Bitmap coverBitmap = null;
    private ImageView coverImage;
    private Event event = null;
    private View.OnClickListener clickListener = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(ShopResource.LayoutRes.show_native_image, container, false);

        // set native cover image
        coverImage = (ImageView) v.findViewById(ShopResource.IdRes.t_native_coverImage);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The view's own listener delegates to the field, so setClickListener can be called at any
        // time without touching the view.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=clickListener) {
                    clickListener.onClick(v);
                }
            }
        });
        if (null!=coverBitmap) {
            coverImage.setImageBitmap(coverBitmap);
        }

        return v;
    }
    public void setCoverBitmap(Bitmap coverBitmap){
        this.coverBitmap=coverBitmap;
        // coverImage stays null until onCreateView runs. A null bitmap is stored but leaves the
        // image that is already shown unchanged.
        if (null!=this.coverBitmap&&null!=coverImage) {
            coverImage.setImageBitmap(coverBitmap);
        }
    }

    public void  setEvent(Event event) {
        this.event = event;
    }
    public Event getEvent() {
        return event;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
