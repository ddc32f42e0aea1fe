/*
 * Shows a single banner and its resource packages, chosen by a banner id in the launching intent,
 * and fades the top bar in as the content scrolls. The constructor reads the id, starts the
 * category presenter's load for it and keeps any banner object sent in the intent. Package and
 * banner callbacks are posted to the page's handler before they touch the layout. onScroll maps
 * scroll distance to top-bar opacity and to the back button's image and alpha, in four bands tied
 * to half the display width.
 */
package com.cydelor.shop.ui.mode;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.base.OnItemClickListener;
import com.melnetor.util.DisplaySize;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.callback.ShopCallbacks;
import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.CategoryPresenter;
import com.cydelor.shop.ui.wideget.ShopCombineLayout;

import java.util.ArrayList;
import java.util.List;

public class CombineModePage extends BaseModePage implements OnItemClickListener,
        ShopCallbacks.HomeDataCallback, ShopCombineLayout.ScrollListener {
    private View topBar = null;
    private ImageView backButton = null;
    private View elevationsView = null;
    private ShopCombineLayout combineLayout = null;

    private Handler handler = new Handler();

    private CategoryPresenter presenter = null;
    private ShopHomePageBannerV2 banner = null;

    /**
     * Defaults to 0 when the intent has no banner_id extra. Used both for the load request and to
     * filter the loaded banners in onBanners.
     */
    private int bannerId = 0;

    public CombineModePage(Activity activity) {
        super(activity);
        initViews();
        bannerId = activity.getIntent().getIntExtra("banner_id", 0);
        presenter = new CategoryPresenter(activity);
        presenter.setListener(this);
        presenter.loadCategory(bannerId);
        // Null when the intent has no such extra, in which case onBanners picks banners from the
        // loaded list instead.
        banner = (ShopHomePageBannerV2) activity.getIntent()
                .getSerializableExtra("mShopResourcePackageV2");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (combineLayout != null) {
            combineLayout.refreshBanner();
        }
    }

    @Override
    public void onResume() {
        if (combineLayout != null) {
            combineLayout.notifyAdapterChanged();
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_combine_mode_shop, null);
        topBar = rootView.findViewById(R.id.rl_top_bar);
        combineLayout = rootView.findViewById(R.id.shop_combine_layout);
        combineLayout.setBannerLayoutOnItemClickListener(this);
        combineLayout.setScrollViewListener(this);

        backButton = rootView.findViewById(R.id.iv_download_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        // With the int overload 0xFF is 255, fully opaque. onScroll later varies this same 0 to
        // 255 value.
        backButton.setAlpha(0xFF);
        elevationsView = rootView.findViewById(R.id.iv_elevations);
    }

    @Override
    public void onPackages(final List<ShopResourcePackageV2> packages) {
        // A null package list leaves the layout unchanged.
        if (packages == null) {
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    combineLayout.setPackages(packages);
                }
            });
        }
    }

    @Override
    public void onBanners(final List<ShopHomePageBannerV2> banners) {
        if (banners == null) {
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Built fresh on each callback, so the layout gets either exactly the intent's
                    // banner or every loaded banner whose id equals bannerId, which may be none.
                    List<ShopHomePageBannerV2> list = new ArrayList<>();
                    // An intent-supplied banner takes precedence, and the loaded list is then
                    // ignored.
                    if (banner != null) {
                        list.add(banner);
                        combineLayout.setBannerInfoList(list);
                    } else {
                        if (combineLayout != null) {
                            for (ShopHomePageBannerV2 bannerV2 : banners) {
                                // Several banners sharing the id are all added, and no match gives
                                // an empty list.
                                if(bannerV2.getId() == bannerId){
                                    list.add(bannerV2);
                                }
                            }
                            combineLayout.setBannerInfoList(list);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
    }

    @Override
    public void onScroll(int i) {
        // The bands are: i at or below 0 gives a transparent bar, up to min fades the first back
        // icon out, between min and max fades the second icon in, and at or beyond max gives an
        // opaque bar with the elevation view shown. For a 1080px-wide display, max is 540 and min
        // is 270.
        int maxDistance = DisplaySize.getWidth() / 2;
        int minDistance = maxDistance / 2;
        if (i <= 0) {
            if (topBar != null) {
                topBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
            }
            if (elevationsView != null) {
                elevationsView.setAlpha(0);
            }
            if (backButton != null) {
                backButton.setImageResource(R.drawable.ic_shop_banner_back_selector);
                backButton.setAlpha(0xFF);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    backButton.setBackground(null);
                }
            }
        } else {
            if (i <= minDistance) {
                if (topBar != null) {
                    // Bar alpha grows as 255*i/max. With max 540, i=135 gives 63, and i=270 gives
                    // 127.
                    topBar.setBackgroundColor(Color.argb(255 * i / maxDistance,
                            255, 255, 255));
                }
                if (elevationsView != null) {
                    elevationsView.setAlpha(0);
                }
                if (backButton != null) {
                    backButton.setImageResource(R.drawable.ic_shop_banner_back_selector);
                    // Fades the first icon from 255 down to 0 at i=min. For example, i=135 with
                    // min 270 gives 255-127=128.
                    backButton.setAlpha(0xFF - i * 255 / minDistance);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        backButton.setBackground(null);
                    }
                }
            } else if (i < maxDistance && i > minDistance) {
                if (topBar != null) {
                    // Uses the same ratio as the previous band, so bar alpha runs from about 127
                    // to 254 across this band.
                    topBar.setBackgroundColor(Color.argb(i * 255 / maxDistance,
                            255, 255, 255));
                }
                if (elevationsView != null) {
                    elevationsView.setAlpha(0);
                }
                if (backButton != null) {
                    backButton.setImageResource(R.drawable.icn_back_home_selector);
                    // The icon has just switched drawables and fades in from near 0. For example,
                    // i=405 with min 270 gives 135*255/270=127.
                    backButton.setAlpha((i - minDistance) * 255 / minDistance);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        backButton.setBackground(null);
                    }
                }
            } else if (i >= maxDistance) {
                if (topBar != null) {
                    topBar.setBackgroundColor(Color.argb(255,
                            255, 255, 255));
                }
                topBar.setBackgroundColor(Color.WHITE);
                if (elevationsView != null) {
                    // The elevation view becomes visible only once scrolling reaches max; every
                    // other band keeps it at 0.
                    elevationsView.setAlpha(1);
                }
                if (backButton != null) {
                    backButton.setImageResource(R.drawable.icn_back_home_selector);
                    backButton.setAlpha(0xFF);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The ripple background is set only in the fully scrolled state; the other
                        // bands clear it.
                        backButton.setBackgroundResource(R.drawable.ripper_round_shop_bg);
                    }
                }
            }
        }
    }
}
