/*
 * Runs the preview page for a single shop resource package. It inflates the preview layout, asks
 * ShopResourceManager for the package's status, and switches the bottom bar between a download
 * state, a progress state, a use state and a separate pay bar. Tapping the bar either forwards a
 * downloaded package to the activity's ShopActionListener or starts a download. Non-VIP users
 * without a free-unlock entry in AppConfig.pointsList must first watch a rewarded ad, whose reward
 * callback records the entry and retries the download. A finished download registers the package
 * in ResourceStore and posts a ResourceInfo on the default EventBus. The downloaded flag and
 * pointsList are shared state, and subclasses supply refreshAfterUnlock for after a successful
 * subscription result.
 */
package com.cydelor.shop.ui.mode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Util;
import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.melnetor.ads.scene.AdFacade;
import com.melnetor.analytics.AdLogger;
import com.melnetor.analytics.ResourceTypes;
import com.melnetor.analytics.StatAliasF;
import com.melnetor.analytics.StatHelper;
import com.melnetor.base.ResourceStore;
import com.melnetor.base.TaskCallback;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.ImageLoader;
import com.melnetor.util.DescriptionParser;
import com.melnetor.util.ToastUtils;
import com.minovik.sdk.MinovikAd;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.advanceditor.editbase.filter.FilterCategory;
import com.cydelor.advanceditor.editbase.filter.FilterFactory;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourcePackageUtils;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.DiskCache;
import com.cydelor.shop.model.ShopActionListener;
import com.cydelor.shop.ui.wideget.PreviewBottomProgressView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BasePreview extends BaseModePage implements ShopActionListener {

    protected Activity activity;
    protected Dialog dialog = null;
    protected ViewGroup container;
    protected RelativeLayout mainLayout;//预览框整个布局
    protected RelativeLayout previewBottomLayout;//底部菜单整个布局
    protected View proView;
    protected TextView subscribeView;
    protected RelativeLayout bottomBaseLayout;
    protected RelativeLayout payBottomLayout;
    protected TextView describeText;
    protected PreviewBottomProgressView progressView;
    protected ImageView backImage;
    protected TextView titleText;
    protected ImageLoader stateHelper = new ImageLoader();
    /**
     * Becomes true on a successful download or when the status check returns 2, and false again in
     * resetDownloadState. updateUiState, updateBottomLayout and the use button all branch on it.
     */
    public boolean downloaded = false;
    protected ImageView useImage;
    protected LinearLayout useLayout = null;

    protected ShopResourcePackageV2 resource = null;
    protected ShopActionListener resourceListener = null;
    protected ShopResourceManager downloader = null;
    /**
     * Read by the task posted 500 ms after a download finishes; that task removes store entries
     * again only while this is true.
     */
    protected boolean isActive = false;
    protected AppConfig selfieManager = AppConfig.getInstance();
    protected DiskCache previewCache;
    protected List<String> pendingPaths = new ArrayList<>();

    public BasePreview(Activity activity, ShopResourcePackageV2 pack) {
        super(activity);
        this.activity = activity;
        // Without an activity that implements ShopActionListener, onResourcePackage does nothing.
        if (activity instanceof ShopActionListener) {
            resourceListener = (ShopActionListener) activity;
        }
        // Disk cache in the shop_preview_model directory, capped at 20*1024*1024 = 20,971,520
        // bytes.
        previewCache = DiskCache.open(activity, DiskCache.getCacheFile(activity, "shop_preview_model"),20*1024*1024L);
        // resource must be set before initViews, which reads its title. downloader must exist
        // before checkResourceState queries it.
        resource = pack;
        initViews();
        downloader = new ShopResourceManager(hostActivity.getApplicationContext());

        checkResourceState();
    }


    protected void checkResourceState() {
        // Status 0 redraws the bar from the current downloaded flag, and 1 goes straight into
        // downloadResource. Status 2 re-queries through checkDownloadRequired and stores the
        // result in downloaded. Any other value leaves the bar as initViews set it up.
        int status = downloader.getStatus(hostActivity, resource);
        switch (status) {
            case 0:
                updateUiState(downloaded);
                break;
            case 1:
                downloadResource(status);
                break;
            case 2:
                downloaded = checkDownloadRequired(resource);
                updateUiState(downloaded);
                break;
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();

        // The bottom bar is recomputed on every show, so changes to VIP status or pointsList since
        // construction are reflected.
        updateBottomLayout();
    }

    private void initViews() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.view_mode_preview_base, null);
        container = (ViewGroup) rootView;
        mainLayout = rootView.findViewById(R.id.rl_preview_base_main);
        previewBottomLayout = rootView.findViewById(R.id.preview_bottom_layout);

        bottomBaseLayout = rootView.findViewById(R.id.rl_preview_base_bottom);
        payBottomLayout = rootView.findViewById(R.id.rl_preview_pay_base_bottom);
        proView = rootView.findViewById(R.id.iv_pro);
        // The pro badge and the subscribe text share one listener that opens the subscription
        // screen.
        proView.setOnClickListener(subscribeClickListener);
        subscribeView = rootView.findViewById(R.id.preview_subscribe_view);
        subscribeView.setOnClickListener(subscribeClickListener);
        describeText = rootView.findViewById(R.id.tv_preview_base_describe);
        progressView = rootView.findViewById(R.id.progress_preview_bottom_downloading);

        backImage = rootView.findViewById(R.id.iv_preview_base_back);
        backImage.setAlpha(255);
        titleText = rootView.findViewById(R.id.tv_preview_base_title);
        useImage = rootView.findViewById(R.id.use_image);

        useLayout = rootView.findViewById(R.id.preview_use_ll);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backImage.setBackgroundResource(R.drawable.ripper_round_shop_bg);
        }

        titleText.setText(resource.getTitle());
        useLayout.setOnClickListener(useClickListener);
    }

    protected void updateBottomLayout() {
        // A paid package (isResourceConsumption) that a non-VIP user has not downloaded gets the
        // pay bar; every other case gets the base bar.
        if (!resource.isResourceConsumption() || selfieManager.isVip() || downloaded) {
            boolean isFree = false;
            int size = AppConfig.getInstance().pointsList.size();
            // pointsList holds Points with x = category and y = package id. For example, Point(7,
            // 123) marks package 123 of category 7 as unlocked by an ad, which hides the pro badge
            // and the play icon.
            for (int i = 0; i < size; i++) {
                if (AppConfig.getInstance().pointsList.get(i).x == resource.getCategory()
                        && AppConfig.getInstance().pointsList.get(i).y == resource.getId()) {
                    isFree = true;
                    break;
                }
            }
            if (!isFree && !downloaded && !selfieManager.isVip()) {
                proView.setVisibility(View.VISIBLE);
                useImage.setVisibility(View.VISIBLE);
            } else {
                proView.setVisibility(View.GONE);
                useImage.setVisibility(View.GONE);
            }
            bottomBaseLayout.setVisibility(View.VISIBLE);
            payBottomLayout.setVisibility(View.GONE);
        } else {
            proView.setVisibility(View.GONE);
            bottomBaseLayout.setVisibility(View.GONE);
            payBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResourcePackage(ShopResourcePackageV2 pack) {
        if (resourceListener != null) {
            resourceListener.onResourcePackage(pack);
        }
    }

    protected void downloadResource(int requestType) {
        // For non-VIP users without a matching pointsList entry, the download does not start here.
        // The rewarded ad is shown instead, and its reward callback calls downloadResource again.
        if (needsAds()) {
            boolean isFree = false;
            int size = AppConfig.getInstance().pointsList.size();
            for (int i = 0; i < size; i++) {
                if (AppConfig.getInstance().pointsList.get(i).x == resource.getCategory() && AppConfig.getInstance().pointsList.get(i).y == resource.getId()) {
                    isFree = true;
                    break;
                }
            }
            if (!isFree) {
                StatHelper.onEvent(hostActivity, "ad_shop_rv");
                showRewardAd();
                return;
            }
        }
        //正在下载
        proView.setVisibility(View.GONE);
        useImage.setVisibility(View.GONE);
        useLayout.setBackground(null);
        describeText.setText(R.string.preview_bottom_downloading);

        // An empty listener swallows taps while downloading, so a second download is not started;
        // updateUiState puts useClickListener back.
        useLayout.setOnClickListener(v -> {

        });
        progressView.reset();
        progressView.setVisibility(View.VISIBLE);

        downloader.download(resource, false, null, new TaskCallback() {
            @Override
            public void onFinish() {
                //下载成功
                downloaded = true;
                String filterPaths;
                // The ResourceStore key depends on the category. Category 7 uses the event name,
                // and 4 uses the ';'-joined filter paths, skipped when null or empty. Any other
                // category uses the title (category 9) or the event name, followed by '_' and the
                // package URL md5.
                if (resource.getCategory() == 7) {
                    //素材
                    ResourceStore.addResource(resource.getShoptype(), resource.getCategory(),  resource.getEventname());
                } else if (resource.getCategory() == 4) {
                    //滤镜
                    filterPaths = getFilterPaths(resource);
                    if (!TextUtils.isEmpty(filterPaths)) {
                        ResourceStore.addResource(resource.getShoptype(), resource.getCategory(), filterPaths);
                    }
                } else {
                    ResourceStore.addResource(resource.getShoptype(), resource.getCategory(),
                            (resource.getCategory() == 9 ? resource.getTitle() : resource.getEventname())
                                    + "_" + resource.getPackageUrlMd5());
                }
                updateUiState(downloaded);
                if (resource != null) {
                    reportEvent(resource, "shop_material_download_success");

                    if (AppHelper2.debugMode) {
                        Log.e("ShopDebug", "previewbaseviewmode downloadResource onDownloadSucceed");
                    }

                    // 下载成功后，发通知
                    ResourceInfo info = resource.getResourceInfo()
                            .setAction(1)
                            .setResourceName(resource.getCategory() == 9 ? new DescriptionParser(resource.getDescription()).parse() : resource.getEventname());
                    // Subscribers on the default EventBus receive the ResourceInfo with action 1.
                    // Its name comes from the parsed description for category 9 and from the event
                    // name otherwise.
                    EventBus.getDefault().post(info);

                    // 500 ms later, and only if isActive is true, entries for the same categories
                    // are removed from ResourceStore. In the last branch the key is the title or
                    // event name without the md5 suffix.
                    mainLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive) {
                                String filterPaths;
                                if (resource.getCategory() == 7) {
                                    //素材
                                    ResourceStore.removeFromStore(resource.getShoptype(), resource.getCategory(), resource.getEventname());
                                } else if (resource.getCategory() == 4) {
                                    //滤镜
                                    filterPaths = getFilterPaths(resource);
                                    if (!TextUtils.isEmpty(filterPaths)) {
                                        ResourceStore.removeFromStore(resource.getShoptype(), resource.getCategory(), filterPaths);
                                    }
                                } else {
                                    ResourceStore.removeFromStore(
                                            resource.getShoptype(), resource.getCategory(),
                                            (resource.getCategory() == 9 ? resource.getTitle() : resource.getEventname()));
                                }
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                //下载失败
                resetDownloadState();
                // A failure message equal to "Cancelled" resets the bar without a toast; any other
                // message also shows the download-failed toast.
                if (!errorMessage.equals("Cancelled")) {
                    ToastUtils.showShortRes(hostActivity, R.string.download_fail);
                }
            }

            @Override
            public void onProgress(int progress) {
                proView.setVisibility(View.GONE);
                useImage.setVisibility(View.GONE);
                // For example, progress 42 is shown as "42%", and the bar beneath tracks the same
                // value.
                describeText.setText(String.format(Locale.US, "%s%%", progress));
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(progress);
            }

            @Override
            public void onCancel() {
                resetDownloadState();
            }
        });
    }

    protected String getFilterPaths(ShopResourcePackageV2 resource) {
        String category;
        // A bundled asset package is looked up by its relative path, a downloaded one by its
        // package directory; that string selects the FilterCategory.
        if (!ResourcePackageUtils.isAssetPackage(hostActivity, resource)) {
            category = ResourcePackageUtils.getPackageDir(resource);
        } else {
            category = ResourcePackageUtils.getRelativePath(resource);
        }
        FilterCategory filterCategory = FilterFactory.findCategory(category);
        if (null == filterCategory) {
            return null;
        }
        ArrayList<Filter> filterList = filterCategory.getFilters();
        StringBuffer sb = new StringBuffer();
        // Each filter path is followed by ';', so paths p1 and p2 give "p1;p2;". A category with
        // no filters yields "", which the download callback treats like null.
        if (null != filterList && filterList.size() > 0) {
            for (Filter filter : filterList) {
                sb.append(filter.getPath());
                sb.append(";");
            }
        }
        return sb.toString();
    }

    protected void resetDownloadState() {
        // The reset touches views, so calls from other threads post it to hostActivity's UI
        // thread, and they are dropped when hostActivity is null.
        if (Util.isOnMainThread()) {
            downloaded = false;
            updateUiState(false);
        } else {
            if (null == hostActivity) {
                return;
            }
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloaded = false;
                    updateUiState(downloaded);
                }
            });
        }
    }

    protected void reportEvent(ShopResourcePackageV2 packV2, String tag) {
        if (null == packV2) {
            return;
        }

        // category stays "none" for categories other than 9, 7 and 16, and the map then maps
        // "none" to the id. For example, sticker 123 opened without extras logs {sticker=123,
        // category=sticker, from=recommend_m}.
        String category = "none";
        String id = "none";
        Map<String, String> eventMap = new HashMap<>();
        try {
            id = String.valueOf(packV2.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (packV2.getCategory()) {
            case 9:
                category = "collage";
                break;
            case 7:
                category = "sticker";
                break;
            case 16:
                category = "makeup";
                break;
        }

        String strFromPage = hostActivity.getIntent().getStringExtra("frompage");
        eventMap.put(category, id);
        eventMap.put("category", category);
        // Without a frompage extra, the mere presence of the fromshoporrecommend extra selects
        // "shop"; otherwise "recommend_m" is used.
        if(TextUtils.isEmpty(strFromPage)){
            if(hostActivity.getIntent().hasExtra("fromshoporrecommend")){
                strFromPage = "shop";
            }else{
                strFromPage = "recommend_m";
            }
        }
        eventMap.put("from",strFromPage);
        StatHelper.onEventWithMap(hostActivity.getApplicationContext(), tag, eventMap);
    }

    /**
     * True exactly when getStatus returns 2; checkResourceState stores the result in downloaded.
     */
    public boolean checkDownloadRequired(ShopResourcePackageV2 pack) {
        int status = downloader.getStatus(hostActivity, pack);
        return status == 2;
    }

    /**
     * Field initializers run right after super(activity) and before the constructor body, so this
     * listener already exists when initViews attaches it. It logs the category and name, using the
     * title for category 9, with "from" defaulting to "shopnormal". A downloaded package then goes
     * to onResourcePackage; otherwise downloadResource(0) runs, possibly via a rewarded ad.
     */
    protected View.OnClickListener useClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> param = new HashMap<>();
            String category = ResourceTypes.typeNameOf(resource.getCategory());
            String from = null;
            if (hostActivity != null) {
                from = hostActivity.getIntent().getStringExtra("frompage");
            }
            param.put("category",category);
            param.put(category, resource.getCategory() == 9
                    ? resource.getTitle()
                    : resource.getEventname());
            param.put("from", TextUtils.isEmpty(from) ? "shopnormal" : from);
            if (downloaded) {
                //use
                ResourceTypes.onEventWithMap(hostActivity, "shop_detail_use_click", param);
                onResourcePackage(resource);
            } else {
                //download
                if (resource.getCategory() == 7) {
                    StatAliasF.onEventWithParam(hostActivity, "shop_sticker_detail_download", "sticker_id", "" + resource.getId());
                }

                ResourceTypes.onEventWithMap(hostActivity, "shop_detail_download_click", param);
                downloadResource(0);
            }
        }
    };
    protected View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> param = new HashMap<>();
            param.put("unlock type", "subscribe");
            ResourceTypes.onEventWithMap(hostActivity, "shop_detail_unlock_click", param);
            // 10001 is the request code that onResultReceived checks.
            Router.getInstance().build("subsribeact")
                    .putExtra("source", "shop")
                    .exec(hostActivity, 10001);
        }
    };

    public void updateUiState(boolean isDownloaded) {
        // Reinstalling useClickListener undoes the empty listener set during a download, and the
        // progress bar is hidden in every case.
        useLayout.setOnClickListener(useClickListener);
        progressView.setVisibility(View.GONE);

        if (isDownloaded) {
            //下载完
            proView.setVisibility(View.GONE);
            useImage.setVisibility(View.GONE);
            useLayout.setBackgroundResource(R.drawable.shape_shop_preview_progress);
            describeText.setText(R.string.preview_bottom_use_it);
        } else {
            //需要下载
            if (needsAds()) {
                proView.setVisibility(View.VISIBLE);
            } else {
                proView.setVisibility(View.GONE);
            }
            if (AppConfig.getInstance().isVip()) {
                useImage.setVisibility(View.GONE);
            } else {
                useImage.setVisibility(View.VISIBLE);
                useImage.setImageResource(R.drawable.selector_shop_preview_play_icon);
            }
            describeText.setText(R.string.str_st_list_pro_pop_free);
            useLayout.setBackgroundResource(R.drawable.selector_shop_preview_background);
        }
    }

    private void showRewardAd() {
        // Placement "9" is loaded here, shown right after, and released in releaseAds.
        AdFacade.INSTANCE.loadRewarded("9", new MinovikAdAdapter() {
            // Records whether an impression was seen; onAdCollapsed clears it again.
            private boolean rewarded = false;

            @Override
            public void onAdCollapsed(@NonNull MinovikAd minovikAd) {
                super.onAdCollapsed(minovikAd);
                rewarded = false;
                StatHelper.onEvent(hostActivity, "ad_store_reward");
                AdLogger.logRewardedShow(hostActivity, "ad_store");
            }

            @Override
            public void onAdRewarded(@NonNull MinovikAd minovikAd) {
                super.onAdRewarded(minovikAd);
                // The free-unlock point is added only after an impression and with a non-null
                // activity. downloadResource(0) runs either way, and it gets past the ad check
                // only if that point now exists or the user is VIP.
                if (rewarded && activity != null) {
                    AppConfig.getInstance().pointsList.add(new Point(resource.getCategory(), resource.getId()));
                }
                downloadResource(0);
            }

            @Override
            public void onAdImpression(@NonNull MinovikAd minovikAd) {
                super.onAdImpression(minovikAd);
                rewarded = true;
            }
        });
        AdFacade.INSTANCE.showRewarded(activity, "9");
    }

    @Override
    public void releaseAds() {
        super.releaseAds();
        AdFacade.INSTANCE.releaseRewarded("9");
    }

    /**
     * Ads gate downloads for every non-VIP user.
     */
    public boolean needsAds() {
        return !AppConfig.getInstance().isVip();
    }

    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        Log.e("PreviewBaseViewMode", "requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Only result code 1 for request 10001 from the subscription screen triggers
        // refreshAfterUnlock, after the calling thread pauses for 200 ms.
        if (requestCode == 10001) {
            if (resultCode == 1) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                refreshAfterUnlock();
            }
        }
    }

    /**
     * Subclasses implement this to redraw their preview once the subscription screen reports
     * success.
     */
    protected abstract void refreshAfterUnlock();
}
