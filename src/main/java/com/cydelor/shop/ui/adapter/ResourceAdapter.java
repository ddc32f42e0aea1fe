/*
 * Displays shop resource packages as a two-column RecyclerView grid and drives each card's
 * download, reward-ad and use flow. Each bind asks ShopResourceManager.getStatus for the package
 * state (0, 1 or 2) and sets the card from it: a free or pay badge, a progress bar, or a status
 * icon. Taps on the image or the free badge go to handleDownloadClick, and taps on the status icon
 * go to onResourceAction. For non-VIP users a download in state 0 is held in pendingPackage and
 * pendingHolder until the rewarded ad reports a reward, and then startDownload runs. Analytics
 * events are sent along each path, and createItemDecoration supplies the grid spacing that matches
 * itemSize.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.util.Util;
import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.melnetor.ads.scene.AdFacade;
import com.melnetor.analytics.AdLogger;
import com.melnetor.analytics.ResourceTypes;
import com.melnetor.analytics.StatAliasF;
import com.melnetor.analytics.StatHelper;
import com.melnetor.base.ResourceStore;
import com.melnetor.base.TaskCallback;
import com.melnetor.callback.CompleteCallback;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.route.Router;
import com.melnetor.ui.instastory.StoryFlipper;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.DescriptionParser;
import com.melnetor.util.ImageLoader;
import com.melnetor.util.Logger;
import com.melnetor.util.NetworkUtils;
import com.melnetor.util.DisplaySize;
import com.melnetor.util.ToastUtils;
import com.minovik.sdk.MinovikAd;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourcePackageUtils;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopActionListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ResourceAdapter extends RecyclerView.Adapter implements ShopActionListener {
    protected Activity activity = null;

    protected LayoutInflater inflater = null;
    /**
     * Private copy of the caller's list; setPackages replaces its contents rather than keeping the
     * caller's list.
     */
    protected List<ShopResourcePackageV2> packages = new ArrayList<ShopResourcePackageV2>();
    protected ImageLoader imageLoader = new ImageLoader();
    protected int itemSpacing = 0;
    protected int itemSize = 0;
    private boolean storyMode = false; //是否为拼图故事模式
    private CompleteCallback itemClickListener;//拼图列表点击事件

    /**
     * Source of the 0/1/2 state read on every bind and click, and the object that runs the actual
     * download in startDownload.
     */
    protected ShopResourceManager packageStatusChecker = null;
    protected ShopActionListener actionListener = null;
    protected boolean pendingFlag = false;
    /**
     * Shared by onResourceAction and handleDownloadClick, so a tap on one card's status icon also
     * blocks a tap on another card's image for the same window.
     */
    private long lastClickTime;
    private ShopResourcePackageV2 pendingPackage; // 保留的数据类
    private ResourceViewHolder pendingHolder; // 保留的ViewHolder
    /**
     * Set to true when a rewarded ad collapses; it is public and is never reset here.
     */
    public boolean rewardGranted = false;


    /**
     * Calls releaseRewarded for slot "9", the same slot that showRewardAd loads and shows.
     */
    public void preloadAd() {
        AdFacade.INSTANCE.releaseRewarded("9");
    }


    /**
     * A null dataset leaves the list empty. actionListener is set only when the activity
     * implements ShopActionListener, so onResourcePackage forwarding is optional.
     */
    public ResourceAdapter(Activity context, List<ShopResourcePackageV2> dataset) {
        activity = context;

        if (activity instanceof ShopActionListener) {
            actionListener = (ShopActionListener) activity;
        }

        inflater = LayoutInflater.from(context);
        if (dataset != null) {
            packages.clear();
            packages.addAll(dataset);
        }

        packageStatusChecker = new ShopResourceManager(context.getApplicationContext());
        // getDimension returns pixels as a float; the cast truncates it.
        itemSpacing = (int) context.getResources().getDimension(R.dimen.dimen_shop_category_adpateritem_spaceitem);
        // Two columns with three gaps (left, middle, right), for example a width of 1080 and
        // spacing of 30 give (1080 - 90) / 2 = 495 pixels per card.
        itemSize = (DisplaySize.getWidth() - 3 * itemSpacing) / 2;
    }

    /**
     * A null list is ignored, so the current items stay and no refresh is sent.
     */
    public void setPackages(List<ShopResourcePackageV2> dataset) {
        if (dataset == null) return;
        packages.clear();
        packages.addAll(dataset);
        notifyDataSetChanged();
    }

    public void setStoryMode(boolean story) {
        this.storyMode = story;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is only produced by getItemViewType for position 0 in story mode.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.layout_story_item, null);
            return new StoryViewHolder(view);
        }
        View view = inflater.inflate(R.layout.layout_shop_resource_item, null);
        return new ResourceViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Type 0 is a normal resource card; type 1 is the story card, which only gets a click
        // handler.
        if (getItemViewType(position) == 0) {
            final ResourceViewHolder viewHolder = (ResourceViewHolder) holder;
            final ShopResourcePackageV2 pack = packages.get(position);

            bindTitle(viewHolder, pack);
            // nextInt(length) returns 0..5, so any colour in cardColors can be picked.
            // The colour is picked again on every bind, so a card may change colour when it is
            // recycled.
            viewHolder.image.setBackgroundColor(cardColors[new Random().nextInt(cardColors.length)]);
            // setImageBitmap(null) clears the recycled view's old picture, and the URL tag marks
            // which load this view is now waiting for.
            if (!TextUtils.isEmpty(pack.getIndexImgUrl())) {
                viewHolder.image.setImageBitmap(null);
                viewHolder.image.setTag(pack.getIndexImgUrl());
                imageLoader.loadBitmap(activity.getApplicationContext(), pack.getIndexImgUrl(),
                        new ImageLoader.OnBitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
                                // Loads finish asynchronously, so a bitmap is applied only if the
                                // view still carries the same URL tag; a recycled view now showing
                                // another item ignores the late result.
                                if (imageUrl.equals(viewHolder.image.getTag())) {
                                    viewHolder.image.setImageBitmap(bitmap);
                                }
                            }
                        });
            }

            // bindStatus runs after bindTipTag and may hide tagView again for downloaded items, so
            // this order decides the final tag state.
            bindTipTag(viewHolder, pack);
            bindStatus(viewHolder, pack);

            // isResourceConsumption marks a paid pack; it also routes taps to the subscription
            // screen in handleResourceState.
            boolean isResourcePackLocked = pack.isResourceConsumption();
            boolean isUserVip = AppConfig.getInstance().isVip();

            viewHolder.statusView.setSelected(isResourcePackLocked);

            ViewGroup.LayoutParams linearParams = viewHolder.freeVideoLayout.getLayoutParams();
            // Three badge states: VIP shows a narrow play icon at level 2 with no text; a paid
            // pack is selected with level 0 and bold "get pro" text; otherwise level 1 with normal
            // "free" text. Each branch sets visibility and width, so a recycled holder gets no
            // leftovers.
            if (isUserVip) {
                viewHolder.freeVideoLayout.setSelected(false);
                viewHolder.playIcon.setImageLevel(2);
                viewHolder.playIcon.setMinimumWidth((int) viewHolder.playIcon.getContext().getResources().getDimension(R.dimen.dp_20));
                linearParams.width = (int) viewHolder.playIcon.getContext().getResources().getDimension(R.dimen.dp_20);
                viewHolder.freeText.setVisibility(View.GONE);
                viewHolder.freeText.setText("");
            } else if (isResourcePackLocked) {
                viewHolder.freeVideoLayout.setSelected(true);
                viewHolder.playIcon.setImageLevel(0);
                viewHolder.playIcon.setMinimumWidth((int) viewHolder.playIcon.getContext().getResources().getDimension(R.dimen.dp_48));
                linearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewHolder.freeText.setVisibility(View.VISIBLE);
                viewHolder.freeText.setText(R.string.str_st_list_pro_pop_get_pro);
                viewHolder.freeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                viewHolder.freeVideoLayout.setSelected(false);
                viewHolder.playIcon.setImageLevel(1);
                viewHolder.playIcon.setMinimumWidth((int) viewHolder.playIcon.getContext().getResources().getDimension(R.dimen.dp_48));
                linearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewHolder.freeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                viewHolder.freeText.setVisibility(View.VISIBLE);
                viewHolder.freeText.setText(R.string.str_st_list_pro_pop_free);
            }
            viewHolder.freeVideoLayout.setLayoutParams(linearParams);

            // Category 16 cards are 3:4 portrait, and all others are square. For itemSize 495,
            // category 16 gets 495 x 660.
            ViewGroup.LayoutParams imageSize = viewHolder.imageLayout.getLayoutParams();
            // Only the category 9 branch resets the mask to square, undoing a 4:3 height a
            // recycled category 16 card may have left.
            if (pack.getCategory() != 16) {
                imageSize.width = imageSize.height = itemSize;
                if (9 == pack.getCategory()) {
                    RelativeLayout.LayoutParams targetParams = (RelativeLayout.LayoutParams) viewHolder.targetMask.getLayoutParams();
                    targetParams.height = itemSize;
                    targetParams.width = itemSize;
                }
            } else {
                imageSize.width = itemSize;
                imageSize.height = 4 * itemSize / 3;
                ((RelativeLayout.LayoutParams) viewHolder.targetMask.getLayoutParams()).height = 4 * itemSize / 3;
            }
            viewHolder.imageLayout.setLayoutParams(imageSize);
            // The mask flag is set by setMaskById.
            if (pack.isShowTargetMask()) {
                viewHolder.targetMask.setVisibility(View.VISIBLE);
            } else {
                viewHolder.targetMask.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == 1) {
            StoryViewHolder storyViewHolder = (StoryViewHolder) holder;
            storyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onComplete();
                    }
                }
            });
        }
    }


    /**
     * Background tint shown behind a card's image while the bitmap loads or if none is given.
     */
    protected int[] cardColors = new int[]{
            Color.parseColor("#d0e8da"),
            Color.parseColor("#92d8d0"),
            Color.parseColor("#e4bf88"),
            Color.parseColor("#f9d9a6"),
            Color.parseColor("#fccbc6"),
            Color.parseColor("#bdcee0")
    };


    /**
     * Paid packs show the pay tag only for non-VIP users, and video packs show no tag. Otherwise
     * getShopTipType picks the "new" tag for 2 and the "hot" tag for 1, and hides the tag for any
     * other value.
     */
    protected void bindTipTag(ResourceViewHolder holder, ShopResourcePackageV2 pack) {
        int tagId = pack.getShopTipType();
        if (pack.isResourceLocked()) {
            holder.tagView.setVisibility(View.GONE);
        } else {
            if (pack.isResourceConsumption()) {
                if (AppConfig.getInstance().isVip()) {
                    holder.tagView.setVisibility(View.GONE);
                } else {
                    holder.tagView.setImageResource(R.drawable.ic_shop_resourcetag_pay);
                    holder.tagView.setVisibility(View.VISIBLE);
                }
            } else {
                if (pack.isResourceVideo()) {
                    holder.tagView.setVisibility(View.GONE);
                } else {
                    if (tagId == 2) {
                        holder.tagView.setImageResource(R.drawable.ic_shop_resourcetag_new);
                        holder.tagView.setVisibility(View.VISIBLE);
                    } else if (tagId == 1) {
                        holder.tagView.setImageResource(R.drawable.ic_shop_resourcetag_hot);
                        holder.tagView.setVisibility(View.VISIBLE);
                    } else {
                        holder.tagView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    protected void bindTitle(ResourceViewHolder holder, ShopResourcePackageV2 pack) {
        // Category 9 hides the title and the split line. The other branch shows both again, so a
        // recycled holder that showed a category 9 item does not keep them hidden.
        if (pack.getCategory() == 9) {
            holder.splitLine.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
        } else {
            holder.splitLine.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(pack.getCnTitle());
        }
    }


    /**
     * Sets the card's visible parts from the current status and rebinds the click listeners each
     * time, so the lambdas always capture the package and holder now on screen.
     */
    public void bindStatus(ResourceViewHolder holder, ShopResourcePackageV2 pack) {
        int status = packageStatusChecker.getStatus(activity, pack);
        switch (status) {
            case 0: {
                holder.progressContainer.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                holder.freeVideoLayout.setVisibility(View.VISIBLE);
                break;
            }
            // A bind while status is 1 passes the item to handleResourceState, which records this
            // holder as pending, so later progress updates from that call go to the view now
            // showing the item.
            case 1: {
                holder.progressContainer.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
                holder.freeVideoLayout.setVisibility(View.GONE);
                handleResourceState(status, holder, pack);
                break;
            }
            // For a finished package, the tag is shown only when ResourceStore reports type 3 for
            // the item's key (see bindLabel). The key depends on category: the storage path for 4,
            // the title for 9, and the event name for others.
            case 2: {
                holder.progressContainer.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.freeVideoLayout.setVisibility(View.GONE);
                if (pack.getCategory() == 4) {
                    String key = getResourceKey(pack);
                    if (!TextUtils.isEmpty(key)) {
                        bindLabel(ResourceStore.getResourceType(pack.getCategory(), key), key, holder);
                    }
                } else if (pack.getCategory() == 16) {
                    int eventType = ResourceStore.getResourceType(pack.getCategory(), pack.getEventname());
                    if (eventType == 0 || eventType == 2) {
                        holder.tagView.setVisibility(View.GONE);
                    }
                } else if (pack.getCategory() == 9) {
                    bindLabel(ResourceStore.getResourceType(pack.getCategory(), pack.getTitle()), pack.getTitle(), holder);
                } else {
                    bindLabel(ResourceStore.getResourceType(pack.getCategory(), pack.getEventname()), pack.getEventname(), holder);
                }
                break;
            }
        }
        // Runs after the switch, so a default-type pack or a VIP user never sees the free or pay
        // badge, whatever the status.
        if (pack.isDefaultType() || AppConfig.getInstance().isVip()) {
            holder.freeVideoLayout.setVisibility(View.GONE);
        }
        View.OnClickListener listener = view -> onResourceClick(pack, holder, view);
        holder.image.setOnClickListener(listener);
        holder.freeVideoLayout.setOnClickListener(listener);
        holder.statusView.setOnClickListener((v) -> onResourceAction(pack, v));
    }

    private void onResourceClick(ShopResourcePackageV2 pack, ResourceViewHolder holder, View view) {
        Log.d("ResourceAdapter","-----resource id---- " + pack.getId());
        // The same listener serves the image and the badge; comparing the view id to iv_image
        // tells handleDownloadClick which one was tapped.
        handleDownloadClick(view.getId() == R.id.iv_image, holder, pack);
    }


    /**
     * Status icon tap: only status 2 does anything, handing the package to onResourcePackage;
     * default-type packs get a network-error toast instead.
     */
    private void onResourceAction(ShopResourcePackageV2 pack, View v) {
        if (isClickTooFast()) return;
        if (pack.isDefaultType()) {
            ToastUtils.showShortRes(activity, R.string.common_network_error);
            return;
        }
        if (null == activity) {
            return;
        }
        int status = packageStatusChecker.getStatus(activity, pack);
        switch (status) {
            case 2: {
                onResourcePackage(pack);
                break;
            }
        }
    }


    /**
     * VIP always hides the tag; otherwise it is visible only for type 3, showing whichever
     * drawable bindTipTag last set.
     */
    void bindLabel(int type, String eventName, ResourceViewHolder holder) {
        if (AppConfig.getInstance().isVip()) {
            holder.tagView.setVisibility(View.GONE);
        } else if (type == 3) {
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
    }


    /**
     * Sends thumbnail analytics, then opens the preview screen through an implicit intent limited
     * by setPackage to a single app package. The category, id and whole package object travel as
     * extras.
     */
    private void openDetailPreview(ShopResourcePackageV2 pack) {
        if (pack.getCategory() == 7) {
            StatAliasF.onEventWithParam(activity, "shop_sticker_thumbnail_click", "sticker_id", "" + pack.getId());
        }
        Map<String, String> map = new HashMap<>();
        String type = ResourceTypes.typeNameOf(pack.getCategory());
        map.put("category", type);
        map.put(type, pack.getCategory() == 9 ? pack.getTitle() : pack.getEventname());
        StatHelper.onEventWithMap(activity, "shop_thumb_2detail_click", map);
        Intent activityIntent = new Intent("android.intent.action.selfie.shopdetail.preview");
        activityIntent.putExtra("packageCategoryId", pack.getCategory());
        activityIntent.putExtra("packageId", pack.getId());
        activityIntent.putExtra("mShopResourcePackageV2", pack);
        activityIntent.setPackage("sweet.selfie.lite");
        // frompage passes through from the launching intent. If it is missing, the value is
        // "shopedit" when that intent carries packageCategoryId and "shopnormal" otherwise.
        String frompage = activity.getIntent().getStringExtra("frompage");
        if (TextUtils.isEmpty(frompage)) {
            frompage = activity.getIntent().hasExtra("packageCategoryId") ? "shopedit" : "shopnormal";
        }

        activityIntent.putExtra("frompage", frompage);
        if (activity.getIntent().hasExtra("packageCategoryId"))
            activityIntent.putExtra("fromshoporrecommend", "recommend_m");

        // The result comes back to the host activity's onActivityResult under request code 4097.
        activity.startActivityForResult(activityIntent, 4097);
    }

    /**
     * Debounce with a 600 ms window. lastClickTime moves only on accepted clicks, so with the last
     * accepted click at 1000, taps at 1400 and 1550 are both rejected and a tap at 1600 is
     * accepted.
     */
    protected boolean isClickTooFast() {
        long now = System.currentTimeMillis();
        //防止频繁点击
        if (now - lastClickTime < 600) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * clickedOnImage is true for the thumbnail and false for the free or pay badge. Both paths
     * share the debounce and the default-type network-error toast.
     */
    protected void handleDownloadClick(boolean clickedOnImage, ResourceViewHolder holder, ShopResourcePackageV2 pack) {
        if (isClickTooFast()) return;
        if (null != pack && pack.isDefaultType()) {
            ToastUtils.showShortRes(activity, R.string.common_network_error);
            return;
        }
        int status = packageStatusChecker.getStatus(activity, pack);
        // Thumbnail tap: a downloaded package with no network is used directly; otherwise no
        // network shows a toast and a network opens the detail preview.
        if (clickedOnImage) {
            if ((status == 2) && !NetworkUtils.isNetworkAvailable(activity)) {
                onResourcePackage(pack);
            } else {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showShortRes(activity, R.string.common_network_error);
                } else {
                    openDetailPreview(pack);
                }
            }
        } else {
            // Badge tap branches on status. For 0, it logs download analytics, starts the ad or
            // download flow, and rebinds. For 1, it resumes through handleResourceState. For 2, it
            // uses the package.
            switch (status) {
                case 0: {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.showShortRes(activity, R.string.common_network_error);
                    } else {
                        switch (pack.getCategory()) {
                            case 7: {
                                StatAliasF.onEventWithParam(activity, "shop_sticker_thumbnail_download", "sticker_id", "" + pack.getId());
                                break;
                            }
                            case 9: {
                                String sid = new DescriptionParser(pack.getDescription()).parse();
                                if (!TextUtils.isEmpty(sid)) {
                                    StatAliasF.onEventWithParam(activity, "shop_collage_download", "shop_collage_id", sid);
                                }
                                break;
                            }
                            case 16: {
                                StatAliasF.onEventWithParam(activity, "shop_photobooth_download", "photobooth_id", "" + pack.getId());
                                break;
                            }
                        }

                        Map<String, String> map = new HashMap<>();
                        String type = ResourceTypes.typeNameOf(pack.getCategory());
                        map.put("category", type);
                        map.put(type, pack.getCategory() == 9 ? pack.getTitle() : pack.getEventname());

                        StatHelper.onEventWithMap(activity, "shop_thumb_download_click", map);
                        trackEvent(pack, "shop_resource_download");

                        // handleResourceState may open the subscription screen, show the reward ad
                        // or start the download.
                        handleResourceState(status, holder, pack);
                        // Rebinding re-reads the status, so a download that has already moved the
                        // package to status 1 shows the progress view right away.
                        bindStatus(holder, pack);
                    }
                    break;
                }
                // Status 1 still needs the network, because handleResourceState then calls
                // startDownload with this holder.
                case 1: {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.showShortRes(activity, R.string.common_network_error);
                    } else {
                        handleResourceState(status, holder, pack);
                    }
                    break;
                }
                case 2: {
                    onResourcePackage(pack);
                    break;
                }
            }
        }
    }

    /**
     * Routes a download request. A paid pack for a non-VIP user opens the subscription screen with
     * request code 0x2001 and leaves the pending fields unchanged. A non-VIP user in status 0 must
     * watch the rewarded ad first. Any other case downloads at once.
     */
    protected void handleResourceState(int status, ResourceViewHolder holder, ShopResourcePackageV2 item) {
        if (item.isResourceConsumption() && !AppConfig.getInstance().isVip()) {
            if (activity != null) {
                Router.getInstance().build("subsribeact").putExtra("source", "shop").exec(activity, 0x2001);
            }
            return;
        }
        if (canShowAds()) {
            // Pending fields are set right after showRewardAd returns; onAdRewarded then reads
            // them to choose what to download.
            if (status == 0) {
                StatHelper.onEvent(holder.itemView.getContext(), "ad_shop_rv");
                if (!activity.isFinishing()) {
                    showRewardAd();
                }
                pendingHolder = holder;
                pendingPackage = item;
            } else {
                pendingHolder = holder;
                pendingPackage = item;
                startDownload();
            }

        } else {
            pendingHolder = holder;
            pendingPackage = item;
            startDownload();
        }
    }

    /**
     * Registers callbacks for slot "9" and then shows the ad. The listener lives only as long as
     * this ad, so its nRewardEarned flag starts false for each showing.
     */
    private void showRewardAd() {
        AdFacade.INSTANCE.loadRewarded("9", new MinovikAdAdapter() {
            // Set only by onAdImpression and cleared by onAdCollapsed; a reward counts only after
            // an impression and before a collapse.
            private boolean nRewardEarned = false;

            @Override
            public void onAdCollapsed(MinovikAd ad) {
                super.onAdCollapsed(ad);
                nRewardEarned = false;
                rewardGranted = true;
                StatHelper.onEvent(activity, "ad_store_reward");
                AdLogger.logRewardedShow(activity, "ad_store");
            }

            @Override
            public void onAdRewarded(MinovikAd ad) {
                super.onAdRewarded(ad);
                // Downloads only if the ad was actually shown and the host activity is still
                // alive.
                if (nRewardEarned && activity != null && !activity.isFinishing()) {
                    if (pendingPackage != null) {
                        // Records the package as a Point(category, id) in AppConfig.pointsList
                        // before the download starts.
                        AppConfig.getInstance().pointsList.add(new Point(pendingPackage.getCategory(), pendingPackage.getId()));
                    }
                    startDownload();
                }
            }

            @Override
            public void onAdImpression(MinovikAd ad) {
                super.onAdImpression(ad);
                nRewardEarned = true;
            }
        });
        AdFacade.INSTANCE.showRewarded(activity, "9");
    }

    /**
     * Works on whatever pendingPackage and pendingHolder hold. It does nothing if either is null
     * or the package already has status 2.
     */
    private void startDownload() {
        if (pendingPackage == null || pendingHolder == null) {
            return;
        }
        if (packageStatusChecker.getStatus(activity, pendingPackage) == 2)
            return;
        // Copied into locals so the callback keeps updating this holder and package even if a
        // later tap replaces the pending fields.
        ResourceViewHolder holder = pendingHolder;
        ShopResourcePackageV2 pack = pendingPackage;
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onFinish() {
                holder.freeVideoLayout.setVisibility(View.GONE);
                holder.progressContainer.setVisibility(View.GONE);
                holder.progressBar.setProgress(0);
                holder.progressText.setText("");
                holder.statusView.setVisibility(View.VISIBLE);

                // Hook for subclasses, called before the resource is recorded and the success
                // event is posted.
                onPackageReady(pack);

                //上报资源下载成功用户行为
                if (pack.getCategory() == 4) {
                    String key = getResourceKey(pack);
                    if (!TextUtils.isEmpty(key)) {
                        ResourceStore.addResource(pack.getShoptype(), pack.getCategory(), key);
                    }
                } else if (pack.getCategory() == 7) {
                    ResourceStore.addResource(pack.getShoptype(), pack.getCategory(), pack.getEventname());
                } else {
                    ResourceStore.addResource(pack.getShoptype(), pack.getCategory(), (pack.getCategory() == 9 ? pack.getTitle() : pack.getEventname()) + "_" + pack.getPackageUrlMd5());
                }

                ShopResourcePackageV2 item = pack;
                if (item != null) {
                    // Only free packs lose their tag here; a paid pack keeps its tag.
                    if (!item.isResourceConsumption()) {
                        holder.tagView.setVisibility(View.GONE);
                    }
                    trackEvent(pack, "shop_material_download_success");
                    if (AppHelper2.debugMode) {
                        Log.e("ShopDebug", "resourceadapter downloadShopResourcePackageV2 onDownloadSucceed");
                    }
                    // Broadcasts the finished resource on EventBus with action 1. The name comes
                    // from DescriptionParser for category 9 and from the event name otherwise.
                    ResourceInfo info = item.getResourceInfo().setAction(1).setResourceName(item.getCategory() == 9 ? new DescriptionParser(item.getDescription()).parse() : item.getEventname());
                    Logger.log("onDownloadSucceed", "info.getResourceName() " + info.getResourceName());
                    EventBus.getDefault().post(info);
                }
            }

            @Override
            public void onFailure(String msg) {
                showDownloadError(holder, pack);
            }

            @Override
            public void onProgress(int progress) {
                // Visibility is changed only when it differs, so frequent progress calls don't
                // reset views that are already right.
                if (holder.freeVideoLayout.getVisibility() != View.GONE)
                    holder.freeVideoLayout.setVisibility(View.GONE);
                if (holder.progressContainer.getVisibility() != View.VISIBLE)
                    holder.progressContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);
                // Locale.US keeps the digits Western; progress 42 shows as "42%".
                holder.progressText.setText(String.format(Locale.US, "%s%%", progress));
            }

            @Override
            public void onCancel() {
                showDownloadError(holder, pack);
            }
        };

        // Starts the download through ShopResourceManager; all results arrive through the callback
        // above.
        packageStatusChecker.download(pack, true, callback);
    }

    /**
     * Asset-bundled packages are keyed by relative path and others by their package directory;
     * this key is used for both ResourceStore lookup and recording.
     */
    protected String getResourceKey(ShopResourcePackageV2 pack) {
        if (ResourcePackageUtils.isAssetPackage(activity, pack)) {
            return ResourcePackageUtils.getRelativePath(pack);
        } else {
            return ResourcePackageUtils.getPackageDir(pack);
        }
    }

    protected void onPackageReady(ShopResourcePackageV2 pack) {
    }

    /**
     * Failure and cancel callbacks can arrive off the main thread, so the reset is posted to the
     * UI thread when needed. It is dropped if the activity is null.
     */
    protected void showDownloadError(ResourceViewHolder holder, ShopResourcePackageV2 pack) {
        if (Util.isOnMainThread()) {
            resetItemView(holder, pack);
        } else {
            if (null == activity) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetItemView(holder, pack);
                }
            });
        }
    }

    /**
     * Puts the card back into the not-downloaded look: no progress, no status icon, the badge
     * shown, and the tag recomputed.
     */
    public void resetItemView(ResourceViewHolder holder, ShopResourcePackageV2 pack) {
        holder.progressContainer.setVisibility(View.GONE);
        holder.progressBar.setProgress(0);
        holder.progressText.setText("");
        holder.statusView.setVisibility(View.GONE);
        holder.freeVideoLayout.setVisibility(View.VISIBLE);
        bindTipTag(holder, pack);
    }

    /**
     * Nothing is sent for a null package. Categories other than 7, 9 and 16 are logged with type
     * "none". The "from" value falls back to "recommend_m" or "shop" (unlike the preview intent's
     * "shopedit" and "shopnormal").
     */
    protected void trackEvent(ShopResourcePackageV2 pack, String event) {
        String type = "none";
        if (pack == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        String shopId;
        try {
            shopId = String.valueOf(pack.getId());
        } catch (Exception e) {
            e.printStackTrace();
            shopId = "none";
        }
        switch (pack.getCategory()) {
            case 7: {
                type = "sticker";
                break;
            }
            case 9: {
                type = "collage";
                break;
            }
            case 16: {
                type = "makeup";
                break;
            }
        }
        String from = activity.getIntent().getStringExtra("frompage");
        map.put(type, shopId);
        map.put("category", type);
        String fromTmp = TextUtils.isEmpty(from) ? (activity.getIntent().hasExtra("packageCategoryId") ? "recommend_m" : "shop") : from;
        map.put("from", fromTmp);
        StatHelper.onEventWithMap(activity.getApplicationContext(), event, map);
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    public int getItemSize() {
        return itemSize;
    }

    /**
     * Called for packages in status 2. It forwards to the activity's listener if there is one,
     * then sends the "use" analytics event even without a listener.
     */
    @Override
    public void onResourcePackage(ShopResourcePackageV2 item) {
        if (null != actionListener) {
            actionListener.onResourcePackage(item);
        }
        if (null != activity && null != item) {
            Map<String, String> map = new HashMap<>();
            String type = ResourceTypes.typeNameOf(item.getCategory());
            map.put("category", type);
            map.put(type, item.getCategory() == 9 ? item.getTitle() : item.getEventname());

            StatHelper.onEventWithMap(activity.getApplicationContext(), "shop_thumb_use_click", map);
        }
    }


    /**
     * VIP users see no rewarded ads and download directly.
     */
    public boolean canShowAds() {
        return !AppConfig.getInstance().isVip();
    }

    /**
     * Story card holder, bound only with a click listener in onBindViewHolder.
     */
    class StoryViewHolder extends RecyclerView.ViewHolder {
        private StoryFlipper storyFlipper;

        public StoryViewHolder(View itemView) {
            super(itemView);
            storyFlipper = itemView.findViewById(R.id.sf_story);
        }
    }

    /**
     * Inner (non-static) class: the constructor reads the adapter's itemSize, so holders sized
     * here match the grid computed in the adapter's constructor.
     */
    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        public TextView freeText;
        public ImageView playIcon;
        public ImageView image = null;
        public TextView title = null;
        public ImageView tagView = null;     //图片上tag 标志
        public ProgressBar progressBar = null;     //下载状态
        public ImageView statusView = null;    //下载完成状态
        public ImageView targetMask;
        public View imageLayout = null;
        public FrameLayout progressContainer;
        public View splitLine = null;
        public TextView progressText;
        public ConstraintLayout freeVideoLayout;

        public ResourceViewHolder(View itemView) {
            super(itemView);

            imageLayout = itemView.findViewById(R.id.rl_image_layout);
            splitLine = itemView.findViewById(R.id.view_line_splite);
            ViewGroup.LayoutParams imageSize = imageLayout.getLayoutParams();
            imageSize.width = imageSize.height = itemSize;

            imageLayout.setLayoutParams(imageSize);

            title = itemView.findViewById(R.id.tv_txtName);
            ViewGroup.LayoutParams titlePar = title.getLayoutParams();
            titlePar.width = itemSize;
            // The title height keeps a 35:165 ratio to the card width; for itemSize 495 that is
            // 105 pixels.
            titlePar.height = 35 * itemSize / 165;
            title.setLayoutParams(titlePar);

            image = itemView.findViewById(R.id.iv_image);
            tagView = itemView.findViewById(R.id.iv_tag);
            statusView = itemView.findViewById(R.id.iv_resourece_status);
            progressBar = itemView.findViewById(R.id.progress);
            freeText = itemView.findViewById(R.id.tv_free);
            playIcon = itemView.findViewById(R.id.iv_play_icon);
            targetMask = itemView.findViewById(R.id.iv_target_mask);
            // The mask starts square; onBindViewHolder changes its height for category 16 cards.
            RelativeLayout.LayoutParams targetParams = (RelativeLayout.LayoutParams) targetMask.getLayoutParams();
            targetParams.width = itemSize;
            targetParams.height = itemSize;
            progressContainer = itemView.findViewById(R.id.fl_progress_container);
            progressText = itemView.findViewById(R.id.tv_progress);
            freeVideoLayout = itemView.findViewById(R.id.cst_free_video);
        }
    }

    /**
     * Matches the spacing used in itemSize. Even positions (left column) get the full gap on the
     * left and half in the middle, and odd positions the reverse; for spacing 30, position 0 gets
     * 30 and 15 and position 1 gets 15 and 30.
     */
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);
                int plus = pos % 2;
                outRect.left = (plus) != 0 ? (itemSpacing / 2) : itemSpacing;
                outRect.right = plus == 0 ? (itemSpacing / 2) : itemSpacing;
                // Only the first row gets top spacing.
                if (pos < 2) {
                    outRect.top = itemSpacing;
                }
                // Bottom spacing goes on the last row. With 5 items, only position 4 gets it; with
                // 6 items, positions 4 and 5 do.
                if ((getItemCount() % 2 == 1 && pos == getItemCount() - 1)
                        || (getItemCount() % 2 == 0 && pos >= getItemCount() - 2)) {
                    outRect.bottom = itemSpacing;
                }
                // Category 9 cards get bottom spacing in every row.
                if (packages.get(pos).getCategory() == 9) {
                    outRect.bottom = itemSpacing;
                }
            }
        };
    }


    /**
     * Marks the first package with a matching id for the target mask and returns its position. If
     * no id matches, nothing is marked and 0 is returned. The caller must refresh the list to show
     * the mask.
     */
    public int setMaskById(int itemId) {
        int position = 0;
        for (int i = 0; i < packages.size(); i++) {
            if (itemId == packages.get(i).getId()) {
                position = i;
                packages.get(i).setShowTargetMask(true);
                break;
            }
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Only the first item can become the story card, and only in story mode when it is
        // category 9; every other position is a normal card.
        if (position == 0 && packages != null && storyMode) {
            ShopResourcePackageV2 pack = packages.get(position);
            if (pack.getCategory() == 9) {
                type = 1;
            }
        }
        return type;
    }

    public void setItemClickListener(CompleteCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
