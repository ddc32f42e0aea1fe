/*
 * Hosts the graffiti editing panel: a GraffitiView draws over the editor's current bitmap, with a
 * horizontal brush list, four brush-size buttons, an eraser and undo/redo buttons around it.
 * initView inflates and wires everything and loads shop packages for category 14. It selects width
 * index 1 by default, and after a 200 ms delay it applies the adapter's selected brush. Undo, redo
 * and new strokes all call init(), which refreshes the undo/redo button images from the view's
 * canUndo/canRedo state. On confirm, the names of used templates are checked for resource type 3,
 * possibly routed through requestLogin, and then saveGraffiti pushes the drawn bitmap to the
 * session history. The adapter is registered with EventBus in initView and unregistered in
 * hidePanels.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.BooleanCallback;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.shop.mvp.contract.ShopPackageCallbacks;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.CategoryPresenter;
import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.graffiti.GraffitiResourceAdapter;
import com.cydelor.advanceditor.photoedit.graffiti.GraffitiView;
import com.cydelor.advanceditor.photoedit.util.ClickThrottle;
import com.cydelor.iaa.sdk.AdSdkFacade;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * editor view for Graffiti editing
 */
public class EditorViewGraffiti extends PhotoEditorViewBase {
    /**
     * Inflated separately from the bottom panel and added as child 0, so the drawing surface sits
     * beneath the panels and above the bottom panel.
     */
    private View graffitiContainer;
    private GraffitiView graffitiView;
    private LinearLayout graffitiLayout;
    private RecyclerView recyclerView;
    private GraffitiResourceAdapter graffitiAdapter;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView eraseButton;//橡皮擦
    /**
     * These arrays run in parallel with the two id arrays and with paintWidths; all four have
     * length 4, and the same index addresses the same brush size in each.
     */
    private RelativeLayout[] paintSizeLayouts = new RelativeLayout[4];//画笔尺寸布局
    private int[] paintSizeLayoutIds = {R.id.paint_size_1_rl, R.id.paint_size_2_rl, R.id.paint_size_3_rl, R.id.paint_size_4_rl};//id数组
    private ImageView[] paintSizeImages = new ImageView[4];//不同尺寸画笔所对应的ImageView
    private int[] paintSizeImageIds = {R.id.paint_size_1, R.id.paint_size_2, R.id.paint_size_3, R.id.paint_size_4};//id数组
    /**
     * Pixel widths converted from 10, 18, 26 and 32 dp, indexed 0 to 3 by setOnPaintSizeSelect.
     */
    private float[] paintWidths;//画笔尺寸
    /**
     * The default 2 must agree with the second image marked selected in initView and with
     * setOnPaintSizeSelect(1). Otherwise the first tap would deselect the wrong image.
     */
    private int selectedPaintSizeIndex = 2;//当前选择的画笔尺寸序号(从1开始)
    List<String> pendingNames = new ArrayList<>();
    /**
     * Holds the used template names whose resource type is 3, mapped to that type. It is cleared
     * at the start of each confirm and read by getUsedPurchaseResourceInfoList.
     */
    Map<String, Integer> usedResourceTypes = new HashMap<>();

    public EditorViewGraffiti(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors end in initView, so all views and listeners are wired before the panel is
     * used.
     */
    public EditorViewGraffiti(Context context, EditManager editManager) {
        super(context, editManager, 22);

        initView();
    }

    /*
     * init view
     */
    private void initView() {
        // Inflated first so the views from this layout are in the tree before the findViewById
        // lookups below.
        inflate(getContext(), R.layout.adedit_editor_panel_graffiti_bottom, bottomPanel);//inflate 子面板到底部
        adjustPanelHeights();//调整顶部、底部面板的高度

        originalButton.setVisibility(GONE);
        displayView.setVisibility(GONE);
        recyclerView = findViewById(R.id.graffiti_recyclerview);//graffiti recycler view

        // Inflated with a null parent, so it has no layout params until the addView call further
        // down supplies them.
        graffitiContainer = inflate(getContext(), R.layout.adedit_editor_graffiti_view, null);
        graffitiView = graffitiContainer.findViewById(R.id.graffitiview);

        //graffiti previous子面板
        previousButton = graffitiContainer.findViewById(R.id.graffiti_previous_iv);
        //点击事件
        previousButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A NullPointerException from the undo path is printed and swallowed. In that case
                // the button images are not refreshed.
                try {
                    if (graffitiView.canUndo()) {
                        graffitiView.undo();
                        // Undo changes what can be undone or redone, so the button images are
                        // recomputed.
                        init();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        //graffiti子面板
        graffitiLayout = graffitiContainer.findViewById(R.id.graffiti_layout);
        // Starts hidden; the stroke callback shows it only while a finger is on the drawing
        // surface.
        graffitiLayout.setVisibility(GONE);

        nextButton = graffitiContainer.findViewById(R.id.graffiti_next_iv);
        //点击事件
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (graffitiView.canRedo()) {
                    graffitiView.redo();
                    init();
                }
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // ABOVE keeps the drawing area from overlapping the bottom panel, and index 0 puts it
        // behind every other child.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(graffitiContainer, 0, layoutParams);

        eraseButton = findViewById(R.id.erase);//橡皮擦
        eraseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 is the eraser; setMode also highlights the eraser button and clears the
                // brush-list selection.
                setMode(0);
            }
        });
        // Wires the cancel and confirm buttons; see onPrepare.
        onPrepare();

        //画笔尺寸布局与图片
        for (int i = 0; i < paintSizeLayouts.length; i++) {
            paintSizeLayouts[i] = findViewById(paintSizeLayoutIds[i]);
            paintSizeImages[i] = findViewById(paintSizeImageIds[i]);
            //获取当前所点的画笔尺寸列表位置
            final int size = i + 1;
            paintSizeLayouts[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the size that is already selected does nothing.
                    if (selectedPaintSizeIndex == size) {
                        return;
                    }
                    //将原画笔大小取消选择
                    paintSizeImages[selectedPaintSizeIndex - 1].setSelected(false);
                    //点击新的画笔大小,使其被选中
                    paintSizeImages[size - 1].setSelected(true);
                    setOnPaintSizeSelect(size - 1);//找到新的画笔尺寸对应位置
                    selectedPaintSizeIndex = size;//选中状态改变
                }
            });

            //默认选中2号画笔尺寸
            if (i == 1) {
                paintSizeImages[i].setSelected(true);
            }
        }
        // If the image is already loaded, the callback is attached now; otherwise onReady attaches
        // it later.
        if (hasLoadedImage()) {
            setupGraffitiCallback();
        }
        // Creates graffitiAdapter, so this must precede the delayed task and the EventBus
        // registration below, both of which dereference it.
        setupThumbnailList();//缩略图列表设置

        // Assigned after the size listeners are created; they only read it when tapped.
        // setOnPaintSizeSelect below must come after this line, or it would index a null array.
        paintWidths = new float[]{DensityUtil.dpToPx(context, 10.0F),
                DensityUtil.dpToPx(context, 18.0F), DensityUtil.dpToPx(context, 26.0F), DensityUtil.dpToPx(context, 32.0F)};
        // Sets the initial undo/redo images; with no strokes yet, both normally show the "enable"
        // drawable.
        init();
        setOnPaintSizeSelect(1);//默认选中画笔尺寸第二个

        // After 200 ms, re-applies the adapter's selected brush in case its thumbnails were not
        // ready when setupThumbnailList ran. It then reports a local resource-click event and
        // resumes the ad SDK.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = graffitiAdapter.getSelectedPosition();
                Bitmap[] thumbs = graffitiAdapter.getThumbs(position);
                if (thumbs != null) {
                    graffitiView.setMode(graffitiAdapter.getItemType(position));
                    graffitiView.setThumb(thumbs);

                    // The eraser highlight is cleared only when a brush was actually applied.
                    eraseButton.setSelected(false);
                }
                Map<String, String> parammap = new HashMap<>();
                parammap.put("category", EditEventTracker.getTypeName(14));
                parammap.put("type", "local");
                // If the name lookup throws, the exception is ignored and the event is still
                // reported without the graffiti key.
                try {
                    parammap.put("graffiti", graffitiAdapter.getItemName(position));
                } catch (Exception e) {

                }
                EditEventTracker.reportEventWithParams(context, "editpage_resource_click", parammap);
                AdSdkFacade.resume();
            }
        }, 200L);
        // Paired with the unregister call in hidePanels.
        EventBus.getDefault().register(graffitiAdapter);
    }

    @Override
    protected void onReady() {
        // Attaches the original bitmap and stroke callback once the image is ready, covering the
        // case where hasLoadedImage was false in initView.
        setupGraffitiCallback();
        bottomPanel.setVisibility(View.VISIBLE);
        displayView.setVisibility(View.GONE);
    }

    /**
     * 设置画笔模式
     *
     * @param mode
     */
    public void setMode(int mode) {
        // Mode 0 selects the eraser; other modes come from the adapter's getItemType for the
        // chosen brush.
        graffitiView.setMode(mode);
        if (mode == 0) {// 橡皮擦
            eraseButton.setSelected(true);
            // Clears the brush list so no brush appears active while erasing.
            graffitiAdapter.clearSelection();
        } else {
            eraseButton.setSelected(false);
        }
    }

    /**
     * 确定画笔大小
     *
     * @param position
     */
    public void setOnPaintSizeSelect(int position) {
        //按位置取对应的画笔宽度
        graffitiView.setPaintWidth(paintWidths[position]);
    }

    /**
     * 设置涂鸦回调接口
     */
    private void setupGraffitiCallback() {
        // Requires the editor's edit bitmap to exist. Calling this method twice replaces both the
        // original bitmap and the callback.
        graffitiView.setOrigBitmap(editor.getEditBitmap().getBitmap());//设置要涂鸦的原图
        graffitiView.setCallback(new GraffitiView.StrokeCallback() {
            @Override
            public void onStrokeAdded() {
                // A new stroke can change undo/redo availability, so the button images are
                // refreshed.
                init();
            }

            @Override
            public void onTouchStateChanged(boolean isTouching) {
                Log.d("EditorViewGraffiti", "-----showButton--- " + isTouching);
                // The undo/redo bar is visible only while the user is touching and is hidden again
                // on release.
                if (graffitiLayout != null) {
                    if (isTouching) {
                        graffitiLayout.setVisibility(View.VISIBLE);
                    } else {
                        graffitiLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * set graffiti enabled and disabled (撤销前进按钮设置)
     */
    public void init() {

        // Each button shows the "select" drawable when its action is available and the "enable"
        // drawable when it is not.
        if (graffitiView.canUndo()) {
            previousButton.setImageResource(R.drawable.adedit_editor_previous_select);
        } else {
            previousButton.setImageResource(R.drawable.adedit_editor_previous_enable);
        }
        if (graffitiView.canRedo()) {
            nextButton.setImageResource(R.drawable.adedit_editor_next_select);
        } else {
            nextButton.setImageResource(R.drawable.adedit_editor_next_enable);
        }
    }


    /**
     * 设置ResourceOperator监听
     *
     * @param listener ResourceListener
     */
    @Override
    public void setResourceListener(ResourceOperator listener) {
        // Before setupThumbnailList has created the adapter, only the base class receives the
        // listener; setupThumbnailList then hands resourceListener to the new adapter itself.
        super.setResourceListener(listener);

        if (graffitiAdapter != null) {
            graffitiAdapter.setResourceDownloader(listener);
        }
    }

    private void setupThumbnailList() {

        // Casts the context, so this panel must be created with an Activity context or a
        // ClassCastException follows.
        CategoryPresenter presenter = new CategoryPresenter((Activity) context);
        presenter.setListener(new ShopPackageCallbacks.OnPackagesLoadedListener() {
            @Override
            public void onPackagesLoaded(List<ShopResourcePackageV2> packageList, final int category) {
                // A null or empty package list is ignored.
                if (packageList == null || packageList.isEmpty()) {
                    return;
                }
                //只处理涂鸦分类
                switch (category) {
                    default:
                        break;
                    // Only category 14 is handled; packages whose status is 2 are skipped, and the
                    // rest are converted to ResourceInfo.
                    case 14:
                        final List<ResourceInfo> packages = new ArrayList<>();
                        for (ShopResourcePackageV2 pack : packageList) {
                            if (ShopResourcePaths.getPackageStatus(context, pack) == 2) {
                                continue;
                            }
                            packages.add(pack.getResourceInfo());
                        }
                        // The adapter can still be null here because loadPackages runs before the
                        // adapter is created below. The add is retried once after 300 ms; if the
                        // adapter is still null then, the packages are dropped.
                        if (graffitiAdapter == null) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (graffitiAdapter != null) {
                                        graffitiAdapter.addShopResources(packages, category);
                                    }
                                    if (graffitiAdapter != null && recyclerView != null) {
                                        recyclerView.scrollToPosition(graffitiAdapter.getSelectedPosition());
                                    }
                                }
                            }, 300L);
                        } else {
                            graffitiAdapter.addShopResources(packages, category);
                            // Scrolling is posted so it runs after the adapter has applied the new
                            // resources.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (graffitiAdapter != null && recyclerView != null) {
                                        recyclerView.scrollToPosition(graffitiAdapter.getSelectedPosition());
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        });
        // Starts loading before the adapter exists, which is why the listener above handles a null
        // adapter.
        presenter.loadPackages(14);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalFadingEdgeEnabled(false);//去边缘淡化效果
        graffitiAdapter = new GraffitiResourceAdapter(context, new GraffitiResourceAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                selectGraffiti(pos);
            }
        });
        graffitiAdapter.setResourceDownloader(resourceListener);
        // Applies the adapter's initially selected brush right away if its thumbnails are
        // available; otherwise the delayed task in initView retries.
        int position = graffitiAdapter.getSelectedPosition();
        Bitmap[] thumbs = graffitiAdapter.getThumbs(position);
        if (thumbs != null) {
            graffitiView.setMode(graffitiAdapter.getItemType(position));
            graffitiView.setThumb(thumbs);//这是跟涂鸦效果相关的
            graffitiView.setGraffitiName(graffitiAdapter.getItemName(position));
            eraseButton.setSelected(false);
            recyclerView.scrollToPosition(graffitiAdapter.getSelectedPosition());
        }

        // The adapter is attached last, after its listener and downloader are set.
        recyclerView.setAdapter(graffitiAdapter);
    }

    public void selectGraffiti(int pos) {
        // If the thumbnails at pos are null, nothing changes, including the eraser highlight.
        Bitmap[] thumbs = graffitiAdapter.getThumbs(pos);
        if (thumbs != null) {
            graffitiView.setMode(graffitiAdapter.getItemType(pos));
            graffitiView.setThumb(thumbs);//这是跟涂鸦效果相关的
            graffitiView.setGraffitiName(graffitiAdapter.getItemName(pos));
            eraseButton.setSelected(false);
            recyclerView.scrollToPosition(pos);
        }
    }

    @Override
    protected void onPrepare() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel passes -1 to handleCancel; no bitmap is saved.
                handleCancel(-1);
            }
        });
        // Ripple backgrounds are set only on Lollipop and later; older versions keep the layout's
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm reports a save event for each used template name and counts those whose
                // type is 3, recording them in usedResourceTypes for
                // getUsedPurchaseResourceInfoList.
                usedResourceTypes.clear();
                int costResourecCount = 0;
                boolean hasCost = false;
                if (graffitiView != null) {
                    List<String> list = graffitiView.getListUsedTemplateName();
                    if (list != null) {
                        for (String item : list) {
                            Map<String, String> parammap = new HashMap<>();
                            parammap.put("category", EditEventTracker.getTypeName(14));
                            parammap.put("graffiti", item);
                            EditEventTracker.reportEventWithParams(context, "editpage_resource_save", parammap);
                            int type = ResourceOrderUtil.getResourceType(14, item);
                            if (type == 3) {
                                hasCost = true;
                                costResourecCount++;
                                usedResourceTypes.put(item, type);
                            }
                        }
                    }
                    // With no type-3 templates, or no downloader on the adapter, the result is
                    // saved directly.
                    if (!hasCost || graffitiAdapter.getResourceDownloader() == null) {
                        saveGraffiti();
                    } else {
                        final BooleanCallback callback = new BooleanCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    saveGraffiti();
                                }
                            }
                        };
                        if (hasCost) {
                            // When isResourceAvailable(editMode, 2) is true, requestLogin is
                            // called with true if two or more type-3 templates were used (one
                            // gives false, three give true). The callback saves only on success;
                            // otherwise the result is saved at once.
                            if (resourceListener.isResourceAvailable(editMode, 2)) {
                                graffitiAdapter.getResourceDownloader().requestLogin(costResourecCount >= 2 ? true : false, callback);
                            } else {
                                saveGraffiti();
                            }
                        } else {
                            if (resourceListener.isResourceAvailable(editMode, 1)) {
                                graffitiAdapter.getResourceDownloader().purchase(new ResourceInfo<>(14, null), callback);
                            } else {
                                saveGraffiti();
                            }
                        }
                    }
                }

            }
        });
    }


    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Builds one category-14 ResourceInfo per recorded name, carrying its shop type; the order
        // follows HashMap iteration. If no type-3 templates were recorded at the last confirm, the
        // base class result is returned.
        if (usedResourceTypes.size() > 0) {
            List<ResourceInfo> result = new ArrayList<>();
            for (Map.Entry<String, Integer> item : usedResourceTypes.entrySet()) {
                ResourceInfo info = new ResourceInfo<String>(14, item.getKey());
                info.setShoptype(item.getValue());
                result.add(info);
            }
            return result;
        } else {
            return super.getUsedPurchaseResourceInfoList();
        }
    }

    private void saveGraffiti() {
        // Repeated triggers within the throttle window are ignored.
        if (!ClickThrottle.allowTrigger()) {
            return;
        }
        Bitmap bitmap = graffitiView.getGraffitiBitmap();
        // A null or recycled result saves nothing and the panel stays open.
        if (bitmap != null && !bitmap.isRecycled()) {
            // The bitmap is pushed to history before it becomes the session bitmap, then the panel
            // confirms with 0.
            editor.getSession().getHistory().push(bitmap);

            editor.getSession().getEditMode();
            editor.getSession().setBitmap(bitmap);
            handleConfirm(0);
        }
    }

    @Override
    public void showPanels() {
        // Posted so the panel heights are measured before being used as slide distances.
        post(new Runnable() {

            @Override
            public void run() {
                // The top panel slides in from above its height and the bottom panel from below,
                // each over 300 ms.
                Animation animation = new TranslateAnimation(
                        0.0f,
                        0.0f,
                        -topPanel.getHeight(),
                        0.0f);
                animation.setDuration(300L);
                topPanel.startAnimation(animation);

                animation = new TranslateAnimation(
                        0.0f,
                        0.0f,
                        bottomPanel.getHeight(),
                        0.0f);
                animation.setDuration(300L);
                bottomPanel.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the bottom panel finishes sliding in, it is made visible and the
                        // plain display view is hidden, leaving the drawing surface in front.
                        post(new Runnable() {

                            @Override
                            public void run() {
                                bottomPanel.setVisibility(View.VISIBLE);
                                displayView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void hidePanels(final Animation.AnimationListener animationListener) {
        // Stops the adapter receiving EventBus events, balancing the registration in initView.
        EventBus.getDefault().unregister(graffitiAdapter);
        post(new Runnable() {
            @Override
            public void run() {
                // Swaps the drawing surface for the plain display view before the panels slide
                // out.
                graffitiView.setVisibility(View.GONE);
                displayView.setVisibility(View.VISIBLE);
                Animation animation = new TranslateAnimation(
                        0.0f,
                        0.0f,
                        0.0f,
                        -topPanel.getHeight());
                animation.setDuration(300L);
                topPanel.startAnimation(animation);
                animation = new TranslateAnimation(
                        0.0f,
                        0.0f,
                        0.0f,
                        bottomPanel.getHeight());
                animation.setDuration(300L);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                bottomPanel.startAnimation(animation);
                // A caller-supplied listener replaces the empty one; a null listener leaves the
                // empty one in place.
                if (animationListener != null) {
                    animation.setAnimationListener(animationListener);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (graffitiView != null) {
            // Releases the graffiti view's resources after the base class cleanup.
            graffitiView.release();
        }
    }
}
