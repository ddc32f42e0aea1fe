/*
 * Builds the shop home screen from two parts: an auto-advancing banner pager of events with dot
 * indicators, and a three-tab content pager in which each tab holds a ResourcePackageListFragment.
 * The constructor inflates the layout and wires the tabs before the banner. The tab lists come
 * from ResourceManager's cached packages; when categories 4, 5 and 7 are all empty, an
 * asynchronous load runs instead, and its callback posts the lists to the main thread. Banner
 * rotation is a chain of delayed message 0 on bannerHandler, started in onResume and cut by
 * onPause, onDestroy and touches. Price taps either go to the ResourceSelectListener or start a
 * purchase through the shared BillingClient.
 */
package com.cydelor.shop.ui.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetor.analytics.Analytics;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ToastUtil;
import com.cydelor.billing.BillingClient;
import com.cydelor.service.event.Event;
import com.cydelor.shop.ShopResource;
import com.cydelor.shop.local.ResourceManager;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.pingstartsdk.adapter.EventPagerAdapter;
import com.cydelor.shop.pingstartsdk.util.FragmentNames;
import com.cydelor.shop.ui.adapter.ResourceListAdapter;
import com.cydelor.shop.ui.adapter.ResourcePagerAdapter;
import com.cydelor.shop.ui.fragment.ResourcePackageListFragment;
import com.cydelor.shop.ui.wideget.EasySlidingTabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商店主页面
 */
public class ShopHomeView extends BaseViewMode {
	// mainpage banner
	private ViewPager bannerPager = null;
	/**
	 * Page the banner shows or will show next; advanceBanner steps it, selectBannerDot keeps it in
	 * step with swipes, and showBannerDots marks its dot as selected.
	 */
	private int currentBannerIndex = 0;
	/**
	 * Dot currently marked selected, so selectBannerDot clears just that one instead of looping
	 * over all dots.
	 */
	private int lastBannerIndex = 0;
	private LinearLayout dotLayout = null;
	/**
	 * One indicator per banner page, rebuilt by showBannerDots; its length bounds the indices
	 * selectBannerDot accepts.
	 */
	private ImageView[] dotViews = null;

	private EasySlidingTabs slidingTabs;
	private ViewPager contentPager;
	private List<Fragment> tabFragments;
	private ResourcePagerAdapter fragmentAdapter; // 选项卡内容适配器

	private EventPagerAdapter bannerAdapter = null;
	private List<Event> events = null;

	/**
	 * Obtained through ResourceManager.getInstance(); the same object feeds all three tabs,
	 * handles purchases and has its local cache cleared in onDestroy.
	 */
	private ResourceManager resourceManager = ResourceManager.getInstance();
	/**
	 * Bound to the thread that builds the view, so the list refreshes and loading hides posted
	 * here run there, whatever thread the ResourceManager callbacks arrive on.
	 */
	private Handler mainHandler = new Handler();

	private ResourceSelectListener resourceSelectListener; // 资源列表选择事件监听
	private Context context;
	private FragmentManager fragmentManager;

	BillingClient billing;

	/**
	 * Static, so the listeners most recently set by any ShopHomeView are what every reader of
	 * these fields sees, and they stay after this view is destroyed; the setters below only store
	 * them here.
	 */
	public static View.OnClickListener moreClickListener;
	public static View.OnClickListener shareClickListener;
	public static View.OnClickListener favoriteClickListener;

	/**
	 * Every message advances the banner one page, and advanceBanner queues the next message 0
	 * after 3000 ms, so one message keeps the rotation going until removeMessages(0) breaks the
	 * chain.
	 */
	private Handler bannerHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
			advanceBanner();
		}
	};
	
	/**
	 * Three tab labels, filled by initTabTitles only after initTabs has already handed this array
	 * to ResourcePagerAdapter.
	 */
	private String[] tabTitles = new String[3];

	// 资源包数据是否已加载
	private boolean dataLoaded = false;

	/**
	 * Receives the category and id of a package the user opened from a list row or chose to
	 * preview from its price button.
	 */
	public interface ResourceSelectListener {
		public void onResourceSelected(int category, int resId);
	}

    /**
     * Tab page to show; the constructor value is applied in initTabs, and swipes update it later
     * through setCurrentTab.
     */
    public int currentTab;

	/**
	 * initView runs last because it reads fragmentManager, billing, currentTab and events, which
	 * must be assigned first; the size of events sets the number of banner pages and dots.
	 */
	public ShopHomeView(Context context, FragmentManager fragmentManager, BillingClient billing, int currentTab, List<Event> events) {
		super(context);
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.billing = billing;
		this.currentTab = currentTab;
		this.events = events;

		initView();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Once the lists have been filled, the manager is re-read and the lists are pushed again
		// on each resume; before the first load there is nothing to refresh.
		if (dataLoaded) {
			resourceManager.refresh();
			refreshResourceLists();
		}
		// Starts the banner rotation chain 3000 ms after resuming; onPause removes it again.
		bannerHandler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void onPause() {
		super.onPause();
		bannerHandler.removeMessages(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bannerHandler.removeMessages(0);
		// Releases the BillingClient given to the constructor and empties the manager's local
		// cache, after the banner timer has been stopped.
		billing.dispose();
		resourceManager.clearLocalCache();
	}

	private void initView() {
		// Both init steps look up children of the rootView inflated here, so the inflate must come
		// first.
		rootView = LayoutInflater.from(baseContext).inflate(ShopResource.LayoutRes.view_mode_shop, null);
		initTabs();
		initBanner();
	}

	/* ********************** 以下是Banner页 ********************** */
	private void initBanner() {
		rootView.findViewById(ShopResource.IdRes.rl_banner_root).setVisibility(View.VISIBLE);
		bannerPager = (ViewPager)rootView.findViewById(ShopResource.IdRes.vp_downloadcenter_banner);
		bannerPager.setVisibility(View.VISIBLE);
		// Pages come from the events list given to the constructor; an offscreen limit of 2 keeps
		// up to two pages on each side alive while swiping.
		bannerAdapter = new EventPagerAdapter(baseContext, fragmentManager, events);
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setOffscreenPageLimit(2);
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Fires for manual swipes and for setCurrentItem calls from advanceBanner alike,
				// so the dots and currentBannerIndex follow both, and each newly visible banner is
				// logged.
				selectBannerDot(position);

			    HashMap<String, String> map = new HashMap<String, String>();
                map.put("banner_name", FragmentNames.getNameForEvent(bannerAdapter.getItem(position)));
                Analytics.logEventWithParams(baseContext, "shop_banner_display", map);
				Log.d("ShopBanner_Dis", FragmentNames.getNameForEvent(bannerAdapter.getItem(position)));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		dotLayout = (LinearLayout) rootView.findViewById(ShopResource.IdRes.ll_dotlayout);
		// The dots are built for the adapter's page count before the current item is set, so an
		// onPageSelected that follows finds dotViews ready.
		showBannerDots(bannerAdapter.getCount());
        bannerPager.setCurrentItem(currentBannerIndex);
		bannerPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch cancels the pending auto-advance so the banner does not jump under the
				// finger, and only ACTION_UP or ACTION_CANCEL re-queues it after 3000 ms. Returning
				// false leaves the swipe to the ViewPager.
				bannerHandler.removeMessages(0);
				switch (event.getAction()){
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						bannerHandler.sendEmptyMessageDelayed(0, 3000);
						break;
					default:
						break;
				}
				return false;
			}
		});

        // The page listener fires only on changes, so the first page, which is shown at start, is
        // logged here once.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("banner_name", FragmentNames.getNameForEvent(bannerAdapter.getItem(0)));
        Analytics.logEventWithParams(baseContext, "shop_banner_display", map);
		Log.d("ShopBanner_Dis", FragmentNames.getNameForEvent(bannerAdapter.getItem(0)));
	}

	/**
	 * banner指示器
	 * @param size 点个数
	 */
	private void showBannerDots(int size){
		// Recreates the array and the views from scratch on each call, selecting only the dot at
		// currentBannerIndex; for example, size 3 with index 0 gives selected, unselected,
		// unselected.
		dotViews = new ImageView[size];
		dotLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			dotViews[i] = new ImageView(baseContext);
			dotViews[i].setImageResource(ShopResource.DrawableRes.mainpage_dot_selector);
			// 7 dp converted to pixels; with no left padding, neighbouring dots are spaced by the
			// right padding alone.
			int padding = DensityUtil.dip2px(baseContext, 7);
			dotViews[i].setPadding(0, padding, padding, padding);
			dotLayout.addView(dotViews[i]);
			if (i == currentBannerIndex)
				dotViews[i].setSelected(true);
			else
				dotViews[i].setSelected(false);
		}
	}

	/**
	 * 选择页码指示
	 * @param selectedIndex 选中的页码
	 */
	private void selectBannerDot(int selectedIndex){
		// Out-of-range positions are ignored, leaving both indices unchanged.
		if(selectedIndex >= dotViews.length || selectedIndex < 0){
			return;
		}
		// Clears only the previously selected dot: moving from page 0 to page 1 deselects dot 0,
		// then selects dot 1.
		if(lastBannerIndex != -1 && lastBannerIndex != selectedIndex){
			dotViews[lastBannerIndex].setSelected(false);
		}
		currentBannerIndex = selectedIndex;
		lastBannerIndex = selectedIndex;
		if (selectedIndex <= dotLayout.getChildCount()-1) {
			dotViews[currentBannerIndex].setSelected(true);
		}
	}

	/**
	 * 自动选择下一页
	 */
	private void advanceBanner() {
		if(bannerPager != null && bannerAdapter != null){
			// Wraps to 0 after the last page, so with 3 pages the index runs 0, 1, 2, 0. The next
			// tick is queued only inside this null check, so the chain stops when the pager or
			// adapter is missing.
			currentBannerIndex = (currentBannerIndex + 1) % bannerAdapter.getCount();
			bannerPager.setCurrentItem(currentBannerIndex);
			bannerHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * Binds the sliding tabs to contentPager, which must already have its adapter, so initTabs
	 * calls this only after setAdapter.
	 */
	private void initTabTitles() {
		tabTitles[0] = baseContext.getString(ShopResource.StringRes.text_resources_list_tab_filter);
		tabTitles[1] = baseContext.getString(ShopResource.StringRes.text_resources_list_tab_collage);
        tabTitles[2] = baseContext.getString(ShopResource.StringRes.text_resources_list_tab_sticker);

		slidingTabs = (EasySlidingTabs) rootView.findViewById(ShopResource.IdRes.easy_sliding_tabs);
		slidingTabs.setViewPager(contentPager);
	}

	/**
	 * Only records the index; it does not move the pager.
	 */
	private void setCurrentTab(int currentTab) {
	    this.currentTab = currentTab;
    }

	private void initTabs() {
		// Fixed at three to match the three title slots and the three categories read below.
		int tabCount = 3;
		tabFragments = new ArrayList<>();
		for (int i = 0; i < tabCount; i++) {
			ResourcePackageListFragment fragment = new ResourcePackageListFragment();
			tabFragments.add(fragment);
		}

		fragmentAdapter = new ResourcePagerAdapter(fragmentManager, tabTitles, tabFragments);
		contentPager = (ViewPager) rootView.findViewById(ShopResource.IdRes.viewpager_content);
		contentPager.setAdapter(fragmentAdapter);
		// Keeps the public currentTab equal to the page the user is on.
		contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
		initTabTitles();
		// Shows the tab requested in the constructor; this must follow setAdapter, or the pager
		// has no pages to select.
		contentPager.setCurrentItem(currentTab);

		// 检查本地是否已有缓存数据
		boolean dataExist = false;
		// Tab 0 shows category 4, tab 1 category 5 and tab 2 category 7. Each non-empty cached
		// category is shown at once, and a load starts only when all three are empty, so one
		// cached category is enough to skip loading for the others.
		List<ResourcePackage> packages = resourceManager.getPackagesByCategory(4);
		if (packages != null && packages.size() > 0) {
			((ResourcePackageListFragment) tabFragments.get(0)).setPackages(resourceManager.getPackagesByCategory(4));
			((ResourcePackageListFragment) tabFragments.get(0)).setItemClickListener(resourceClickListener);
			dataExist = true;
		}
		packages = resourceManager.getPackagesByCategory(5);
		if (packages != null && packages.size() > 0) {
			((ResourcePackageListFragment) tabFragments.get(1)).setPackages(resourceManager.getPackagesByCategory(5));
			((ResourcePackageListFragment) tabFragments.get(1)).setItemClickListener(resourceClickListener);
			dataExist = true;
		}
        packages = resourceManager.getPackagesByCategory(7);
        if (packages != null && packages.size() > 0) {
            ((ResourcePackageListFragment) tabFragments.get(2)).setPackages(resourceManager.getPackagesByCategory(7));
            ((ResourcePackageListFragment) tabFragments.get(2)).setItemClickListener(resourceClickListener);
            dataExist = true;
        }
		if (!dataExist) {
			loadResourceData();
		} else {
			dataLoaded = true;
		}
	}

	/**
	 * Passes the same listener to every tab fragment, so row taps and the preview branch of
	 * resourceClickListener reach one receiver.
	 */
	public void setResourceSelectListener(ResourceSelectListener listener) {
		this.resourceSelectListener = listener;
		for (Fragment fragment : tabFragments) {
			((ResourcePackageListFragment) fragment).setPackageSelectListener(listener);
		}
	}

	// 加载资源包数据
	private void loadResourceData() {
		// refreshResourceLists posts its own list update to mainHandler, and dataLoaded is set so
		// that later onResume calls refresh. On failure, the spinners are hidden and a toast is
		// shown, both on mainHandler's thread.
		ResourceManager.LoadCallback loadCallback = new ResourceManager.LoadCallback() {
			@Override
			public void onLoaded() {
				refreshResourceLists();
				dataLoaded = true;
			}

			@Override
			public void onLoadFailed(String msg) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						ToastUtil.showToast(baseContext, baseContext.getString(ShopResource.StringRes.load_in_app_billing_failed));
					}
				});
			}
		};
		resourceManager.loadResources(loadCallback, billing, baseContext);
	}

	// 更新资源包列表
	private void refreshResourceLists() {
		// The click listener is set directly, while the package lists are posted to mainHandler
		// and applied later.
		for (Fragment fragment : tabFragments) {
			((ResourcePackageListFragment) fragment).setItemClickListener(resourceClickListener);
		}

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				((ResourcePackageListFragment) tabFragments.get(0)).setPackages(resourceManager.getPackagesByCategory(4));
				((ResourcePackageListFragment) tabFragments.get(1)).setPackages(resourceManager.getPackagesByCategory(5));
                ((ResourcePackageListFragment) tabFragments.get(2)).setPackages(resourceManager.getPackagesByCategory(7));
			}
		});
	}

	// 隐藏正在加载中
	private void hideLoading() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				((ResourcePackageListFragment) tabFragments.get(0)).hideLoading();
				((ResourcePackageListFragment) tabFragments.get(1)).hideLoading();
				((ResourcePackageListFragment) tabFragments.get(2)).hideLoading();
			}
		});
	}

	// 资源列表item点击事件监听
	ResourceListAdapter.OnPriceClickListener resourceClickListener = new ResourceListAdapter.OnPriceClickListener() {
		@Override
		public void onPriceClick(final ResourcePackage pkg, final ResourceListAdapter adapter) {
			HashMap<String, String> map = new HashMap<>();
			// States 1, 2 and 3 forward the package's category and id to resourceSelectListener, 0
			// starts a purchase, and any other value shows the purchase-failed toast. Each
			// analytics event carries the package title under a key that names the button.
			switch (pkg.state) {
				case 1:
				case 2:
				case 3: {
					// 预览
					map.put("click_resource_button_preview", pkg.getTitle());
					Analytics.logEventWithParams(baseContext, "shop_click_resource", map);
					resourceSelectListener.onResourceSelected(pkg.category, pkg.id);
					break;
				}
				case 0: {
					// 购买
					map.put("click_resource_button_buy", pkg.getTitle());
					Analytics.logEventWithParams(baseContext, "shop_click_resource", map);
					// On success, the adapter that raised the click is reloaded with its
					// category's packages so the row shows the new state; a failed purchase
					// changes nothing.
					resourceManager.purchasePackage(baseContext, pkg, billing,
							new ResourceManager.PurchaseResultCallback() {
								@Override
								public void onResult(boolean succeeded) {
									if (succeeded) {
										Analytics.logEvent(baseContext, "shop_buy_resource_on_list_succeed");
										adapter.setPackages(resourceManager.getPackagesByCategory(pkg.category));
									}
								}
							}
					);
					break;
				}
				default:
					ToastUtil.showToastRes(baseContext, ShopResource.StringRes.purchase_in_app_billing_failed);
					break;
			}
		}
	};

	public void setEditClickListener(View.OnClickListener onClickListener) {
		// The title bar listeners attach directly to views in rootView, while the more, share and
		// favorite setters below only store their listeners in the static fields.
		rootView.findViewById(ShopResource.IdRes.iv_download_title_edit).setOnClickListener(onClickListener);
	}

	public void setBackClickListener(View.OnClickListener onClickListener) {
		rootView.findViewById(ShopResource.IdRes.iv_download_title_back).setOnClickListener(onClickListener);
	}

	public void setMoreClickListener(View.OnClickListener onClickListener) {
		moreClickListener = onClickListener;
	}

	public void setShareClickListener(View.OnClickListener onClickListener) {
		shareClickListener = onClickListener;
	}

	public void setFavoriteClickListener(View.OnClickListener onClickListener) {
		favoriteClickListener = onClickListener;
	}
}
