/*
 * Lays out resource packages in a two-column grid, titles each item with a label for its category,
 * and reports clicks to analytics and to an optional listener. The constructor fills the label map
 * and derives itemSize from the screen width and itemSpacing. bindTitle, the decoration and
 * startDownload build on those values. handleDownloadClick lets the base class act first and then
 * logs a click or a download event. onPackageReady hands the package to the listener set through
 * setResourceClickListener.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.analytics.StatAliasL;
import com.melnetor.util.Dimen;
import com.melnetor.util.DisplaySize;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCombineResourceAdapter extends ResourceAdapter {

    /**
     * Null until setResourceClickListener is called; until then onPackageReady does nothing.
     */
    private OnResourceClickListener listener;
    Map categoryLabels;

    public ShopCombineResourceAdapter(Activity activity, List<ShopResourcePackageV2> packages) {
        super(activity, packages);
        this.categoryLabels = new HashMap();
        // Keys are category codes and values are string resource ids; a category missing here
        // gets an empty label.
        this.categoryLabels.put(Integer.valueOf(7), Integer.valueOf(R.string.text_resources_list_tab_sticker));
        this.categoryLabels.put(Integer.valueOf(9), Integer.valueOf(R.string.home_btn_collage));
        this.categoryLabels.put(Integer.valueOf(16), Integer.valueOf(R.string.makeup_name));

        itemSpacing = (int) activity.getResources().getDimension(R.dimen.dimen_shop_combine_adpateritem_spaceitem);
        // Example: a 1080 px width with 12 px spacing gives (1080 - 72) / 2 = 504 px per column.
        itemSize = (DisplaySize.getWidth() - itemSpacing * 6) / 2;
    }

    public void setResourceClickListener(OnResourceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_shop_combine_resource_item, null);
        return new ResourceViewHolder(view);
    }

    @Override
    protected void bindTitle(ResourceViewHolder holder, ShopResourcePackageV2 resourcePackage) {
        holder.title.setVisibility(View.VISIBLE);
        // The category code is boxed for the lookup so it matches the Integer keys, and the stored
        // value is unboxed and used as a string resource id.
        if (categoryLabels.containsKey(resourcePackage.getCategory())){
            holder.title.setText((Integer)categoryLabels.get(resourcePackage.getCategory()));
        } else {
            holder.title.setText("");
        }
        // The width wraps the text and the height is fixed at Dimen.dp17, replacing whatever the
        // inflated layout gave the title.
        ViewGroup.LayoutParams lp = holder.title.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = Dimen.dp17;
        holder.title.setLayoutParams(lp);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);
                // Each item has itemSpacing on both sides, so the two columns sit two spacings
                // apart. Rows are separated by the doubled bottom offset, and rows after the first
                // keep a zero top offset.
                outRect.left = itemSpacing;
                outRect.right = itemSpacing;
                // The first row (two columns) also gets top spacing
                if (pos < 2) {
                    outRect.top = itemSpacing * 2;
                }
                outRect.bottom = itemSpacing * 2;
            }
        };
    }

    @Override
    protected void onPackageReady(ShopResourcePackageV2 resourcePackage) {
        if (listener != null) {
            listener.onResourceClick(resourcePackage);
        }
    }

    @Override
    protected void handleDownloadClick(boolean isClickOverlay, ResourceViewHolder holder, ShopResourcePackageV2 resourcePackage) {
        super.handleDownloadClick(isClickOverlay, holder, resourcePackage);

        if (isClickOverlay) {
            openDetailPreview(resourcePackage);
        } else {
            // The download event is logged only when the status checker returns 1.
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

        // Same shape as the download event, e.g. category 16 with id 5 yields {category=makeup,
        // makeup=5}.
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put(category, packageId);
        StatAliasL.onEventWithMap(activity, "shop_combine_resource_click", params);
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
        StatAliasL.onEventWithMap(activity, "shop_combine_resource_download", params);
    }

    @Override
    public int getItemSpacing() {
        return itemSpacing;
    }

    /**
     * Counts the packages whose category code is 16; an empty list gives 0.
     */
    public int showRewardAd() {
        int count = 0;
        for (ShopResourcePackageV2 res : this.packages) {
            if (res.getCategory() == 16) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Four thirds of itemSize with integer truncation, e.g. 504 gives 672.
     */
    public int startDownload() {
        return (itemSize * 4) / 3;
    }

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

    /**
     * Receives the package passed to onPackageReady, but only when a listener has been set.
     */
    public interface OnResourceClickListener {
        void onResourceClick(ShopResourcePackageV2 resourcePackage);
    }
}
