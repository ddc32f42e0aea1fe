/*
 * Hosts the photo editor's sticker ("stamp") screen: a horizontal category strip, a drop-down grid
 * of the open category's stamps, and a canvas driven by a StampEditEngine. Local categories are
 * listed at once, and shop packages come in later through CategoryPresenter into onPackagesLoaded.
 * Shop download and use events come in over EventBus. A category with invalid local content is
 * downloaded by ShopDownloadManager before its grid shows. Picking a stamp adds it to the engine
 * and records a "category/position" name in selectedStamps, which drives the subscribe banner, the
 * analytics and the purchase check in confirm. Confirm either commits at once through onStart or
 * first goes through the resource listener's login gate.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.BooleanCallback;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.base.SimpleItemClickListener;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.shop.download.ShopDownloadManager;
import com.cydelor.advanceditor.editbase.shop.thumb.ThumbMapLoader;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.CategoryPresenter;
import com.cydelor.advanceditor.editbase.shop.mvp.contract.ShopPackageCallbacks;
import com.cydelor.advanceditor.editbase.stamp.Stamp;
import com.cydelor.advanceditor.editbase.stamp.StampCategory;
import com.cydelor.advanceditor.editbase.stamp.StampCategoryFactory;
import com.cydelor.advanceditor.editbase.stamp.TimeStamp;
import com.cydelor.advanceditor.editbase.stamp.TimeStampCategory;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.advanceditor.editbase.util.PreferenceUtil;
import com.cydelor.advanceditor.editbase.util.PrefsUtil;
import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.advanceditor.editbase.util.UnlockUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.enhance2.StickManager;
import com.cydelor.advanceditor.photoedit.enhance2.StickWidget;
import com.cydelor.advanceditor.photoedit.enhance2.TimeStampItemFactory;
import com.cydelor.advanceditor.photoedit.stamp.StampAdapter;
import com.cydelor.advanceditor.photoedit.stamp.StampCategoryAdapter;
import com.cydelor.advanceditor.photoedit.stamp.brush.StickEraserEditor;
import com.cydelor.advanceditor.photoedit.stamp.engine.StampEditEngine;
import com.cydelor.advanceditor.photoedit.stamp.eraser.EraserCourseDialog;
import com.cydelor.common.utils.BackgroundExecutor;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives its own clicks, the presenter's package results and stamp taps from the grid adapter,
 * so one instance is wired as the listener in several places.
 */
public class EditorViewStamp extends PhotoEditorViewBase implements View.OnClickListener,
        ShopPackageCallbacks.OnPackagesLoadedListener, StampAdapter.OnStampClickListener {
    /**
     * The same object as the base class's editor, cast once in initView so that stamp-specific
     * calls need no cast.
     */
    private StampEditEngine stampEngine;
    private StampCategoryAdapter categoryAdapter = null;
    private StampCategory currentCategory = null;
    private View categoryPanel = null;
    private RecyclerView stampRecyclerView = null;
    private ImageView loadingIcon = null;
    /**
     * Root of the category whose panel is open; "" when none is. Download callbacks compare
     * against it to drop results for a category the user has since left.
     */
    private String currentCategoryRoot = "";
    private TimeStampItemFactory timeStampLoader;
    Map<String, View> stampViewCache = new HashMap<>();
    private boolean loaded = false;
    private RecyclerView categoryRecyclerView = null;

    /**
     * Adapter position of the open category, or -1 when the panel is closed. Tapping the same
     * position again closes the panel.
     */
    private int selectedCategoryIndex = -1;

    private ImageView newIconView;

    /**
     * downloaded state of each category, keyed by resource id
     */
    private Map<Integer, Boolean> categoryDownloadState = new HashMap<>();
    private View storeView = null;
    private CategoryPresenter stampCategoryPresenter = null;

    private StickEraserEditor panelController = null;
    private EraserCourseDialog eraserDialog = null;
    private TextView subscribeBanner = null; // 处理瀑布流订阅引导
    /**
     * One entry per sticker placed, as "categoryName/position". The stick listener keeps entries
     * in the same index order as the engine's stickers, because removals and taps are looked up by
     * the engine's index.
     */
    private final List<String> selectedStamps = new ArrayList<>();
    List<String> stampNameList = new ArrayList<>();
    private String fromActivity;

    /**
     * Layout-inflation constructor; all set-up is shared with the manager constructor through
     * initView.
     */
    public EditorViewStamp(Context context, AttributeSet set) {
        super(context, set);
        initView();
    }

    /**
     * The base constructor builds the engine through createEngine, so stampEngine can be read from
     * editor in initView.
     */
    public EditorViewStamp(Context context, EditManager manager) {
        super(context, manager, 2);
        initView();
    }

    @Override
    protected EditEngine createEngine(EditManager manager) {
        return new StampEditEngine(context, manager);
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_editor_view_base_stamp, this);
    }

    /**
     * Sizes the bottom panel and both of its row groups from EditConfig. Each group's first child
     * gets bottom bar height minus top bar height, and its second child gets the top bar height;
     * for example 300 and 100 give 200 and 100. It assumes the bottom panel holds two ViewGroups,
     * each with at least two children. Any mismatch is swallowed, so the bar height and display
     * margin are still applied.
     */
    @Override
    protected void adjustPanelHeights() {
        bottomPanel.getLayoutParams().height = EditConfig.getInstance().getBottomBarHeight();
        RelativeLayout.LayoutParams displayLayoutParams =
                (RelativeLayout.LayoutParams) displayView.getLayoutParams();
        displayLayoutParams.bottomMargin = EditConfig.getInstance().getBottomBarHeight();
        try {
            final int contentHeight = EditConfig.getInstance().getBottomBarHeight() - EditConfig.getInstance().getTopBarHeight();
            ViewGroup categoryRoot = (ViewGroup) bottomPanel.getChildAt(0);
            categoryRoot.getChildAt(0).getLayoutParams().height = contentHeight;
            categoryRoot.getChildAt(1).getLayoutParams().height = EditConfig.getInstance().getTopBarHeight();

            ViewGroup stampRoot = (ViewGroup) bottomPanel.getChildAt(1);
            stampRoot.getChildAt(0).getLayoutParams().height = contentHeight;
            stampRoot.getChildAt(1).getLayoutParams().height = EditConfig.getInstance().getTopBarHeight();
        } catch (Exception e) {
        }
    }

    /**
     * Order matters here. The engine cast needs the base constructor to have run createEngine. The
     * presenter listener must be set before initCategoryList asks for packages. The stamp panel
     * must be inflated into bottomPanel before adjustPanelHeights walks its children.
     */
    private void initView() {
        stampEngine = (StampEditEngine) editor;
        timeStampLoader = new TimeStampItemFactory(context);
        stampCategoryPresenter = new CategoryPresenter(stampEngine.getSession().getActivity());
        stampCategoryPresenter.setListener(this);

        setTitle(R.string.adedit_edt_lbl_stamp);
        inflate(getContext(), R.layout.adedit_editor_panel_stamp_bottom, bottomPanel);
        adjustPanelHeights();
        onPrepare();

        newIconView = bottomPanel.findViewById(R.id.stamp_image_new_icon);
        // A missing preference counts as true, so the "new" badge shows until the store button is
        // first tapped.
        boolean showNew = (boolean) PrefsUtil.getPref(context, "spkey_cut_view_show_new_tag", true);
        newIconView.setVisibility(showNew ? VISIBLE : GONE);

        storeView = bottomPanel.findViewById(R.id.ll_store);
        storeView.setOnClickListener(this);

        // Full-size overlay laid out above the bottom bar and hidden at first. Tapping its
        // background or the bottom bar closes it through hideCategoryPanel.
        categoryPanel = inflate(getContext(), R.layout.adedit_editor_panel_stamp_list, null);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        categoryPanel.setVisibility(GONE);
        View.OnClickListener panelHideListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCategoryPanel();
            }
        };

        categoryPanel.setOnClickListener(panelHideListener);
        bottomPanel.setOnClickListener(panelHideListener);
        addView(categoryPanel, params);

        stampRecyclerView = findViewById(R.id.stamp_list);
        // Three-column vertical grid for the open category's stamps.
        stampRecyclerView.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false));
        stampRecyclerView.setVerticalFadingEdgeEnabled(false);

        loadingIcon = findViewById(R.id.iv_stamp_loading);

        initCategoryList();

        // Compare-with-original stays hidden and disabled until a stamp is added successfully in
        // onStampClick.
        originalButton.setVisibility(View.GONE);
        originalButton.setBackgroundResource(R.drawable.adedit_but_original_disable);
        originalButton.setEnabled(false);

        // Mirrors engine changes into selectedStamps so that the list index keeps matching the
        // engine's sticker index.
        stampEngine.setStampListener(new StickManager.StickManagerListener() {
            @Override
            public void onStickerAdded(int index) {
                try {
                    if (selectedStamps != null) {
                        // Appends a second copy of the name at the given index. If the index is
                        // past the list end, the exception is swallowed and the list is left
                        // unchanged.
                        selectedStamps.add(selectedStamps.get(index));
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onStickerRemoved(int index) {
                if (selectedStamps != null && selectedStamps.size() > 0) {
                    // An index outside the list is ignored. The banner is hidden outright once
                    // nothing is left, or else recomputed from the remaining stickers.
                    if (index < selectedStamps.size()) {
                        // 移除当前的选中的stamp
                        selectedStamps.remove(index);
                        // 更新banner
                        if (selectedStamps.isEmpty()) {
                            subscribeBanner.setVisibility(GONE);
                        } else {
                            updateBannerVisibility(selectedStamps);
                        }
                    }
                }
            }

            @Override
            public void onStickersEmpty() {
                // With no stickers left, the compare button goes back to the disabled state set in
                // initView.
                originalButton.setVisibility(View.GONE);
                originalButton.setBackgroundResource(R.drawable.adedit_but_original_disable);
                originalButton.setEnabled(false);
            }

            @Override
            public void onStickerRotated(int index) {
                if (panelController != null) {
                    panelController.show();
                }
            }

            @Override
            public void onStickerFlipped(int index) {

            }

            @Override
            public void onStickerTapped(StickWidget stampView) {
                // Moves the tapped sticker's name to the end, so the list follows tap order; index
                // comes from the engine and is used unchecked.
                int index = stampEngine.indexOfStamp(stampView);
                String category = selectedStamps.get(index);
                // 移除当前的选中的stamp，并添加至最后方
                selectedStamps.remove(index);
                selectedStamps.add(category);
            }
        });

        findViewById(R.id.iv_eraser_guide).setVisibility(View.GONE);
        findViewById(R.id.iv_eraser_guide).setOnClickListener(this);
        subscribeBanner = findViewById(R.id.tv_subscribe_banner);
        subscribeBanner.setClickable(true);
        subscribeBanner.setFocusable(true);
        // The banner tap is handed to the resource listener's load when one is set.
        subscribeBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resourceListener != null) {
                    resourceListener.load();
                }
            }
        });

        // Registered for shop ResourceInfo events; hidePanels unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Takes each name's text before the first separator as its category, e.g. "hearts/4" gives
     * "hearts". Shows the banner if any such category has resource type 3 under type 7 and is not
     * unlocked, and hides it otherwise. The loop stops at the first match.
     */
    private void updateBannerVisibility(List<String> selectedCategories) {
        boolean unlock = false;
        for (String category : selectedCategories) {
            String[] props = category.split(File.separator);
            if (props != null && props.length > 0) {
                String lockCate = props[0];
                int lockType = ResourceOrderUtil.getResourceType(7, lockCate.toLowerCase());
                if (lockType == 3 && !UnlockUtil
                        .isUnlocked(context, lockCate.toLowerCase())) {
                    unlock = true;
                    break;
                }
            }
        }
        if (unlock) {
            subscribeBanner.setVisibility(VISIBLE);
        } else {
            subscribeBanner.setVisibility(GONE);
        }

    }

    /**
     * The store entry is shown only when the listener reports availability for this edit mode with
     * flag 3; it is hidden when no listener is set.
     */
    @Override
    public void setResourceListener(ResourceOperator listener) {
        super.setResourceListener(listener);
        if (storeView != null) {
            boolean available = resourceListener != null
                    && resourceListener.isResourceAvailable(editMode, 3);
            storeView.setVisibility(available ? VISIBLE : GONE);
        }
    }

    private void resetState() {
    }

    /**
     * Commits the edit. Pending changes are read before the snapshot replaces the working image,
     * and history gets the new bitmap only when there were changes. Then two analytics events are
     * sent: one with item1..itemN taken from selectedStamps in order, and one with the engine's
     * stamp count. super.onStart runs last.
     */
    @Override
    public void onStart() {
        boolean changed = hasPendingChanges();
        if (stampEngine == null) {
            return;
        }
        Bitmap snapshot = stampEngine.createSnapshot();
        stampEngine.updateImage(snapshot);
        if (changed) {
            stampEngine.getSession().getHistory().push(stampEngine.getEditBitmap().getBitmap());
        }
        handleConfirm(0);

        // 埋点，统计使用stamp的item名称
        int size = selectedStamps.size();
        Map<String, String> params = new HashMap<>();
        params.put("_ice_", fromActivity);
        for (int i = 0; i < size; i++) {
            params.put("item" + (i + 1), selectedStamps.get(i));
        }
        EditEventTracker.reportEventWithParams(context, "edit_sticker_save_click", params);
        HashMap<String, String> stamps = new HashMap<>();
        stamps.put("StampCount", stampEngine.getStampCount() + "");
        EditEventTracker.reportEventWithParams(context, "advance_editor_stamp_confirm", stamps);
        super.onStart();
    }

    /**
     * Back is handled in this order: the eraser panel controller, then the open category panel,
     * then the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (panelController != null && panelController.onBackPressed()) {
            return true;
        }
        if (categoryPanel.getVisibility() == View.VISIBLE) {
            hideCategoryPanel();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Cloud categories need a network. With none, the tap does nothing beyond a toast, and the
     * selection and banner stay as they were. Null data hides the panel. Tapping the open index
     * closes it, and a new index opens that category and highlights it.
     */
    public void onCategorySelected(final int index, Object data) {
        if (data != null && data instanceof StampCategory) {
            if (((StampCategory) data).isYunStamp() && !NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.showToastRes(context, R.string.adedit_common_network_error);
                return;
            }
        }

        if (data == null) {
            EditConfig.getInstance().recordEditMode(2);
            hideCategoryPanel();
        } else {
            if (selectedCategoryIndex != index) {
                selectedCategoryIndex = index;
                showCategoryPanel((StampCategory) data);
                //记录当前分类下的选中id
                if (categoryAdapter != null) {
                    categoryAdapter.selectCategory(selectedCategoryIndex);
                }
            } else {
                hideCategoryPanel();
            }
        }

        // Runs for every path except the no-network return; a null category leaves the banner
        // unchanged.
        updateBannerForCategory((StampCategory) data);
    }

    /**
     * Acts only for a non-null category and expects resourceListener to be set. When the listener
     * lacks availability flag 2, the banner is hidden. With no stickers placed, the banner depends
     * only on whether this category is type 3 and still locked. Otherwise a locked type 3 category
     * forces it on, and any other case recomputes it from the placed stickers.
     */
    private void updateBannerForCategory(StampCategory data) {
        if (data != null) {
            int type = ResourceOrderUtil.getResourceType(7, data.getName().toLowerCase());
            if (resourceListener.isResourceAvailable(editMode, 2)) {
                if (selectedStamps.size() == 0) {
                    if (type == 3) {
                        if (!UnlockUtil.isUnlocked(context, data.getName().toLowerCase())) {
                            if (subscribeBanner.getVisibility() != VISIBLE) {
                                subscribeBanner.setVisibility(VISIBLE);
                            }
                        } else {
                            // 隐藏banner
                            if (subscribeBanner.getVisibility() != GONE) {
                                subscribeBanner.setVisibility(GONE);
                            }
                        }
                    } else {//免费
                        // 隐藏banner
                        if (subscribeBanner.getVisibility() != GONE) {
                            subscribeBanner.setVisibility(GONE);
                        }
                    }
                } else {
                    // 至少有一个sticker，banner的显示状态由其余的sticker决定
                    if (type == 3) {
                        if (UnlockUtil.isUnlocked(context, data.getName().toLowerCase())) {
                            updateBannerVisibility(selectedStamps);
                        } else {
                            // 已添加sticker为只为该订阅类别，显示订阅banner
                            subscribeBanner.setVisibility(VISIBLE);
                        }
                    } else {
                        updateBannerVisibility(selectedStamps);
                    }
                }
            } else {
                subscribeBanner.setVisibility(GONE);
            }
        }
    }

    /**
     * A name the adapter does not know, or an adapter not yet built, is ignored. A match behaves
     * like a tap and then scrolls the strip.
     */
    public void selectCategoryByName(String categoryName) {
        if (categoryAdapter == null) {
            return;
        }
        final int index = categoryAdapter.indexOfName(categoryName);
        if (index == -1) {
            return;
        }
        onCategorySelected(index, categoryAdapter.getItem(index));
        if (categoryRecyclerView != null) {
            // Posted so the scroll runs after the adapter change from the selection has been laid
            // out.
            categoryRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    categoryRecyclerView.smoothScrollToPosition(index);
                }
            });
        }
    }

    /**
     * Builds the strip from local categories first, then asks the presenter for shop packages of
     * type 7. These arrive in onPackagesLoaded and are merged in.
     */
    private void initCategoryList() {
        categoryRecyclerView =
                bottomPanel.findViewById(R.id.recyclerview_stamp_cate);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(layoutManager);

        // Reset before getCates so that the factory rebuilds its list and does not return an
        // earlier one.
        StampCategoryFactory.reset();
        List<StampCategory> categoryList = StampCategoryFactory.getCates(context);
        categoryAdapter = new StampCategoryAdapter(context, categoryList);
        categoryAdapter.setItemClickListener(new SimpleItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                //选择素材
                EditorViewStamp.this.onCategorySelected(position, data);
                if (data != null && data instanceof StampCategory) {
                    try {
                        EditEventTracker.reportEventWithParam(context,
                                "editpage_stickcateex_click",
                                "stickcate_id", ((StampCategory) data).getName().toLowerCase()

                        );

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        categoryRecyclerView.setAdapter(categoryAdapter);

        getStampCategoryFromNet();
    }

    /**
     * Rebuilds the local category list after a shop download and passes the current index so the
     * adapter can keep the selection, then requests packages again.
     */
    public void init() {
        if (categoryAdapter == null) {
            return;
        }

        StampCategoryFactory.reset();

        List<StampCategory> categoryList = StampCategoryFactory.getCates(context);
        categoryAdapter.updateCategories(categoryList, selectedCategoryIndex);
        //局部刷新素材分类列表
        getStampCategoryFromNet();
    }

    private void getStampCategoryFromNet() {
        stampCategoryPresenter.loadPackages(7);
    }

    /**
     * Builds each time stamp's widget against the current image rect before the grid shows. Other
     * category kinds are skipped.
     */
    private void addTimeStamps(StampCategory stampCategory) {
        if (stampCategory instanceof TimeStampCategory) {
            for (Stamp stamp : ((TimeStampCategory) stampCategory).getStamps()) {
                // pre-load timestamps
                timeStampLoader.buildStampItem(context, (TimeStamp) stamp, stampEngine.getImageRect());
            }
        }
    }

    /**
     * The time stamp category gets a translucent dark backdrop and the others a mostly opaque
     * light one.
     */
    private void showCategoryPanel(final StampCategory stampCategory) {
        if (stampCategory instanceof TimeStampCategory) {
            categoryPanel.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            categoryPanel.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        }

        final ShopDownloadManager downManager = ShopDownloadManager.getInstance();
        if (downManager != null) {
            // Any download still running for an earlier category is cancelled before a new one may
            // start.
            downManager.cancelAll();
        }

        // Set before the download starts, so that the callback can check whether this category is
        // still the open one.
        currentCategoryRoot = stampCategory.mRoot;
        boolean needDownload = false;
        // Invalid local content needs a network. Without one, the panel closes with a toast. With
        // one, a spinner shows in place of the grid until the download ends.
        if (stampCategory.isLocalStampsInvalid()) {
            if (!CommonUtil.isNetworkAvailable(context)) {
                ToastUtils.showToastRes(context, R.string.adedit_common_network_error);
                hideCategoryPanel();
                return;
            }
            categoryPanel.setVisibility(View.VISIBLE);
            stampRecyclerView.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingIcon.getDrawable()).start();

            // download the category before showing its stamps
            needDownload = true;
            ShopDownloadManager.getInstance().download(context, stampCategory,
                    new ThumbMapLoader.ThumbMapCallback() {
                        @Override
                        public void onSuccess(List<String> errorDownList) {
                            // Dropped when the panel was closed (root reset to "") or another
                            // category was opened meanwhile.
                            if (!stampCategory.mRoot.equals(currentCategoryRoot)) {
                                return;
                            }
                            StampAdapter adapter = new StampAdapter(context, stampCategory);
                            adapter.setBitmapLoader(timeStampLoader);
                            // A download that yields no stamps is handled like a network failure.
                            if (adapter.getItemCount() == 0) {
                                //隐藏列表
                                hideCategoryPanel();
                                //进行网络异常提示
                                ToastUtils.showToastRes(context,
                                        R.string.adedit_common_network_error);
                                return;
                            }
                            // Records the category as downloaded and merges that state into the
                            // strip so its item refreshes.
                            categoryDownloadState.put(stampCategory.getResId(), true);
                            categoryAdapter.mergeCategories(null, categoryDownloadState);
                            categoryAdapter.notifyDataSetChanged();
                            stampRecyclerView.setAdapter(adapter);
                            adapter.setClickListener(EditorViewStamp.this);
                            stampRecyclerView.setVisibility(View.VISIBLE);
                            loadingIcon.setVisibility(GONE);
                            // record the resource order
                            ResourceOrderUtil.addResourceOrder(stampCategory.getShopType(),
                                    7, stampCategory.getName().toLowerCase());
                        }

                        @Override
                        public void onError() {
                            //网络出错关闭贴纸列表
                            hideCategoryPanel();
                            //显示网络出错提示
                            ToastUtils.showToastRes(context, R.string.adedit_common_network_error);
                        }
                    });
        } else {
            // Content already on disk: the time stamps are built and the grid shows at once, with
            // no spinner.
            addTimeStamps(stampCategory);
            categoryPanel.setVisibility(View.VISIBLE);
            StampAdapter adapter = new StampAdapter(context, stampCategory);
            adapter.setBitmapLoader(timeStampLoader);
            stampRecyclerView.setAdapter(adapter);
            adapter.setClickListener(EditorViewStamp.this);
            stampRecyclerView.setVisibility(View.VISIBLE);
            loadingIcon.setVisibility(GONE);
        }

        // Runs on both paths. It starts a background update only when this call did not already
        // start a download.
        checkCategoryUpdate(needDownload, stampCategory);
        // Set only after a successful open; the no-network return above leaves the previous value.
        currentCategory = stampCategory;
    }

    /**
     * For a category that reports it needs an update, a fresh download runs off the main thread
     * with no callback when a network is present, so the grid shown now keeps the old content.
     */
    private void checkCategoryUpdate(boolean needDownload, final StampCategory stampCategory) {
        if (stampCategory.isNeedUpdate(context, stampCategory.getResId())
                && !needDownload) {
            if (!CommonUtil.isNetworkAvailable(context)) { //没网络直接返回
                return;
            }
            BackgroundExecutor.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    ShopDownloadManager.getInstance().download(context, stampCategory,
                            null); // no listener for the background download
                }
            });
        }
    }

    /**
     * Clearing the root makes any pending download callback for the closed category return early.
     * The strip highlight is cleared only once some category has been opened.
     */
    private void hideCategoryPanel() {
        categoryPanel.setVisibility(GONE);
        selectedCategoryIndex = -1;
        if (currentCategory != null) {
            categoryAdapter.selectCategory(selectedCategoryIndex);
        }
        currentCategoryRoot = "";
    }

    /**
     * A stamp comes from the tapped view's tag. Time stamps are added as widgets and other stamps
     * as bitmaps, and a missing widget or bitmap ends the tap silently. Editing is switched off
     * during the add and back on only on success. A failed add shows the exceed-limit toast and
     * leaves the compare button unchanged.
     */
    @Override
    public void onStampClick(View view, int position) {
        Stamp stamp = (Stamp) view.getTag();
        if (stamp == null) {
            return;
        }

        boolean result;
        if (stamp instanceof TimeStamp) {
            StickWidget stickWidget =
                    timeStampLoader.getStampItem(context, (TimeStamp) stamp);
            if (stickWidget == null) {
                return;
            }
            stampEngine.setEditing(false);
            result = stampEngine.addStamp(stickWidget);
        } else {
            Bitmap bmp = stamp.createStamp();
            if (bmp == null) {
                return;
            }
            stampEngine.setEditing(false);
            result = stampEngine.addImage(bmp);
        }
        if (result) {
            stampEngine.setEditing(true);
            displayView.invalidate();
            originalButton.setVisibility(View.VISIBLE);
            originalButton.setBackgroundResource(R.drawable.adedit_resume_btn_select);
            originalButton.setEnabled(true);
        } else {
            ToastUtils.showToastRes(context, R.string.adedit_edt_tst_stamp_exceed_limit);
        }

        // The panel closes after every tap that got this far, whether the add worked or not.
        hideCategoryPanel();
        if (currentCategory != null) {
            resetState();
            stampEngine.getSession().beautyName = stamp.toString();

            // 记录下项目名称
            String stampName = currentCategory.getName() + File.separator + position;
            //事件统计
            HashMap<String, String> stamps = new HashMap<>();
            stamps.put("Stickers", stampEngine.getSession().beautyName);
            EditEventTracker.reportEventWithParams(context, "edit_sticker_use", stamps);
            HashMap<String, String> params = new HashMap<>();
            params.put("_ice_", fromActivity);
            params.put("StickerName", stampName);
            EditEventTracker.reportEventWithParams(context, "edit_sticker_detail_click", params);
            // 加入到使用的列表中
            selectedStamps.add(stampName);
            // 更新Banner
            int type = ResourceOrderUtil.getResourceType(7,
                    currentCategory.getName().toLowerCase());
            // Only a type 3 category under listener flag 2 changes the banner. Other categories
            // leave it as it was.
            if (type == 3 && resourceListener
                    .isResourceAvailable(editMode, 2)) {
                // 如果当前所选sticker为未解锁状态，则显示banner
                if (!UnlockUtil.isUnlocked(context, currentCategory.getName().toLowerCase())) {
                    if (subscribeBanner.getVisibility() != VISIBLE) {
                        subscribeBanner.setVisibility(VISIBLE);
                    }
                } else {
                    // 隐藏订阅banner
                    subscribeBanner.setVisibility(View.GONE);
                }
            }
            Log.d("tp_onevent", "onItemClick " + stampName);
        }
    }

    @Override
    public void resumeDisplay() {
        // Clears this preference flag each time the view resumes.
        PreferenceUtil.clearFlag(getContext(), "sFUstampKe");
        if (eraserDialog != null) {
            // Resumes the eraser tutorial dialog's playback, if one was shown, to pair with the
            // pause in pauseDisplay.
            eraserDialog.play();
        }
        // Without listener availability flag 1, the banner is hidden on resume.
        if (!resourceListener
                .isResourceAvailable(editMode, 1)) {
            subscribeBanner.setVisibility(View.GONE);
        }
        super.resumeDisplay();
    }

    @Override
    public void pauseDisplay() {
        super.pauseDisplay();
        if (eraserDialog != null) {
            eraserDialog.pause();
        }
    }

    public boolean isEditable() {
        return true;
    }

    /**
     * Walks selectedStamps to count type 3 categories, stopping once the count reaches 2. A name
     * from the same category as the one just counted is not counted again. For example, with all
     * of "a/1", "a/2", "b/0" and "c/5" being type 3, a counts 1, the second a is skipped, and b
     * counts 2, so the loop ends before c. usedResourceMap then holds a and b. A count of zero
     * commits at once. Otherwise, with listener flag 2, commit waits for requestLogin's callback
     * to return true, passing whether two categories were counted.
     */
    @Override
    protected void confirm() {
        // Emptied so that getUsedPurchaseResourceInfoList reflects only this confirm's stickers.
        usedResourceMap.clear();

        int count = 0;
        String preSelected = "";
        for (String itemName : selectedStamps) {
            if (count >= 2) {
                break;
            }
            String[] props = itemName.split(File.separator);
            if (props != null && props.length > 0) {
                String cateName = props[0];
                //ga统计;
                Map<String, String> eventParam = new HashMap<>();
                // One save event is sent per name checked, including names that are not type 3.
                eventParam.put("category", EditEventTracker.getTypeName(7));
                eventParam.put("sticker", cateName);
                EditEventTracker
                        .reportEventWithParams(context, "editpage_resource_save",
                                eventParam);

                int type = ResourceOrderUtil
                        .getResourceType(7, cateName.toLowerCase());
                if (!TextUtils.isEmpty(cateName) && type == 3) {
                    usedResourceMap.put(cateName.toLowerCase(), type); // 只要有一个是subscription就需要订阅

                    if (preSelected.equals(cateName)) {    // 如果还是同一个专辑下的sticker，则不增加计数
                        continue;
                    }
                    preSelected = cateName;
                    count++;
                }
            }
        }

        if (count <= 0 || categoryAdapter == null || resourceListener == null) {
            onStart();
        } else {
            BooleanCallback confirmCallback = new BooleanCallback() {
                @Override
                public void onResult(boolean reslut) {
                    if (reslut) {
                        onStart();
                    }
                }
            };
            if (count > 0) {
                if (resourceListener
                        .isResourceAvailable(editMode, 2)) {
                    resourceListener.requestLogin(count == 2,
                            confirmCallback);
                } else {
                    onStart();
                }
            } else {
                if (resourceListener.isResourceAvailable(editMode, 1)) {
                    ResourceInfo stickerRes = new ResourceInfo(7, null);
                    resourceListener.purchase(stickerRes, confirmCallback);
                } else {
                    onStart();
                }

            }

        }
    }

    /**
     * Lowercased category name to its resource type, filled by confirm. A repeated category
     * overwrites its own entry, so each category appears once.
     */
    Map<String, Integer> usedResourceMap = new HashMap<>();

    /**
     * Returns one type 7 ResourceInfo per category recorded in the last confirm, carrying its
     * stored type as the shop type. With none recorded, it falls back to the base class.
     */
    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        if (usedResourceMap.size() > 0) {
            List<ResourceInfo> resourceInfoList = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : usedResourceMap.entrySet()) {
                ResourceInfo resourceInfo = new ResourceInfo(7, entry.getKey());
                resourceInfo.setShoptype(entry.getValue());
                resourceInfoList.add(resourceInfo);
            }
            return resourceInfoList;
        } else {
            return super.getUsedPurchaseResourceInfoList();
        }
    }

    /**
     * Sent as the "_ice_" parameter on the save and sticker-detail analytics events.
     */
    public void setFromActivity(String from) {
        this.fromActivity = from;
    }

    /**
     * A store tap always logs the event, opens the type 7 category only when the listener reports
     * flag 3, and hides the "new" badge permanently through the same preference key read in
     * initView.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_store) {
            EditEventTracker.reportEvent(context, "edit_sticker_shop_click");
            if (resourceListener != null && resourceListener
                    .isResourceAvailable(editMode, 3)) {
                resourceListener.loadCategory(7);
            }
            if (newIconView.getVisibility() == VISIBLE) {
                newIconView.setVisibility(GONE);
                PrefsUtil.putPref(context, "spkey_cut_view_show_new_tag", false);
            }
        } else if (id == R.id.iv_eraser_guide) {
            showEraserCourseDialog();
        }
    }

    /**
     * Prefers the session's activity and falls back to the view's context when that is an
     * Activity. With neither, it logs an error and shows nothing. The dialog is kept so that pause
     * and resume can drive it.
     */
    private void showEraserCourseDialog() {
        Activity activity = stampEngine.getSession().getActivity();
        if (activity == null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }
        if (activity == null) {
            LogUtil.logError("showEraserCourseDialog", "showEraserCourseDialog ERROR! Context must be Activity !");
            return;
        }
        eraserDialog = new EraserCourseDialog(activity);
        eraserDialog.show();
    }

    /**
     * Handles only type 7 events and only after the strip exists. Action 1 (a finished download)
     * reloads the categories. Action 2 (use) opens the category at the resource's path unless it
     * is already open, then scrolls to it after layout.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo resourceInfo) {
        if (resourceInfo == null) {
            return;
        }
        if (resourceInfo.getCategory() != 7) {
            return;
        }
        if (categoryAdapter == null) {
            return;
        }
        LogUtil.logError("devlog", "onShopResourceInfoEventAttached  resourceName = " + resourceInfo.getResourceName());
        switch (resourceInfo.getAction()) {
            case 1:
                //下载后刷新列表;
                init();
                break;
            case 2:
                LogUtil.logError("devlog", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                //应用后跳转到相应的位置
                final int index = categoryAdapter.indexOfPath(ShopResourcePaths.getResourcePath(resourceInfo));
                if (selectedCategoryIndex != index) {
                    onCategorySelected(index, categoryAdapter.getItem(index));
                    if (categoryRecyclerView != null) {
                        categoryRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                categoryRecyclerView.smoothScrollToPosition(index);
                            }
                        });
                    }
                }
                break;
        }
    }


    /**
     * Builds one cloud category per shop package, with its id, thumbnail and package URLs and
     * event name, and marks each as not yet downloaded in categoryDownloadState. Empty results, an
     * unbuilt adapter or another type are ignored.
     */
    @Override
    public void onPackagesLoaded(List<ShopResourcePackageV2> packages, int type) {
        if (packages == null || packages.isEmpty()) {
            return;
        }

        if (categoryAdapter == null) {
            return;
        }

        if (type == 7) {
            // 添加新的商店内容
            List<StampCategory> categoryList = new LinkedList<>();
            StampCategory stampCate;
            for (ShopResourcePackageV2 resourcePackage : packages) {
                stampCate = new StampCategory(context, ShopResourcePaths.getPackagePath(resourcePackage));
                stampCate.setShopResourcePackageV2(resourcePackage.getResourceInfo());
                stampCate.setResId(resourcePackage.getId());
                stampCate.setThumbNetUrl(resourcePackage.getImgurl());
                stampCate.setPackageNetUrl(resourcePackage.getPackageurl());
                stampCate.setName(resourcePackage.getEventname());
                stampCate.setYunStamp(true);
                categoryDownloadState.put(resourcePackage.getId(), false);
                categoryList.add(stampCate);
            }

            StampCategoryFactory.reset();
            if (selectedCategoryIndex != -1) {
                // An open index is moved forward by the number of new categories before the merge;
                // for example, index 2 with 3 packages becomes 5.
                selectedCategoryIndex += categoryList.size();
                if (categoryAdapter != null) {
                    categoryAdapter.selectCategory(selectedCategoryIndex);
                }
            }

            // The merge, refresh and scroll are posted to the view's queue, as this runs on a
            // loading thread. The scroll checks the index against the count after the merge.
            post(new Runnable() {
                @Override
                public void run() {
                    categoryAdapter.mergeCategories(categoryList, categoryDownloadState);
                    categoryAdapter.notifyDataSetChanged();
                    if (categoryRecyclerView != null && selectedCategoryIndex != -1
                            && selectedCategoryIndex < categoryAdapter.getItemCount()) {
                        categoryRecyclerView.smoothScrollToPosition(selectedCategoryIndex);
                    }
                }
            });
        }
    }

    @Override
    public void showPanels() {
        super.showPanels();
    }

    /**
     * Pairs with the register at the end of initView. Once the panels are hidden, no more shop
     * events arrive.
     */
    @Override
    public void hidePanels(Animation.AnimationListener listener) {
        super.hidePanels(listener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the bottom bar once the base class reports it is ready.
     */
    @Override
    protected void onReady() {
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * While original is true, editing is off, the original label shows and the overlay is hidden.
     * Turning it off clears any eraser selection before the overlay returns. The engine's preview
     * mode follows the flag, and the display redraws either way.
     */
    @Override
    protected void setOriginal(boolean original) {
        if (stampEngine == null) {
            return;
        }
        originalButton.setVisibility(View.VISIBLE);
        if (original) {
            stampEngine.setEditing(false);
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalLabel.setVisibility(View.VISIBLE);
            overlayPanel.setVisibility(View.INVISIBLE);
        } else {
            if (stampEngine.isEraserMode()) {
                stampEngine.clearSelection();
            }
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalLabel.setVisibility(View.GONE);
            overlayPanel.setVisibility(View.VISIBLE);
        }
        // show the original image
        stampEngine.setPreviewMode(original);
        displayView.invalidate();
    }

    /**
     * Releases the time stamp loader once, and nulls it so a repeated destroy skips the release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeStampLoader != null) {
            timeStampLoader.release();
            timeStampLoader = null;
        }
    }
}
