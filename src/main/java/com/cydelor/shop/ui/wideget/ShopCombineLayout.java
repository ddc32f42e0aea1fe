/*
 * Builds a shop screen with a banner, a two-column grid of resource packages and a bottom button
 * that downloads every package not yet ready. setPackages stores the list, fills the grid and
 * recomputes whether all packages are ready, and updateUseButton restyles the button to match. A
 * tap on the button checks the network and a VIP flag, then either starts downloadAll or routes to
 * the "subsribeact" page. downloadAll starts one download per pending package and averages their
 * progress into the bottom bar. Once every package reports ready, it closes the progress dialog
 * and refreshes the grid and button on the UI thread, because download callbacks may arrive on
 * other threads.
 */
package com.cydelor.shop.ui.wideget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.util.Util;
import com.melnetor.analytics.StatAliasL;
import com.melnetor.analytics.StatHelper;
import com.melnetor.base.ResourceStore;
import com.melnetor.base.OnItemClickListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.melnetor.base.TaskCallback;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.dialog.CommonDialog;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.DescriptionParser;
import com.melnetor.util.NetworkUtils;
import com.melnetor.util.DisplaySize;
import com.melnetor.util.ToastUtils;
import com.cydelor.advanceditor.editbase.filter.FilterCategory;
import com.cydelor.advanceditor.editbase.filter.FilterFactory;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopHomePageBannerV2;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.ResourcePackageUtils;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.model.ShopActionListener;
import com.cydelor.shop.ui.adapter.ShopCombineResourceAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCombineLayout extends LinearLayout implements View.OnClickListener, ShopActionListener
        , ShopCombineResourceAdapter.OnResourceClickListener
        , ShopContextScrollView.ScrollCallback {

    protected Dialog progressDialog = null;
    /**
     * Taken from the view's context in initViews, so this view must be inflated with an Activity
     * context; dialogs, toasts, intent extras and UI-thread posts all go through it.
     */
    private Activity activity;

    /**
     * Last non-null list given to setPackages; during downloadAll its indexes match those of
     * progressList.
     */
    private List<ShopResourcePackageV2> packages;
    /**
     * Cached result of allPackagesReady; the shared click listener ignores taps while it is true.
     */
    private boolean allDownloaded = false;

    private ShopResourceManager packageChecker = null;
    /**
     * One progress value from 0 to 100 per package index, rebuilt by each downloadAll call and
     * averaged by updateProgress.
     */
    private List<Integer> progressList = new ArrayList<>();

    public AppConfig appConfig = AppConfig.getInstance();

    public ShopCombineLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShopCombineLayout(Context context) {
        super(context);
        initViews();
        packageChecker = new ShopResourceManager(activity.getApplicationContext());
    }

    /**
     * Both constructors create the resource manager, but only this one runs loadPackages. A view
     * built with the single-argument constructor skips that first call.
     */
    public ShopCombineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        packageChecker = new ShopResourceManager(activity.getApplicationContext());
        loadPackages();
    }

    private ShopContextScrollView scrollView;
    private BannerViewLayout bannerLayout = null;
    private RelativeLayout noneAlterLayout = null;
    private RecyclerView recyclerView;
    private ShopCombineResourceAdapter adapter;

    private LinearLayout useLayout = null;
    private ImageView useImage;
    private TextView describeText;

    private PreviewBottomProgressView progressView;
    /**
     * Inflates the layout into this view, wires the child views and sizes the banner from the
     * screen width. For a 1080 px wide screen the banner image is 540 px high and the banner
     * layout is 540 px plus 48.5 dp.
     */
    private void initViews() {
        this.setOrientation(VERTICAL);
        activity = (Activity) this.getContext();
        Context context = this.getContext();
        LayoutInflater.from(context).inflate(R.layout.layout_shop_combine_layout, this, true);
        bannerLayout = findViewById(R.id.bannerviewLayout);
        ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
        layoutParams.height = DisplaySize.getWidth() / 2 + DensityUtil.dpToPx(context, 48.5f);
        bannerLayout.setLayoutParams(layoutParams);
        bannerLayout.setBannerImageHeight(DisplaySize.getWidth() / 2);

        scrollView = findViewById(R.id.scroll_recycle_view);
        scrollView.setCallback(this);
        recyclerView = findViewById(R.id.recycler_view);
        // Two staggered columns; GAP_HANDLING_NONE keeps the manager from moving items around to
        // fill gaps.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);
        adapter = new ShopCombineResourceAdapter((Activity)context, null);
        adapter.setResourceClickListener(this);
        // Side padding uses the adapter's item spacing, the same unit the height formula in
        // setItems counts.
        recyclerView.setPadding(adapter.getItemSpacing(), 0, adapter.getItemSpacing(), 0);
        recyclerView.addItemDecoration(adapter.createItemDecoration());
        recyclerView.setAdapter(adapter);
        noneAlterLayout = findViewById(R.id.root_none_alter);

        progressView = findViewById(R.id.progress_preview_bottom_downloading);
        useLayout = findViewById(R.id.preview_use_ll);
        // The use button starts with the shared listener; downloadAll swaps in an empty one and
        // updateUseButton puts this one back.
        useLayout.setOnClickListener(clickListener);
        useImage =  findViewById(R.id.use_image);
        describeText = findViewById(R.id.tv_preview_base_describe);
        TextView bannerTitle = findViewById(R.id.banner_description);
        bannerLayout.setDescriptionView(bannerTitle);
    }

    /**
     * Reached only while not all packages are ready. Without a network it shows a toast and stops.
     * With the "sp_key_vip_ads" flag set it starts downloadAll, otherwise it routes to
     * "subsribeact" with source "download"; both branches log the same event with a different
     * user_type.
     */
    private void onUseClicked() {
        if(!NetworkUtils.isNetworkAvailable(activity)){
            ToastUtils.showShortRes(activity, R.string.sns_msg_network_unavailable);
            return;
        }
        if(appConfig.getBooleanOrDefault("sp_key_vip_ads", false)){
            downloadAll(0);
            StatAliasL.onEventWithParam(getContext(), "shop_combine_resource_all_download", "user_type", "vip_user");
        } else{
            StatAliasL.onEventWithParam(getContext(), "shop_combine_resource_all_download", "user_type", "normal_user");
            Router.getInstance().build("subsribeact").putExtra("source", "download").exec(activity,0);
        }
    }

    /**
     * Does nothing until packages has been set, so the call from the three-argument constructor
     * leaves the button in its layout style until setPackages runs.
     */
    protected void loadPackages() {
        if (packages == null) {
            return;
        }
        allDownloaded = allPackagesReady(packages);
        updateUseButton(allDownloaded);
    }

    /**
     * Recomputes allDownloaded on the calling thread and applies the button style on the UI
     * thread, posting through the activity when called from a background thread such as a download
     * callback.
     */
    protected void refreshDownloadState() {
        allDownloaded = allPackagesReady(packages);
        if(Util.isOnMainThread()){
            updateUseButton(allDownloaded);
        } else{
            if(activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUseButton(allDownloaded);
                }
            });
        }
    }

    /**
     * Returns false for a null list and true for an empty one; the loop stops at the first package
     * that is not ready.
     */
    public boolean allPackagesReady(List<ShopResourcePackageV2> packages) {
        if (packages == null) {
            return false;
        }
        for(ShopResourcePackageV2 pack : packages){
            int state = packageChecker.getStatus(activity, pack);
            // status 0 or 1 means the package is not available yet
            if(state == 0
                    || state == 1){
                return false;
            }
        }
        return true;
    }
    /**
     * True only for status 1 or 2; downloadAll skips packages that pass this check and counts them
     * as 100 percent.
     */
    public boolean isPackageReady(ShopResourcePackageV2 pack) {
        int state = packageChecker.getStatus(activity, pack);
        return state == 1
                || state == 2;
    }

    /**
     * A null list is ignored, which keeps the previous packages and grid.
     */
    public void setPackages(List<ShopResourcePackageV2> packages) {
        if (packages == null) {
            return;
        }
        this.packages = packages;
        setItems(packages);
        refreshDownloadState();
    }


    /**
     * Only releases the banner layout; no new list is set here.
     */
    public void refreshBanner(){
        if (bannerLayout != null) {
            bannerLayout.release();
        }
    }

    public void setBannerInfoList(List<ShopHomePageBannerV2> banners) {
        if (banners != null && bannerLayout != null) {

            bannerLayout.setList(banners);
        }
    }

    public void setBannerLayoutOnItemClickListener(OnItemClickListener listener) {
        if (bannerLayout != null) {
            bannerLayout.setOnItemClickListener(listener);
        }
    }


    /**
     * A null list shows the empty-state view, and an empty list changes nothing. Otherwise the
     * grid gets the list, and the RecyclerView gets a fixed height computed from the adapter's
     * sizes rather than wrapping its content.
     */
    public void setItems(List<ShopResourcePackageV2> list) {
        if (list == null) {
            if (noneAlterLayout != null) {
                noneAlterLayout.setVisibility(VISIBLE);
            }
            return;
        }
        if((list.size()>0)&&(adapter!=null)) {
            if (noneAlterLayout != null) {
                noneAlterLayout.setVisibility(GONE);
            }
            adapter.setPackages(list);
            // Worked example with 4 items, showRewardAd() 1, startDownload() 300, getItemSize()
            // 200 and spacing 10: (1*300 + 3*200 + (4+2)*10*2 + 300) / 2 = (300 + 600 + 120 + 300)
            // / 2 = 660.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();

            // the grid has two columns, so the summed item heights are halved
            layoutParams.height = (adapter.showRewardAd() * adapter.startDownload()
                    + (adapter.getItemCount() - adapter.showRewardAd() ) * adapter.getItemSize()
                    + (adapter.getItemCount()+2) * adapter.getItemSpacing() * 2
                    + adapter.startDownload() ) / 2;
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rebinds every grid item, then restyles the button from fresh statuses.
     */
    public void notifyAdapterChanged(){
        adapter.notifyDataSetChanged();
        refreshDownloadState();
    }

    /**
     * Always puts back the shared click listener and hides the progress bar, undoing what
     * downloadAll set. The argument picks either the ready style with the all-downloaded hint or
     * the default style with the download-all text.
     */
    public void updateUseButton(boolean allDownload) {
        useLayout.setOnClickListener(clickListener);
        progressView.setVisibility(GONE);
        if (allDownload) {
            useLayout.setBackgroundResource(R.drawable.shape_shop_preview_progress);
            describeText.setText(R.string.all_download_hint);
            describeText.setTextColor(getResources().getColor(R.color.shop_combine_text_color));

        } else {
            describeText.setText(R.string.btn_download_all);
            useLayout.setBackgroundResource(R.drawable.shape_shop_preview_background);
            describeText.setTextColor(getResources().getColor(R.color.white));
        }
    }
    /**
     * Shared use-button listener: taps pass to onUseClicked only while allDownloaded is false.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Map<String, String> map = new HashMap<>();

            String fromStr = null;
            if(activity != null) {
                fromStr = activity.getIntent().getStringExtra("frompage");
            }
            map.put("from", TextUtils.isEmpty(fromStr) ? "shopnormal" : fromStr);
             if (!allDownloaded) {
                onUseClicked();
            }
        }
    };

    @Override
    public void onClick(View v) {

    }


    /**
     * Stores one package's progress and shows the integer average of all entries. With entries
     * 100, 0 and 50 the bar shows 150 / 3 = 50. Packages that were already ready count as 100, so
     * the bar starts above zero when some are done. Runs on the UI thread through onProgress.
     */
    private void updateProgress(int position, int progress){
        progressList.set(position, progress);
        int average = 0;
        int size = progressList.size();
        for(int i = 0; i < progressList.size(); i++){
            average = average + progressList.get(i);
        }
        average = average / size;
        progressView.setProgress(average);
    }

    /**
     * Switches the button into its downloading state, blocks taps with an empty listener and opens
     * the progress dialog. It then starts one download per package that is neither null nor ready.
     * progressList is filled in package order as the loop goes, so each callback's position
     * indexes both lists.
     */
    protected void downloadAll(int source) {
        if (packages == null) {
            return;
        }

        describeText.setText(R.string.preview_bottom_downloading);
        // Color.alpha(0) is 0, so the background becomes fully transparent while downloading.
        useLayout.setBackgroundColor(Color.alpha(0));
        useLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        progressView.reset();
        progressView.setVisibility(VISIBLE);
        showProgressDialog();
        progressList.clear();
        for (int i = 0; i < packages.size(); i++) {
            if(packages.get(i) == null || isPackageReady(packages.get(i))){
                progressList.add(100);
                continue;
            }
            progressList.add(0);
            final int position = i;
            // Each callback captures its package index in position.
            packageChecker.download(packages.get(i), false, new TaskCallback() {
                @Override
                public void onFinish() {
                    // Re-checks every package, not just this one, so the dialog closes and the
                    // views refresh when all packages are ready, whichever download finishes last.
                    allDownloaded = allPackagesReady(packages);
                    // Registers the package's semicolon-joined filter paths under its shop type
                    // and category; a null or empty string is not registered.
                    String filters = getFilterPaths(packages.get(position));
                    if (!TextUtils.isEmpty(filters)) {
                        ResourceStore.addResource(packages.get(position).getShoptype(), packages.get(position).getCategory(), filters);
                    }
                    if (allDownloaded) {
                        hideProgressOnMain();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUseButton(allDownloaded);
                                notifyAdapterChanged();
                            }
                        });
                    }
                    if(packages != null) {
                        reportDownload(packages.get(position), "shop_material_download_success");
                        // Posts a ResourceInfo with action 1. Category 9 packages take their name
                        // from the parsed description, all others from the event name.
                        ResourceInfo info = packages.get(position)
                                .getResourceInfo().setAction(1)
                                .setResourceName(packages.get(position).getCategory() == 9
                                        ? new DescriptionParser(packages.get(position).getDescription()).parse()
                                        : packages.get(position).getEventname());
                        EventBus.getDefault().post(info);
                    }
                }

                @Override
                public void onFailure(String error) {
                    // A failure closes the dialog and restyles the button; a toast is shown unless
                    // the error text is exactly "Cancelled".
                    hideProgressOnMain();
                    refreshDownloadState();
                    if(!error.equals("Cancelled")) {
                        ToastUtils.showShortRes(activity, R.string.download_fail);
                    }
                }

                @Override
                public void onProgress(final int progress) {
                    // Progress may arrive on a worker thread, so the bar update is posted to the
                    // UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(VISIBLE);
                            updateProgress(position, progress);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    refreshDownloadState();
                }
            });
        }
    }
    /**
     * Looks up the filter category by the package's relative path for asset packages, or by its
     * package directory otherwise. Returns null when no category matches and an empty string when
     * it has no filters. Otherwise it returns each path followed by a semicolon, for example
     * "a;b;" for two filters.
     */
    protected String  getFilterPaths(ShopResourcePackageV2 pack) {
        FilterCategory filterCategory = FilterFactory.findCategory(ResourcePackageUtils.isAssetPackage(activity, pack) ? ResourcePackageUtils.getRelativePath(pack) : ResourcePackageUtils.getPackageDir(pack));
        if (filterCategory == null) {
            return null;
        }
        ArrayList<Filter> filters = filterCategory.getFilters();
        StringBuffer sb = new StringBuffer();
        if (filters != null && filters.size() > 0) {
            for (Filter filter : filters) {
                sb.append(filter.getPath());
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Dismisses directly on the main thread, otherwise posts the dismissal through the activity.
     */
    protected void hideProgressOnMain(){
        if(Util.isOnMainThread()) {
            dismissDialog();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }
    }
    /**
     * Creates the dialog through CommonDialog on the UI thread. The dialog cannot be closed by
     * touching outside it, and cancelling it calls the activity's onBackPressed.
     */
    protected void showProgressDialog() {
        if (Util.isOnMainThread()) {
            progressDialog = CommonDialog.create(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = CommonDialog.create(activity);
                }
            });
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Only a showing dialog is dismissed; an IllegalArgumentException from dismiss is caught and
     * ignored.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }
    /**
     * Logs a download event for one package. Categories 16, 9 and 7 map to makeup, collage and
     * sticker, and any other category to "none". The map holds the package id under the category
     * name, plus the category itself. The source is the "frompage" extra, else "shop" when the
     * intent has "fromshoporrecommend", else "recommend_m".
     */
    protected void reportDownload(ShopResourcePackageV2 pkg,String event) {
        if (pkg == null) {
            return;
        }
        Map<String, String> map = new HashMap();
        String name = "none";
        String category = "none";
        try {
            // name stays "none" if reading the id throws.
            name = String.valueOf(pkg.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (pkg.getCategory()) {
            case 16:
                category = "makeup";
                break;
            case 9:
                category = "collage";
                break;
            case 7:
                category = "sticker";
                break;
        }
        String from = activity.getIntent().getStringExtra("frompage");
        map.put(category, name);
        map.put("category", category);
        if (TextUtils.isEmpty(from)) {
            if (activity.getIntent().hasExtra("fromshoporrecommend")) {
                from = "shop";
            } else {
                from = "recommend_m";
            }
        }
        map.put("from", from);
        StatHelper.onEventWithMap(activity.getApplicationContext(), event, map);
    }

    /**
     * Any package action reported to this listener restyles the button from fresh statuses.
     */
    @Override
    public void onResourcePackage(ShopResourcePackageV2 resourcePackageV2) {
        refreshDownloadState();
    }

    @Override
    public void onResourceClick(ShopResourcePackageV2 resource) {

    }

    public void setBannerList(List<ShopHomePageBanner> bannerList) {

    }
    public interface ScrollListener {
        void onScroll(int scrollY);
    }

    private ScrollListener scrollListener;
    public void setScrollViewListener(ScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }
    /**
     * Forwards scroll offsets from the inner scroll view to the listener, if one is set.
     */
    @Override
    public void onScroll(int y) {
        if (scrollListener != null) {
            scrollListener.onScroll(y);
        }
    }
}
