/*
 * Runs a makeup editing panel that shows the photo, lists makeup templates (shop packages first,
 * then local ones) in a horizontal list, and renders the chosen template onto detected faces
 * through BigheadMakerEngine, with a seek bar for strength. Building the panel creates the views,
 * requests category-16 shop packages and starts a thread that loads local templates; a detection
 * job then crops portrait photos, counts faces, waits for the local list and applies the default
 * template. When no face is found it retries with FacialOutlineMakeupEngine before notifying the
 * action listener. Confirming copies the shown result into the editing engine and its history,
 * first asking for login when a non-VIP user chose a type-3 resource.
 */
package com.cydelor.beautyedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.base.BooleanCallback;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.engine.FacialOutlineMakeupEngine;
import com.cydelor.advanceditor.editbase.engine.RtFacialOutlineMakeupEngine;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.CategoryPresenter;
import com.cydelor.advanceditor.editbase.shop.mvp.contract.ShopPackageCallbacks;
import com.cydelor.advanceditor.editbase.util.BitmapCache;
import com.cydelor.advanceditor.editbase.util.FileDownloader;
import com.cydelor.advanceditor.editbase.util.FileUtils;
import com.cydelor.advanceditor.editbase.util.HttpUtil;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;
import com.cydelor.advanceditor.editbase.util.SharedPrefUtil;
import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.event.BeautyEventLogger;
import com.cydelor.beautyedit.event.DefaultEventLogger;
import com.cydelor.beautyedit.event.MapEventLogger;
import com.cydelor.beautyedit.event.ModuleTypeNames;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.beautyedit.makeup.BigheadMakerEngine;
import com.cydelor.beautyedit.makeup.MakeListItemView;
import com.cydelor.beautyedit.makeup.MakeupAdapter;
import com.cydelor.beautyedit.makeup.MakeupRepository;
import com.cydelor.beautyedit.makeup.MakeupTemplate;
import com.cydelor.beautyedit.makeup.ShopMakeupTemplate;
import com.cydelor.iaa.sdk.AdSdkFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The view is its own click, seek-bar and list-item listener, so all three callback sets act on
 * the same template fields below.
 */
public class EditorViewMakeUp extends BeautyEditorViewBase implements View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, MakeupAdapter.ItemClickListener {

    private static final String TAG = "EditorViewMakeUp";

    /**
     * Does face detection, cropping and makeup rendering; onDestroy releases it and sets it to
     * null, which is why later entry points test it for null.
     */
    private BigheadMakerEngine bigheadEngine;
    private MakeupAdapter adapter;
    private ImageView cancelButton, confirmButton, newIconView;
    private TextView subscribeBanner;
    private ImageView resultView;
    private RecyclerView recyclerView;
    private MakeListItemView storeItemView = null;
    private MakeupRepository repository;
    private CategoryPresenter shopPresenter = null;
    /**
     * Holds shop templates at the front and local templates after them; the adapter is handed this
     * same list object, and positions stored in templatePosition index into it.
     */
    private final List<MakeupTemplate> templates = new ArrayList<>();
    private MakeupTemplate currentTemplate = null;
    /**
     * The local-template loader; it is created in initResources, called from setupViews, which the
     * constructors run before runFaceDetectionJob joins it.
     */
    private Thread detectThread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Released once the loaded local templates have been merged into templates, so the detection
     * job can wait until currentTemplate has a default.
     */
    private final CountDownLatch localTemplatesLatch = new CountDownLatch(1);
    /**
     * isApplying blocks a second render while one is shown; hasAppliedEffect tells confirmEdit
     * whether the displayed bitmap holds an effect worth saving.
     */
    private boolean isApplying, hasAppliedEffect;
    /**
     * Turns shop packages into ShopMakeupTemplate entries; a null or empty package list, or any
     * category other than 16, is ignored.
     */
    private final ShopPackageCallbacks.OnPackagesLoadedListener shopCallback =
        new ShopPackageCallbacks.OnPackagesLoadedListener() {
            @Override
            public void onPackagesLoaded(List<ShopResourcePackageV2> packages, int category) {
                if ((packages == null) || packages.isEmpty()) {
                    return;
                }

                if (category != 16) {
                    return;
                }

                final List<MakeupTemplate> templateList = new ArrayList<>();
                for (ShopResourcePackageV2 rp : packages) {
                    String localPath = ShopResourcePaths.getPackagePath(rp);
                    // Each template is rooted at the package's local path, so getPath works before
                    // the package has been downloaded.
                    ShopMakeupTemplate template = new ShopMakeupTemplate(getContext(), localPath);
                    template.setResourcePackage(rp);
                    template.setDefaultName(rp.getTitle())
                        .setLocalizedName(rp.getENTitle())
                        .setThumbnailUrl(rp.getThumburl())
                        .setProductId(rp.getPackageurl());

                    templateList.add(template);
                }

                // The list is merged on the main thread, where the local loader merges its own
                // results.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Shop res loaded. size=" + templateList.size()
                            + ", total=" + templates.size());
                        if (!templateList.isEmpty()) {
                            // Inserting at index 0 keeps shop entries ahead of local ones
                            // whichever load finishes first, since the local merge removes only
                            // non-shop entries and appends after them.
                            templates.addAll(0, templateList);
                        }

                        updateTemplateList();
                    }
                });
            }
        };
    /**
     * Matched by updateTemplateList against template paths ending in "makeup_v2/" plus this name,
     * to preselect a template.
     */
    public String templateName = null;
    /**
     * templatePosition is the selected index in templates, or -1 when none; faceCount is the
     * result of the latest beautyFace call, or 1 after applyFaceInfo.
     */
    private int templatePosition, faceCount;
    /**
     * originalBitmap is an untouched copy shown for comparison, editedBitmap holds the result
     * while the original is shown, and engineBitmap is the bitmap passed to applyMakeUp and shown
     * in resultView.
     */
    private Bitmap originalBitmap, editedBitmap, engineBitmap;
    private int imageWidth, imageHeight;
    private int maxSize = 1600;
    public EditConfig editConfig = EditConfig.getInstance();
    private Animation inAnimation = null;
    private Animation outAnimation = null;
    private int pendingCount = 0;

    /**
     * setupViews must run first because it starts detectThread, which runFaceDetectionJob joins.
     */
    public EditorViewMakeUp(Context context, EditManager engine, int clientId) {
        super(context, engine, clientId);
        setupViews();
        runFaceDetectionJob();
    }

    public EditorViewMakeUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
        runFaceDetectionJob();
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_selfie_editor_view_base_beauty, this);
    }

    @Override
    public void resumeDisplay() {
        // VIP users never see the subscribe banner; others get it re-evaluated for the current
        // template's file name.
        if (EditConfig.getInstance().isVip()) {
            subscribeBanner.setVisibility(GONE);
        } else if (currentTemplate != null) {
            updateBannerVisibility(new File(currentTemplate.getPath()).getName());
        }
        super.resumeDisplay();
    }

    private void setupViews() {
        Log.d(TAG, "initView");
        this.setTitle(R.string.adedit_makeup_name);
        inflate(context, R.layout.adedit_editor_panel_makeup_bottom, this.bottomPanel);
        // Skips drawing when the bitmap is recycled, because Android throws when a canvas draws a
        // recycled bitmap, and onDestroy and setSourceBitmap recycle bitmaps this view may still
        // hold.
        resultView = new AppCompatImageView(this.context) {

            @Override
            protected void onDraw(Canvas canvas) {
                Drawable resultViewDrawable = getDrawable();
                if (resultViewDrawable instanceof BitmapDrawable) {
                    Bitmap resultViewBitmap = ((BitmapDrawable) resultViewDrawable).getBitmap();
                    if (resultViewBitmap == null || resultViewBitmap.isRecycled()) {
                        return;
                    }
                }
                super.onDraw(canvas);
            }
        };

        final RelativeLayout.LayoutParams imagePara = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        // Keeps the image above the bottom panel so the template list does not cover it.
        imagePara.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);

        this.resultView.setVisibility(View.VISIBLE);
        // Index 0 places the image behind the other children of this layout.
        this.addView(resultView, 0, imagePara);
        displayView.setVisibility(GONE);
        resultView.setImageBitmap(engine.getEditBitmap().getBitmap());

        bigheadEngine = new BigheadMakerEngine(context);
        initResources();

        newIconView = findViewById(R.id.makeup_image_new_icon);
        // The store item's "new" badge shows until the user first opens the store, where onClick
        // stores false for this key.
        boolean isShopMakeUpNew = (Boolean) SharedPrefUtil.getValue(context,
            "spkey_shop_newtag_16_enable", false);
        newIconView.setVisibility(isShopMakeUpNew ? VISIBLE : GONE);

        cancelButton = findViewById(R.id.editor_button_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = findViewById(R.id.editor_button_confirm);
        confirmButton.setOnClickListener(this);

        storeItemView = findViewById(R.id.item_makeup_list_store);
        storeItemView.setMakeupThumb(R.drawable.adedit_store_filter_selector);
        storeItemView.setMakeUpName(getResources().getString(R.string.adedit_filter_shop_more));
        storeItemView.clearSelCover();
        storeItemView.setOnClickListener(this);

        filterSeekLayout.setVisibility(VISIBLE);
        filterSeekBar.setVisibility(VISIBLE);
        // The bar stays disabled until a render finishes; applyMakeUpEffect re-enables it after
        // showing its result.
        filterSeekBar.setEnabled(false);
        filterSeekBar.setOnSeekBarChangeListener(this);

        recyclerView = findViewById(R.id.rv_makeup);
        recyclerView.setHasFixedSize(true);
        // With no item animator, adapter refreshes on selection changes redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter and later runOnUiThread calls cast context to Activity, so this view must be
        // created with an Activity context.
        adapter = new MakeupAdapter((Activity) context, this);
        recyclerView.setAdapter(adapter);

        subscribeBanner = findViewById(R.id.tv_subscribe_banner);
        subscribeBanner.setClickable(true);
        subscribeBanner.setFocusable(true);
        subscribeBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner hands control to the resource listener's load, when one is
                // set.
                if (resourceListener != null) {
                    resourceListener.load();
                }
            }
        });

        Log.d(TAG, "initView done");
    }

    /**
     * Finds faces on the edit bitmap and prepares engineBitmap, trimming the photo first unless
     * its width to height ratio is between 0.7 and 0.8, then waits for the local templates and
     * applies the default one or falls back to detectFaces.
     */
    private void runFaceDetectionJob() {
        FileUtils.runWithProgress((Activity) context, new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Bitmap origin = null;
                if (faceEngine != null) {
                    origin = faceEngine.getEditBitmap().getBitmap();
                    // 备份用
                    originalBitmap = origin.copy(Bitmap.Config.ARGB_8888, true);
                }
                imageWidth = origin.getWidth();
                imageHeight = origin.getHeight();
                bigheadEngine.setSource(origin, RtFacialOutlineMakeupEngine.class);
                bigheadEngine.dstWidth = imageWidth;
                bigheadEngine.dstHeight = imageHeight;
                // Landscape and square photos keep scale 1 and are always cropped; portrait ratios
                // are rounded to two decimals, e.g. 1080x1920 gives 0.5625, rounded to 0.56.
                float scale = 1f;
                if (imageWidth < imageHeight) {
                    scale = (float) imageWidth / (float) imageHeight;
                    scale = (float) Math.round(scale * 100f) / 100f;
                }
                // For 1080x1920, 0.56 is below 0.7, so the photo is cropped; for 1200x1600, 0.75
                // lies inside 0.7 to 0.8 and the whole photo is used.
                boolean needCrop = scale < 0.7f || scale > 0.8f;
                Log.d(TAG, "do engine. scale=" + needCrop);
                if (needCrop) {
                    // This first pass only locates a face for the crop rectangle; with no face,
                    // initFaceRect supplies a rectangle so getCropRect can still return one.
                    faceCount = bigheadEngine.beautyFace(0);
                    if (faceCount <= 0) {
                        bigheadEngine.initFaceRect();
                    }
                    RectF cropRect = bigheadEngine.getCropRect(false);
                    Log.d(TAG, "jave crop done.");
                    if (cropRect != null) {
                        // Both crop sides are rounded down to multiples of 8, e.g. 1003 becomes
                        // 1000; a side under 8 becomes 0 and no crop is made.
                        int cropWidth = ((int) cropRect.width()) / 8 * 8;
                        int cropHeight = ((int) cropRect.height()) / 8 * 8;
                        if (cropWidth > 0 && cropHeight > 0) {
                            cropped = Bitmap.createBitmap(origin, (int) cropRect.left,
                                (int) cropRect.top, cropWidth, cropHeight);
                        }
                    }

                    // A successful crop becomes the engine source and is recounted; otherwise the
                    // uncropped photo is counted and used directly.
                    if (cropped != null) {
                        setSourceBitmap(cropped, RtFacialOutlineMakeupEngine.class);
                    } else {
                        faceCount = bigheadEngine.beautyFace(1);
                        engineBitmap = origin;
                    }
                } else {
                    faceCount = bigheadEngine.beautyFace(1);
                    engineBitmap = origin;
                }
                Log.d(TAG, "do engine done.thread=" + detectThread);
                // Joining detectThread alone is not enough, because the loaded templates are
                // merged in a later main-thread post; the latch waits until that merge has chosen
                // currentTemplate.
                try {
                    detectThread.join();
                    localTemplatesLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "Face count=" + faceCount);
                // With no face the detection is tried again with the other engine class on the
                // uncropped photo.
                if (faceCount > 0) {
                    applyCurrentTemplate();
                } else {
                    detectFaces(origin);
                }
                Log.d(TAG, "background job done");
            }
        }, mainHandler);
    }

    // Retries detection with the facial outline engine when no face was found
    private void detectFaces(Bitmap origin) {
        // Follows runFaceDetectionJob's crop and count steps with FacialOutlineMakeupEngine, but
        // waits only on detectThread because the caller has already awaited the latch.
        Log.d(TAG, "detectFaceWithFacialOutline");
        imageWidth = origin.getWidth();
        imageHeight = origin.getHeight();
        bigheadEngine.setSource(origin, FacialOutlineMakeupEngine.class);
        bigheadEngine.dstWidth = imageWidth;
        bigheadEngine.dstHeight = imageHeight;
        float scale = 1f;
        if (imageWidth < imageHeight) {
            scale = (float) imageWidth / (float) imageHeight;
            scale = (float) Math.round(scale * 100f) / 100f;
        }
        boolean needCrop = scale < 0.7f || scale > 0.8f;
        Log.d(TAG, "do engine. scale=" + needCrop);
        if (needCrop) {
            faceCount = bigheadEngine.beautyFace(0);
            if (faceCount <= 0) {
                bigheadEngine.initFaceRect();
            }
            RectF cropRect = bigheadEngine.getCropRect(false);
            Bitmap bitmap = null;
            if (cropRect != null) {
                int cropWidth = ((int) cropRect.width()) / 8 * 8;
                int cropHeight = ((int) cropRect.height()) / 8 * 8;
                if (cropWidth > 0 && cropHeight > 0) {
                    bitmap = Bitmap.createBitmap(origin, (int) cropRect.left,
                        (int) cropRect.top, cropWidth, cropHeight);
                }
            }

            if (bitmap != null) {
                setSourceBitmap(bitmap, FacialOutlineMakeupEngine.class);
            } else {
                faceCount = bigheadEngine.beautyFace(1);
                engineBitmap = origin;
            }
        } else {
            faceCount = bigheadEngine.beautyFace(1);
            engineBitmap = origin;
        }
        Log.d(TAG, "do engine done.thread=" + detectThread);
        try {
            detectThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Face count=" + faceCount);
        if (faceCount > 0) {
            applyCurrentTemplate();
        } else {
            // With still no face, an RGB_565 copy of engineBitmap, at two bytes per pixel instead
            // of four, is stored in BitmapCache.bitmap and the action listener receives
            // onProgress(11); onDestroy recycles that cached copy.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (actionListener != null) {
                        if (engineBitmap != null && !engineBitmap.isRecycled()) {
                            BitmapCache.bitmap = engineBitmap.copy(Bitmap.Config.RGB_565, true);
                        }
                        actionListener.onProgress(11);
                    }

                }
            });

        }
    }

    /**
     * Logs a click event and renders the current template at strength 0.8 once a face is known,
     * doing nothing while a render is in progress or when no valid template is selected.
     */
    private synchronized void applyCurrentTemplate() {
        if (bigheadEngine == null
            || !bigheadEngine.isFaceDetected()
            || currentTemplate == null) {
            return;
        }
        if (isApplying) {
            return;
        }
        if (this.currentTemplate == null || !this.currentTemplate.isValidTemplate()) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("category", ModuleTypeNames.toTypeName(16));
        map.put("type", "local");
        map.put("photoboothv2", this.currentTemplate.getLocalizedName());
        BeautyEventLogger.logEvent(getContext(), "editpage_resource_click", map);
        AdSdkFacade.resume();

        applyMakeUpEffect(0.8f);
        // Moves the bar to match the 0.8 strength, e.g. 80 on a bar whose maximum is 100; this
        // also shows "80%" through onProgressChanged.
        filterSeekBar.setProgress((int) (filterSeekBar.getMax() * 0.8f));

    }

    /**
     * Makes the engine source have sides that are multiples of 8, e.g. 1003x1501 is cut to
     * 1000x1496 from the top-left, then recounts faces on it.
     */
    private void setSourceBitmap(Bitmap bitmap, Class className) {
        if (bitmap.getWidth() % 8 == 0 && bitmap.getHeight() % 8 == 0) {
            engineBitmap = bitmap;
        } else {
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth() / 8 * 8, bitmap.getHeight() / 8 * 8);
            engineBitmap = resultBitmap;
            // The input is recycled only when a trimmed copy replaced it, so engineBitmap never
            // points at a recycled bitmap here.
            bitmap.recycle();
        }
        bigheadEngine.setSource(engineBitmap, className);
        faceCount = bigheadEngine.beautyFace(1);
    }

    /**
     * Last strength chosen on the seek bar, in percent; onStopTrackingTouch divides it by 100
     * before rendering.
     */
    private int seekPercent = 80;
    private byte[] readBuffer = null;
    /**
     * Renders currentTemplate at the given strength (0 to 1) into engineBitmap and shows it,
     * returning early while another render is running or the template is missing or invalid.
     */
    public synchronized void applyMakeUpEffect(float progress) {
        if (isApplying) {
            return;
        }
        if (currentTemplate == null || !currentTemplate.isValidTemplate()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("beauty_name", currentTemplate.getLocalizedName());
        MapEventLogger.logEvent(getContext(), "beautyEdit_beautyItem_click", map);
        // Selecting and scrolling to the template and recording its path in EditConfig happen on
        // the main thread, before or after the render depending on scheduling.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null && adapter != null && templatePosition > -1) {
                    adapter.setSelectedPosition(templatePosition);
                    recyclerView.scrollToPosition(templatePosition);
                }
                hasAppliedEffect = true;
                editConfig.setMakeupItemIndex(currentTemplate.getPath());
            }
        });

        Log.d(TAG, "doMakeUpEffect. mTemplate=" + currentTemplate);
        if (this.bigheadEngine != null && bigheadEngine.isFaceDetected()) {
            if (currentTemplate == null) {
                return;
            }
            // Set on the calling thread and cleared only inside the main-thread post below, so a
            // new render is refused until this one's result has been shown.
            isApplying = true;
            // The same engineBitmap passed here is the one set on resultView afterwards.
            bigheadEngine.applyMakeUp(currentTemplate.getPath(),
                imageWidth, imageHeight, progress, engineBitmap);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (engineBitmap != null && !engineBitmap.isRecycled()
                        && resultView != null) {
                        displayView.setVisibility(View.GONE);
                        resultView.setImageBitmap(engineBitmap);
                    }
                    filterSeekBar.getProgressDrawable().getBounds();
                    isApplying = false;
                    // Posting to resultView delays enabling the compare button and seek bar until
                    // after the view has processed the new bitmap.
                    resultView.post(new Runnable() {
                        @Override
                        public void run() {
                            originalButton.setEnabled(true);
                            filterSeekBar.setEnabled(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts both template sources at once: the shop presenter request for category 16, answered
     * through shopCallback, and a thread that loads local templates from the repository.
     */
    private void initResources() {
        this.repository = new MakeupRepository(this.context);
        shopPresenter = new CategoryPresenter((Activity) this.context);
        shopPresenter.setListener(shopCallback);
        shopPresenter.loadPackages(16);
        detectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MakeupTemplate> localTemplates = repository.loadTemplates(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Local res loaded. size=" + localTemplates.size()
                            + ", total=" + templates.size());
                        // Walking backwards lets entries be removed without skipping the one that
                        // shifts into the removed slot; only non-shop entries are dropped, so a
                        // repeat load does not duplicate local templates.
                        for (int i = templates.size() - 1; i >= 0; i--) {
                            if (!(templates.get(i) instanceof ShopMakeupTemplate)) {
                                templates.remove(i);
                            }
                        }

                        for (final MakeupTemplate obj : localTemplates) {
                            // The first local template becomes the default selection when none has
                            // been chosen yet.
                            if (currentTemplate == null) {
                                currentTemplate = obj;
                            }
                            templates.add(obj);
                        }
                        updateTemplateList();
                        // Counted down after updateTemplateList, so a waiting detection job sees
                        // currentTemplate set when any local template exists.
                        localTemplatesLatch.countDown();
                    }
                });
            }
        });
        this.detectThread.start();
    }

    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        // Clicks within 500 ms of the previous accepted click are ignored, e.g. a second tap 300
        // ms later does nothing.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return;
        }
        lastClickTime = time;
        int id = view.getId();
        if (id == R.id.editor_button_cancel) {
            handleCancel(-1);
        } else if (id == R.id.editor_button_confirm) {
            saveTemplate();
        } else if (id == R.id.item_makeup_list_store) {
            if (newIconView.getVisibility() == VISIBLE) {
                SharedPrefUtil.putValue(context,
                    "spkey_shop_newtag_16_enable",
                    false);
                newIconView.setVisibility(View.GONE);
            }

            if (resourceListener != null) {
                resourceListener.loadCategory(16);
            }
            DefaultEventLogger.logEvent(getContext(), "beautyEdit_sticker_shop_click");
        }
    }

    /**
     * Logs a save event and confirms; with no selected template it goes straight to confirmEdit.
     */
    private void saveTemplate() {
        if (currentTemplate == null) {
            confirmEdit();
            return;
        }
        String resourceName = new File(currentTemplate.getPath()).getName();

        Map<String, String> map = new HashMap<>();
        map.put("category", ModuleTypeNames.toTypeName(16));
        map.put("photoboothv2", this.currentTemplate.getLocalizedName());
        BeautyEventLogger.logEvent(getContext(), "editpage_resource_save", map);

        int resourceType = ResourceOrderUtil.getResourceType(16, resourceName);
        // Type 3 resources need login for non-VIP users when a resource listener exists; the edit
        // is confirmed only if the callback reports the resource as usable, otherwise nothing
        // happens.
        if (resourceType == 3 && !EditConfig.getInstance().isVip() && resourceListener != null) {
            new ResourceInfo<>(16, resourceName);
            BooleanCallback callback = new BooleanCallback() {
                @Override
                public void onResult(boolean usable) {
                    if (usable) {
                        confirmEdit();
                    }
                }
            };
            resourceListener.requestLogin(false, callback);
        } else {
            confirmEdit();
        }
    }

    /**
     * Commits the shown result when an effect was applied and its bitmap is still alive, otherwise
     * cancels; each path through this method ends by releasing faceEngine.
     */
    private void confirmEdit() {
        if (hasAppliedEffect && resultView.getDrawable() != null) {
            Bitmap resultBitmap = ((BitmapDrawable) resultView.getDrawable()).getBitmap();
            if (!resultBitmap.isRecycled()) {
                // A mutable ARGB_8888 copy is handed to faceEngine, so the engine's image is
                // separate from the bitmap resultView displays.
                resultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                faceEngine.updateImage(resultBitmap);
                // The history receives the engine's edit bitmap after updateImage, so the pushed
                // entry is the made-up image.
                faceEngine.getSession().getHistory().push(faceEngine.getEditBitmap().getBitmap());

                handleConfirm(0);
                faceEngine.getSession().makeupName = currentTemplate.getLocalizedName();
            } else {
                handleCancel(-1);
            }
        } else {
            handleCancel(-1);
        }
        faceEngine.release();
    }

    /**
     * Settles currentTemplate and templatePosition, lets templateName override them, then pushes
     * the list to the adapter on the UI thread.
     */
    public void updateTemplateList() {
        ensureCurrentTemplate();
        if (!TextUtils.isEmpty(templateName)) { // Try to find position for template name
            for (int i = 0; i < templates.size(); i++) {
                MakeupTemplate template = templates.get(i);
                // For templateName "rose", a path ending in "makeup_v2/rose" matches; the first
                // match wins and later ones are ignored.
                if (template != null && template.getPath().endsWith("makeup_v2" + File.separator + templateName)) {
                    templatePosition = i;
                    currentTemplate = template;
                    break;
                }
            }
        }

        // An empty list is not sent to the adapter, so it keeps whatever items it already shows.
        if (templates.size() > 0) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setItems(templates);
                    }
                    // Selection and scrolling happen only after at least one face was counted, so
                    // the list does not suggest an effect that cannot be applied.
                    if (faceCount > 0 && recyclerView != null && adapter != null && templatePosition > -1) {
                        adapter.setSelectedPosition(templatePosition);
                        recyclerView.scrollToPosition(templatePosition);
                    }
                }
            });
        }

    }

    /**
     * With no selection and a non-empty list, picks the first local template; otherwise recomputes
     * the selection's index and falls back to the first local template when it is gone. With a
     * null selection and an empty list, the index search finds -1 and the fallback returns null.
     */
    private void ensureCurrentTemplate() {
        if (currentTemplate == null && templates != null && templates.size() > 0) {
            currentTemplate = getFirstLocalTemplate();
        } else {
            templatePosition = indexOfTemplate(templates, currentTemplate);
            if (templatePosition == -1) {
                currentTemplate = getFirstLocalTemplate();
            }
        }
    }

    /**
     * Compares by path rather than identity, so a rebuilt template with the same path still counts
     * as the selected one; returns -1 when none matches.
     */
    private int indexOfTemplate(List<MakeupTemplate> templates, MakeupTemplate target) {
        for (int i = 0, size = templates.size(); i < size; i++) {
            if (templates.get(i).getPath().equals(target.getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first non-shop template and sets templatePosition to its index; with only shop
     * templates it returns null and leaves templatePosition at -1, and with an empty list it
     * returns null without touching templatePosition.
     */
    public MakeupTemplate getFirstLocalTemplate() {
        MakeupTemplate template = null;
        if (templates == null || templates.size() <= 0) {
            return template;
        }
        templatePosition = -1;
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i) != null && !(templates.get(i) instanceof ShopMakeupTemplate)) {
                template = templates.get(i);
                templatePosition = i;
                break;
            }
        }
        return template;
    }

    /**
     * Handles a tap on a template: shop templates are downloaded and then announced through
     * onResourceInfoEvent, local ones are applied at once, and the subscribe banner is updated for
     * the tapped file.
     */
    @Override
    public void onItemClick(final MakeListItemView view, final MakeupTemplate template, final int position) {
        // Without a network a shop template cannot be downloaded, so the tap is refused before the
        // selection changes.
        if (template instanceof ShopMakeupTemplate && !NetworkUtil.isNetworkAvailable(context)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastRes(context, R.string.adedit_sns_msg_network_unavailable);
                }
            });
            return;
        }
        currentTemplate = template;
        templatePosition = position;
        if (template instanceof ShopMakeupTemplate) {
            final String productId = ((ShopMakeupTemplate) template).getProductId();
            // The row is tagged with its position and marked as downloading in the adapter, so the
            // progress shown can be tied to this row.
            view.setTag(position);
            adapter.markDownloading(position);
            view.setDownIconVisible(GONE);
            view.setProgressDownloadVisible(VISIBLE);
            // The listener methods update this row's progress and clear the downloading marks in
            // both adapter and repository whether the download succeeds or fails.
            repository.downloadTemplate(view, template, new FileDownloader.DownloadListener() {
                @Override
                public void onProgress(int progress) {
                    view.setProgress(progress);
                }

                @Override
                public void onSuccess() {
                    view.setProgressDownloadVisible(GONE);
                    adapter.unmarkDownloading(position);
                    repository.removeDownloading(productId);

                    final String resourceName = new File(template.getPath()).getName();
                    final ShopResourcePackageV2 pkg = ((ShopMakeupTemplate) template).getResourcePackage();
                    // Action 1 is sent first so the downloaded template is added to the list, then
                    // action 2 with the same info selects and applies it.
                    final ResourceInfo info = pkg.getResourceInfo()
                        .setAction(1).setResourceName(resourceName);
                    EditorViewMakeUp.this.onResourceInfoEvent(info);
                    info.setAction(2);
                    EditorViewMakeUp.this.onResourceInfoEvent(info);

                    // Records the resource under its name plus the URL key of its product id, e.g.
                    // "name_key", for the package's shop type in category 16.
                    ResourceOrderUtil.addResourceOrder(pkg.getShoptype(), 16, resourceName + "_" + HttpUtil.getUrlKey(productId));
                    if (mainHandler != null) {
                        // The banner is rechecked 500 ms later for the downloaded file's name.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateBannerVisibility(resourceName);
                            }
                        }, 500);
                    }
                }

                @Override
                public void onError(String errmsg) {
                    // On failure the download icon returns, so the row can be tapped again.
                    ToastUtils.showToastRes(context, R.string.adedit_sns_msg_network_unavailable);
                    view.setDownIconVisible(VISIBLE);
                    view.setProgressDownloadVisible(GONE);
                    adapter.unmarkDownloading(position);
                    repository.removeDownloading(productId);
                }
            });
        } else {
            applyOrNotify();
        }
        // Runs for both kinds of template, using the file name of the template's path.
        updateBannerVisibility((new File(template.getPath())).getName());
    }

    /**
     * Renders at strength 0.8 behind a progress indicator and moves the bar to 80 percent when
     * faces were counted; with no face, sends onProgress(11) to the action listener, when one is
     * set, and resets the bar to 0.
     */
    private void applyOrNotify() {
        if (faceCount > 0) {
            FileUtils.runWithProgress((Activity) context, new Runnable() {
                @Override
                public void run() {
                    applyMakeUpEffect(0.8f);
                }
            }, mainHandler);
            filterSeekBar.setProgress((int) (filterSeekBar.getMax() * 0.8f));

        } else if (actionListener != null) {
            actionListener.onProgress(11);
            filterSeekBar.setProgress(0);
        }
    }

    /**
     * Reacts to category-16 resource events: action 1 inserts a downloaded template after the shop
     * entries, replacing any entry with the same name; action 2 selects it by name and applies it.
     * Other actions do nothing.
     */
    public void onResourceInfoEvent(ResourceInfo info) {
        if (info == null) {
            return;
        }

        if (info.getCategory() != 16) {
            return;
        }

        if (templates == null || adapter == null) {
            return;
        }

        int action = info.getAction();

        if (BitmapCache.debugEnabled)
            Log.e("devlog", "onShopResourceInfoEventAttached  resourceName = " + info.getResourceName());

        switch (action) {
            case 1: {
                if (BitmapCache.debugEnabled)
                    Log.e("devlog", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                // The template is rooted in the shop makeup directory plus the resource name; an
                // invalid one is not added.
                MakeupTemplate makeupTemplate = new MakeupTemplate(getContext(), ShopResourcePaths.makeupDir + info.getResourceName());
                if (makeupTemplate.isValidTemplate()) {
                    // When the name is new the list grows by one in front of the selection, so
                    // templatePosition is shifted up; e.g. with 3 shop and 5 local entries and
                    // position 5, the new entry goes to index 3 and the position becomes 6.
                    int index = indexOfTemplateByName(info.getResourceName());
                    if (index != -1) {
                        templates.remove(index);
                    } else {
                        ++templatePosition;
                    }
                    int insertPosition = countShopTemplates();
                    templates.add(insertPosition, makeupTemplate);
                    adapter.setItems(templates);
                    adapter.setSelectedPosition(templatePosition);
                }
                break;
            }
            case 2: {
                if (BitmapCache.debugEnabled)
                    Log.e("devlog", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                // When no entry has this name, the current templatePosition is kept and its
                // template applied.
                int index = indexOfTemplateByName(info.getResourceName());
                if (index != -1) {
                    templatePosition = index;
                }
                currentTemplate = templates.get(templatePosition);
                adapter.setSelectedPosition(templatePosition);
                applyOrNotify();
                break;
            }
        }
    }

    /**
     * The count of shop entries, which is also the index just past them, since shop entries sit at
     * the front of the list.
     */
    private int countShopTemplates() {
        int count = 0;
        for (int i = 0; i < templates.size(); ++i) {
            if (templates.get(i) instanceof ShopMakeupTemplate) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Returns the first entry whose path ends with the name, or -1, so a name that is a suffix of
     * another path may match that entry.
     */
    private int indexOfTemplateByName(String resourceName) {
        int index = -1;
        for (int i = 0; i < templates.size(); ++i) {
            MakeupTemplate template = templates.get(i);
            if (template.getPath().endsWith(resourceName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        showProgressText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        filterSeekBar.setEnabled(false);
        seekPercent = (int) (((seekBar.getProgress() * 1.0f) / seekBar.getMax()) * 100);
        FileUtils.runWithProgress((Activity) context, new Runnable() {
            @Override
            public void run() {
                applyMakeUpEffect(seekPercent / 100f);
            }
        }, mainHandler);
    }

    /**
     * Clearing the animation stops a running hide so the new text shows at once.
     */
    private void showProgressText(int progress) {
        barText.clearAnimation();
        barText.setVisibility(VISIBLE);
        barText.setText(progress + "%");
        hideBarTextDelayed();
    }

    @Override
    public void hideBarTextDelayed() {
        // The text is hidden 500 ms after the latest change, and only if it is still visible then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (barText.getVisibility() == VISIBLE) {
                    hideBarText();
                }
            }
        }, 500);
    }

    /**
     * Shows the subscribe banner only for type 3 resources when the user is not VIP and the
     * vipExtra test, if set, does not pass.
     */
    private void updateBannerVisibility(String resName) {
        int type = ResourceOrderUtil.getResourceType(16, resName);
        if (type == 3) {
            if (EditConfig.getInstance().isVip()
                || (vipExtra != null && vipExtra.test(EditorViewMakeUp.this))) {
                subscribeBanner.setVisibility(GONE);
            } else {
                subscribeBanner.setVisibility(VISIBLE);
            }
        } else {
            subscribeBanner.setVisibility(GONE);
        }
    }

    /**
     * Storing the name and refreshing the list lets a caller preselect a template by file name.
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
        updateTemplateList();
    }

    /**
     * Recycles the cached no-face copy, the original backup and a stashed edited bitmap before
     * releasing the engine.
     */
    @Override
    public void onDestroy() {
        if (BitmapCache.bitmap != null && !BitmapCache.bitmap.isRecycled()) {
            BitmapCache.bitmap.recycle();
            BitmapCache.bitmap = null;
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (editedBitmap != null && !editedBitmap.isRecycled()) {
            Bitmap backupBmp = engine.getEditBitmap().getBitmap();
            // editedBitmap is left alive when it is the engine's current edit bitmap, since that
            // bitmap is still owned and used by the engine.
            if (backupBmp != null && editedBitmap != backupBmp) {
                editedBitmap.recycle();
            }
            editedBitmap = null;
        }
        // After this bigheadEngine is null, so applyCurrentTemplate and applyFaceInfo return early
        // if called later.
        bigheadEngine.release();
        bigheadEngine = null;
        hasAppliedEffect = false;
        super.onDestroy();
    }

    @Override
    protected void setOriginal(boolean original) {
        originalButton.setVisibility(View.VISIBLE);
        if (original) {
            if (resultView.getDrawable() != null) {
                editedBitmap = ((BitmapDrawable) resultView.getDrawable()).getBitmap();
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    resultView.setImageBitmap(originalBitmap);
                }
            }
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
        } else {
            if (editedBitmap != null && !editedBitmap.isRecycled()) {
                resultView.setImageBitmap(editedBitmap);
                editedBitmap = null;
            }
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
        }
    }

    /**
     * Replaces the engine's face data with the given face info and re-renders the current template
     * at strength 0.8 behind a progress indicator; it does nothing without face info, without an
     * engine or when no face was detected, and unlike applyCurrentTemplate it leaves the seek bar
     * where it is.
     */
    public void applyFaceInfo(FaceInfo faceInfo) {
        if (faceInfo == null
            || bigheadEngine == null
            || !bigheadEngine.isFaceDetected()) {
            return;
        }
        // Setting faceCount to 1 lets later template taps and resource events render instead of
        // reporting no face.
        faceCount = 1;
        bigheadEngine.applyFaceInfo(faceInfo);
        FileUtils.runWithProgress((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (isApplying) {
                    return;
                }
                if (currentTemplate == null || !currentTemplate.isValidTemplate()) {
                    return;
                }

                Map<String, String> map = new HashMap<>();
                map.put("category", ModuleTypeNames.toTypeName(16));
                map.put("type", "local");
                map.put("photoboothv2", currentTemplate.getLocalizedName());
                BeautyEventLogger.logEvent(getContext(), "editpage_resource_click", map);
                AdSdkFacade.resume();

                applyMakeUpEffect(0.8f);
            }
        }, mainHandler);
    }
}
