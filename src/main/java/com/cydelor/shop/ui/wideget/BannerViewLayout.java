/*
 * Shows a paged banner with indicator dots and a title area, and reports show and click events.
 * setList builds the dots and a PagerAdapter. Pages are created on demand, and each page adds a
 * BannerItem that setBannerTitleAndLabel searches by position to fill the title, description and
 * Hot/New label. currentPosition is shared by the dot logic, the auto-scroll Runnable and the
 * title refresh. Auto-scroll is a Runnable posted on this view; it is rescheduled whenever paging
 * goes idle and removed by release.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.base.OnItemClickListener;
import com.melnetor.analytics.StatHelper;
import com.melnetor.analytics.StatAliasG;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ImageLoader;
import com.melnetor.ui.ViewPagerFixed;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;

import java.util.ArrayList;
import java.util.List;

/**
 * banner控制
 */
public class BannerViewLayout extends LinearLayout {
    private boolean autoScroll = true; // 默认自动滚动
    /**
     * Milliseconds between automatic page advances.
     */
    private long autoScrollInterval = 5000;// 自动滚动时间间隔
    private LinearLayout dotLayout = null;
    private ViewPagerFixed viewPager = null;
    /**
     * Index of the highlighted dot and selected page; -1 means none, and only setSelectDot changes
     * it.
     */
    private int currentPosition = -1;
    /**
     * Appended each time a page is instantiated, so a position created again after being destroyed
     * appears more than once; every match writes the same text.
     */
    private List<BannerItem> bannerItems;
    private int itemCount = 0;
    private TextView titleView;
    private TextView descriptionView;
    private TextView titleLabelView;
    private ImageLoader imageLoader = new ImageLoader();

    private ImageView nullDataView = null;

    private boolean hideTitle;

    private RelativeLayout titleLayout;
    private RelativeLayout bannerLayout;

    /**
     * Advances one page and does not repost itself. The next tick is queued by
     * onPageScrollStateChanged once the animated scroll goes idle. With 3 items at position 2 it
     * asks for 3, which setItem wraps to 0.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setItem(currentPosition + 1);
        }
    };
    private OnItemClickListener onItemClickListener = null;

    public BannerViewLayout(Context context) {
        super(context);
        initView();
    }

    public BannerViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates into this layout and caches the children that the other methods use without null
     * checks; descriptionView is supplied later and may stay null.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_shop_bannerlayout, this);
        dotLayout = findViewById(R.id.ll_dot_layout);
        viewPager = findViewById(R.id.viewpager_banner);
        nullDataView = findViewById(R.id.null_data_view);

        titleView = findViewById(R.id.banner_title);
        titleLabelView = findViewById(R.id.banner_title_label);
        titleLayout = findViewById(R.id.banner_title_layout);
        bannerLayout = findViewById(R.id.banner_view_layout);

        if (hideTitle) {
            ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
            params.height = 0;
            titleLayout.setLayoutParams(params);
        }

        bannerItems = new ArrayList<BannerItem>();
    }
    
    /**
     * Height is in pixels, as LayoutParams expects.
     */
    public void setBannerImageHeight(int height){
        ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
        params.height = height;
        bannerLayout.setLayoutParams(params);
    }


    public void setAutoScroll(boolean is) {
        autoScroll = is;
    }

    public void setList(final List<ShopHomePageBannerV2> banners) {
        // A null list changes nothing. An empty list shows nullDataView and returns before the
        // dots or adapter are touched, so any earlier pages stay.
        if (banners == null) return;
        itemCount = banners.size();
        if (itemCount == 0) {
            nullDataView.setVisibility(View.VISIBLE);
            return;
        } else {
            nullDataView.setVisibility(View.GONE);
        }
        dotLayout.removeAllViews();
        bannerItems.clear();
        Context context = getContext();
        // 2.5dp on each side puts 5dp between neighbouring dots.
        int dotMargin = DensityUtil.dip2px(context, 2.5f);
        ImageView dotView;
        // A single banner gets no dots; the bounds checks in setSelectDot then skip the
        // highlighting.
        if (1 != itemCount) {
            for (int i = 0; i < itemCount; i++) {
                dotView = new ImageView(context);
                dotView.setImageResource(R.drawable.banner_dot_normal);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(dotMargin, 0, dotMargin, 0);
                dotLayout.addView(dotView, params);
            }
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Read from the list passed to this setList call.
                return banners.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Starts with the default banner image until imageLoader fills in the real one.
                ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageResource(R.drawable.ic_defualt_banner);
                container.addView(view);
                final ShopHomePageBanner banner = banners.get(position);
                final int bannerId;
                final String bannerTitle;
                final int tipType;
                final String bannerIcon;
                final String bannerDescription;
                // Older banners carry no description. Their tipType of -1 matches no branch in
                // setBannerTitleAndLabel, so the label keeps its previous text.
                if (banner instanceof ShopHomePageBannerV2) {
                    ShopHomePageBannerV2 bannerV2 = (ShopHomePageBannerV2) banner;
                    bannerId = bannerV2.getId();
                    bannerTitle = bannerV2.getTitle();
                    bannerDescription = bannerV2.getDescription();
                    tipType = bannerV2.getTipType();
                    bannerIcon = bannerV2.getBannerUrl();
                } else {
                    bannerId = banner.getActId();
                    bannerTitle = banner.getActTitle();
                    bannerIcon = banner.getActIcon();
                    tipType = -1;
                    bannerDescription = null;
                }
                bannerItems.add(new BannerItem(bannerTitle, bannerDescription, tipType, position));
                // setBannerTitleAndLabel finds nothing for a page not yet created, so the current
                // page's title is filled here when that page is created.
                if (position == currentPosition) setBannerTitleAndLabel(position);
                imageLoader.loadBitmap(getContext(), bannerIcon, view);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // The listener gets the adapter position and the banner object as
                            // given to setList.
                            onItemClickListener.onItemClick(v, position, banner);
                        }
                        // Exceptions from building or sending the event are swallowed, so
                        // reporting cannot break the click.
                        try {
                            String bannerTitleId = bannerTitle + "_" + bannerId;
                            StatHelper.onEventWithParam(getContext(), "shop_top_banner_click", "banner_name", bannerTitleId);
                        } catch (Exception e){}
                        if (position == 0) {
                            StatAliasG.onEvent(getContext(), "shop_top_banner_0_click");
                        }
                    }
                });

                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view is removed; its BannerItem stays in bannerItems.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page's key object is its ImageView, as returned by instantiateItem.
                return arg0 == arg1;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 当前选择的index
                if (position == 0) {
                    StatAliasG.onEvent(getContext(), "shop_top_banner_0_show");
                }
                // Dots and title are updated before the analytics block, so they refresh even if
                // getContext is null or reporting throws.
                setSelectDot(position);
                setBannerTitleAndLabel(position);

                if(getContext() == null) return;
                try {
                    ShopHomePageBanner banner = banners.get(position);
                    int bannerId;
                    String bannerTitle;
                    if(banner instanceof ShopHomePageBannerV2){
                        bannerId = ((ShopHomePageBannerV2)banner).getId();
                        bannerTitle = ((ShopHomePageBannerV2)banner).getTitle();
                    }else {
                        bannerId = banner.getActId();
                        bannerTitle = banner.getActTitle();
                    }
                    String bannerTitleId = bannerTitle + "_" + bannerId;
                    StatAliasG.onEventWithParam(getContext(), "shop_top_banner_show", "banner_name", bannerTitleId);
                } catch (Exception e){}
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging cancels the pending tick so it cannot jump pages during a swipe.
                // Reaching idle queues one fresh full interval, and only when there is more than
                // one item.
                if (autoScroll) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        removeCallbacks(autoScrollRunnable);
                    } else if (state == ViewPager.SCROLL_STATE_IDLE && itemCount > 1) {
                        removeCallbacks(autoScrollRunnable);
                        postDelayed(autoScrollRunnable, autoScrollInterval);
                    }
                }
            }
        });
        // currentPosition is reset to -1 so this call always takes effect, on the first fill and
        // on a refill alike.
        currentPosition = -1;
        // This sets currentPosition to 0 before setItem, so the highlighted dot does not depend on
        // when onPageSelected fires.
        setSelectDot(0);// 设置第一个被选中
        setItem(0);
        setBannerTitleAndLabel(0);
        if (!banners.isEmpty()) {
            ShopHomePageBanner banner =  banners.get(0);
            String bannerTitleId = null;
            if (!TextUtils.isEmpty(bannerTitleId) && getContext() != null) {
                StatAliasG.onEventWithParam(getContext(), "shop_top_banner_show", "banner_name", bannerTitleId);
            }
            // Sent for the first banner each time the list is filled.
            StatAliasG.onEvent(getContext(), "shop_top_banner_0_show");
        }
        if (autoScroll) {
            // An earlier callback is removed first, so calling setList repeatedly queues only one
            // tick.
            removeCallbacks(autoScrollRunnable);
            postDelayed(autoScrollRunnable, autoScrollInterval);
        }

    }

    /**
     * Wraps with modulo and scrolls with animation; with itemCount 4, position 5 goes to page 1.
     */
    private void setItem(int position) {
        if (itemCount == 0) return;
        viewPager.setCurrentItem(position % itemCount, true);
    }

    /**
     * Stops auto-scroll and drops the cached titles; the adapter and its pages stay in place.
     */
    public void release() {
        removeCallbacks(autoScrollRunnable);
        bannerItems.clear();
    }

    /**
     * tipType 0 clears the label, 1 shows Hot and 2 shows New; any other value leaves the label
     * unchanged.
     */
    private void setBannerTitleAndLabel(int position) {
        for (BannerItem item : bannerItems) {
            if (item.getPosition() == position) {
                titleView.setText(item.getTitle());
                if(descriptionView != null)
                    descriptionView.setText(item.getDescription());
                int tipType = item.getTipType();
                if (tipType == 0) {
                    titleLabelView.setText("");
                } else if (tipType == 1) {
                    titleLabelView.setText("Hot");
                } else if (tipType == 2) {
                    titleLabelView.setText("New");
                }
            }
        }
    }

    /**
     * Optional; while it is null, descriptions are skipped.
     */
    public void setDescriptionView(TextView descriptionView) {
        this.descriptionView = descriptionView;
    }

    /**
     * 设置选择那个点
     */
    private void setSelectDot(int position) {
        // Restores the old dot and highlights the new one. A position outside the dot range, such
        // as with a single banner, still updates currentPosition but changes no image.
        int lastPosition = currentPosition;
        if (currentPosition == position) return;
        // 不是当前项设置原图标
        if (lastPosition >= 0 && lastPosition < dotLayout.getChildCount()) {
            ImageView lastDotView = (ImageView) dotLayout.getChildAt(currentPosition);
            if (lastDotView != null)
                lastDotView.setImageResource(R.drawable.banner_dot_normal);
        }

        // 设置新选中
        currentPosition = position;
        if (currentPosition >= 0 && currentPosition < dotLayout.getChildCount()) {
            ImageView dotView = (ImageView) dotLayout.getChildAt(currentPosition);
            if (dotView != null)
                dotView.setImageResource(R.drawable.banner_dot_pressed);
        }

    }

    /**
     * Text for one page's title area, keyed by adapter position.
     */
    class BannerItem {
        String title;
        String description;
        int tipType;
        int position;

        BannerItem(String title, String description, int tipType, int position) {
            this.title = title;
            this.description = description;
            this.tipType = tipType;
            this.position = position;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getTipType() {
            return tipType;
        }

        public int getPosition() {
            return position;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
