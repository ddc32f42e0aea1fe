/*
 * Uses ResourceAdapter unchanged except for reporting a single view type, 0, for every position.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public class ShopListResourceAdapter extends ResourceAdapter {

    public ShopListResourceAdapter(Activity activity, List<ShopResourcePackageV2> packages) {
        super(activity, packages);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
