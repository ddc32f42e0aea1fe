/*
 * Builds a shop screen that shows a layout of category tabs and fills each tab with resource
 * packages from a presenter. The constructor sets the layout's default tab index, inflates the
 * views and wires item clicks back to this page, then starts loading all packages. Results arrive
 * through onPackagesLoaded and are posted to the page's handler before being handed to the layout.
 * categoryIndex tracks the current tab and changes on item clicks and on selection callbacks from
 * the layout.
 */
package com.cydelor.shop.ui.mode;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.callback.ShopCallbacks;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopPagePresenter;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.List;

public class CategoryModePage extends BaseModePage implements ShopCallbacks.PackageLoadCallback,
        ShopCategoryLayout.CategoryItemListener {

    /**
     * Starts at 7 and is passed to the layout as its static default index; later replaced by the
     * id of the clicked or selected category.
     */
    public int categoryIndex = 7;
    private ShopPagePresenter presenter = null;
    private Handler handler = new Handler();
    private TextView titleText = null;
    private ShopCategoryLayout categoryLayout = null;
    private FragmentManager fragmentManager;

    public CategoryModePage(Activity activity, FragmentManager fragmentManager) {
        super(activity);
        this.fragmentManager = fragmentManager;
        // Set before initViews, so the layout already knows the starting tab when its fragments
        // are set up.
        ShopCategoryLayout.setDefaultIndex(categoryIndex);
        initViews();
        // Created after initViews, because load results end in updateResourceTab, which needs
        // categoryLayout to be set.
        presenter = new ShopPagePresenter(activity);
        presenter.setListener(this);
        presenter.loadAll();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_manager_shop, null);

        titleText = rootView.findViewById(R.id.tv_download_title);
        titleText.setText(R.string.mainact_str_shop);

        categoryLayout = rootView.findViewById(R.id.shop_category_layout);
        categoryLayout.disableBanner(false);
        categoryLayout.setupFragmentsSimple(this.fragmentManager, 258);
        categoryLayout.setOnItemClickListener(this);

        rootView.findViewById(R.id.iv_download_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById(R.id.iv_download_title_back).setBackgroundResource(R.drawable.ripper_round_shop_bg);
        }
    }

    @Override
    public void onCategoryItemClick(ShopCategoryLayout.ResourceCategory category, int pos) {
        // A click moves the layout to the tab, while onCategorySelected only records the id.
        selectCategory(category.categoryId);
    }

    @Override
    public void onCategorySelected(int categoryId) {
        this.categoryIndex = categoryId;
    }

    private void selectCategory(int id) {
        this.categoryIndex = id;
        categoryLayout.setCurrentItem(id);
    }

    private void updateResourceTab(List list, int categoryId) {
        categoryLayout.setResourceList(list, categoryId, false);
    }

    @Override
    public void onPackagesLoaded(final List<ShopResourcePackageV2> list, final int categoryId) {
        // A null list is dropped, and the tab keeps its current content.
        if (list == null) {
            return;
        } else {
            // The handler was created on the thread that built the page, so the layout is updated
            // on that thread's looper rather than on the callback's thread.
            handler.post(() -> updateResourceTab(list, categoryId));
        }
    }

}
