/*
 * Builds the shop home screen: a banner area and one horizontal row of resource packages for each
 * entry in categoryConfigs. distributeByCategory splits a mixed list by category 7, 9 and 16 and
 * hands each group to setItems with row index 0, 1 or 2, which follows the order of
 * categoryConfigs. Each row's more button routes to the "shop" page with its category and request
 * code 4101, and logs that row's event. Scroll offsets from the inner scroll view are passed to a
 * listener, along with whether the banner area has been scrolled past.
 */
package com.cydelor.shop.ui.wideget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.analytics.StatAliasL;
import com.melnetor.base.OnItemClickListener;
import com.melnetor.selfie.route.Router;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.HomeResourceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopHomeLayout extends LinearLayout implements View.OnClickListener,ShopContextScrollView.ScrollCallback {

    private Activity activity;

    /**
     * Compares the clicked view with every row's more-button id; a view matching none does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < categoryConfigs.length; i++) {
            if (v.getId() == categoryConfigs[i].moreButtonId) {
                Router.getInstance().build("shop").putExtra("packageToCategoryId", categoryConfigs[i].category).exec(activity, 4101);
                StatAliasL.onEvent(getContext(),categoryConfigs[i].eventName);
            }
        }
    }

    /**
     * One row's settings: the category id, the RecyclerView and more-button ids, the title and
     * empty-text strings, and the analytics event for the more button.
     */
    public static class CategoryConfig {
        public int category;
        public int titleRes;
        public int emptyRes;
        public int moreButtonId;
        public int recyclerId;
        public String eventName;

        public CategoryConfig(int category, int recyclerId, int titleRes, int emptyRes, int moreButtonId, String eventName) {
            this.recyclerId = recyclerId;
            this.category = category;
            this.titleRes = titleRes;
            this.emptyRes = emptyRes;
            this.moreButtonId = moreButtonId;
            this.eventName = eventName;
        }
    }

    /**
     * The order here fixes the index used by setItems, adapters and recyclerViews: 0 is category
     * 7, 1 is 9 and 2 is 16.
     */
    private static CategoryConfig[] categoryConfigs = {
            new CategoryConfig(7,  R.id.recyclerview_list_sticker, R.string.text_resources_list_tab_sticker, R.string.text_resources_shop_no_res_loaded_sticker, R.id.sticker_more_button, "shop_hot_sticker_more_click"),
            new CategoryConfig(9, R.id.recyclerview_list_collage, R.string.home_btn_collage, R.string.text_resources_shop_no_res_loaded_collageex, R.id.collage_more_button, "shop_hot_collage_more_click"),
            new CategoryConfig(16,  R.id.recyclerview_list_makeup, R.string.makeup_name, R.string.text_resources_shop_no_res_loaded_makeup, R.id.makeup_more_button, "shop_hot_photobooth_more_click")
    };

    private RecyclerView[] recyclerViews;
    private HomeResourceAdapter[] adapters;

    private ShopContextScrollView scrollView;
    private View bannerContainer= null;
    private BannerViewLayout bannerLayout = null;
    private int selectedIndex = 0;
    private RelativeLayout noneAlterLayout = null;
    private TextView noneAlterText = null;
    /**
     * Last list given for each row index. It has four slots though only three rows exist, and
     * setItems checks its bounds separately.
     */
    private List<ShopResourcePackageV2>[] cachedPackages;

    private Map<Integer, List<ShopResourcePackageV2>> packageMap = new HashMap<>();

    public ShopHomeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopHomeLayout(Context context) {
        super(context);
        initViews();
    }

    public ShopHomeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setEableNewTag(int category, boolean enable, String saveKey, String text) {
    }

    /**
     * Asks each row's adapter to preload its ad.
     */
    public void refreshAdapters(){
        if(adapters != null) {
            for (HomeResourceAdapter adapter: adapters) {
                adapter.preloadAd();
            }
        }
    }

    public interface HomeScrollListener {
        void onScroll(int y);
    }

    private HomeScrollListener scrollListener;
    public void setScrollViewListener(HomeScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }
    /**
     * bannerListener gets true once the offset reaches the banner container's bottom edge, for
     * example y 600 against a bottom of 540, and false while the offset is above it.
     */
    @Override
    public void onScroll(int y) {
        if (scrollListener != null) {
            scrollListener.onScroll(y);
        }
        if (bannerListener != null) {
            bannerListener.onBannerBottom(y >= bannerContainer.getBottom());
        }
    }

    /**
     * Inflates the layout. For each config in order it wires a horizontal RecyclerView with its
     * own adapter, item decoration and swipe logger, and makes this view the listener of the row's
     * more button. The context must be an Activity, since it is cast to one.
     */
    private void initViews() {
        this.setOrientation(VERTICAL);
        activity = (Activity) this.getContext();
        Context context = this.getContext();
        this.cachedPackages = new List[]{null, null, null, null};
        LayoutInflater.from(context).inflate(R.layout.layout_shop_home_layout, this, true);

        bannerContainer = findViewById(R.id.ll_bannerlayout);

        scrollView = findViewById(R.id.scroll_recycle_view);
        scrollView.setCallback(this);
        recyclerViews = new RecyclerView[categoryConfigs.length];
        adapters = new HomeResourceAdapter[categoryConfigs.length];
        for (int i = 0; i < categoryConfigs.length; i++) {
            recyclerViews[i] = (RecyclerView) findViewById(categoryConfigs[i].recyclerId);
            final LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViews[i].setLayoutManager(manager);
            recyclerViews[i].setOnScrollListener(new CategoryScrollListener(categoryConfigs[i].category));

            adapters[i] = new HomeResourceAdapter((Activity) context, null);
            recyclerViews[i].setPadding(0, 0, 0, 0);
            recyclerViews[i].addItemDecoration(adapters[i].createItemDecoration());
            recyclerViews[i].setAdapter(adapters[i]);
            findViewById(categoryConfigs[i].moreButtonId).setOnClickListener(this);
        }
        noneAlterLayout = findViewById(R.id.root_none_alter);
        noneAlterText = findViewById(R.id.tv_none_alter);
    }

    /**
     * Logs a "shop_hot_swipe" event with the row's category name each time that row's scrolling
     * comes to rest.
     */
    class CategoryScrollListener extends RecyclerView.OnScrollListener {
        int category;

        public CategoryScrollListener(int category){
            this.category = category;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                StatAliasL.onEventWithParam(getContext(), "shop_hot_swipe", "category", getCategoryName());
            }
        }

        /**
         * Maps 7, 9 and 16 to sticker, collage and makeup; any other category is reported as
         * "filter".
         */
        public String getCategoryName(){
            String category = "filter";
            switch (this.category){
                case 7:
                    category = "sticker";
                    break;
                case 9:
                    category = "collage";
                    break;
                case 16:
                    category = "makeup";
                    break;
            }
            return category;
        }
    }

    /**
     * A null list is ignored. Packages of other categories are dropped, and a group with no
     * packages is not passed on, so that row keeps its previous content.
     */
    public void distributeByCategory(List<ShopResourcePackageV2> packageList) {
        if (packageList == null) {
            return;
        }
        List<ShopResourcePackageV2> sticker = new ArrayList<ShopResourcePackageV2>();
        List<ShopResourcePackageV2> collage = new ArrayList<ShopResourcePackageV2>();
        List<ShopResourcePackageV2> selfie = new ArrayList<ShopResourcePackageV2>();

        for (ShopResourcePackageV2 pkg : packageList) {
            if (pkg.getCategory() == 7) {
                sticker.add(pkg);
            } else if (pkg.getCategory() == 9) {
                collage.add(pkg);
            } else if (pkg.getCategory() == 16) {
                selfie.add(pkg);
            }
        }
        if (sticker.size() > 0) {
            setCategoryItems(0, sticker);
        }
        if (collage.size() > 0) {
            setCategoryItems(1, collage);
        }
        if (selfie.size() > 0) {
            setCategoryItems(2, selfie);
        }
    }
    private void setCategoryItems(int category, List<ShopResourcePackageV2> packages) {
        setItems(category, packages);
    }

    public interface BannerListener{
        void onBannerBottom(boolean end);
    }

    BannerListener bannerListener  = null;

    public void setOnBannerLayoutListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setBannerLayoutOnItemClickListener(OnItemClickListener onItemClickListener) {
    }
    /**
     * A null list shows the empty-state view and returns. Otherwise the view is hidden, the
     * adapter at that index gets the list and the list is cached. Each array has its own bounds
     * check, so index 3 is only cached.
     */
    public void setItems(int category, List<ShopResourcePackageV2> packages) {
        Log.e("ShopHomeLayout","setItem " + category);
        if (packages == null) {
            if (noneAlterLayout != null) {
                noneAlterLayout.setVisibility(VISIBLE);
            }
            return;
        }
        if (noneAlterLayout != null) {
            noneAlterLayout.setVisibility(GONE);
        }
        int index = category;
        if(category > -1 && index < adapters.length && adapters[index] != null){
            adapters[index].setPackages(packages);
        }
        if(category > -1 && category < cachedPackages.length){
            cachedPackages[category] = packages;
        }
    }

    /**
     * If any adapter had rewardGranted set, every such flag is cleared and no adapter is notified
     * on this call. All adapters are refreshed only when no flag was set.
     */
    public void notifyAdapters(){
        boolean needFresh = false;
        for(HomeResourceAdapter adapter : adapters){
            if(adapter.rewardGranted){
                adapter.rewardGranted = false;
                needFresh = true;
            }
        }

        if(!needFresh) {
            for (HomeResourceAdapter adapter : adapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
