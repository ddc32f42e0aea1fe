/*
 * Builds the shop home screen, with a scrolling layout of packages grouped by category, a banner
 * area, a manager shortcut and a back button that shows an ad before leaving. The home presenter
 * is created after the views and started with init. Its package callback is posted to the page's
 * handler and handed to the layout to distribute by category, while banner and scroll callbacks do
 * nothing. A banner click either opens a detail preview activity or routes to the combine page
 * with the banner and its id.
 */
package com.cydelor.shop.ui.mode;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.ads.scene.BackHomeAd;
import com.melnetor.analytics.StatHelper;
import com.melnetor.base.OnItemClickListener;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.DensityUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.callback.ShopCallbacks;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.HomePresenter;
import com.cydelor.shop.ui.wideget.ShopHomeLayout;

import java.util.List;

public class HomeModePage extends BaseModePage implements OnItemClickListener,
        ShopCallbacks.HomeDataCallback, ShopHomeLayout.HomeScrollListener {
    private View topBar = null;
    private ImageView managerButton = null;
    private ImageView backButton = null;
    private View elevationsView = null;
    private ShopHomeLayout homeLayout = null;

    private Handler handler = new Handler();

    private HomePresenter presenter = null;

    public HomeModePage(Activity activity) {
        super(activity);
        initViews();
        presenter = new HomePresenter(activity);
        presenter.setListener(this);
        presenter.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeLayout != null) {
            homeLayout.refreshAdapters();
        }
    }

    @Override
    public void onResume() {
        if (homeLayout != null) {
            homeLayout.notifyAdapters();
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_home_mode_shop, null);
        topBar = rootView.findViewById(R.id.rl_top_bar);
        managerButton = rootView.findViewById(R.id.iv_manager);
        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The implicit action is limited to one package by setPackage, so only that app's
                // activity can handle it. The click is also logged as an analytics event.
                Intent intent = new Intent("android.intent.action.selfie.shop.manager");
                intent.setPackage("sweet.selfie.lite");
                activity.startActivity(intent);
                StatHelper.onEvent(activity, "shop_home_manager_click");
            }
        });
        managerButton.setAlpha(0xFF);

        homeLayout = rootView.findViewById(R.id.shop_home_layout);

        // Converted once here and captured by the banner listener. The bar's elevation becomes 4dp
        // when onBannerBottom reports true and 0.5dp otherwise, and only from Lollipop onward.
        int dp4 = DensityUtil.dpToPx(activity, 4.0f);
        int dp05 = DensityUtil.dpToPx(activity, 0.5f);

        homeLayout.setOnBannerLayoutListener(new ShopHomeLayout.BannerListener() {
            @Override
            public void onBannerBottom(boolean end) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (end) {
                        topBar.setElevation(dp4);
                    } else {
                        topBar.setElevation(dp05);
                    }
                }
            }
        });
        homeLayout.setBannerLayoutOnItemClickListener(this);
        homeLayout.setScrollViewListener(this);

        backButton = rootView.findViewById(R.id.iv_download_title_back);
        // Back does not finish the activity directly. It goes through showExitAd, and only the
        // ad's skipped callback finishes.
        backButton.setOnClickListener(this::onBackClick);
        elevationsView = rootView.findViewById(R.id.iv_elevations);
    }

    private void onBackClick(View view) {
        showExitAd();
    }

    private void showExitAd() {
        BackHomeAd.getInstance().showBackHomeAd(activity, "shop", true, new BackHomeAd.BackHomeCallback() {
            @Override
            public void onAdCompleted() {
            }

            @Override
            public void onAdSkipped() {
                // Guarded so a late ad callback never finishes an activity that is already
                // destroyed or finishing.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onPackages(final List<ShopResourcePackageV2> packages) {
        // A null package list is ignored.
        if (packages == null) {
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    homeLayout.distributeByCategory(packages);
                }
            });
        }
    }

    @Override
    public void onBanners(List<ShopHomePageBannerV2> banners) {
    }

    @Override
    public void onScroll(int i) {
    }

    @Override
    public void onItemClick(View view, int position, Object data) {

        // Detail type 1 opens the preview activity and detail type 0 routes to the combine page.
        // Any other type or kind of data does nothing.
        if (data instanceof ShopHomePageBanner && data != null && ((ShopHomePageBanner) data).getDetailType() == 1) {
            ShopHomePageBanner bannerv1 = (ShopHomePageBanner) data;
            openBannerDetail(bannerv1);
            return;
        }

        if (data instanceof ShopHomePageBanner && data != null && ((ShopHomePageBanner) data).getDetailType() == 0) {
            ShopHomePageBannerV2 bannerv2 = (ShopHomePageBannerV2) data;
            int bannerId = bannerv2.getId();
            // The extras use the keys CombineModePage reads: the banner object under
            // mShopResourcePackageV2 and its id under banner_id.
            Router.getInstance().build("shop_combine")
                    .putExtra("mShopResourcePackageV2", bannerv2)
                    .putExtra("banner_id", bannerId)
                    .exec(activity, 4101);
            return;
        }
    }

    private void openBannerDetail(ShopHomePageBanner banner) {
        banner.getDetailImgUrl();
        // The preview activity is started for a result with request code 4097. It receives the
        // banner's category, its shop id and a fixed origin tag.
        Intent intent = new Intent("android.intent.action.selfie.shopdetail.preview");
        intent.setPackage("sweet.selfie.lite");
        intent.putExtra("packageCategoryId", banner.getCategory());
        intent.putExtra("packageId", banner.getShopId());
        intent.putExtra("frompage", "shopbanner");
        activity.startActivityForResult(intent, 4097);
    }
}
