package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.cydelor.shop.R;
import com.cydelor.shop.ui.mode.CategoryModePage;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

/**
 * The manager of downloaded resources: the shop's category page in its download-list mode (258),
 * where each downloaded package can be deleted, opened on the category the host asks for.
 */
public class ResourceManagerViewMode extends CategoryModePage {

    public ResourceManagerViewMode(Context context, FragmentManager fragmentManager, int category) {
        super((Activity) context, fragmentManager);
        // An unknown category (0 when the host passes none) keeps the first tab.
        ((ShopCategoryLayout) rootView.findViewById(R.id.shop_category_layout)).setCurrentItem(category);
    }

    public void setBackListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.iv_download_title_back).setOnClickListener(listener);
    }

    public void setRestoreListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.tv_manager_restore).setOnClickListener(listener);
    }

    public View getContentView() {
        return rootView;
    }
}
