/*
 * Runs a particle-effect editing panel: a GL surface whose renderer callbacks and touch events are
 * forwarded to a ParticlePreview, plus a horizontal list of effects. The list is built on locally
 * loaded ParticleResources and later fed shop packages of category 17. Picking an item hands its
 * ParticleImageEditInfo to the preview, and the undo and redo buttons call the preview directly.
 * The preview exists only after init() runs, either from the constructor when an image is already
 * loaded or from onReady(), so the callbacks below check it for null. Confirm reports the used
 * effect names and may ask the downloader for login. It then requests a snapshot from the preview
 * and pushes that bitmap into the editor history.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.advanceditor.editbase.base.BooleanCallback;
import com.cydelor.advanceditor.editbase.base.ItemClickListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.shop.mvp.contract.ShopPackageCallbacks;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.CategoryPresenter;
import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.particle.ParticleAdapter;
import com.cydelor.advanceditor.photoedit.particle.ParticlePreview;
import com.cydelor.advanceditor.photoedit.particle.ParticleResources;
import com.cydelor.advanceditor.photoedit.particle.ParticleSnapshotCallback;
import com.cydelor.advanceditor.photoedit.util.ClickThrottle;
import com.cydelor.iaa.sdk.AdSdkFacade;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Serves as its own GLSurfaceView renderer and as the click listener of the effect adapter.
 */
public class EditorViewParticle extends PhotoEditorViewBase implements GLSurfaceView.Renderer, ItemClickListener<ParticleImageEditInfo> {

    private View particleView;
    private GLSurfaceView glSurfaceView;
    private RecyclerView particleRecyclerView = null;
    /**
     * Replaced in initLayout by ParticleResources.loadAll. init() takes its first entry as the
     * default effect, and the adapter is built on this same list object.
     */
    private List<ParticleImageEditInfo> editInfoList = new ArrayList<>();
    /**
     * Null until init() runs. While it is null, GL frames, touches, undo/redo, item picks and
     * snapshot requests do nothing.
     */
    private ParticlePreview particleRenderer = null;
    private ParticleAdapter particleAdapter = null;
    /**
     * Null if the local list is empty when init() runs, in which case null is passed to
     * setEditInfo.
     */
    private ParticleImageEditInfo selectedInfo = null;

    public EditorViewParticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public EditorViewParticle(Context context, EditManager editor) {
        super(context, editor, 23);
        initLayout();
    }

    /**
     * Order matters here. The bottom layout must be inflated into bottomPanel before onPrepare
     * looks up the confirm and cancel buttons. editInfoList must be loaded before
     * setupResourceList builds the adapter on it. EventBus registration comes last because the
     * adapter only exists after setupResourceList.
     */
    private void initLayout() {
        inflate(getContext(), R.layout.adedit_editor_panel_particle_bottom, bottomPanel);
        onPrepare();
        adjustPanelHeights();

        displayView.setEnableScaled(false);
        originalButton.setVisibility(GONE);

        // Inflated without a parent and inserted at index 0 below, so it lies beneath the panels
        // already in this layout.
        particleView = inflate(getContext(), R.layout.adedit_editor_particle_view, null);
        glSurfaceView = particleView.findViewById(R.id.gl_surface_view);

        previousView = particleView.findViewById(R.id.particle_previous_iv);
        previousView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (particleRenderer != null) {
                    particleRenderer.undo();
                }
            }
        });

        nextView = particleView.findViewById(R.id.particle_next_iv);
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (particleRenderer != null) {
                    particleRenderer.redo();
                }
            }
        });

        // -1 is MATCH_PARENT for both sides, and the ABOVE rule keeps the GL area clear of the
        // bottom panel.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(-1, -1);
        layout.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(particleView, 0, layout);

        glSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (particleRenderer != null) {
                    particleRenderer.onTouchEvent(event);
                }
                // Returning true consumes every touch, even before a preview exists, so the whole
                // gesture stays with this surface.
                return true;
            }
        });

        //初始化opengl surface配置
        glSurfaceView.setEGLContextClientVersion(2);
        // RGBA 8 bits per channel, with no depth or stencil buffer.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        glSurfaceView.setRenderer(this);
        // In this mode a frame is drawn only when a render is requested. This class never requests
        // one itself, so redraws depend on the preview.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        editInfoList = ParticleResources.loadAll(context);

        // If no image is loaded yet, onReady() builds the preview later.
        if (hasLoadedImage()) {
            init();
        }
        setupResourceList();

        EventBus.getDefault().register(particleAdapter);
    }

    /**
     * Builds the preview, selects the first local effect, reports that default choice, and sizes
     * the surface to the image's aspect ratio inside the edit area.
     */
    public void init() {
        particleRenderer = new ParticlePreview(glSurfaceView);
        particleRenderer.setNavButtons(previousView, nextView);
        if (editInfoList != null && editInfoList.size() > 0) {
            selectedInfo = editInfoList.get(0);
        }
        particleRenderer.setEditInfo(selectedInfo);

        //上报事件
        Map<String, String> mapEvent = new HashMap<>();
        mapEvent.put("category", EditEventTracker.getTypeName(17));
        mapEvent.put("type", "local");
        if (selectedInfo != null) {
            mapEvent.put("particle", selectedInfo.getName());
        }
        EditEventTracker.reportEventWithParams(context, "editpage_resource_click", mapEvent);
        AdSdkFacade.resume();

        particleRenderer.setEffectEndListener(new ParticlePreview.EffectEndListener() {
            @Override
            public void onEffectEnd() {
                post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        // The bitmap width and height read below come from the preview, so the source bitmap must
        // be set before the surface size is computed.
        particleRenderer.setSourceBitmap(editor.getEditBitmap().getBitmap());

        //初始化presenter后计算surfaceview的尺寸
        int outHeight = EditConfig.getInstance().getEditAreaHeight();
        int outWidth = EditConfig.getInstance().screenWidth;
        ViewGroup.LayoutParams para = glSurfaceView.getLayoutParams();
        float displayRatio = outWidth * 1.0f / outHeight;
        float imageRatio = particleRenderer.getBitmapWidth() * 1.0f / particleRenderer.getBitmapHeight();
        // Example with a 1080x1500 area (ratio 0.72): a 3000x2000 image (1.5) fills the width,
        // giving 1080 by 1080*2000/3000 = 720. A 1000x2000 image (0.5) fills the height, giving
        // 1500*1000/2000 = 750 by 1500.
        if (imageRatio < displayRatio) {
            //上下填满
            para.height = outHeight;
            // Multiplying before dividing keeps integer precision, and the result is truncated
            // toward zero.
            para.width = para.height * particleRenderer.getBitmapWidth() / particleRenderer.getBitmapHeight();
        } else {
            //左右填满
            para.width = outWidth;
            para.height = para.width * particleRenderer.getBitmapHeight() / particleRenderer.getBitmapWidth();
        }
        glSurfaceView.setLayoutParams(para);
    }

    @Override
    public void setResourceListener(ResourceOperator resourceListener) {
        // The adapter keeps its own reference to the downloader, taken when it was created, so a
        // new listener must be forwarded to it as well.
        super.setResourceListener(resourceListener);
        if (particleAdapter != null) {
            particleAdapter.setDownloader(resourceListener);
        }
    }

    // 设置粒子资源列表
    private void setupResourceList() {
        // The cast requires this view to have been created with an Activity context.
        CategoryPresenter downloaderPresenter = new CategoryPresenter((Activity) context);
        downloaderPresenter.setListener(new ShopPackageCallbacks.OnPackagesLoadedListener() {
            @Override
            public void onPackagesLoaded(List<ShopResourcePackageV2> packages, int category) {
                // Empty results and other categories are ignored, leaving the list with its local
                // entries.
                if (packages == null || packages.isEmpty() || category != 17) {
                    return;
                }
                // 跳过状态为 2 的资源包
                List<ResourceInfo> particleResList = new ArrayList<>();
                for (ShopResourcePackageV2 pkg : packages) {
                    if (ShopResourcePaths.getPackageStatus(context, pkg) == 2) {
                        continue;
                    }
                    particleResList.add(pkg.getResourceInfo());
                }
                // Without an adapter, loading is retried once after 300 ms and dropped if the
                // adapter still does not exist then.
                if (particleAdapter == null) {
                    // adapter 还未创建时延时加载
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (particleAdapter != null) {
                                particleAdapter.loadResources(particleResList, category);
                            }
                            if (particleAdapter != null && particleRecyclerView != null) {
                                particleRecyclerView.scrollToPosition(particleAdapter.getSelectedIndex());
                            }
                        }
                    }, 300);
                } else {
                    particleAdapter.loadResources(particleResList, category);
                    // Scrolling is posted so it runs after the current message, once loadResources
                    // has updated the items.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (particleAdapter != null && particleRecyclerView != null) {
                                particleRecyclerView.scrollToPosition(particleAdapter.getSelectedIndex());
                            }
                        }
                    });
                }
            }
        });
        downloaderPresenter.loadPackages(17);

        // RecyclerView
        particleRecyclerView = findViewById(R.id.particle_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        particleRecyclerView.setLayoutManager(layoutManager);
        particleRecyclerView.setVerticalFadingEdgeEnabled(false);

        // Sharing editInfoList means the adapter's local items and init()'s default effect come
        // from the same list.
        particleAdapter = new ParticleAdapter(context, editInfoList);
        particleAdapter.setDownloader(resourceListener);
        particleAdapter.setListener(this);
        particleRecyclerView.setAdapter(particleAdapter);
    }

    @Override
    protected void onReady() {
        // Builds the preview now that the image is available, then shows the effect panel in place
        // of the base display view.
        init();
        bottomPanel.setVisibility(View.VISIBLE);
        displayView.setVisibility(View.GONE);
    }

    @Override
    protected void onPrepare() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel(-1);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
        }

        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (particleRenderer != null) {
                    // 上报使用的粒子名
                    boolean needLogin = false;
                    int purchasedRNum = 0;
                    // One save event is sent for each name the preview returns.
                    List<String> userdParticleNames = particleRenderer.getEffectNames();
                    if (userdParticleNames != null) {
                        for (String name : userdParticleNames) {
                            //上报事件
                            Map<String, String> mapEvent = new HashMap<>();
                            mapEvent.put("category", EditEventTracker.getTypeName(17));
                            mapEvent.put("particle", name);
                            EditEventTracker.reportEventWithParams(context, "editpage_resource_save", mapEvent);

                            int type = ResourceOrderUtil.getResourceType(17, name);
                            if (type == 3) {
                                purchasedRNum++;
                                needLogin = true;
                                // Kept for getUsedPurchaseResourceInfoList. The map holds one
                                // entry per name, and entries accumulate across confirm presses.
                                usedPurchaseTypes.put(name, type);
                            }

                        }
                    }

                    // Saves at once when no type-3 effect was used or no downloader is attached.
                    // Otherwise the save happens only if the callback reports success.
                    if (!needLogin || particleAdapter.getDownloader() == null) {
                        saveEditedBitmap();
                    } else {
                        BooleanCallback purchaseCallback = new BooleanCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    saveEditedBitmap();
                                }
                            }
                        };
                        if (needLogin) {
                            // 登录
                            if (resourceListener.isResourceAvailable(editMode, 2)) {
                                // Example: three type-3 effects give purchasedRNum 3, so
                                // isJustLogin is false and requestLogin receives true. A single
                                // effect gives false.
                                boolean isJustLogin = (purchasedRNum < 2);
                                particleAdapter.getDownloader().requestLogin(!isJustLogin, purchaseCallback);
                            } else {
                                //  If do not support login, go on to save image;
                                saveEditedBitmap();
                            }
                        } else {
                            // 收费资源，跳转到购买界面
                            if (resourceListener.isResourceAvailable(editMode, 1)) {
                                particleAdapter.getDownloader().purchase(new ResourceInfo(17, null), purchaseCallback);
                            } else {
                                //  If do not support purchase, go on to save image;
                                saveEditedBitmap();
                            }
                        }
                    }
                }
            }
        });
    }

    List<String> particleNames = new ArrayList<>();
    Map<String, Integer> usedPurchaseTypes = new HashMap<>();

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Builds one ResourceInfo of category 17 per recorded name, carrying its shop type. With
        // no names recorded it falls back to the base class list.
        if (usedPurchaseTypes.size() > 0) {
            List<ResourceInfo> resInfos = new ArrayList<>();
            for (Map.Entry<String, Integer> e : usedPurchaseTypes.entrySet()) {
                ResourceInfo info = new ResourceInfo(17, e.getKey());
                info.setShoptype(e.getValue());
                resInfos.add(info);
            }
            return resInfos;
        }
        return super.getUsedPurchaseResourceInfoList();
    }

    private void saveEditedBitmap() {
        // ClickThrottle keeps repeated confirms from starting several snapshots. Both outcomes are
        // posted because the toast, history and editor updates must run on the UI thread.
        if (ClickThrottle.allowTrigger()) {
            captureBitmap(new ParticleSnapshotCallback<Bitmap>() {
                @Override
                public void onSnapshot(Bitmap bitmap) {
                    if ((bitmap == null) || bitmap.isRecycled()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastRes(editorSession.context, R.string.adedit_file_save_failed);
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // History receives the new bitmap before the editor switches to it
                                // and handleConfirm closes the panel.
                                editor.getSession().getHistory().push(bitmap);
                                editor.updateImage(bitmap);
                                handleConfirm(0);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Only registers the callback; the preview delivers the snapshot later. With no preview the
     * request is dropped and the callback never runs.
     */
    public void captureBitmap(ParticleSnapshotCallback<Bitmap> callback) {
        if (particleRenderer != null) {
            particleRenderer.setSnapshotCallback(callback);
        }
    }

    @Override
    public void onItemClick(View view, int position, ParticleImageEditInfo item) {
        // The choice is stored even without a preview, but it is applied and scrolled to only when
        // a preview exists.
        selectedInfo = item;
        if (particleRenderer != null) {
            particleRenderer.setEditInfo(item);
            if (particleRecyclerView != null) {
                particleRecyclerView.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (particleRenderer != null) {
            particleRenderer.destroy();
        }
    }

    @Override
    public void onResume() {
        if (particleRenderer != null) {
            particleRenderer.resume();
        }
    }

    @Override
    public void onPause() {
        if (particleRenderer != null) {
            // Pairs with resume() in onResume. Anything released here is the preview's to restore.
            particleRenderer.pauseAndRelease();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GLSurfaceView calls this on its GL thread. A surface created before init() gets no setup
        // from the preview.
        if (particleRenderer != null) {
            particleRenderer.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (particleRenderer != null) {
            particleRenderer.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (particleRenderer != null) {
            particleRenderer.onDrawFrame();
        }
    }

    @Override
    public void showPanels() {
        // Both panels slide in from off-screen over 300 ms. A top panel of height 120 starts at
        // -120 and moves to 0. The bottom panel is made visible, and the display view hidden, only
        // once its slide ends.
        post(new Runnable() {
            @Override
            public void run() {
                Animation topAnim = new TranslateAnimation(0.0f, 0.0f, -topPanel.getHeight(), 0.0f);
                topAnim.setDuration(300);
                topPanel.startAnimation(topAnim);

                Animation bottomAnim = new TranslateAnimation(0.0f, 0.0f, bottomPanel.getHeight(), 0.0f);
                bottomAnim.setDuration(300);
                bottomPanel.startAnimation(bottomAnim);

                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                bottomPanel.setVisibility(View.VISIBLE);
                                displayView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    @Override
    public void hidePanels(Animation.AnimationListener listener) {
        // Unregistered here as the counterpart of the registration at the end of initLayout.
        EventBus.getDefault().unregister(particleAdapter);

        post(new Runnable() {
            @Override
            public void run() {
                // The GL view is hidden and the base display view shown before the panels slide
                // out. The top panel moves up by its height and the bottom panel down by its
                // height.
                particleView.setVisibility(View.GONE);
                displayView.setVisibility(View.VISIBLE);

                Animation topAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -topPanel.getHeight());
                topAnim.setDuration(300);
                topPanel.startAnimation(topAnim);

                Animation bottomAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, bottomPanel.getHeight());
                bottomAnim.setDuration(300);
                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bottomPanel.startAnimation(bottomAnim);

                if (listener != null) {
                    // A caller's listener replaces the empty one, so the caller learns when the
                    // bottom slide ends.
                    bottomAnim.setAnimationListener(listener);
                }
            }
        });
    }

}
