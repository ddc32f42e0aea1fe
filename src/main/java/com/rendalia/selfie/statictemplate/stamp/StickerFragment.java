/*
 * Shows a sticker picker: a horizontal strip of stamp categories and, above it, a three-column
 * grid of the stamps in the chosen category. The strip is built from StampCategoryFactory with
 * time categories removed, and shop packages for category id 7 are added once the presenter
 * reports them. Choosing a category either shows its local stamps or first downloads them, and
 * choosing a stamp resolves an image path and hands it to the StickerActionListener.
 * selectedCategoryIndex, currentRoot, currentCategory and downloadStates are shared by the click
 * handlers, the download callbacks and the EventBus subscriber. onCreate must run before
 * onCreateView because the category setup relies on the presenter it creates.
 */
package com.rendalia.selfie.statictemplate.stamp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.route.Router;
import com.melnetor.ui.FixBugLinearLayoutManager;
import com.melnetor.util.ToastUtils;
import com.rendalia.selfie.statictemplate.R;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.shop.thumb.ThumbMapLoader;
import com.cydelor.advanceditor.editbase.shop.download.ShopDownloadManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.CategoryPresenter;
import com.cydelor.advanceditor.editbase.shop.mvp.contract.ShopPackageCallbacks;
import com.cydelor.advanceditor.editbase.stamp.Stamp;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.advanceditor.editbase.stamp.StampCategoryFactory;
import com.cydelor.advanceditor.editbase.stamp.TimeStampCategory;
import com.cydelor.advanceditor.editbase.util.PrefsUtil;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener for the buttons and background layouts, as the stamp grid's click
 * listener, and as the presenter's listener for loaded shop packages.
 */
public class StickerFragment extends Fragment implements View.OnClickListener, StampGridAdapter.StampClickListener, ShopPackageCallbacks.OnPackagesLoadedListener {
    private Context context;
    private View rootView;

    private View storeButton = null;
    private StickerActionListener callback;

    private RecyclerView categoryRecycler = null;
    private StampCategoryAdapter categoryAdapter = null;
    private LinearLayout categoryLayout;
    private RelativeLayout bottomSoftenLayout;
    private StampCategory currentCategory = null;

    /**
     * Root of the category whose stamps are being shown, or empty while the list is hidden; a
     * download callback compares against it to drop results for a category no longer shown.
     */
    private String currentRoot = "";
    /**
     * Adapter position of the open category, or -1 when none is open; it is shifted when shop
     * categories are added to the strip.
     */
    private int selectedCategoryIndex = -1;

    private ImageView newTagIcon;

    //stamp list
    private View stampListLayout = null;
    private RecyclerView stampRecycler = null;
    private ImageView loadingView = null;
    /**
     * Keyed by shop resource id: false when a package is listed from the shop, true once its
     * stamps download and show; handed to the category adapter with each update.
     */
    private Map<Integer, Boolean> downloadStates = new HashMap<>();

    private CategoryPresenter presenter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the fragment is not attached, so the presenter always gets a real Activity.
        Activity activity = (Activity) Objects.requireNonNull(getActivity());
        presenter = new CategoryPresenter(activity);
        presenter.setListener(this);
        // Needed for the @Subscribe method below; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    public interface StickerActionListener {
        void onFinish();

        /**
         * Receives the resolved image path built in onStampClick; its answer decides whether the
         * stamp is applied.
         */
        boolean canApplyStamp(String path);

        /**
         * Receives the category name and grid position joined by the file separator, not a path.
         */
        void applyStamp(String name);
    }

    public void setCallback(StickerActionListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        rootView = view;
        context = view.getContext();
        view.findViewById(R.id.editor_button_cancel).setOnClickListener(this);
        // Ripple backgrounds are only set on API 21 and up; older devices keep the layout's
        // default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.editor_button_cancel).setBackgroundResource(com.cydelor.advanceditor.photoedit.R.drawable.adedit_ripple_round_faceditor_bg);
        }
        view.findViewById(R.id.editor_button_confirm).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.editor_button_confirm).setBackgroundResource(com.cydelor.advanceditor.photoedit.R.drawable.adedit_ripple_round_faceditor_bg);
        }

        stampListLayout = view.findViewById(R.id.stamp_list_layout);
        stampListLayout.setOnClickListener(this);
        categoryLayout = view.findViewById(R.id.ll_stamp_cate_layout);
        categoryLayout.setOnClickListener(this);

        bottomSoftenLayout = view.findViewById(R.id.bottom_soften_rl);
        bottomSoftenLayout.setOnClickListener(this);

        storeButton = view.findViewById(R.id.ll_store);
        storeButton.setOnClickListener(this);

        stampRecycler = view.findViewById(R.id.stamp_list);
        stampRecycler.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        stampRecycler.setVerticalFadingEdgeEnabled(false);

        loadingView = view.findViewById(R.id.iv_stamp_loading);

        newTagIcon = view.findViewById(R.id.stamp_image_new_icon);
        // The new tag shows until the store is opened once; with no stored value it defaults to
        // shown.
        newTagIcon.setVisibility((boolean) PrefsUtil.getPref(context, "spkey_cut_view_show_new_tag", true)
                ? View.VISIBLE : View.GONE);
        // Runs last because it uses rootView and context, which are set above.
        initCategories();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initCategories() {
        categoryRecycler = rootView.findViewById(R.id.recyclerview_stamp_cate);
        FixBugLinearLayoutManager layoutManager = new FixBugLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(layoutManager);

        // The factory is reset before getCates here, in reloadCategories and in onPackagesLoaded,
        // so each rebuild starts from a fresh reset.
        StampCategoryFactory.reset();
        List<StampCategory> categories = StampCategoryFactory.getCates(context);
        removeTimeCategories(categories);
        categoryAdapter = new StampCategoryAdapter(context, categories);

        categoryAdapter.setOnItemClickListener((view, position, item) -> onCategoryItem(view, position, item));
        categoryRecycler.setAdapter(categoryAdapter);
        // Shop packages are requested only after the adapter exists, because onPackagesLoaded
        // returns early while categoryAdapter is null.
        loadShopPackages();
    }

    private void onCategoryItem(View v, int position, Object o) {
        onItemSelected(position, o);
    }

    public void setCategoryEnabled(boolean enable) {
        if (categoryAdapter != null) {
            categoryAdapter.setEnabled(enable);
        }
    }

    public void refreshCategories() {
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes entries through the iterator so the list can be changed in place during the loop; a
     * null list is ignored.
     */
    private void removeTimeCategories(List<StampCategory> categories) {
        if (categories != null) {
            Iterator<StampCategory> it = categories.iterator();
            while (it.hasNext()) {
                StampCategory category = it.next();
                if (category instanceof TimeStampCategory) {
                    it.remove();
                }
            }
        }
    }

    public void reloadCategories() {
        if (categoryAdapter == null) {
            return;
        }
        StampCategoryFactory.reset();
        List<StampCategory> categories = StampCategoryFactory.getCates(context);
        removeTimeCategories(categories);
        // Passes the current selection so the adapter can keep the highlighted category after the
        // rebuild.
        categoryAdapter.updateCategories(categories,selectedCategoryIndex);
        loadShopPackages();
    }

    private void loadShopPackages() {
        if (presenter != null) {
            presenter.loadPackages(7);
        }
    }

    /**
     * Either shows stored stamps at once or downloads them first, then may start a background
     * update, and finally records the category as current.
     */
    private void selectCategory(final StampCategory category) {
        if (category instanceof TimeStampCategory) {
            stampListLayout.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            stampListLayout.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        }
        // Cancels the previous category's downloads before currentRoot changes to the new
        // category.
        cancelDownloads();
        currentRoot = category.mRoot;

        boolean shouldShowProgress = false;
        // Stamps that must be downloaded need a network; without one the list closes and the
        // selection resets.
        if (category.isLocalStampsInvalid()) {
            if (!CommonUtil.isNetworkAvailable(context)) {
                ToastUtils.showShortRes(context, R.string.adedit_common_network_error);
                hideStampList();
                return;
            }

            shouldShowProgress = true;
            stampListLayout.setVisibility(View.VISIBLE);
            stampRecycler.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) loadingView.getDrawable();
            drawable.start();
            // The download's success or error callback ends the progress view; both the empty and
            // the error cases close the list with a network error toast.
            ShopDownloadManager.getInstance().download(context, category, new ThumbMapLoader.ThumbMapCallback() {
                @Override
                public void onSuccess(List<String> thumbList) {
                    // ignore results for a category that is no longer selected
                    if (!category.mRoot.equals(currentRoot)) {
                        return;
                    }
                    StampGridAdapter adapter = new StampGridAdapter(context, category);
                    // A download that yields no stamps is treated like a network failure.
                    if (adapter.getItemCount() == 0) {
                        hideStampList();
                        ToastUtils.showShortRes(context, R.string.adedit_common_network_error);
                    } else {
                        downloadStates.put(category.getResId(), true);
                        // A null list lets the adapter refresh only the download states.
                        categoryAdapter.updateWithStates(null,downloadStates);
                        stampRecycler.setAdapter(adapter);
                        adapter.setListener(StickerFragment.this);
                        stampRecycler.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        ResourceOrderUtil.addResourceOrder(category.getShopType(), 7,
                                category.getName().toLowerCase());
                    }
                }

                @Override
                public void onError() {
                    hideStampList();
                    ToastUtils.showShortRes(context, R.string.adedit_common_network_error);
                }
            });
        } else {
            stampListLayout.setVisibility(View.VISIBLE);
            StampGridAdapter adapter = new StampGridAdapter(context, category);
            stampRecycler.setAdapter(adapter);
            adapter.setListener(StickerFragment.this);
            stampRecycler.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        // Runs on both paths, but a background update starts only when no download is already
        // showing progress.
        updateCategoryIfNeeded(shouldShowProgress, category);

        // Set after the download starts, so stamp clicks can name the category once its grid
        // appears.
        currentCategory = category;
    }

    private void updateCategoryIfNeeded(boolean shouldShowProgress, final StampCategory category) {
        boolean needUpdate = category.isNeedUpdate(context, category.getResId());
        if (!needUpdate) {
            return;
        }
        if (!shouldShowProgress) {
            if (!CommonUtil.isNetworkAvailable(context)) {
                return;
            }

            // The update runs on its own thread with a null callback, so its result never changes
            // the grid now shown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadCategory(category);
                }
            }, "updateServerStampsThread").start();
        }
    }

    private void downloadCategory(StampCategory category) {
        ShopDownloadManager.getInstance().download(context, category, null);
    }

    @Override
    public void onStampClick(View v, int position) {
        Stamp stamp = (Stamp) v.getTag();
        if (stamp == null) {
            return;
        }
        if (callback != null) {
            String path = stamp.getPath();
            // local stamps prefer the thumbnail when it exists
            if (!path.startsWith("/")) {
                path += "/" + "stamp.png";
            } else {
                File file = new File(path + "/" + "thumb.png");
                if (file.exists()) {
                    path += "/" + "thumb.png";
                } else {
                    path += "/" + "stamp.png";
                }
            }
            // Asked even when no category is current, but a stamp is applied only when
            // currentCategory is set and this returns true.
            boolean ready = callback.canApplyStamp(path);
            if (currentCategory != null) {
                placeholder();
                if (ready) {
                    hideStampList();
                    // For a category named "Cute" and position 4 this passes "Cute/4" on
                    // Unix-style separators.
                    callback.applyStamp(currentCategory.getName() + File.separator + position);
                    cancelDownloads();
                }
                Log.d("tp_onevent", "onItemClick " + currentCategory.getName() + File.separator + position);
            }
        }

    }

    private void placeholder() {

    }

    /**
     * The manager instance is checked for null before cancelling.
     */
    private void cancelDownloads() {
        ShopDownloadManager dm = ShopDownloadManager.getInstance();
        if (dm != null) {
            dm.cancelAll();
        }
    }

    /**
     * Cloud stamp categories need a network before anything else happens; a null item closes the
     * list.
     */
    public void onItemSelected(int position, Object o) {
        if (null != o && o instanceof StampCategory) {
            if (((StampCategory) o).isYunStamp()) {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showShortRes(context, R.string.adedit_common_network_error);
                    return;
                }
            }
        }

        if (null == o) {
            hideStampList();
            return;
        }
        // Tapping the open category again closes it: with index 2 open, tapping 2 hides the list,
        // while tapping 3 opens category 3.
        if (selectedCategoryIndex != position && o instanceof StampCategory) {
            selectedCategoryIndex = position;
            selectCategory((StampCategory) o);

            if (categoryAdapter != null) {
                // The highlight is set on a later frame, after the stamp list has been switched.
                rootView.post(() -> {
                    syncSelection();
                });
            }
        } else {
            hideStampList();
        }
    }

    private void syncSelection() {
        categoryAdapter.setSelectedPosition(selectedCategoryIndex);
    }

    private void hideStampList() {
        stampListLayout.setVisibility(View.GONE);
        // Resetting the index means the next tap on any category, even the one just closed, opens
        // it again.
        selectedCategoryIndex = -1;

        // The adapter's highlight is cleared only once a category has been opened at least once.
        if(currentCategory!=null){
            categoryAdapter.setSelectedPosition(- 1);
        }
        currentRoot = "";
    }

    /**
     * Returns true when it consumed the back press by closing an open stamp list, false so the
     * host can handle it otherwise.
     */
    public boolean onBackPressed() {
        if (stampListLayout != null && stampListLayout.getVisibility() == View.VISIBLE) {
            hideStampList();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_store) {
            EditEventTracker.reportEvent(context, "edit_sticker_shop_click");
            // Opens the shop for package category 7; the new tag is hidden and its preference set
            // to false, so it stays hidden later.
            Router.getInstance()
                    .build("shop")
                    .putExtra("packageCategoryId", 7)
                    .putExtra("frompage", "static_editor")
                    .exec(Objects.requireNonNull(getActivity()));
            if (newTagIcon.getVisibility() == View.VISIBLE) {
                newTagIcon.setVisibility(View.GONE);
                PrefsUtil.putPref(context, "spkey_cut_view_show_new_tag", false);
            }
        } else if (id == R.id.editor_button_cancel) {
            if (callback != null) {
                callback.onFinish();
                cancelDownloads();
            }
        } else if (id == R.id.editor_button_confirm) {
            if (callback != null) {
                callback.onFinish();
                cancelDownloads();
            }
        } else if (id == R.id.stamp_list_layout || id == R.id.ll_stamp_cate_layout
                || id == R.id.bottom_soften_rl) {
            hideStampList();
        }
    }

    /**
     * Reacts only to events for category 7 once the strip exists: action 1 rebuilds the
     * categories, action 2 finds the category for the resource path and opens and scrolls to it.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo event) {
        if (event == null) {
            return;
        }
        if (event.getCategory() != 7) {
            return;
        }
        if (categoryAdapter == null) {
            return;
        }

        LogUtil.logError("mira", "onShopResourceInfoEventAttached" + "  resourceName = " + event.getResourceName());

        switch (event.getAction()) {
            case 1:
                reloadCategories();
                break;
            case 2:
                LogUtil.logError("mira", "onShopResourceInfoEventAttached" + "  action = " +
                        "ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                String path =  ShopResourcePaths.getResourcePath(event);
                int index = categoryAdapter.indexOfPath(path);

                // When the found index is already selected nothing happens, so using a resource
                // does not close its open list.
                if (selectedCategoryIndex != index && categoryRecycler != null) {
                    categoryRecycler.post(() -> {
                        scrollToCategory(index);
                    });
                }

                break;
            default:
                break;
        }
    }

    /**
     * Goes through onItemSelected so the same network check and toggle rules apply before
     * scrolling.
     */
    private void scrollToCategory(int index) {
        Object o = categoryAdapter.getItem(index);
        onItemSelected(index, o);
        categoryRecycler.smoothScrollToPosition(index);
    }

    /**
     * Builds one cloud StampCategory per shop package, marks each not yet downloaded, and hands
     * them with the states to the adapter.
     */
    @Override
    public void onPackagesLoaded(List<ShopResourcePackageV2> results, int categoryId) {
        if (results == null || results.isEmpty()) {
            return;
        }
        if (categoryAdapter == null) {
            return;
        }
        if (categoryId != 7) {
            return;
        }
        List<StampCategory> stampCategories = new LinkedList<>();
        for(ShopResourcePackageV2 resource : results){
            StampCategory category = new StampCategory(context,ShopResourcePaths.getPackagePath(resource));
            category.setShopResourcePackageV2(resource.getResourceInfo());
            category.setResId(resource.getId());
            category.setThumbNetUrl(resource.getImgurl());
            category.setPackageNetUrl(resource.getPackageurl());
            category.setName(resource.getEventname());
            category.setYunStamp(true);
            downloadStates.put(resource.getId(),false);
            stampCategories.add(category);
        }
        StampCategoryFactory.reset();
        categoryAdapter.updateWithStates(stampCategories,downloadStates);
        // shift the current selection by the number of added shop categories
        if(selectedCategoryIndex != -1) {
            selectedCategoryIndex += stampCategories.size();
            if (categoryAdapter != null) {
                rootView.post(() -> {
                    syncSelectionAfterLoad();
                });
            }
        }
        // Posted so the scroll runs after the adapter update has been laid out.
        rootView.post(() -> {
            scrollToSelectedCategory();
        });
    }

    private void syncSelectionAfterLoad() {
        categoryAdapter.setSelectedPosition(selectedCategoryIndex);
    }

    private void scrollToSelectedCategory() {
        // Scrolls only when a category is open and its index is within the adapter's item count.
        if(categoryRecycler != null && selectedCategoryIndex !=-1 && selectedCategoryIndex < categoryAdapter.getItemCount()){
            categoryRecycler.smoothScrollToPosition(selectedCategoryIndex);
        }
    }



}
