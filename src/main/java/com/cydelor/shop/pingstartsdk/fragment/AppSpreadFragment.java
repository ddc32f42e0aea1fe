/*
 * Shows one banner image in the shared single-image layout and starts with the bundled collage
 * drawable, whose taps go to ShopHomeView.moreClickListener. At the same time it asks SlotManager
 * for the bitmap of slot 1. If that asynchronous load returns a non-null bitmap, the callback
 * swaps the bitmap in with center-crop scaling. It also replaces the click handler, so taps then
 * open the slot's web URL through an ACTION_VIEW intent. The image view is a final local, so both
 * listeners and the callback can reach it.
 */
package com.cydelor.shop.pingstartsdk.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.util.ToastUtil;
import com.cydelor.shop.ShopResource;
import com.cydelor.shop.ui.home.ShopHomeView;
import com.cydelor.slot.SlotManager;

public class AppSpreadFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(ShopResource.LayoutRes.show_native_image, container, false);

        final ImageView coverImage = (ImageView) v.findViewById(ShopResource.IdRes.t_native_coverImage);
        coverImage.setImageResource(ShopResource.DrawableRes.banner_collage);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static listener is read at click time, so a listener set after this view is
                // built still works, and a null one makes the tap do nothing.
                if(ShopHomeView.moreClickListener!=null) {
                    ShopHomeView.moreClickListener.onClick(v);
                }
            }
        });
        final SlotManager slotManager = SlotManager.getInstance();
        // If the callback delivers null, the default drawable and the "more" tap handler stay in
        // place.
        slotManager.loadBitmapForSlot(getContext(), 1, new SlotManager.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (null!=bitmap) {
                    coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    coverImage.setImageBitmap(bitmap);
                    // setListener
                    coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(slotManager.getWebUrl(1)));
                            // resolveActivity returns null when no installed app handles the URL;
                            // a toast is shown instead, which avoids the ActivityNotFoundException
                            // that startActivity would throw.
                            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                ToastUtil.show(getContext(), ShopResource.StringRes.no_app_market_alter);
                            }
                        }
                    });
                }
            }
        });




        return v;
    }
}
