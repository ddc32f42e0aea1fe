/*
 * Applies makeup effects, either a whole style or a single facial part, to a mutable copy of the
 * current edit bitmap and shows the result in its own ImageView. Construction builds the panels
 * and lists, seeds six makeup types at strength 70, requests shop packages for the current
 * category, and then sets up the engine through FileUtils.runWithProgress. Face detection tries
 * the RtFacialOutline engine first and falls back to FacialOutline. Menu clicks switch makeupType
 * and its templates, while resource clicks and slider releases run engine work on processedBitmap
 * inside blocks synchronized on this view, set isProcessing, and post the redraw to the
 * main-looper handler, which clears the flag. Confirming copies the displayed bitmap into the
 * editing session and history, onDestroy releases the engine under the same lock, and detaching
 * from the window recycles processedBitmap.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceLoadListener;
import com.cydelor.advanceditor.editbase.engine.FacialOutlineMakeupEngine;
import com.cydelor.advanceditor.editbase.engine.MakeupType;
import com.cydelor.advanceditor.editbase.engine.RtFacialOutlineMakeupEngine;
import com.cydelor.advanceditor.editbase.shop.mvp.contract.ShopPackageCallbacks;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.RecommendPresenter;
import com.cydelor.advanceditor.editbase.util.FileUtils;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.beautyMakeup.BeautyMakeupEngine;
import com.cydelor.advanceditor.photoedit.beautyMakeup.adapter.BeautyMuMenuAdapter;
import com.cydelor.advanceditor.photoedit.beautyMakeup.adapter.BeautyMuResAdapter;
import com.cydelor.advanceditor.photoedit.beautyMakeup.adapter.FacialMakeupBean;
import com.cydelor.advanceditor.photoedit.beautyMakeup.adapter.MakeupTemplate;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美妆编辑器视图，同时支持整体妆容（STYLE）、口红/腮红/眉毛/眼影/修容等分部位单独应用。
 *
 * <p>初始化流程：
 * <ol>
 *   <li>优先用 {@link RtFacialOutlineMakeupEngine} 检测人脸，成功则直接应用“整体妆容”效果；</li>
 *   <li>失败则回退到 {@link FacialOutlineMakeupEngine} 再检测一次。</li>
 * </ol>
 */
public class EditorViewBeautyMU extends PhotoEditorViewBase
        implements SeekBar.OnSeekBarChangeListener,
        BeautyMuMenuAdapter.OnBeautyMenuListener,
        BeautyMuResAdapter.OnBeautyResourceListener {

    private BeautyMuMenuAdapter menuAdapter;
    private RecyclerView menuRecycler;
    /**
     * Set to true at the start of onStart and reset before every handleConfirm call, so a confirm
     * click is ignored while a confirm is already under way.
     */
    private boolean isConfirming = false;
    /**
     * Main-looper handler: every engine result is posted through it before it touches views, and
     * it is also passed to FileUtils.runWithProgress.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ImageView displayImage;
    private BeautyMuResAdapter resourceAdapter;
    private RecyclerView resourceRecycler;
    /**
     * Strength slider for the current makeupType; it is hidden whenever the selected template for
     * that type is at position 0, the clear item.
     */
    private SeekBar filterSeekBar2;
    private RelativeLayout compareLayout;
    // 整图的可变副本，引擎在其上绘制妆效
    private Bitmap processedBitmap;
    // 核心美妆引擎封装
    private BeautyMakeupEngine makeupEngine;
    // 每种 MakeupType 的强度缓存
    private final Map<MakeupType, Integer> strengthMap = new HashMap<>();
    // 美妆模板解析类
    private FacialMakeupBean facialMakeupBean;
    // 美妆模板列表
    private List<MakeupTemplate> templates;

    /**
     * Filled by detectFace, or forced to 1 by onFaceDetected; isEngineReady refuses all work while
     * it is 0 or less.
     */
    private int faceCount;
    /**
     * Current menu selection; it picks the slider value, the template list, the strength written
     * on release and the shop category to load.
     */
    private MakeupType makeupType = MakeupType.STYLE;
    /**
     * Busy flag: set inside the synchronized block before engine work and cleared on the main
     * looper after the image is redrawn, so taps or releases arriving in between return early and
     * are dropped.
     */
    private boolean isProcessing = false;

    /**
     * init must run first because it creates displayImage and the strength map, which the engine
     * start-up reads when it posts the first styled bitmap.
     */
    public EditorViewBeautyMU(Context context, AttributeSet attrs) {
        super(context, attrs);
        facialMakeupBean = null;
        templates = null;
        processedBitmap = null;
        init();
        // 立即开始引擎初始化与人脸检测
        initMakeupEngine();
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_editor_view_beauty_mu, this);
    }

    public EditorViewBeautyMU(Context context, EditManager editor) {
        super(context, editor, 49);
        facialMakeupBean = null;
        templates = null;
        processedBitmap = null;
        init();
        // 立即开始引擎初始化与人脸检测
        initMakeupEngine();
    }

    /**
     * Builds the bottom panel, both horizontal lists and the default STYLE templates, then starts
     * the shop request; engine start-up is left to the constructors.
     */
    private void init() {
        inflate(context, R.layout.adedit_editor_beauty_mu_bottom, bottomPanel);

        // The base display view is hidden; results are shown in displayImage instead, which starts
        // with the unprocessed edit bitmap until the engine posts its copy.
        displayView.setVisibility(View.GONE);
        displayImage = findViewById(R.id.iv_display);
        Bitmap bitmap = editor.getEditBitmap().getBitmap();
        displayImage.setImageBitmap(bitmap);
        // 监听detached状态，在安全位置释放 Bitmap
        displayImage.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // 空实现
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // view 已从窗口分离
                if (displayImage != null) {
                    // 先置空，避免绘制已回收的Bitmap
                    displayImage.setImageBitmap(null);
                    // 延迟一帧后回收，确保没有渲染线程持有引用
                    displayImage.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the copy made in initMakeupEngine is recycled here; the
                            // editor's own bitmap is left alone.
                            BitmapPool.BitmapFactoryUtil.recycleBitmap(processedBitmap);
                        }
                    });
                }
            }
        });

        filterSeekBar2 = findViewById(R.id.editor_filter_seek);
        filterSeekBar2.setOnSeekBarChangeListener(this);

        compareLayout = findViewById(R.id.editor_bottom_compare_rl);
        // Must follow the lookup of iv_display, since adjustPanelHeights reads displayImage's
        // layout params.
        onPrepare();
        adjustPanelHeights();
        //init seek bar param
        strengthMap.put(MakeupType.STYLE, 70);
        strengthMap.put(MakeupType.LIPS, 70);
        strengthMap.put(MakeupType.EYEBROW, 70);
        strengthMap.put(MakeupType.EYESHADOW, 70);
        strengthMap.put(MakeupType.BLUSH, 70);
        strengthMap.put(MakeupType.TRIMMING, 70);

        // 美妆类型菜单
        menuRecycler = findViewById(R.id.beauty_mu_recyclerview);
        menuRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        menuAdapter = new BeautyMuMenuAdapter(context);
        menuRecycler.setAdapter(menuAdapter);
        menuAdapter.setOnBeautyMenuListener(this);
        // Gives only the first menu item a 6 dp left inset, so the row does not start flush with
        // the edge.
        menuRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DisplayUtil.dp2px(context, 6.0f);
                }
            }
        });
        // Template definitions parsed from assets; initDefaultResource and onMenuClick both ask it
        // for the templates of a type.
        facialMakeupBean = FacialMakeupBean.getJSonFromAsset(context);

        resourceRecycler = findViewById(R.id.rv_resource);
        resourceAdapter = new BeautyMuResAdapter(context);
        resourceRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        resourceRecycler.setAdapter(resourceAdapter);
        resourceAdapter.setOnBeautyResourceListener(this);
        // Same idea for the resource list: a 12 dp inset before the first item only.
        resourceRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildPosition(view) == 0) {
                    outRect.left = DisplayUtil.dp2px(getContext(), 12f);
                }
            }
        });
        if (resourceAdapter != null) {
            resourceAdapter.initTemplatePosition();
        }
        // Resets makeupType to STYLE and shows its templates, so the shop request below asks for
        // the STYLE category.
        initDefaultResource();
        loadResourcePackages(makeupType.mCategory);
    }

    /**
     * Requests recommended shop packages for a category and merges them into the resource list
     * once they arrive.
     */
    public void loadResourcePackages(int category) {
        RecommendPresenter.newInstance((Activity) context).setListener(new ShopPackageCallbacks.OnPackagesLoadedListener() {
            @Override
            public void onPackagesLoaded(List<ShopResourcePackageV2> shopResourcePackageV2s, int category) {
                // The callback's category parameter hides the method's own; results are dropped
                // when the list is null or empty, or when the category is not one of 20 through
                // 25.
                if (shopResourcePackageV2s == null || shopResourcePackageV2s.isEmpty() || (category != 20 && category != 21
                        && category != 22 && category != 23
                        && category != 24 && category != 25)) {
                    return;
                }

                final List<ResourceInfo> resources = new ArrayList<>();
                for (ShopResourcePackageV2 aPackage : shopResourcePackageV2s) {
                    ResourceInfo resourceInfo = aPackage.getResourceInfo();
                    // Each package's ResourceInfo is tagged with a status from ShopResourcePaths
                    // before it is handed to the adapter.
                    resourceInfo.setStatus(ShopResourcePaths.getPackageStatus(context, aPackage));
                    resources.add(resourceInfo);
                }
                // The delay is 300 ms when the adapter is null and 0 otherwise.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the user has switched menus since the request, makeupType's category
                        // no longer matches and the stale results are discarded.
                        if (makeupType.mCategory == category) {
                            resourceAdapter.onShopResourceInfoAttached(resources, makeupType);
                        }
                    }
                }, (resourceAdapter == null ? 300 : 0));
            }
        }).loadRecommendAsync(category);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Takes the same monitor as the effect blocks and synchronized methods, so the engine is
        // not torn down mid-call, and later isEngineReady checks see null.
        synchronized (this) {
            if (makeupEngine != null) {
                makeupEngine.onDestroy();
                makeupEngine = null;
            }
        }
    }

    /**
     * Creates the engine and detects faces through FileUtils.runWithProgress. A face count above
     * zero applies the default style; otherwise detection is retried with the other engine class.
     */
    private void initMakeupEngine() {
        FileUtils.runWithProgress((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (editor == null) {
                    return;
                }
                makeupEngine = new BeautyMakeupEngine(context, editor);
                // A mutable ARGB_8888 copy, so the engine can draw into it while the editor's
                // bitmap stays unchanged until confirm.
                processedBitmap = editor.getEditBitmap().getBitmap().copy(Bitmap.Config.ARGB_8888, true);

                makeupEngine.initEngine(processedBitmap, RtFacialOutlineMakeupEngine.class);
                faceCount = makeupEngine.detectFace();
                Log.d("EditorViewBeautyMU", "detectFace with RtFacialOutline faceCount : " + faceCount);
                if (faceCount > 0) {
                    applyStyleEffect();
                } else {
                    initFacialOutlineEngine();
                }
            }
        }, uiHandler);
    }

    /**
     * Applies the built-in style resource at the cached STYLE strength, for example 70 / 100 =
     * 0.7. It returns without work when no face is ready or another effect is running.
     */
    private synchronized void applyStyleEffect() {
        if (!isEngineReady() || isProcessing) return;
        isProcessing = true;

        makeupEngine.makeEffect("beautyMakeup/style/610", processedBitmap, strengthMap.get(MakeupType.STYLE) / 100.0f, MakeupType.STYLE);

        // The redraw is posted to the main looper, and isProcessing is cleared there, only after
        // the image has been set.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (processedBitmap != null && !processedBitmap.isRecycled()) {
                    displayImage.setImageBitmap(processedBitmap);
                }
                isProcessing = false;
            }
        });
    }

    /**
     * Fallback detection: the same engine object is reinitialised on the same bitmap with
     * FacialOutlineMakeupEngine before counting faces again.
     */
    private synchronized void initFacialOutlineEngine() {
        makeupEngine.initEngine(processedBitmap, FacialOutlineMakeupEngine.class);
        faceCount = makeupEngine.detectFace();
        Log.d("EditorViewBeautyMU", "detectFace with FacialOutline faceCount : " + faceCount);
        if (faceCount > 0) {
            applyStyleEffect();
        } else {
            // 两种引擎都未检测到人脸，通知监听者
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (actionListener != null) {
                        actionListener.onProgress(49);
                    }
                }
            });
        }
    }


    @Override
    protected void adjustPanelHeights() {
        // Fixes the bottom panel at 126 dp and reserves a 231 dp bottom margin under the displayed
        // image.
        int bottomHeight = DisplayUtil.dp2px(context, 126);
        this.bottomPanel.getLayoutParams().height = bottomHeight;

        //调整美妆试用窗口高度
        int topHeight = DisplayUtil.dp2px(this.context, 231);
        RelativeLayout.LayoutParams displayParams = (RelativeLayout.LayoutParams) this.displayImage.getLayoutParams();
        displayParams.bottomMargin = topHeight;

        // Expects the bottom panel's first child to be a ViewGroup holding the switch row and the
        // seek bar row. Any cast or index failure is swallowed, and those two heights keep their
        // layout values.
        try {
            ViewGroup switchPanel = (ViewGroup) this.bottomPanel.getChildAt(0);
            //调整切换按钮面板高度
            int switchHeight = DisplayUtil.dp2px(this.context, 72);
            switchPanel.getChildAt(0).getLayoutParams().height = switchHeight;

            //调整seekbar面板高度
            int seekHeight = DisplayUtil.dp2px(this.context, 54);
            switchPanel.getChildAt(1).getLayoutParams().height = seekHeight;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPrepare() {
        // Cancel ignores double clicks and calls handleCancel(-1); confirm is ignored while
        // isConfirming is set.
        this.findViewById(R.id.editor_button_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (EditorViewBeautyMU.this.isDoubleClick()) {
                    return;
                }
                EditorViewBeautyMU.this.handleCancel(-1);
            }
        });
        this.findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!EditorViewBeautyMU.this.isConfirming) {
                    EditorViewBeautyMU.this.onStart();
                }
            }
        });
        // The ripple background is set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            this.findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            this.findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

    }

    @Override
    public void onStart() {
        // All three branches reset isConfirming and call handleConfirm(0). The result is saved
        // only when the drawable holds a live bitmap, no effect is running and editor is set.
        this.isConfirming = true;
        if (this.displayImage != null && this.displayImage.getDrawable() != null) {
            // The cast relies on setImageBitmap, which is the only way this class fills
            // displayImage.
            Bitmap bitmap = ((BitmapDrawable) this.displayImage.getDrawable()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled() && !isProcessing && editor != null) {
                // A fresh mutable copy goes to the session, so it stays valid after
                // processedBitmap is recycled on detach.
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                editor.getSession().setBitmap(copy);
                editor.getSession().getHistory().push(editor.getEditBitmap().getBitmap());
                this.isConfirming = false;
                this.handleConfirm(0);
                return;
            }

            this.isConfirming = false;
            this.handleConfirm(0);
        } else {
            this.isConfirming = false;
            this.handleConfirm(0);
        }

    }

    @Override
    public void hidePanels(final Animation.AnimationListener listener) {
        this.post(new Runnable() {
            public void run() {
                // Run through post, after the current message: the top panel slides up by its own
                // height, and the bottom panel, resource list and compare layout share one 300 ms
                // slide down.
                TranslateAnimation translateAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float) (-EditorViewBeautyMU.this.topPanel.getHeight()));
                translateAnim.setDuration(300L);
                EditorViewBeautyMU.this.topPanel.startAnimation(translateAnim);
                TranslateAnimation bottomAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float) EditorViewBeautyMU.this.bottomPanel.getHeight());
                bottomAnim.setDuration(300L);
                EditorViewBeautyMU.this.bottomPanel.startAnimation(bottomAnim);
                EditorViewBeautyMU.this.resourceRecycler.startAnimation(bottomAnim);
                EditorViewBeautyMU.this.compareLayout.startAnimation(bottomAnim);
                // The shared bottom animation hides the resource list and compare layout only when
                // it ends, so they stay drawn while sliding out.
                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (resourceRecycler != null) {
                            resourceRecycler.setVisibility(GONE);
                        }
                        if (compareLayout != null) {
                            compareLayout.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                EditorViewBeautyMU.this.displayView.resetToIdentity();
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0F, 0.0F);
                alphaAnim.setDuration(300L);
                // The overlay fades out over the same 300 ms, and the caller's listener is
                // attached to this fade rather than to the slides.
                EditorViewBeautyMU.this.overlayPanel.startAnimation(alphaAnim);
                if (listener != null) {
                    alphaAnim.setAnimationListener(listener);
                }

            }
        });
    }

    @Override
    public void showPanels() {
        this.post(new Runnable() {
            public void run() {
                // Mirror of hidePanels: the panels slide back in from the same offsets.
                TranslateAnimation translateAnim = new TranslateAnimation(0.0F, 0.0F, (float) (-EditorViewBeautyMU.this.topPanel.getHeight()), 0.0F);
                translateAnim.setDuration(300L);
                EditorViewBeautyMU.this.topPanel.startAnimation(translateAnim);
                TranslateAnimation bottomAnim = new TranslateAnimation(0.0F, 0.0F, (float) EditorViewBeautyMU.this.bottomPanel.getHeight(), 0.0F);
                bottomAnim.setDuration(300L);
                EditorViewBeautyMU.this.bottomPanel.startAnimation(bottomAnim);
                EditorViewBeautyMU.this.resourceRecycler.startAnimation(bottomAnim);
                EditorViewBeautyMU.this.compareLayout.startAnimation(bottomAnim);
                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Visibility is restored when the slide starts, since hidePanels left
                        // these views GONE and they must be visible to animate in.
                        if (resourceRecycler != null) {
                            resourceRecycler.setVisibility(VISIBLE);
                        }
                        if (compareLayout != null) {
                            compareLayout.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                AlphaAnimation alphaAnim = new AlphaAnimation(0.0F, 1.0F);
                alphaAnim.setDuration(300L);
                EditorViewBeautyMU.this.overlayPanel.startAnimation(alphaAnim);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        // The top and bottom panels are made VISIBLE only after the overlay fade
                        // has finished.
                        EditorViewBeautyMU.this.post(new Runnable() {
                            public void run() {
                                EditorViewBeautyMU.this.topPanel.setVisibility(VISIBLE);
                                EditorViewBeautyMU.this.bottomPanel.setVisibility(VISIBLE);
                            }
                        });
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        });
    }

    /**
     * 检查美妆引擎是否可用
     */
    private boolean isEngineReady() {
        // Every effect path checks this, so no face means no engine work; onFaceDetected can make
        // it pass by setting faceCount to 1.
        return makeupEngine != null && makeupEngine.isAvailable() && faceCount > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the percent label, and clearAnimation stops any animation on it
        // so it stays shown while dragging.
        if (fromUser) {
            this.barText.setVisibility(VISIBLE);
            this.barText.setText(progress + "%");
            this.barText.clearAnimation();
        }
    }

    /**
     * SeekBar拖动结束后，调整各类妆效强度，涂口红/腮红/眼影等。
     *
     * @param seekBar SeekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Strength is applied only on release: progress 45 becomes setEffectStrength(0.45) for the
        // current makeupType. If the engine is busy or not ready, the release is dropped and
        // strengthMap keeps its old value.
        this.hideBarTextDelayed();
        FileUtils.runWithProgress((Activity) context, new Runnable() {
            @Override
            public void run() {
                synchronized (EditorViewBeautyMU.this) {
                    if (isProcessing || !isEngineReady()) return;

                    isProcessing = true;

                    makeupEngine.setEffectStrength(processedBitmap,
                            seekBar.getProgress() / 100.0f, makeupType);
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (processedBitmap != null && !processedBitmap.isRecycled()) {
                            displayImage.setImageBitmap(processedBitmap);
                        }
                        // The cache is updated on the main looper after the redraw, so onMenuClick
                        // later restores the slider to this value.
                        strengthMap.put(makeupType, seekBar.getProgress());
                        isProcessing = false;
                    }
                });
            }
        }, uiHandler);
    }

    /**
     * Maps menu positions to types; index 4 is TRIMMING, 5 is BLUSH, and any index outside 0 to 5
     * falls back to STYLE.
     */
    private MakeupType menuIndexToType(int menuIndex) {
        if (menuIndex == 0) {
            return MakeupType.STYLE;
        } else if (menuIndex == 1) {
            return MakeupType.LIPS;
        } else if (menuIndex == 2) {
            return MakeupType.EYEBROW;
        } else if (menuIndex == 3) {
            return MakeupType.EYESHADOW;
        } else if (menuIndex == 4) {
            return MakeupType.TRIMMING;
        } else if (menuIndex == 5) {
            return MakeupType.BLUSH;
        }
        return MakeupType.STYLE;
    }

    /**
     * 切换菜单时切换美妆类型，刷新底部资源列表与强度滑杆。
     *
     * @param index 菜单索引
     */
    @Override
    public void onMenuClick(int index) {
        Log.d("EditorViewBeautyMU", "onMenuClick: " + index);
        makeupType = menuIndexToType(index);

        // The slider takes the cached strength of the new type, and it is shown only when that
        // type's selected template is past position 0.
        filterSeekBar2.setProgress(strengthMap.get(makeupType));
        filterSeekBar2.setVisibility(resourceAdapter.getCurrentTemplatePosition(makeupType) > 0 ? View.VISIBLE : View.GONE);

        // Templates are reloaded for the new type, the list scrolls to its remembered selection,
        // and shop packages for the new category are requested.
        templates = facialMakeupBean.getTemplate(context, makeupType);
        resourceAdapter.updateResource(menuIndexToType(index), templates);
        resourceRecycler.scrollToPosition(resourceAdapter.getCurrentTemplatePosition(menuIndexToType(index)));
        loadResourcePackages(makeupType.mCategory);
    }


    /**
     * 点击美妆资源，应用或清除对应类型的妆效。
     *
     * @param res      当前模板
     * @param position 列表位置
     */
    @Override
    public void onResourceClick(MakeupTemplate res, int position) {
        Log.d("EditorViewBeautyMU", "onResClick: " + position);
        if (res == null) {
            return;
        }
        // Clicks are ignored until a face is available; position 0 is the clear item, and every
        // other position applies its template.
        if (!isEngineReady()) {
            return;
        }

        if (position == 0) {
            clearTemplate(res);
            filterSeekBar2.setVisibility(View.GONE);
        } else {
            applyTemplate(res);
            filterSeekBar2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void downloadResourcePage(ResourceInfo resource, ResourceLoadListener listener) {
        if (resourceListener != null) {
            resourceListener.download(resource, listener);
        }
    }

    /**
     * Applies the template's mRoot resource at the cached strength of the template's own type,
     * which is then redrawn on the main looper.
     */
    private void applyTemplate(MakeupTemplate res) {
        FileUtils.runWithProgress((Activity) context, new Runnable() {
            @Override
            public void run() {
                synchronized (EditorViewBeautyMU.this) {
                    if (isProcessing || !isEngineReady()) return;
                    isProcessing = true;
                    MakeupType type = res.getType();

                    makeupEngine.makeEffect(res.mRoot, processedBitmap, strengthMap.get(type) / 100.0f, type);
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (displayImage != null) {
                            displayImage.setImageBitmap(processedBitmap);
                        }
                        isProcessing = false;
                    }
                });
            }
        }, uiHandler);
    }

    /**
     * Removes only the clicked template's type from processedBitmap and leaves other applied parts
     * in place.
     */
    private void clearTemplate(MakeupTemplate res) {
        FileUtils.runWithProgress((Activity) context, new Runnable() {
            @Override
            public void run() {
                synchronized (EditorViewBeautyMU.this) {
                    if (isProcessing || !isEngineReady()) return;
                    isProcessing = true;
                    makeupEngine.clearEffect(processedBitmap, res.getType());
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (displayImage != null) {
                            displayImage.setImageBitmap(processedBitmap);
                        }
                        isProcessing = false;
                    }
                });
            }
        }, uiHandler);
    }


    /**
     * Forces the STYLE menu entry and fills the resource list with its templates.
     */
    private void initDefaultResource() {
        makeupType = menuIndexToType(0);
        templates = facialMakeupBean.getTemplate(context, makeupType);
        resourceAdapter.updateResource(menuIndexToType(0), templates);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void setOriginal(boolean key) {
        this.originalButton.setVisibility(VISIBLE);
        if (key) {
            if (!isProcessing && isEngineReady() && displayImage != null) {
                makeupEngine.getOriBmp(processedBitmap);
                displayImage.setImageBitmap(processedBitmap);
            }
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
        } else {
            if (!isProcessing && isEngineReady() && displayImage != null) {
                makeupEngine.getDstBmp(processedBitmap);
                displayImage.setImageBitmap(processedBitmap);
            }
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
        }
    }

    /**
     * 设置外部提供的人脸信息，并重新应用整体妆容。
     *
     * @param person 人脸信息
     */
    public void onFaceDetected(FaceInfo person) {

        if (person != null) {
            if (makeupEngine != null && makeupEngine.isAvailable()) {
                makeupEngine.setFace(person);
                this.faceCount = 1;
                FileUtils.runWithProgress((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        applyStyleEffect();
                    }
                }, uiHandler);
            }
        }
    }
}
