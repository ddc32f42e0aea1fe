/*
 * Inflates the shared single-image layout with the bundled sticker banner and forwards each tap to
 * ShopHomeView.favoriteClickListener. That static listener is read at click time, and no other
 * state is kept, so taps are ignored while no listener is set.
 */
package com.cydelor.shop.pingstartsdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.shop.ShopResource;
import com.cydelor.shop.ui.home.ShopHomeView;

public class StickerFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(ShopResource.LayoutRes.show_native_image, container, false);

        final ImageView coverImage = (ImageView) v.findViewById(ShopResource.IdRes.t_native_coverImage);
        coverImage.setImageResource(ShopResource.DrawableRes.banner_sticker);

        // setListener
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up per click rather than captured once, so one assigned
                // after this view is built is still used.
                if(ShopHomeView.favoriteClickListener!=null) {
                    ShopHomeView.favoriteClickListener.onClick(v);
                }
            }
        });


        return v;
    }
}
