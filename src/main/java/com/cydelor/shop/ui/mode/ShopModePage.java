/*
 * Builds the main shop screen of category tabs with banners, new-item tags and per-category
 * resource lists. It opens either normally or for a single package category taken from the intent.
 * The constructor takes the starting category from saved preferences and then from intent extras,
 * inflates the views, sets up fragments according to the launch mode, selects the tab and starts
 * the banner presenter for that category. The layout asks for pages through onRequestResource,
 * which forwards to the presenter, and presenter callbacks are posted to the page's handler before
 * they update the layout. On a normal open, the last category is saved on destroy.
 */
package com.cydelor.shop.ui.mode;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.melnetor.analytics.ResourceTypes;
import com.melnetor.analytics.StatHelper;
import com.melnetor.base.OnItemClickListener;
import com.melnetor.callback.CompleteCallback;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.SharedPrefsUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.callback.ShopCallbacks;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.HomeBannerPresenter;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.List;

public class ShopModePage extends BaseModePage implements OnItemClickListener,
        ShopCallbacks.ShopRequestCallback, ShopCategoryLayout.CategoryItemListener, ShopCategoryLayout.RequestResourceListener {

    private Activity hostActivity;

    /**
     * Resolved in this order: the default 7, the saved preference, the packageToCategoryId extra,
     * then the packageCategoryId extra when present. Updated on tab selection.
     */
    public int categoryIndex = 7;
    private ShopCategoryLayout categoryLayout = null;
    /**
     * True only when the intent has packageCategoryId. It hides the banner and manager button,
     * skips saving the category and is what isSingleCategoryMode returns.
     */
    private boolean fromPackage = false;
    /**
     * Passed to setResourceList with every list; true only on a normal open.
     */
    private boolean defaultCategory = false;
    private Handler handler = new Handler();
    private int packageToCategory;
    private int packageId;
    private int collageSubTabIndex;
    private View topBar = null;
    private TextView titleText = null;
    private ImageView managerButton = null;
    private HomeBannerPresenter presenter;

    public ShopModePage(Activity activity, FragmentManager fragmentManager) {
        super(activity);

        this.hostActivity = activity;
        Intent intent = activity.getIntent();

        // Runs after hostActivity is set, because it reads preferences through that activity's
        // application context.
        loadSavedCategory();

        if (intent.hasExtra("packageToCategoryId")) {
            categoryIndex = intent.getIntExtra("packageToCategoryId", 7);
        }
        // This static default comes from the saved value or the packageToCategoryId extra. A later
        // packageCategoryId extra changes categoryIndex but not this default.
        ShopCategoryLayout.setDefaultIndex(categoryIndex);

        // -9999 is the value when an extra is missing. These three values reach the layout in
        // initViews through setTargetResourceInfo, so they are read before it.
        collageSubTabIndex = intent.getIntExtra("collageSubTabIndex", -9999);
        packageToCategory = intent.getIntExtra("packageToCategoryId", -9999);
        packageId = intent.getIntExtra("packageId", -9999);
        initViews();

        if (intent.hasExtra("packageCategoryId")) {
            fromPackage = true;
            categoryLayout.setBannerHidden(true);
            categoryLayout.initFragments(fragmentManager, 257);

            categoryIndex = intent.getIntExtra("packageCategoryId", 7);
            // Category 9 also reads a cellnumber extra and hands it to the layout as the cell
            // count; a count of 0 finishes the host activity.
            if (categoryIndex == 9) {
                int cellNum = intent.getIntExtra("cellnumber", 0);
                defaultCategory = false;
                if (cellNum == 0) {
                    hostActivity.finish();
                }
                categoryLayout.setCollageCellCount(cellNum);
                // the collage version tag is only kept for two-cell collages
                ResourceTypes.version = cellNum == 2 ? ResourceTypes.version : null;
            }

            managerButton.setVisibility(View.GONE);
            // The title shows the category's name instead of the generic shop title.
            titleText.setText(categoryLayout.getCategoryName(categoryIndex));
        } else {
            defaultCategory = true;
            categoryLayout.setupFragmentsSimple(fragmentManager, 257);
        }
        categoryLayout.disableBanner(false);

        // At startup the show event is sent only for category 7; onCategorySelected sends it on
        // later selections.
        if (categoryIndex == 7) {
            trackCategoryShow(categoryIndex);
        }
        categoryLayout.setCurrentItem(categoryIndex);

        // Built with the final categoryIndex, after all intent handling is done.
        presenter = new HomeBannerPresenter(activity, categoryIndex);
        presenter.setListener(this);
        presenter.load();

    }

    public void loadSavedCategory() {
        // Falls back to the current categoryIndex when nothing is saved under the key.
        categoryIndex = (Integer) SharedPrefsUtil.getValue(hostActivity.getApplicationContext(), "sp_key_shop_lst_category", Integer.valueOf(categoryIndex));
    }

    public void saveCategory(int categoryId) {
        SharedPrefsUtil.putValue(hostActivity.getApplicationContext(), "sp_key_shop_lst_category", Integer.valueOf(categoryId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On a normal open, saves the category in use on exit, so the next normal open restores it.
        if (!fromPackage) {
            saveCategory(categoryIndex);
        }
        if (categoryLayout != null) {
            categoryLayout.refreshBanner();
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.view_mode_shop, null);
        topBar = rootView.findViewById(R.id.rl_top_bar);
        managerButton = rootView.findViewById(R.id.iv_manager);
        managerButton.setOnClickListener(this::onManagerClick);

        titleText = rootView.findViewById(R.id.tv_download_title);
        titleText.setText(R.string.mainact_str_shop);

        categoryLayout = rootView.findViewById(R.id.shop_category_layout);

        int dp4 = DensityUtil.dpToPx(hostActivity, 4.0f);
        int dp05 = DensityUtil.dpToPx(hostActivity, 0.5f);

        // dp4 and dp05 are captured, so the bar's elevation is 4dp when the banner callback
        // reports true and 0.5dp otherwise; below Lollipop nothing changes.
        categoryLayout.setOnBannerLayoutListener(b -> applyElevation(dp4, dp05, b));
        categoryLayout.setRequestResourceListener(this);
        categoryLayout.setTargetResourceInfo(packageId, packageToCategory, collageSubTabIndex);
        categoryLayout.setOnItemClickListener(this);
        categoryLayout.setBannerLayoutOnItemClickListener(this);

        rootView.findViewById(R.id.iv_download_title_back).setOnClickListener(this::onBackClick);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById(R.id.iv_download_title_back).setBackgroundResource(R.drawable.ripper_round_shop_bg);
            managerButton.setBackgroundResource(R.drawable.ripper_round_shop_bg);
        }
    }

    private void onManagerClick(View view) {
        Intent intent = new Intent("android.intent.action.selfie.shop.manager");
        intent.setPackage("sweet.selfie.lite");
        hostActivity.startActivity(intent);
        StatHelper.onEvent(hostActivity, "shop_manager_click");
    }

    private void applyElevation(int dp4, int dp05, boolean b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topBar.setElevation(b ? dp4 : dp05);
        }
    }

    private void onBackClick(View view) {
        hostActivity.finish();
    }

    @Override
    public void onCategoryItemClick(ShopCategoryLayout.ResourceCategory category, int pos) {
        selectCategory(category.categoryId);
    }

    @Override
    public void onCategorySelected(int categoryId) {
        trackCategoryShow(categoryId);
        this.categoryIndex = categoryId;
    }

    public void trackCategoryShow(int categoryId) {
        String label = ResourceTypes.typeLabelOf(categoryId);
        // The extra collage-tab event is sent only for category 9 and only while a version tag is
        // present, which the constructor may have cleared.
        if (categoryId == 9 && !TextUtils.isEmpty(ResourceTypes.version)) {
            ResourceTypes.onEventWithParam(hostActivity.getApplicationContext(), "shop_collageex_tab", "shop_collageex_tab_number", ResourceTypes.version);
        }
        ResourceTypes.onEventWithParam(hostActivity.getApplicationContext(), "shop_category_show", "category", label);
    }

    private void selectCategory(int id) {
        this.categoryIndex = id;
        categoryLayout.setCurrentItem(id);
    }

    private void updateResourceTab(List list, int categoryId) {
        categoryLayout.setResourceList(list, categoryId, defaultCategory);
    }

    @Override
    public void onPackageList(final List<ShopResourcePackageV2> list, final int categoryId) {
        if (list == null) {
            return;
        } else {
            // Null lists are dropped; otherwise the update is posted so the layout changes on the
            // handler's looper.
            handler.post(() -> updateResourceTab(list, categoryId));
        }
    }

    @Override
    public void onBannerList(final List<ShopHomePageBanner> list) {
        if (list == null) {
            return;
        } else {
            handler.post(() -> {
                setBanners(list);

            });
        }
    }

    private void setBanners(final List<ShopHomePageBanner> list) {
        if (categoryLayout != null) {
            categoryLayout.setBannerList(list);
        }
    }

    private void setNewTag(int categoryId, boolean haveNew, String key, String value) {
        categoryLayout.setEableNewTag(categoryId, haveNew, key, value);
    }

    @Override
    public void onResult(final int categoryId, final boolean haveNew, final String lastPkgId, final String lastPkgVer) {
        // A new-tag result carries the latest package id and version, which the layout receives as
        // key and value.
        handler.post(() -> {
            setNewTag(categoryId, haveNew, lastPkgId, lastPkgVer);

        });
    }

    @Override
    public void onFailure(final int categoryId) {
        handler.post(() -> {
            showNetworkError(categoryId);

        });
    }

    private void showNetworkError(int categoryId) {
        Toast.makeText(hostActivity, hostActivity.getResources().getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
        // A failed load shows a short toast and has the layout refresh that category's tab.
        categoryLayout.refreshCategory(categoryId);
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        // Only banner data opens a detail view; other clicked items do nothing here.
        if (data instanceof ShopHomePageBanner) {
            openBannerDetail((ShopHomePageBanner) data);
        }
    }

    private void openBannerDetail(ShopHomePageBanner banner) {
        banner.getDetailImgUrl();
        Intent intent = new Intent("android.intent.action.selfie.shopdetail.preview");
        intent.setPackage("sweet.selfie.lite");
        intent.putExtra("packageCategoryId", banner.getCategory());
        intent.putExtra("packageId", banner.getShopId());
        intent.putExtra("frompage", "shopbanner");
        hostActivity.startActivityForResult(intent, 4097);
    }

    public boolean isSingleCategoryMode() {
        return fromPackage;
    }

    @Override
    public void onRequestResource(int categoryId, int version) {
        // Forwards the layout's page request and its version to the presenter; results come back
        // through onPackageList or onFailure.
        presenter.loadPage(categoryId, version);
    }

    public void setCallback(CompleteCallback listener) {
        // Has no effect when the layout is missing.
        if (categoryLayout != null)
            categoryLayout.setOnStoryDiversionListener(listener);
    }

}
