/*
 * Stacks a banner, a row of category tabs and a swipeable pager of resource-list fragments, and
 * scrolls the whole stack vertically between 0 and scrollMax so the banner can be pushed
 * off-screen. The static categories array fixes the order of tabs, fragments and split resource
 * lists, and every category-to-index lookup goes through it. dispatchTouchEvent,
 * onInterceptTouchEvent and onTouchEvent share lastTouchY, dragging and bannerCollapsed. Together
 * they let the layout take vertical drags while the banner shows and hand them to the current
 * fragment's RecyclerView once it is collapsed. They take drags back when that list is at its top
 * and the finger moves down. Fragments come from initFragments or setupFragmentsSimple, which must
 * run before data or touches arrive.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.analytics.EventLogger;
import com.melnetor.analytics.StatHelper;
import com.melnetor.base.OnItemClickListener;
import com.melnetor.callback.CompleteCallback;
import com.melnetor.util.CommonUtils;
import com.melnetor.util.DensityUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ShopCategoryPagerAdapter;
import com.cydelor.shop.ui.fragment.CollageListFragment;
import com.cydelor.shop.ui.fragment.ShopCategoryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * AreaA:
 * ------------------------------------------
 * [Banner]
 * ------------------------------------------
 *
 * AreaB:
 * ------------------------------------------
 * [Category List Layout]
 * ------------------------------------------
 * [Category Resource List Layout]
 * ------------------------------------------
 */
public class ShopCategoryLayout extends LinearLayout{

	/**
	 * One tab: the category id used by callers and data, the string for the tab label, and a
	 * string resource handed to the fragment with the rest of this object.
	 */
	public static class ResourceCategory {
		public int categoryId;
		public int nameResId;
		public int emptyResId;
		public ResourceCategory(int categoryId, int resId, int emptyResId) {
			this.categoryId = categoryId;
			this.nameResId = resId;
			this.emptyResId = emptyResId;
		}
	}
	/**
	 * Copied into currentIndex when each layout is constructed, so setDefaultIndex must run before
	 * construction to affect the initial highlight.
	 */
	public static int defaultIndex = 0;

	public interface CategoryItemListener {
		void onCategoryItemClick(ResourceCategory category, int index);
		void onCategorySelected(int category);
	}
	public interface RequestResourceListener {
		void onRequestResource(int category, int page);
	}
	
	/**
	 * This order is the tab, button, fragment and page order; the split lists in applyResourceList
	 * and every id-to-index lookup rely on it.
	 */
	private static ResourceCategory[] categories = new ResourceCategory[]{
			new ResourceCategory(7, R.string.text_resources_list_tab_sticker, R.string.text_resources_shop_no_res_loaded_sticker),
			new ResourceCategory(9, R.string.home_btn_collage, R.string.text_resources_shop_no_res_loaded_collageex),
			new ResourceCategory(16, R.string.makeup_name, R.string.text_resources_shop_no_res_loaded_makeup) };

	private View bannerContainer = null;
	private BannerViewLayout bannerView = null;
	private LinearLayout categoryLayout = null;
	private NoScrollViewPager viewPager = null;
	private List<Fragment> fragments = null;
	private FragmentManager fragmentManager = null;
	private ShopCategoryPagerAdapter adapter = null;
	private CompleteCallback storyDiversionListener;

	private int currentIndex = defaultIndex;
	private CategoryItemListener itemClickListener = null;
	private RequestResourceListener requestResourceListener;
	private boolean bannerEnabled = true;
	/**
	 * -9999 means no target; both values are read when fragments are built, so
	 * setTargetResourceInfo has to come before initFragments.
	 */
	private int targetResourceTag = -9999;
	private int targetResourceId = -9999;
	private boolean bannerHidden = false;
	private boolean storyAdEnabled = false;
	
	public ShopCategoryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public ShopCategoryLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ShopCategoryLayout(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * Returns null for an id not in categories.
	 */
	public String getCategoryName(int category) {
		for (ResourceCategory m : categories) {
			if (m.categoryId == category) {
				return getContext().getResources().getString(m.nameResId);
			}
		}
		return null;
	}

	public void refreshBanner() {
		if (bannerView != null) {
			bannerView.release();
		}
	}
	
	/**
	 * Relies on the fragment at the collage tab being a CollageListFragment, which initFragments
	 * creates only when bannerHidden was set beforehand; does nothing before fragments exist.
	 */
	public void setCollageCellCount(int count) {
		if (fragments == null) {
			return;
		}
		int tab = indexOfCategory(9);
		if (tab < 0 || tab >= fragments.size()) {
			return;
		}
		CollageListFragment fragment = (CollageListFragment) fragments.get(tab);
		fragment.setCollageCellCount(count);
	}
	
	/**
	 * Returns -1 when the id is not in categories.
	 */
	private int indexOfCategory(int category) {
		for (int i=0; i<categories.length; ++i) {
			if (categories[i].categoryId == category) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * setBannerHidden and setTargetResourceInfo must be called first, since their values are built
	 * into the new fragments; calling this again replaces all fragments and the adapter.
	 */
	public void initFragments(FragmentManager manager, int toolCode) {
		fragments = new ArrayList<Fragment>();
		for (int i=0; i<categories.length; ++i) {
			Fragment fragment = null;
			if (categories[i].categoryId == 9 && bannerHidden) {
				fragment = new CollageListFragment(categories[i], toolCode, targetResourceId, targetResourceTag);
			} else {
				fragment = new ShopCategoryFragment(categories[i], toolCode, targetResourceId);
			}
			((ShopCategoryFragment)fragment).setRequestResourceListener(requestResourceListener);
			fragments.add(fragment);
		}
		fragmentManager = manager;
		adapter = new ShopCategoryPagerAdapter(fragmentManager, fragments);
		viewPager.setAdapter(adapter);
	}

	/**
	 * There is no break, so the last matching entry wins; an unknown id leaves defaultIndex
	 * unchanged.
	 */
	public static void setDefaultIndex(int category) {
		for (int i=0; i<categories.length; ++i) {
			if (categories[i].categoryId == category) {
				defaultIndex = i;
			}
		}
	}
	
	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		
		Context context = getContext();
		LayoutInflater.from(context).inflate(R.layout.layout_shopcategorylayout, this, true);
		bannerContainer = findViewById(R.id.ll_bannerlayout);

		bannerView = findViewById(R.id.bannerviewLayout);
		ViewGroup.LayoutParams bannerLayoutParams = bannerView.getLayoutParams();
		// Banner height is half the screen width; e.g. a 1080px screen at density 3 gives a 540px
		// banner and scrollMax 540 + 15 = 555.
		bannerLayoutParams.height = DensityUtil.getScreenWidth(getContext())/2;
		bannerView.setLayoutParams(bannerLayoutParams);
		//滑动布局的最大距离 = banner高度 + 5dp
		scrollMax = bannerLayoutParams.height + DensityUtil.dp2px(context, 5f);

		categoryLayout = findViewById(R.id.ll_category); 
		LinearLayout.LayoutParams categoryLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		categoryLp.weight = 1;
		for (int i=0; i<categories.length; ++i) {
			final int index = i;
			ShopCategoryButton item = new ShopCategoryButton(context);
			item.setBackgroundColor(Color.WHITE);
			categoryLayout.addView(item, categoryLp);
			item.setText(categories[i].nameResId);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onCategoryClicked(item, index, v);
				}
			});
			// Initial highlight follows currentIndex, which was taken from defaultIndex.
			item.setSelected(i == currentIndex);
		}
		
		viewPager = findViewById(R.id.viewpager);
		viewPager.setNoScroll(false);
		// With a limit equal to the tab count, every page stays loaded, so switching tabs does not
		// rebuild a page's view.
		viewPager.setOffscreenPageLimit(categories.length);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Swipes and setCurrentItem both end up here, so this is where the tab highlight,
				// the listener and the red dot are kept in step with the page.
				updateCategorySelection(categoryLayout, position);
				if (itemClickListener != null) {
					itemClickListener.onCategorySelected(categories[position].categoryId);
				}
				ShopCategoryButton selectedButton = (ShopCategoryButton) categoryLayout.getChildAt(position);
				if (selectedButton != null) {
					selectedButton.checkNewTagRead();
					selectedButton.updateNewTag(false);
				}
			}
		});
		initScroller();
	}
	
	/**
	 * Clearing the dot here persists the change through the button's key; this method does not
	 * change the pager page itself.
	 */
	private void onCategoryClicked(ShopCategoryButton button, int index, View v) {
		button.checkNewTagRead();
		button.updateNewTag(false);
		notifyCategoryClick(index);
		
		// Analytics label; "filter" is the fallback for an id without a case.
		String labelName = "filter";
		switch (categories[index].categoryId) {
			case 16:
				labelName = "makeup";
				break;
			case 7:
				labelName = "sticker";
				break;
			case 9:
				labelName = "collage";
				break;
			default:
				break;
		}
		StatHelper.onEventWithParam(getContext(), "shop_label_click", "label_name", labelName);

	}

	private void notifyCategoryClick(int index) {
		if (shouldSkipItemClick()) {
			return;
		}
		if (itemClickListener != null) {
			itemClickListener.onCategoryItemClick(categories[index] ,index);
		}
	}
	
	/**
	 * Like initFragments but every tab gets a ShopCategoryFragment, ignoring bannerHidden and
	 * targetResourceTag.
	 */
	public void setupFragmentsSimple(FragmentManager manager, int toolCode) {
		fragments = new ArrayList<Fragment>();
		for (int i=0; i<categories.length; ++i) {
			Fragment fragment = new ShopCategoryFragment(categories[i], toolCode, targetResourceId);
			((ShopCategoryFragment)fragment).setRequestResourceListener(requestResourceListener);
			fragments.add(fragment);
		}
		fragmentManager = manager;
		adapter = new ShopCategoryPagerAdapter(fragmentManager, fragments);
		viewPager.setAdapter(adapter);
	}
	
	/**
	 * Hiding also turns off pager swiping; it must precede initFragments for the collage tab to
	 * get a CollageListFragment.
	 */
	public void setBannerHidden(boolean bannerHidden) {
		this.bannerHidden = bannerHidden;
		if (bannerView != null) {
			bannerView.setVisibility(bannerHidden? View.GONE : View.VISIBLE);
		}
		categoryLayout.setVisibility(bannerHidden ? View.GONE : View.VISIBLE);
		viewPager.setNoScroll(bannerHidden);
	}
	
	/**
	 * An unknown id keeps the previous currentIndex; the page jump is not animated.
	 */
	public void setCurrentItem(int category) {
		for (int i=0; i<categories.length; ++i) {
			if (categories[i].categoryId == category) {
				currentIndex = i;
				break;
			}
		}
		if (categories[currentIndex].categoryId == 9 && storyAdEnabled) {
			EventLogger.onEvent(getContext(), "ss_shop_storyad_iconshow");
		}
		viewPager.setCurrentItem(currentIndex, false);
	}
	
	public void setBannerList(List<ShopHomePageBanner> list) {
	}

	/**
	 * A null list is ignored; an id not in categories gives index -1, which applyResourceList
	 * treats as a mixed list to split by category.
	 */
	public void setResourceList(List<ShopResourcePackageV2> list, int category, boolean useCache){
		if (list == null) {
			return;
		}
		int index = -1;
		for (int i=0; i<categories.length; ++i) {
			if (categories[i].categoryId == category) {
				index = i;
				break;
			}
		}
		applyResourceList(index, list, useCache);
	}

	private void applyResourceList(int index, List<ShopResourcePackageV2> list, boolean useCache) {
		if (fragments == null) {
			return;
		}
		int nFragCount = fragments.size();
		if (nFragCount < index || index >= 0) {
			ShopCategoryFragment fragment = (ShopCategoryFragment) (fragments.get(index));
			// A story entry is added only for a non-empty cached list whose first item is a
			// collage, with story ads on and the named package absent; it is a blank
			// ShopResourcePackageV2 of category 9 inserted at the front of the caller's list.
			if (list.size() != 0 && useCache && storyAdEnabled
				&& (list.get(0).getCategory() == 9)
				&& !CommonUtils.isPackageInstalled(getContext(), "instagramstory.maker.unfold")){
				ShopResourcePackageV2 storyItem = new ShopResourcePackageV2();
				storyItem.setCategory(9);
				list.add(0, storyItem);
				fragment.setCallback(storyDiversionListener);
				fragment.setStoryAdEnabled(storyAdEnabled);
				EventLogger.onEvent(getContext(), "ss_shop_storyad_iconshow");
			}
			fragment.onDataLoaded(list);
			applyContentHeight();
		} else if (index == -1) {
			List<ShopResourcePackageV2> stickList = new ArrayList<>();
			List<ShopResourcePackageV2> collageList = new ArrayList<>();
			List<ShopResourcePackageV2> makeupList = new ArrayList<>();
			// Array order matches categories (7, 9, 16) so listarray[i] goes to fragments.get(i);
			// items of any other category are dropped.
			List[] listarray = {stickList, collageList, makeupList};
			int nSize = list.size();
			int nIndex = 0;
			while (nIndex < nSize) {
				ShopResourcePackageV2 res = list.get(nIndex);

				if (res.getCategory() == 7) {
					stickList.add(res);
				} else if (res.getCategory() == 9) {
					collageList.add(res);
				} else if (res.getCategory() == 16) {
					makeupList.add(res);
				}
				++nIndex;
			}
			for (int i=0; i<categories.length; ++i) {
				ShopCategoryFragment fragment = (ShopCategoryFragment) (fragments.get(i));
				// Empty groups are skipped, so a category absent from the mixed list keeps the
				// data it had.
				if (listarray[i] != null && listarray[i].size() > 0) {
					fragment.onDataLoaded(listarray[i]);
					applyContentHeight();
				}
			}
		}
	}

	/**
	 * Makes applyContentHeight one-shot: after the first push, later height changes are not
	 * forwarded to fragments.
	 */
	private boolean resourceRequested = false;
	private int contentHeight = -1;
	/**
	 * Called from both onMeasure and data loading, so the height reaches the fragments on
	 * whichever call comes once a measured height and a non-empty fragment list both exist.
	 */
	private void applyContentHeight() {
		if (contentHeight == -1) {
			return;
		}
		if (fragments == null) {
			return;
		}
		if (fragments.size() == 0) {
			return;
		}
		if (resourceRequested) {
			return;
		}
		resourceRequested = true;
		for (int i=0; i<fragments.size(); ++i) {
			((ShopCategoryFragment)(fragments.get(i))).setContentHeight(contentHeight);
		}
	}
	
	/**
	 * Every child is a ShopCategoryButton, so this updates the title and indicator of each tab.
	 */
	private void updateCategorySelection(LinearLayout parent, int index) {
		if (parent == null) {
			return;
		}
		for (int i=0; i<parent.getChildCount(); ++i) {
			parent.getChildAt(i).setSelected(i==index);
		}
	}

	/**
	 * Passes the tab index, not the category id, to refreshData.
	 */
	public void refreshCategory(int category) {
		int index = indexOfCategory(category);
		if (index != -1 && fragments != null && fragments.get(index) != null) {
			((ShopCategoryFragment)fragments.get(index)).refreshData(index);
		}
	}
	
	/**
	 * Key and preference name are stored before updateNewTag so the dot change is persisted under
	 * that key.
	 */
	public void setEableNewTag(int category, boolean enable, String showTagKey, String spName) {
		if (categoryLayout == null) {
			return ;
		}
		//category变为index
		int index=-1;
		for (int i=0; i<categories.length; ++i) {
			if (categories[i].categoryId == category) {
				index = i;
				break;
			}
		}
		if (index < 0 || index >= categoryLayout.getChildCount()) {
			return;
		}
		ShopCategoryButton cate = (ShopCategoryButton) categoryLayout.getChildAt(index);
		cate.setNewTagSp(showTagKey, spName);
		cate.updateNewTag(enable);
	}
	
	public void setOnItemClickListener(CategoryItemListener listener) {
		itemClickListener = listener;
	}
	
	public void setBannerLayoutOnItemClickListener(OnItemClickListener listener){
		if (bannerView != null) {
			bannerView.setOnItemClickListener(listener);
		}
	}
	
	public void setRequestResourceListener(RequestResourceListener listener){
		requestResourceListener = listener;
	}
	
	/**
	 * Removing the banner also turns off all custom scrolling and touch handling, and onMeasure
	 * then reports the full pager height as the content height.
	 */
	public void disableBanner(boolean keepBanner) {
		if (keepBanner) {
			return ;
		}
		removeView(bannerContainer);
		bannerEnabled = false;
	}
	
	private int scrollMax = 0;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams p = viewPager.getLayoutParams();
		// The pager takes all height below the tab row; e.g. 1800px measured with a 150px row
		// gives 1650px, and with the banner on and scrollMax 555 contentHeight is 1095.
		p.height = getMeasuredHeight() - categoryLayout.getMeasuredHeight();
		viewPager.setLayoutParams(p);
		contentHeight = bannerEnabled ? (p.height - scrollMax) : p.height;
		applyContentHeight();
	}

	/**
	 * Scroll view of the fragment currently shown, looked up again on each move event.
	 */
	private ViewGroup innerScrollView = null;
	private OverScroller scroller = null;
	private VelocityTracker velocityTracker = null;
	private int touchSlop = 0;
	private int maxFlingVelocity = 0;
	private int minFlingVelocity = 0;

	private void initScroller() {
		Context c = getContext();
		scroller = new OverScroller(c);
		//初始化速度追踪器
		velocityTracker = VelocityTracker.obtain();
		//获取最小滑动距离
		touchSlop = ViewConfiguration.get(c).getScaledTouchSlop();
		//获取允许执行一个fling手势动作的最大速度
		maxFlingVelocity = ViewConfiguration.get(c).getScaledMaximumFlingVelocity();
		//获取允许执行一个fling手势动作的最小速度
		minFlingVelocity = ViewConfiguration.get(c).getScaledMinimumFlingVelocity();
	}

	/**
	 * 创建VelocityTracker 对象
	 */
	private void ensureVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	/**
	 * 回收VelocityTracker
	 */
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * 获取滑动内容。这里拿到 vp 当前展示的 Fragment 的rv
	 */
	private void getInnerScrollContentView() {
		// Needs fragments to be set up before touches arrive, indexed by the pager's current item.
		Fragment nowFragment = fragments.get(viewPager.getCurrentItem());
		if (nowFragment instanceof ShopCategoryFragment) {
			innerScrollView = ((ShopCategoryFragment) nowFragment).getScrollContentView();
		}
	}

	/**
	 * RecyclerView 是否已经位于顶部
	 *
	 * @param recyclerView moveTopView
	 * @return true 已位于顶部
	 */
	private boolean isInnerAtTop(RecyclerView recyclerView) {
		// Compares the first attached child's top, less its top decoration, with 0; with no child
		// or no layout manager it reports true.
		View v = recyclerView.getChildAt(0);
		if (null != v && recyclerView.getLayoutManager() != null) {
			int offset = recyclerView.getLayoutManager().getTopDecorationHeight(v);
			if (v.getTop() - offset == 0) {
				// 当前RecyclerView已经移动到了顶部
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	//是否已向内部的RecyclerView分发了取消事件
	private boolean interceptedByChild = false;
	/**
	 * Set when a synthetic DOWN is injected; the following UP or CANCEL is consumed if the finger
	 * moved no more than touchSlop, so the injected DOWN does not end in a click.
	 */
	private boolean swallowNextTap = false;
	/**
	 * True only while scrollY equals scrollMax; kept up to date by scrollTo.
	 */
	private boolean bannerCollapsed = false;
	/**
	 * Last Y seen, shared by the three touch methods to compute deltaY.
	 */
	private float lastTouchY = -1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (bannerEnabled) {
			int action = event.getAction();
			final float y = event.getY();
			if (action == MotionEvent.ACTION_DOWN) {
				lastTouchY = y;
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				float deltaY = y - lastTouchY;
				if (swallowNextTap) {
					if (Math.abs(deltaY) <= touchSlop) {
						swallowNextTap = false;
						return true;
					}
				}
				swallowNextTap = false;
				return super.dispatchTouchEvent(event) ;
			} else if (action == MotionEvent.ACTION_MOVE) {
				float deltaY = y - lastTouchY;
				getInnerScrollContentView();
				boolean isInnerRvTop = false;
				if (null != innerScrollView && innerScrollView instanceof RecyclerView) {
					RecyclerView recyclerView = (RecyclerView) innerScrollView;
					if (recyclerView.getLayoutManager() == null) {
						throw new IllegalStateException("RecyclerView does not have LayoutManager instance.");
					}
					isInnerRvTop = isInnerAtTop(recyclerView);
				}
				//banner已收起、内部的RecyclerView位于顶部且手指向下拖动时，先分发取消事件，再重新分发down事件
				if (!interceptedByChild && isInnerRvTop && bannerCollapsed && BANNER_COLLAPSE == getScrollDirection(deltaY)) {
					// Blocks a second handover in the same gesture until onTouchEvent clears the
					// flag.
					interceptedByChild = true;
					// The copy is taken after the action is changed, so the first recursive call
					// sends CANCEL to the children, then the copy is reset to DOWN; that fresh
					// DOWN lets onInterceptTouchEvent take the gesture over.
					event.setAction(MotionEvent.ACTION_CANCEL);
					MotionEvent rvEvent = MotionEvent.obtain(event);
					dispatchTouchEvent(event);
					rvEvent.setAction(MotionEvent.ACTION_DOWN);
					swallowNextTap = true;
					boolean handled = dispatchTouchEvent(rvEvent);
					rvEvent.recycle();
					return handled;
				}
			}
		}
		return super.dispatchTouchEvent(event) ;
	}

	private boolean dragging = false;

	/**
	 * dragging 标识是否在拖拽
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (bannerEnabled) {
			int action = event.getAction();
			final float y = event.getY();
			if (action == MotionEvent.ACTION_DOWN) {
				lastTouchY = y;
			} else if (action == MotionEvent.ACTION_MOVE) {
				float deltaY = y - lastTouchY;
				getInnerScrollContentView();
				boolean yMoveLargerThanTouchSlop = (Math.abs(deltaY) > touchSlop);
				if (yMoveLargerThanTouchSlop) {
					dragging = true;
					// No interception happens unless the current fragment's scroll view is a
					// RecyclerView.
					if (null != innerScrollView && innerScrollView instanceof RecyclerView) {
						RecyclerView recyclerView = (RecyclerView) innerScrollView;
						if (recyclerView.getLayoutManager() == null) {
							throw new IllegalStateException("RecyclerView does not have LayoutManager instance.");
						}
						//banner未收起，或banner已收起且内部的RecyclerView位于顶部并向下拖动时，拦截事件
						if (!bannerCollapsed || isInnerAtTop(recyclerView) && bannerCollapsed && BANNER_COLLAPSE == getScrollDirection(deltaY)) {
							// Intercepting records the event for fling velocity and resets
							// lastTouchY so onTouchEvent measures from here.
							ensureVelocityTracker();
							velocityTracker.addMovement(event);
							lastTouchY = y;
							return true;
						}
					}
				}
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				dragging = false;
				recycleVelocityTracker();
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bannerEnabled) {
			ensureVelocityTracker();
			velocityTracker.addMovement(event);

			final int action = event.getAction();
			float y = event.getY();

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					//如果滚动动画未结束则停止
					if (!scroller.isFinished()) {
						scroller.abortAnimation();
					}
					lastTouchY = y;
					// Returning true claims the gesture so the later moves reach this method.
					return true;
				case MotionEvent.ACTION_MOVE:
					float deltaY = y - lastTouchY;
					//首次偏移超过 touchSlop 时开始拖拽
					if (!dragging && (Math.abs(deltaY) > touchSlop)) {
						dragging = true;
					}
					if (dragging) {
						// Scroll runs opposite to the finger: dragging up 30px (deltaY -30) adds
						// 30 to scrollY, moving toward scrollMax and collapsing the banner.
						scrollBy(0, (int) -deltaY);
						//banner已收起且手指向上拖动时，重新分发down事件给子View
						if (bannerCollapsed && BANNER_EXPAND == getScrollDirection(deltaY)) {
							// The interceptedByChild reset allows the next downward handover, and
							// swallowNextTap keeps this injected DOWN from ending in a click.
							event.setAction(MotionEvent.ACTION_DOWN);
							dispatchTouchEvent(event);
							interceptedByChild = false;
							swallowNextTap = true;
						} else {
							swallowNextTap = false;
						}
					}
					lastTouchY = y;
					break;
				case MotionEvent.ACTION_UP:
					dragging = false;
					//计算当前速度
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					//获取当前滑动速度
					final int velocityY = (int) velocityTracker.getYVelocity();
					//超过最小fling速度时
					if (Math.abs(velocityY) > minFlingVelocity) {
						// Velocity is in pixels per second, capped at maxFlingVelocity; the sign
						// flip makes the fling continue in the direction the drag scrolled.
						flingBanner(-velocityY);
					}
					recycleVelocityTracker();
					break;
				case MotionEvent.ACTION_CANCEL:
					dragging = false;
					recycleVelocityTracker();
					if (!scroller.isFinished()) {
						scroller.abortAnimation();
					}
					break;
				default:
					break;
			}

		}
		return super.onTouchEvent(event);
	}

	/**
	 * The fling is bounded to 0..scrollMax on Y; computeScroll then applies it frame by frame.
	 */
	public void flingBanner(int velocityY) {
		//使得滚动具有惯性
		scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, scrollMax);
		invalidate();
	}

	/**
	 * 将滚动位置限制在 0 到 scrollMax 之间，并通知 banner 的显示状态
	 *
	 * @param x     the position where to scroll on the X axis
	 * @param y     the position where to scroll on the Y axis
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (y < 0) {
			y = 0;
		}
		if (y > scrollMax) {
			y = scrollMax;
		}

		// An unchanged position skips the scroll, but the collapsed flag and listener are still
		// updated on every call; e.g. scrollBy(0, 600) from 0 lands on 555 and reports the banner
		// hidden.
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}
		bannerCollapsed = getScrollY() == scrollMax;
		if (bannerLayoutListener != null) {
			bannerLayoutListener.onBannerLayoutShow(!bannerCollapsed);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's position and asks for another frame until the fling
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * Told after every scrollTo whether the banner is at least partly visible.
	 */
	BannerLayoutListener bannerLayoutListener = null;
	public interface BannerLayoutListener {
		public void onBannerLayoutShow(boolean isShow);
	}

	public void setOnBannerLayoutListener(BannerLayoutListener listener) {
		bannerLayoutListener = listener;
	}

	public void setTargetResourceInfo(int resourceId, int posIndex, int resourceTag) {
		this.targetResourceId = resourceId;
		this.targetResourceTag = resourceTag;
		// -9999 for either the id or the position skips the banner update.
		if (-9999 == resourceId || posIndex == -9999) {
			return;
		}
		// scrollBy(0, 0) goes through scrollTo to refresh bannerCollapsed and notify the listener,
		// which is then told the banner is hidden.
		scrollBy(0, 0);
		invalidate();
		if (bannerLayoutListener != null) {
			bannerLayoutListener.onBannerLayoutShow(false);
		}
	}

	public void setOnStoryDiversionListener(CompleteCallback listener) {
		this.storyDiversionListener = listener;
	}

	private static final int BANNER_EXPAND = 258;
	private static final int BANNER_COLLAPSE = 257;
	/**
	 * Positive deltaY is the finger moving down the screen and maps to BANNER_COLLAPSE; zero or
	 * negative maps to BANNER_EXPAND, e.g. Y from 400 to 420 gives 257.
	 */
	private int getScrollDirection(float deltaY) {
		return (deltaY > 0) ? BANNER_COLLAPSE : BANNER_EXPAND;
	}

	/**
	 * Returns false, so notifyCategoryClick never skips the listener.
	 */
	private boolean shouldSkipItemClick() {
		return (false);
	}
}
