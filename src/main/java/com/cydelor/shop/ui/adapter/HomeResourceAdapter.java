/*
 * Gives a row of resource packages its item size and spacing, and logs analytics events when an
 * item is clicked. The constructor reads two spacing dimensions and derives itemSize from the
 * screen width. The item decoration then uses these values, and so does the base class.
 * handleDownloadClick runs the base handling first, then logs a click event or a download event,
 * each keyed by the name from getCategoryName.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.analytics.StatAliasL;
import com.melnetor.util.DisplaySize;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeResourceAdapter extends ResourceAdapter {

    /**
     * Outer margin put on the left of the first item and the right of the last item, instead of
     * half the inner spacing.
     */
    private int firstItemSpace;

    public HomeResourceAdapter(Activity activity, List<ShopResourcePackageV2> packages) {
        super(activity, packages);
        itemSpacing = (int) activity.getResources().getDimension(R.dimen.dimen_shop_home_category_adapter_item_space);
        firstItemSpace = (int) activity.getResources().getDimension(R.dimen.dimen_shop_home_category_adapter_first_item_space);
        // Example: a 1080 px screen with 20 px spacing gives (1080 - 80) * 2 / 5 = 400 px per
        // item. Multiplying before the integer division truncates less.
        itemSize = (DisplaySize.getWidth() - itemSpacing * 4) * 2 / 5;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_shop_home_resource_item, null);
        return new ResourceViewHolder(view);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Note: 非首尾的item间距分成前后两部分
                int pos = parent.getChildLayoutPosition(view);

                // Neighbours each give half of itemSpacing, so adjacent items end up itemSpacing
                // apart. A lone item is both first and last, so it gets firstItemSpace on both
                // sides.
                outRect.left = (pos == 0) ? firstItemSpace : (itemSpacing / 2);
                outRect.right = (pos == getItemCount() - 1) ? firstItemSpace : (itemSpacing / 2);
                outRect.bottom = 0;
            }
        };
    }

    @Override
    protected void handleDownloadClick(boolean isClickOverlay, ResourceViewHolder holder, ShopResourcePackageV2 resourcePackage) {
        super.handleDownloadClick(isClickOverlay, holder, resourcePackage);

        if (isClickOverlay) {
            openDetailPreview(resourcePackage);
        } else {
            // The download event is logged only when the status checker returns 1 after the base
            // handling.
            if (packageStatusChecker.getStatus(activity, resourcePackage) == 1) {
                trackDownload(resourcePackage);
            }
        }
    }

    private void openDetailPreview(ShopResourcePackageV2 resourcePackage) {
        if (resourcePackage == null) {
            return;
        }

        String category = getCategoryName(resourcePackage.getCategory());
        String packageId = String.valueOf(resourcePackage.getId());

        // The category goes under a fixed key and the id goes under the category name, e.g.
        // category 7 with id 42 gives {category=sticker, sticker=42}.
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put(category, packageId);
        StatAliasL.onEventWithMap(activity, "shop_hot_resource_click", params);
    }

    private void trackDownload(ShopResourcePackageV2 resourcePackage) {
        if (resourcePackage == null) {
            return;
        }

        String category = getCategoryName(resourcePackage.getCategory());
        String packageId = String.valueOf(resourcePackage.getId());

        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put(category, packageId);
        StatAliasL.onEventWithMap(activity, "shop_hot_resource_download", params);
    }

    /**
     * Only codes 7, 9 and 16 get their own names. Every other code shares the default string, so
     * their events share one key.
     */
    public String getCategoryName(int category) {
        switch (category) {
        case 7:
            return "sticker";
        case 9:
            return "collage";
        case 16:
            return "makeup";
        default:
            return "unkown";
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
