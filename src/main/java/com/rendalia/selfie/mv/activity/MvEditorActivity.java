/*
 * Drives a template video editor: the user's photos are placed into a template's editable layers,
 * previewed in a looping player, swapped or re-edited one slot at a time, and exported to an MP4
 * that is copied to the DCIM folder and handed to a share screen. Start-up runs as a chain of
 * callbacks: onCreate posts initStaticEditComponent, a one-shot layout listener installs the
 * static-edit callback and config, and conditionReady fills every layer and auto-processes
 * effects. Three seconds after the edit view is attached, the player is created, and its first
 * onCreate callback reveals the editing UI. Two path lists are shared: userPhotos holds the source
 * photos, while elementPaths holds the thumbnails, whose entries are overwritten with cached layer
 * renders by worker-thread loops that swap results back on the UI thread. Player configuration
 * runs on a single-thread executor. Export progress merges a timed 0–90 animation with real export
 * progress, then a 90–100 animation ends in the share screen.
 */
package com.rendalia.selfie.mv.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetor.TaskExecutor;
import com.melnetor.analytics.MapEventLogger;
import com.melnetor.analytics.StatHelper;
import com.melnetor.theme.ThemeColors;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.route.Router;
import com.melnetor.ui.LoadingDialog;
import com.cydelor.common.utils.ActivityUtils;
import com.melnetor.util.CameraStorage;
import com.melnetor.util.ClickThrottle;
import com.melnetor.util.FileUtils;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.rendalia.selfie.mv.R;
import com.rendalia.selfie.statictemplate.bean.MusicItem;
import com.rendalia.selfie.mv.dialog.MvDialog;
import com.rendalia.selfie.mv.utils.MvExportUtils;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.activity.StCropActivity;
import com.rendalia.selfie.statictemplate.activity.StFilterActivity;
import com.rendalia.selfie.statictemplate.utils.PathUtils;
import com.rendalia.selfie.mv.view.ExportProgressDialog;
import com.rendalia.selfie.mv.view.MusicPanel;
import com.rendalia.selfie.mv.view.MvSelectPhotoAdjustView;
import com.rendalia.selfie.mv.view.SavingProgressDialog;
import com.rendalia.selfie.mv.view.SavingVipProgressDialog;
import com.google.gson.Gson;
import com.cydelor.codecsdk.base.pool.CodecManager;
import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.export.SlideExporter;
import com.cydelor.slideplayersdk.view.SPSlideView;
import com.calnonex.component.base.ComponentConfigs;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.compose.ComposeComponent;
import com.calnonex.component.base.component.music.IMusicConfig;
import com.calnonex.component.base.component.pixel.PixelComponent;
import com.calnonex.component.base.component.player.IPlayerComponent;
import com.calnonex.component.base.component.player.PlayerListener;
import com.calnonex.component.base.component.player.IPlayer;
import com.calnonex.component.base.component.player.PlayerCallback;
import com.calnonex.component.base.component.segment.SegmentComponent;
import com.calnonex.component.base.component.static_edit.ActionType;
import com.calnonex.component.base.component.static_edit.CellTypeEnum;
import com.calnonex.component.base.component.static_edit.ILayerImageData;
import com.calnonex.component.base.component.static_edit.IParamEditCallback;
import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.base.component.static_edit.IStaticEditCallback;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.IStaticElement;
import com.calnonex.component.base.component.static_edit.IStoryConfig;
import com.calnonex.component.base.component.static_edit.ProcessMode;
import com.calnonex.component.base.component.static_edit.StaticEditError;
import com.calnonex.component.base.component.static_edit.TriggerBean;
import com.calnonex.component.base.component.static_edit.icellview.ILayer;
import com.calnonex.component.base.utils.VibeFileUtil;
import com.calnonex.component.staticedit.bean.StaticEditConfig;
import com.calnonex.music.component.MusicConfig;
import com.calnonex.player.component.PlayerView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for the back, save, music, filter and player views and switches on
 * the clicked view's id.
 */
public class MvEditorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the filter, crop and gallery screens; onActivityResult switches on them,
     * and afterwards it also hands the result to musicPanel.
     */
    private static final int REQUEST_CODE_FILTER = 561;
    private static final int REQUEST_CODE_CROP_ICON = 562;
    private static final int REQUEST_CODE_PHOTO = 565;
    /**
     * Values for replaceMode. finishSave uses the mode to choose which slot's layer to save, and
     * replaceLayerResource only acts on the first two; FILTER_REPLACE leaves the layers alone and
     * just refreshes the thumbnails.
     */
    private static final int PHOTO_REPLACE = 1;
    private static final int CROP_ONLY_REPLACE = 2;
    private static final int FILTER_REPLACE = 3;
    /**
     * File name that is passed, together with rootPath, to player.loadRes whenever the player's
     * resources are (re)loaded.
     */
    private static final String COMPOSE_JSON = "compose.json";
    /**
     * Appended to the app's internal files directory to form layerDataDir, the folder where
     * rendered layer bitmaps are cached as thumbnail files.
     */
    private static final String MV_STROY_FRAME = "/mv/layerData/";
    private static final int FRAME_RATE = 6;
    private static final String TAG = "MvEditorActivity";
    /**
     * Filled in by startExport from the public DCIM directory, and used as the parent of
     * exportPath.
     */
    public String dcimDir;

    /**
     * Assigned in initViews and then assigned again in initAdjustView from a different view id;
     * the second lookup is the one used afterwards.
     */
    public MvSelectPhotoAdjustView photoAdjustView;
    public MusicPanel musicPanel;

    private Dialog loadingDialog;
    /**
     * Per-photo flags that the filter screen returns under "key_charges". The field is null until
     * a filter result arrives, any true entry makes isChargeRequired true, and onLayerProcessed
     * clears the entry of a slot whose photo is replaced.
     */
    private boolean[] chargeFlags = null;
    /**
     * Set in onCreate to the negation of isProTemplate for the current template index;
     * isChargeRequired ORs it with the per-photo flags.
     */
    private boolean needCharge;
    /**
     * Last mode passed to replaceLayerResource, read later by paramEditCallback.finishSave.
     */
    private int replaceMode = -1;
    /**
     * Template directory taken from the intent; it must contain layout.json, and
     * initPlayerComponent strips a trailing slash before the first loadRes.
     */
    private String rootPath;

    // UI
    private ProgressBar progressBar;
    /**
     * Resized in initStaticEditComponent so that its aspect matches the template ratio.
     */
    private PlayerView playerView;
    /**
     * Covers the player with a captured frame while playback is paused. It is only looked up in
     * initPlayerComponent, so it stays null until then, which is why capturePreviewAndPause checks
     * it.
     */
    private ImageView maskView;

    private ImageView playIcon;
    private ImageView musicIconView;
    private TextView musicNameView;
    private ImageView saveButton;

    // Data
    public int exportWidth = 540;
    /**
     * Created in initPlayerComponent and null before that, so click handlers, startExport and
     * resetExportState check it first.
     */
    private IPlayer player;
    private ExportProgressDialog progressDialog = null;
    /**
     * Temporary export target in the app's Movies directory; onResult copies it to exportPath and
     * then deletes it.
     */
    private File exportFile = null;
    /**
     * Final DCIM location of the video; it is used for the media scan and the share route, and it
     * is deleted if the finish animation is cancelled after a successful export.
     */
    private String exportPath;
    /**
     * Single thread, so player configuration tasks run off the UI thread and in the order they
     * were submitted; onDestroy calls shutdownNow on it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String layerDataDir;
    /**
     * Template index from the intent; -1 (the default when the extra is missing) makes
     * readIntentExtras finish the activity.
     */
    private int resIndex = -1;
    /**
     * Paths shown in the thumbnail strip. It starts as a copy of userPhotos, and its entries are
     * overwritten with cached layer renders after each edit; the same list instance is kept and
     * refilled, never replaced.
     */
    private List<String> elementPaths;
    /**
     * Source photo paths from the intent, one per editable layer slot; gallery and crop results
     * overwrite single entries.
     */
    private List<String> userPhotos;

    /**
     * Slot being cropped or replaced from the gallery, or -1 when no slot has been chosen;
     * photoIndex is also saved across instance state.
     */
    private int cropIndex = -1;
    private int photoIndex = -1;
    /**
     * Makes sure onPlayerReady runs only for the first onCreate callback from the player, although
     * the callback can fire again after restarts.
     */
    private boolean hasPlayerReady = false;
    private long lastClickTime;

    /**
     * Taken once from the ComponentFactory singleton when the activity is constructed;
     * buildTrigger fetches the component from the factory again on its own.
     */
    private final IStaticEditComponent staticEditComponent = ComponentFactory.Companion.getInstance().getStaticEditComponent();
    /**
     * Volatile because worker-thread loops read it to stop early; onDestroy sets it before
     * clearing the component's source.
     */
    private volatile boolean destroyed = false;
    /**
     * Runs after a single-layer param edit is saved. It persists the edited layer, then rebuilds
     * the paths off the UI thread, swaps them into elementPaths on it and refreshes the thumbnails.
     */
    private final IParamEditCallback paramEditCallback = new IParamEditCallback() {
        @Override
        public void finishEdit() { }

        // Saves the param edit of the layer at cropIndex or photoIndex, depending on replaceMode,
        // and then rebuilds the thumbnails on a worker thread. In FILTER_REPLACE mode nothing is
        // saved.
        @Override
        public void finishSave() {
            // The list is fetched once and shared with the worker thread, so the indices used here
            // match the layers that applyEditedLayers walks.
            List<ILayerImageData> layers = getEditableLayers(staticEditComponent);

            switch (replaceMode) {
                case CROP_ONLY_REPLACE:
                    if (staticEditComponent != null) {
                        staticEditComponent.saveParamEdit(layers.get(cropIndex).getLayerId(), true);
                    }
                    break;
                case PHOTO_REPLACE:
                    if (staticEditComponent != null) {
                        staticEditComponent.saveParamEdit(layers.get(photoIndex).getLayerId(), true);
                    }
                    break;
            }

            TaskExecutor.getInstance().execute(() -> applyEditedLayers(layers));
        }

        @Override
        public void editError(ActionType actionType, StaticEditError staticEditError) {

        }

        // Runs on a worker thread. A copy of the user photos is made, then each replaceable
        // layer's rendered bitmap is cached to disk and put in place of its source path; the copy
        // replaces elementPaths on the UI thread.
        private void applyEditedLayers(List<ILayerImageData> layers) {
            // Copied from userPhotos rather than elementPaths because each layer is matched by its
            // element's local source path, and elementPaths may already hold cached renders in
            // place of those sources.
            List<String> paths = new ArrayList<>(userPhotos);

            for (int i = 0; i < layers.size(); i++) {
                ILayerImageData layer = layers.get(i);
                if (layer == null || !layer.canReplace()) {
                    continue;
                }

                String layerId = layer.getLayerId();
                if (TextUtils.isEmpty(layerId)) {
                    continue;
                }

                // Checked on every layer, so a long loop stops once the activity is finishing or
                // destroyed; returning here also skips the UI swap below.
                if (isFinishing() || destroyed) {
                    return;
                }
                if (staticEditComponent == null) {
                    return;
                }

                // A null result (any exception inside the component) or a recycled bitmap leaves
                // that slot's path unchanged.
                Bitmap bitmap = getLayerBitmapSafe(staticEditComponent, layerId);
                if (bitmap != null && !bitmap.isRecycled()) {
                    IStaticCellView staticCellView = staticEditComponent.getCellViewViaLayerId(layerId);
                    if (staticCellView != null) {
                        replacePhotoInElements(paths, staticCellView, bitmap);
                    }
                }
            }

            // The swap happens on the UI thread because photoAdjustView reads elementPaths there;
            // clear plus addAll keeps the same list object.
            runOnUiThread(() -> {
                elementPaths.clear();
                elementPaths.addAll(paths);
                onEditFinished();
            });
        }

        // Removing the callback here means a later param save from an unrelated edit does not run
        // this refresh again.
        private void onEditFinished() {
            if (photoAdjustView != null) {
                photoAdjustView.addPhotos(elementPaths);
            }
            if (staticEditComponent != null) {
                staticEditComponent.removeEditParamCallback(paramEditCallback);
            }
            hideLoading();
        }
    };
    /**
     * needResume is true between onPause and onResume, and it makes the player callbacks and the
     * reward path defer their work. needRestartPlayback is set before leaving for the gallery,
     * crop or filter screen, so that the next tap on the player rebuilds playback through
     * startPlayback instead of calling play.
     */
    private boolean needResume = false;
    private boolean needRestartPlayback = false;
    /**
     * Set when save is tapped; the next resume or tap on the player then goes through
     * startPlayback instead of a plain play.
     */
    private boolean isExportClick = false;

    protected boolean enableImmersiveMode() {
        return true;
    }

    protected boolean enableSwipeBack() {
        return false;
    }

    //----------------------- Actions ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister call at the end of onDestroy; registration lets onFinishEvent
        // receive Integer events.
        EventBus.getDefault().register(this);
        MvExportUtils.register(this);

        setContentView(R.layout.activity_mv_slide_view);


        layerDataDir = getApplicationContext().getFilesDir().getAbsolutePath() + MV_STROY_FRAME;

        // readIntentExtras can call finish(); onCreate still goes on to the layout.json check
        // below.
        readIntentExtras();

        needCharge = !MvResManager.INSTANCE.isProTemplate(MvResManager.INSTANCE.getCurrentIndex());

        // A template without layout.json cannot be edited, so the activity closes before any view
        // or component is set up.
        File layoutFile = new File(rootPath + File.separator + "layout.json");
        if (!layoutFile.exists()) {
            finish();
            return;
        }

        MapEventLogger.logEventWithParams(this, "main_template_edit_show", "template", MvResManager.INSTANCE.getTemplateFileName(resIndex));

        initViews();
        MvEditorActivity activity = this;
        // Deferred until after onCreate because initStaticEditComponent divides playerView's width
        // by its height to fit the template ratio.
        playerView.post(() -> {
            activity.initStaticEditComponent();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as backgrounded: the player's onPause callback then calls
        // player.finish, and the export and finish animations wait for onResume.
        needResume = true;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        needResume = false;
        // Runs the work that was deferred while paused: the 90–100 finish animation when the
        // export completed in the background, or an export that was unlocked in the background.
        if (needResumeFinish) {
            needResumeFinish = false;
            startFinishAnimation();
        }

        if (needResumeExport) {
            needResumeExport = false;
            showProgressDialog();
            startFakeProgress();
            startExport();

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the music panel's picker and adjust views so that they are not left open when the
        // activity comes back.
        if (musicPanel != null) {
            musicPanel.hideMusicLayout();
            musicPanel.hideAdjustView();
        }
    }

    private MvDialog exitDialog = null;

    @Override
    protected void onDestroy() {
        // Teardown order matters. The animators are cancelled before the component is released, so
        // a cancelled finish animation can still delete its exported file. destroyed is set before
        // clearSource, so worker loops see it and stop.
        super.onDestroy();
        dismissExitDialog();
        if (musicPanel != null) {
            musicPanel.release();
        }
        if (player != null) {
            player.release();
        }
        if (fakeProgressAnimator != null) {
            fakeProgressAnimator.cancel();
        }
        if (finishAnimator != null) {
            finishAnimator.cancel();
        }
        // shutdownNow drops player tasks that have not started and interrupts the one that is
        // running.
        executor.shutdownNow();
        ComponentConfigs.Companion.getInstance().clear();
        if (staticEditComponent != null) {
            destroyed = true;
            staticEditComponent.clearSource();
            staticEditComponent.removeEditParamCallback(paramEditCallback);
        }
        ComponentFactory ff = ComponentFactory.Companion.getInstance();
        SegmentComponent segmentComponent = ff.getSegmentComponent();
        if (segmentComponent != null) {
            segmentComponent.release();
        }
        PixelComponent decorationComponent = ff.getDecorationComponent();
        if (decorationComponent != null) {
            decorationComponent.stop();
        }
        ComposeComponent transformComponent = ff.getTransformComponent();
        if (transformComponent != null) {
            transformComponent.release();
        }

        MvExportUtils.unregister(this);
        MvExportUtils.release(this);
        // Cleared last among the component resources, after the player and every component that
        // may hold pooled bitmaps have been released.
        ff.bitmapPool.clear();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Only acts while needResumeUnlock is set. It then marks the next progress dialog as the VIP
     * variant and starts the export at once, or leaves it to onResume when the activity is paused.
     */
    public void onRewardGranted() {
        saveButton.setSelected(false);
        if (needResumeUnlock) {
            needResumeUnlock = false;
            useVipDialog = true;
            if (needResume) {
                needResumeExport = true;
            } else {
                showProgressDialog();
                startFakeProgress();
                startExport();

            }
        }
    }

    @Override
    public void onBackPressed() {
        // The music panel gets the back press first; the exit dialog only appears when the panel
        // does not consume it.
        if (musicPanel.onBackPressed()) {
            return;
        }
        showExitDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the slot chosen for the gallery so that REQUEST_CODE_PHOTO updates the right
        // userPhotos entry if the activity is recreated while the gallery is open.
        outState.putInt(":index_photo:", photoIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(":index_photo:")) {
            photoIndex = savedInstanceState.getInt(":index_photo:", -1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not RESULT_OK clears needResumeUnlock, so a later onRewardGranted
        // does nothing.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case REQUEST_CODE_FILTER:
                        if (data != null) {
                            // The filter screen returns new per-photo charge flags. After a 1 s
                            // delay, the rendered layers are collected again on a worker thread.
                            chargeFlags = data.getBooleanArrayExtra("key_charges");
                            showLoading();
                            if (photoAdjustView == null) {
                                // Returning here skips musicPanel.onActivityResult and
                                // super.onActivityResult for this result.
                                return;
                            }
                            photoAdjustView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TaskExecutor.getInstance().execute(() -> collectPhotos());
                                }

                                private void collectPhotos() {
                                    // Unlike replacePhotoInElements, this rebuild appends one
                                    // cached render for each replaceable layer that has an
                                    // element, in layer order, rather than matching source paths.
                                    elementPaths.clear();

                                    List<ILayerImageData> lays = getEditableLayers(staticEditComponent);
                                    for (int i = 0; i < lays.size(); i++) {
                                        ILayerImageData layer = lays.get(i);
                                        if (layer == null || !layer.canReplace()) {
                                            continue;
                                        }
                                        String layerId = layer.getLayerId();
                                        if (TextUtils.isEmpty(layerId)) {
                                            continue;
                                        }

                                        if (isFinishing() || destroyed) {
                                            return;
                                        }
                                        Bitmap bitmap = getLayerBitmapSafe(staticEditComponent, layerId);
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            IStaticCellView staticCellView = staticEditComponent.getCellViewViaLayerId(layerId);
                                            if (staticCellView != null && staticCellView.getStaticElement() != null) {
                                                String filePath = PathUtils.saveBitmap(layerDataDir, bitmap);
                                                elementPaths.add(filePath);
                                            }
                                        }
                                    }

                                    runOnUiThread(() -> onPhotosCollected());
                                }

                                private void onPhotosCollected() {
                                    if (elementPaths != null) {
                                        // FILTER_REPLACE falls through both cases in
                                        // replaceLayerResource, so this call only records the mode
                                        // and refreshes the thumbnails.
                                        replaceLayerResource(FILTER_REPLACE);
                                    }

                                    // The save button is marked (selected) only for non-VIP users
                                    // when the template or any filtered photo needs a charge.
                                    if (AppConfig.getInstance().isVip()) {
                                        saveButton.setSelected(false);
                                    } else {
                                        if (isChargeRequired()) {
                                            saveButton.setSelected(true);
                                        } else {
                                            saveButton.setSelected(false);
                                        }
                                    }
                                    hideLoading();
                                }
                            }, 1000);
                        }
                        break;
                    case REQUEST_CODE_PHOTO:
                        // The gallery was opened with a single photo, so only the first returned
                        // path is used, and it goes into the slot at photoIndex.
                        ArrayList<String> paths = data.getStringArrayListExtra("key_mv_user_photos");
                        if (userPhotos != null && photoIndex >= 0 && photoIndex < userPhotos.size()) {
                            userPhotos.set(photoIndex, paths.get(0));
                            replaceLayerResource(PHOTO_REPLACE);
                        }
                        break;
                    case REQUEST_CODE_CROP_ICON:
                        // The crop screen returns one path under "element", which replaces the
                        // slot at cropIndex before that layer is rebuilt.
                        if (userPhotos != null && cropIndex >= 0) {
                            userPhotos.set(cropIndex, data.getStringExtra("element"));
                            replaceLayerResource(CROP_ONLY_REPLACE);
                        }
                        break;
                }
            }
        } else {
            needResumeUnlock = false;
        }
        // Also passed on for request codes not handled above, so that requests started by the
        // music panel reach it.
        musicPanel.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rejects a click that comes within 600 ms of the last accepted click; rejected clicks do not
     * move lastClickTime. Example: accepted at 1000, a tap at 1500 is rejected (500 < 600), a tap
     * at 1650 is accepted.
     */
    public boolean isFastClick() {
        Log.d(TAG, "=======================System.currentTimeMillis:" + System.currentTimeMillis() + "  lastTime:" + lastClickTime
                + "  \u65f6\u95f4\u5dee\uff1a" + (System.currentTimeMillis() - lastClickTime));
        if (System.currentTimeMillis() - lastClickTime < 600) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Each call creates a new dialog; onDismiss clears the field so dismissExitDialog does nothing
     * afterwards, and onExit closes the activity.
     */
    private void showExitDialog() {
        exitDialog = new MvDialog();
        exitDialog.setListener(new MvDialog.Events.Listener() {
            @Override
            public void onDismiss() {
                exitDialog = null;
            }

            @Override
            public void onExit() {
                finish();
            }
        });
        exitDialog.show(getSupportFragmentManager());
    }

    private void dismissExitDialog() {
        if (exitDialog == null) return;
        // Uses dismissAllowingStateLoss because this runs from onDestroy, when the fragment state
        // may already have been saved.
        exitDialog.dismissAllowingStateLoss();
        exitDialog = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mv_bt_back) {
            showExitDialog();
        } else if (id == R.id.mv_bt_save) {
            Logger.info("MvEditorActivity", "Mv export doing...? " + exporting);
            // Saving is ignored while an export is in progress; the analytics type is "paid" only
            // for a non-VIP user on a chargeable template.
            if (ClickThrottle.tryPass() && !exporting) {

                int type = 1; //User type 0: paid user  1: free user
                if (!AppConfig.getInstance().isVip() && isChargeRequired()) { //not vip and need charge
                    type = 0;
                }

                Map<String, String> param = new HashMap<>();
                param.put("template", MvResManager.INSTANCE.getTemplateFileName(resIndex));
                param.put("type", type == 0 ? "paid" : "free");
                StatHelper.onEventWithMap(getApplicationContext(), "main_template_edit_save", param);
                StatHelper.onEvent(getApplicationContext(), needCharge ? "main_template_edit_paid_save" : "main_template_edit_free_save");
                // Capture: capture current frame and pause
                capturePreviewAndPause();
                isExportClick = true;
                playIcon.setVisibility(View.VISIBLE);
                showProgressDialog();
                startFakeProgress();
                // The progress dialog and the fake 0–90 animation start before the export, so the
                // bar can move before the exporter reports anything.
                startExport();

            }
        } else if (id == R.id.mv_music_click_rect) {
            if (ClickThrottle.tryPass()) {
                player.pause();
                playIcon.setVisibility(View.VISIBLE);
                musicPanel.resetToSelected();
            }
        } else if (id == R.id.mv_filter_click_rect) {
            if (isFastClick()) {
                return;
            }
            openFilter();
        } else if (id == R.id.mv_animview) {
            // A tap on the player first closes an open music picker. Otherwise it pauses at the
            // end of the clip, rebuilds playback after a screen return or a save, or just resumes.
            if (musicPanel.isAdjustVisible()) {
                return;
            }
            if (musicPanel.isMusicLayoutVisible()) {
                musicPanel.hideMusicLayout();
            } else {
                if (player == null) {
                    return;
                }
                if (ClickThrottle.tryPass() && !exporting) {
                    // playProgress is the last value from the listener's onProgress; once it
                    // reaches the player's duration, the tap pauses playback instead of playing.
                    if (playProgress >= player.getDuration()) {
                        player.pause();
                    } else {
                        if (needRestartPlayback) {
                            needRestartPlayback = false;
                            startPlayback(playerView.getWidth(), playerView.getHeight(), playProgress);
                        } else if (isExportClick) {
                            isExportClick = false;
                            startPlayback(playerView.getWidth(), playerView.getHeight(), playProgress);
                        } else {
                            player.play();
                        }
                    }
                } else {
                    Logger.info("MvEditorActivity", "Mv exporting " + exporting);
                }

            }
        }
    }

    /**
     * Charge is needed when the template itself needs it or any filtered photo does. Example:
     * needCharge false and chargeFlags {false, true} gives true.
     */
    private boolean isChargeRequired() {
        return needCharge || anyChargeFlag();
    }

    private boolean anyChargeFlag() {
        if (chargeFlags == null) {
            return false;
        }
        for (boolean chargeFlag : chargeFlags) {
            if (chargeFlag) {
                return true;
            }
        }
        return false;
    }

    private void openFilter() {
        // The current frame is captured and playback is marked for a rebuild, because the filter
        // screen takes over and onPause will call player.finish.
        capturePreviewAndPause();
        needRestartPlayback = true;
        playIcon.setVisibility(View.VISIBLE);

        Intent intent = new Intent(this, StFilterActivity.class);
        // The live elementPaths list is sent, so the filter screen receives the current
        // thumbnails, including cached renders.
        intent.putExtra("key_element", (Serializable) elementPaths);
        intent.putExtra("key_res_type", MvResManager.INSTANCE.isProTemplateAt(resIndex));
        if (chargeFlags != null) {
            intent.putExtra("key_charges", chargeFlags);
        }
        startActivityForResult(intent, REQUEST_CODE_FILTER);
    }

    //----------------------- Export ----

    private int progress = 0;
    private ValueAnimator fakeProgressAnimator = null;
    private ValueAnimator finishAnimator = null;

    /**
     * Animates progress from 0 to 90 over 1500 ms. The field caps the export progress that is
     * shown, and when it reaches 90 after a successful export, the finish animation starts from
     * here.
     */
    private void startFakeProgress() {
        progress = 0;
        exportReady = false;
        fakeProgressAnimator = ValueAnimator.ofInt(0, 90).setDuration(1500);
        fakeProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                Log.d(TAG, "fake90Progress");
                if (progress == 90 && exportReady) {
                    startFinishAnimation();
                }
            }
        });
        fakeProgressAnimator.start();
    }

    private boolean needResumeFinish = false;

    /**
     * Animates the dialog from 90 to 100 over 500 ms, then has the file scanned and opens the
     * share screen. The finished flag is needed because cancel() also calls onAnimationEnd after
     * onAnimationCancel; the flag stops a cancelled run from sharing.
     */
    private void startFinishAnimation() {
        finishAnimator = ValueAnimator.ofInt(90, 100).setDuration(500);
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExportProgress((Integer) animation.getAnimatedValue());
            }
        });
        finishAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean finished = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!finished) {
                    // On API levels above 19 the share follows the CameraStorage scan right away;
                    // on older levels it waits for MediaScannerConnection's completion callback.
                    if (Build.VERSION.SDK_INT > 19) {
                        CameraStorage.scanFile(MvEditorActivity.this, exportPath);
                        shareVideo(exportPath);
                    } else {
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{exportPath}, new String[]{"video/mp4"}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                shareVideo(exportPath);
                            }
                        });
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finished = true;
                // A cancel after a successful export removes the already copied DCIM file, so the
                // user is not left with a video they backed out of.
                if (exportReady) { // remove the exported file
                    deleteExportedFile();
                }
            }
        });
        finishAnimator.start();
    }

    private void deleteExportedFile() {
        FileUtils.deleteFileIfExists(exportPath);
    }

    /**
     * Builds a timestamped name (pattern yyyyMMdd_HHmmss) that is shared by the temporary file and
     * the DCIM target, then switches the player's callback to exportCallback and exports to the
     * temporary file.
     */
    private void startExport() {
        if (player == null) return;

        dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        String now = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
        String name = "SweetSelfie_MV_" + now + ".mp4";
        exportPath = dcimDir + File.separator + name;
        File tempMvVideoDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir returns null when external storage is not available, so the
        // temporary file goes to an internal Movies folder instead.
        if (tempMvVideoDir == null) {
            tempMvVideoDir = new File(getFilesDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_MOVIES);
        }
        exportFile = new File(tempMvVideoDir, name);
        // The export width is lowered to the screen width only on screens narrower than 540
        // pixels; for example, a width of 480 gives 480.
        if (ScreenSizeUtil.getScreenWidth() < 540) {
            exportWidth = ScreenSizeUtil.getScreenWidth();
        }
        exporting = true;
        player.setPlayerCallback(exportCallback);
        player.export(exportFile.getPath());
    }

    /**
     * finishCount counts successful auto-effect passes, and a second success closes the activity.
     */
    private float playProgress = 0f;
    private int finishCount = 0;

    /**
     * Shows the last rendered frame over the player, then blocks up to 1500 ms on the UI thread for
     * codecs to settle.
     */
    private void capturePreviewAndPause() {
        if (maskView != null) {
            maskView.setImageBitmap(((TextureView) playerView.getChildAt(0)).getBitmap());
        }
        CodecManager.getInstance().waitForCodecs(1500);
    }

    /**
     * Resets view, listener and config, then plays; the components' player has no start position to
     * restore, so startProgress is not used.
     */
    private void startPlayback(int width, int height, float startProgress) {
        player.attachView(playerView);
        player.setLoop(true);
        player.setSoundEnabled(false);
        player.setPlayerListener(playerListener);

        submitPlayerConfig();
        player.play();
    }

    /**
     * Re-sends the elements, the trigger, the resources and the last chosen music on the executor,
     * so a rebuilt playback keeps the user's music.
     */
    private void submitPlayerConfig() {
        runOnExecutor(new PlayerTask() {
            @Override
            public void run() {
                player.setStaticElements(staticEditComponent.getStaticEditStoryConfig().getElements(), getTriggerBean());
                player.loadRes(rootPath, COMPOSE_JSON, true);
                player.setMusicConfig(musicConfig);
            }
        });
    }

    private final PlayerListener playerListener = new PlayerListener() {

        // Mirrors playback progress into the progress bar (value times 100) and stores it for the
        // end-of-clip check in onClick.
        @Override
        public void onProgress(long progress) {
            Log.d(TAG, "IPlayerComponent onSlidePlayProgress");
            playProgress = progress;
            progressBar.setProgress((int) (progress * 100));
        }

        public void glOnSlidePrepareRender(long progress) {
            Log.d(TAG, "IPlayerComponent glOnSlidePrepareRender");
        }

        public void onSlideLoadResReady() {
            Log.d(TAG, "IPlayerComponent onSlideLoadResReady");
        }

        @Override
        public void onStop() {
            Log.d(TAG, "IPlayerComponent onSlideStop");
        }

        @Override
        public void onResume() {
            Log.d(TAG, "IPlayerComponent onSlideResume");
            // The player is rendering again, so the frozen frame and the play icon are cleared.
            maskView.setImageBitmap(null);
            playIcon.setVisibility(View.GONE);
        }

        // The first ready callback reveals the editing UI. When not paused, static cell views are
        // released, keyed by the layer at photoIndex, with -1 clamped to 0; for example,
        // photoIndex -1 with three layers uses layer 0's id.
        @Override
        public void onCreate() {
            Log.d(TAG, "IPlayerComponent onSlideReady");
            if (!hasPlayerReady) {
                onPlayerReady();
                hasPlayerReady = true;
            }
            if (!needResume) {
                List<ILayerImageData> allEditableLayers = getEditableLayers(staticEditComponent);
                if (!allEditableLayers.isEmpty() && photoIndex < allEditableLayers.size()) {
                    String layerId = allEditableLayers.get(Math.max(photoIndex, 0)).getLayerId();
                    if (TextUtils.isEmpty(layerId)) return;
                    Logger.info(TAG, "IPlayerComponent onSlideReady. layer [" + layerId + "] release! size=" + allEditableLayers.size());
                    staticEditComponent.releaseAllStaticCellView(layerId);
                }
            }
        }

        @Override
        public void onStart() {
            Log.d(TAG, "IPlayerComponent onSlidePlay");
            playIcon.setVisibility(View.GONE);
        }

        // While the activity is backgrounded, a pause also finishes the player, which is why
        // returning from another screen restarts playback instead of resuming it.
        @Override
        public void onPause() {
            Log.d(TAG, "IPlayerComponent onSlidePause");
            playIcon.setVisibility(View.VISIBLE);
            if (needResume) {
                player.finish();
            }
        }

        @Override
        public void onError(SPSlideView view, int errorCode, String message) {
            Log.d(TAG, "IPlayerComponent onSlideError");
        }
    };

    /**
     * exportReady is true only after a successful export result; the fake progress and the cancel
     * path read it. exporting blocks the save and play taps while an export runs.
     */
    private boolean exportReady = false;
    private boolean exporting = false;

    private final PlayerCallback exportCallback = new PlayerCallback() {

        @Override
        public void onStart() {
            Log.d(TAG + "_export", "onExportStart ");
        }

        @Override
        public void onProgress(float progress) {
            Log.d(TAG + "_export", "onExportProgress " + progress);
            // Progress can arrive off the UI thread, so the dialog update is posted to it.
            runOnUiThread(() -> updateExportProgress(progress));
        }

        private void updateExportProgress(float progress) {
            // Export progress is scaled to 0–90 and capped by the fake animator. Example: export
            // at 0.5 gives 45, but if the animator is at 30, the dialog shows 30.
            int calculatedProgress = (int) (progress * 90);
            int compareProgress = Math.min(calculatedProgress, MvEditorActivity.this.progress);
            setExportProgress(compareProgress);
        }

        @Override
        public void onResult(boolean success, int width) {
            Log.d(TAG + "_export", "onExportFinish " + success + " - " + width);
            // Only a successful export is copied to the gallery; the temp file is always deleted.
            if (success) {
                MvExportUtils.saveToGallery(MvEditorActivity.this, exportFile.getAbsolutePath(), exportPath, Environment.DIRECTORY_DCIM);
            }
            exportFile.delete();
            runOnUiThread(() -> onExportUiDone(success));
        }

        // Jumps the dialog to 90. On success, the finish animation starts now if the fake animator
        // has already reached 90; otherwise the animator starts it when it gets there. If paused,
        // the start waits for onResume. On failure the dialog closes.
        private void onExportUiDone(boolean success) {
            maskView.setImageBitmap(null);
            setExportProgress(90);
            exportReady = success;
            if (success) {
                if (MvEditorActivity.this.progress == 90) {
                    if (needResume) {
                        needResumeFinish = true;
                    } else {
                        startFinishAnimation();
                    }
                }
            } else {
                dismissProgressDialog();
            }
            exporting = false;
        }

        @Override
        public void onCancel() {
            Log.d(TAG + "_export", "onExportCancel ");
        }

        @Override
        public void onErrorWithMessage(SlideExporter exporter, int errorCode, String message) {
            Log.d(TAG + "_export", "onSlideExportErrorInfo " + errorCode + " - " + message);
        }

        @Override
        public void onError(SlideExporter exporter, int errorCode) {
            Log.d(TAG + "_export", "onSlideExportFailure " + errorCode);
            // Clears the exporting flag so that the save and play taps work again after an
            // exporter failure.
            exporting = false;
        }
    };

    private boolean needResumeUnlock = false;
    private boolean needResumeExport = false;

    private boolean useVipDialog = false;

    /**
     * VIP users always get the VIP dialog; useVipDialog grants it once, for the export that
     * follows a reward, and is then reset. Cancelling the dialog stops the export and both
     * animators.
     */
    private void showProgressDialog() {
        if (AppConfig.getInstance().isVip()) {
            progressDialog = new SavingVipProgressDialog(this, MvResManager.INSTANCE.isProTemplateAt(resIndex));
        } else if (useVipDialog) {
            useVipDialog = false;
            progressDialog = new SavingVipProgressDialog(this, MvResManager.INSTANCE.isProTemplateAt(resIndex));
        } else {
            progressDialog = new SavingProgressDialog(this, MvResManager.INSTANCE.isProTemplateAt(resIndex));
        }
        MvEditorActivity activity = this;
        progressDialog.setCancelListener(() -> activity.resetExportState());
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.updateProgress(0);
    }

    private void resetExportState() {
        if (player != null) {
            try {
                // A NullPointerException from cancel is caught and printed, so cancelling still
                // resets the flags and animators.
                player.cancel();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Called with a zero interval before exporting is cleared, so a new save tap is possible
        // right after a cancel.
        ClickThrottle.tryPassInterval(0L);
        exporting = false;
        if (fakeProgressAnimator != null) {
            fakeProgressAnimator.cancel();
        }
        if (finishAnimator != null) {
            finishAnimator.cancel();
        }
    }

    private void setExportProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.updateProgress(progress);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void shareVideo(String exportPath) {
        // Can be called from the media scanner's callback thread, so only the dialog dismissal is
        // posted to the UI thread; the route and finish run straight away.
        runOnUiThread(() -> dismissProgressDialog());
        Router.getInstance().build("share").putExtra("shareImagePath", exportPath).putExtra("share_from_activity", 8).exec(this);
        finish();
    }

    // ----------------------- Music ----

    private IMusicConfig musicConfig = null;

    /**
     * The "None" entry produces a MusicConfig without a file path. The config is kept in
     * musicConfig so that submitPlayerConfig applies it again after playback is rebuilt.
     */
    public void applyMusic(MusicItem musicItem) {
        Log.d(TAG, "update music path: " + musicItem.mMusicPath);

        MusicConfig config = new MusicConfig();
        if (!TextUtils.equals("None", musicItem.mMusicPath)) {
            config.setFilePath(musicItem.mMusicPath);
        }
        musicConfig = config;
        player.setMusicConfig(config);

        updateMusicUi();
    }

    private void updateMusicUi() {
        if (musicPanel == null || musicIconView == null || musicNameView == null) {
            return;
        }
        MusicItem currentMusic = musicPanel.getCurrentMusic();
        String musicIcon = currentMusic.mMusicIcon;
        switch (currentMusic.mPosition) {
            case 0:
                musicIconView.setImageResource(R.drawable.editor_mv_music_selector);
                musicNameView.setText(R.string.str_music);
                return;
            case 1:
                musicIcon = "file:///android_asset/" + musicIcon;
                if (!TextUtils.isEmpty(currentMusic.mMusicName)) {
                    musicNameView.setText(currentMusic.mMusicName);
                } else {
                    musicNameView.setText("Local");
                }
                // Selecting the name view lets a long music name scroll, where the view is set up
                // for marquee text.
                musicNameView.setSelected(true);
                break;
            case 2:
                musicIcon = "file:///android_asset/" + musicIcon;
                musicNameView.setText("Default");
                break;
            default:
                if (!TextUtils.isEmpty(currentMusic.mMusicName)) {
                    musicNameView.setText(currentMusic.mMusicName);
                } else {
                    musicNameView.setText(R.string.str_music);
                }
                break;
        }
        Glide.with(this).load(musicIcon).into(musicIconView);
    }

    public String getRootPath() {
        return rootPath;
    }

    @Subscribe
    public void onFinishEvent(Integer code) {
        // Only event codes 0 and 91 close this screen; every other Integer event is ignored.
        if (code != 0 && code != 91) {
            return;
        }
        if (!isFinishing()) {
            finish();
        }
    }

    //----------------------- Photos ----

    private void replaceLayerResource(int type) {
        // Replaces one slot's layer with the photo now in userPhotos. Both modes re-register
        // paramEditCallback (remove, then set, so it is not added twice), clear the element's
        // story paths and load the new photo. PHOTO_REPLACE clears the layer's edit params and
        // reapplies effects. CROP_ONLY_REPLACE clears only the replacement bitmap and keeps the
        // existing edits.
        staticEditComponent.getStaticEditView();
        this.replaceMode = type;
        List<ILayerImageData> layers = getEditableLayers(staticEditComponent);
        switch (type) {
            case PHOTO_REPLACE:
                if (photoIndex < layers.size()) {
                    showLoading();

                    staticEditComponent.removeEditParamCallback(paramEditCallback);
                    staticEditComponent.setEditParamCallback(paramEditCallback);
                    IStaticCellView staticCellView = staticEditComponent.getCellViewViaLayerId(layers.get(photoIndex).getLayerId());
                    // Emptied so that the layer is rebuilt from the newly set photo rather than
                    // from earlier rendered story images.
                    staticCellView.getStaticElement().setMyStoryBitmapPath("");
                    staticCellView.getStaticElement().setMyStoryP2_1Path("");
                    staticEditComponent.clearLayerEditParam(staticCellView.getLayerId());
                    MvEditorActivity activity = this;
                    staticEditComponent.setResToLayer(new Pair<>(userPhotos.get(photoIndex), ""), staticCellView.getLayerId(), () -> activity.onLayerProcessed(staticCellView));
                }
                break;
            case CROP_ONLY_REPLACE:
                if (cropIndex < layers.size()) {
                    showLoading();

                    staticEditComponent.removeEditParamCallback(paramEditCallback);
                    staticEditComponent.setEditParamCallback(paramEditCallback);
                    IStaticCellView staticCellView = staticEditComponent.getCellViewViaLayerId(layers.get(cropIndex).getLayerId());
                    staticCellView.getStaticElement().setMyStoryBitmapPath("");
                    staticCellView.getStaticElement().setMyStoryP2_1Path("");
                    staticEditComponent.clearLayerBmpForReplace(staticCellView.getLayerId());
                    MvEditorActivity activity = this;
                    staticEditComponent.setResToLayer(new Pair<>(userPhotos.get(cropIndex), ""), staticCellView.getLayerId(), () -> activity.keepLayerEdits(staticCellView));
                }
                break;
        }
        // The thumbnails refresh at once with the current paths; the asynchronous chains update
        // them again when rendering finishes.
        if (photoAdjustView != null) {
            photoAdjustView.addPhotos(elementPaths);
        }
    }

    /**
     * Strips the stroke, P2 bitmap and mask left from the old photo, marks this slot as not
     * charged, and reprocesses the layer's effect. It returns Unit because it is used as a Kotlin
     * callback.
     */
    private Unit onLayerProcessed(IStaticCellView view) {
        if (view.getStrokeBitmap() != null) {
            view.setStrokeBitmap(null);
        }
        view.setP2Bitmap(null);
        view.setMaskImgPath("");
        if (chargeFlags != null && photoIndex < chargeFlags.length) {
            chargeFlags[photoIndex] = false;
        }
        MvEditorActivity activity = this;
        staticEditComponent.processEffectByLayerId(view.getLayerId(), success -> activity.onEffectProcessed(success));
        return Unit.INSTANCE;
    }

    /**
     * Only a successful effect pass leads to the thumbnail rebuild on a worker thread.
     */
    private Unit onEffectProcessed(Boolean result) {
        if (!result) {
            return Unit.INSTANCE;
        }
        MvEditorActivity activity = this;
        TaskExecutor.getInstance().execute(() -> activity.refreshUserPhotos());
        return Unit.INSTANCE;
    }

    /**
     * Same matching as paramEditCallback's rebuild: a copy of userPhotos gets each replaceable
     * layer's fresh render in place of its source path, and the copy is swapped into elementPaths
     * on the UI thread.
     */
    private void refreshUserPhotos() {
        List<ILayerImageData> lays = getEditableLayers(staticEditComponent);
        List<String> paths = new ArrayList<>(userPhotos);
        for (int i = 0; i < lays.size(); i++) {
            ILayerImageData layer = lays.get(i);
            if (layer == null || !layer.canReplace()) {
                continue;
            }
            String layerId = layer.getLayerId();
            if (TextUtils.isEmpty(layerId)) {
                continue;
            }
            if (isFinishing() || destroyed) {
                return;
            }
            Bitmap bitmap = getLayerBitmapSafe(staticEditComponent, layerId);
            if (bitmap != null && !bitmap.isRecycled()) {
                IStaticCellView staticCellView = staticEditComponent.getCellViewViaLayerId(layerId);
                if (staticCellView != null) {
                    replacePhotoInElements(paths, staticCellView, bitmap);
                }
            }
        }

        MvEditorActivity activity = this;
        runOnUiThread(() -> {
            elementPaths.clear();
            elementPaths.addAll(paths);
            activity.refreshPhotoState();
        });
    }

    /**
     * Recomputes the save button's charge mark, because onLayerProcessed may have cleared a flag;
     * it then refreshes the thumbnails and detaches the edit callback.
     */
    private void refreshPhotoState() {
        if (AppConfig.getInstance().isVip()) {
            saveButton.setSelected(false);
        } else {
            saveButton.setSelected(isChargeRequired());
        }
        if (photoAdjustView != null) {
            photoAdjustView.addPhotos(elementPaths);
        }
        staticEditComponent.removeEditParamCallback(paramEditCallback);
        hideLoading();
    }

    /**
     * Runs after a crop replacement loads. It keeps the bitmap edits of the cropped layer and of
     * every other image-type layer view linked to it, skipping the cropped layer's own id in that
     * loop so it is not kept twice. Nothing happens if the activity is no longer active.
     */
    private Unit keepLayerEdits(IStaticCellView view) {
        if (!ActivityUtils.isActive(this)) {
            return Unit.INSTANCE;
        }
        if (view.getStrokeBitmap() != null) {
            view.setStrokeBitmap(null);
        }
        view.setMaskImgPath("");
        staticEditComponent.setOnePixelGroup((ViewGroup) findViewById(R.id.fl_1px));
        staticEditComponent.keepBmpEdit(view.getLayerId());
        for (IStaticCellView staticCellView : view.getImgTypeLayerViews()) {
            if (!staticCellView.getLayerId().equals(view.getLayerId())) {
                staticEditComponent.keepBmpEdit(staticCellView.getLayerId());
            }
        }
        return Unit.INSTANCE;
    }

    private void initAdjustView() {
        photoAdjustView = findViewById(R.id.layout_image_adjust);

        // Called from onPlayerReady because the total time comes from player.getDuration, which
        // needs the loaded player.
        photoAdjustView.setupWithPhotos(0, 1, elementPaths);
        photoAdjustView.setTotalTime((int) player.getDuration());
        photoAdjustView.setOnEditPhotoClickListener(new MvSelectPhotoAdjustView.OnEditPhotoListener() {
            @Override
            public void onAlbumSelected(int index) {
                // Both edit actions freeze the current frame and mark playback for a rebuild
                // before leaving for another screen.
                capturePreviewAndPause();
                needRestartPlayback = true;
                playIcon.setVisibility(View.VISIBLE);
                openPhotoGallery(index);
            }

            @Override
            public void onCropSelected(int index) {
                capturePreviewAndPause();
                needRestartPlayback = true;
                playIcon.setVisibility(View.VISIBLE);
                openCropActivity(index);
            }
        });
    }

    /**
     * Only the chosen photo is sent, at position 0, and photoIndex records the slot that the
     * result will replace. Indices at or beyond the editable layer count are ignored.
     */
    private void openPhotoGallery(int index) {
        List<ILayerImageData> lays = getEditableLayers(staticEditComponent);
        if (index >= lays.size()) return;
        photoIndex = index;
        String selected = userPhotos.get(index);
        List<String> photos = new ArrayList<>();
        photos.add(selected);
        Intent intent = new Intent(MvEditorActivity.this, MvGalleryActivity.class);
        intent.putExtra("key_index", 0);
        intent.putExtra("gallery_from", 2);
        intent.putExtra("key_mv_user_photos", (Serializable) photos);
        intent.putExtra("key_id", MvResManager.INSTANCE.getTemplateFileName(resIndex));
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * The crop is sized to the component's canvas. An empty path or a canvas with a zero side (for
     * example 0 x 1280, product 0) stops the crop before cropIndex changes.
     */
    private void openCropActivity(int index) {
        List<ILayerImageData> lays = getEditableLayers(staticEditComponent);
        if (index >= lays.size()) return;
        String selected = userPhotos.get(index);
        Point canvasSize = staticEditComponent.getCanvasSize();
        if (TextUtils.isEmpty(selected) || canvasSize.x * canvasSize.y == 0) {
            return;
        }
        cropIndex = index;

        Intent intent = new Intent(MvEditorActivity.this, StCropActivity.class);
        intent.putExtra("element", selected);
        intent.putExtra("crop_width", canvasSize.x);
        intent.putExtra("crop_height", canvasSize.y);
        startActivityForResult(intent, REQUEST_CODE_CROP_ICON);
    }

    /**
     * Replaces the entry of paths that matches this element's source path with a freshly cached
     * render.
     * Only the first match is replaced, and unmatched elements are ignored.
     */
    private void replacePhotoInElements(List<String> paths, IStaticCellView staticCellView, Bitmap bitmap) {
        // Nothing is cached unless the element's source path is found, so unmatched layers write
        // no file.
        IStaticElement element = staticCellView.getStaticElement();
        if (element != null) {
            String local = element.getLocalImageSrcPath();
            int indexOf = paths.indexOf(local);
            if (indexOf > -1) {
                String cacheUrl = PathUtils.saveBitmap(layerDataDir, bitmap);
                if (!TextUtils.isEmpty(cacheUrl) && paths.size() > indexOf) {
                    paths.set(indexOf, cacheUrl);
                }
            }
        }
    }

    //----------------------- Init ----

    private void initViews() {
        // The save button's initial mark uses only needCharge here, because chargeFlags is still
        // null until a filter result arrives.
        Log.d(TAG, "initView");
        playIcon = findViewById(R.id.mv_iv_play);
        musicIconView = findViewById(R.id.ib_music_icon);
        musicNameView = findViewById(R.id.tv_music_name);
        musicPanel = findViewById(R.id.music_panel_mg);
        photoAdjustView = findViewById(R.id.layout_photo_adjust);
        progressBar = findViewById(R.id.pbMvEditVideoProgress);
        findViewById(R.id.mv_bt_back).setOnClickListener(this);

        playerView = findViewById(R.id.mv_animview);
        playerView.setOnClickListener(this);
        saveButton = findViewById(R.id.mv_bt_save);
        saveButton.setOnClickListener(this);
        saveButton.setSelected(!AppConfig.getInstance().isVip() && isChargeRequired());
        findViewById(R.id.mv_music_click_rect).setOnClickListener(this);
        findViewById(R.id.mv_filter_click_rect).setOnClickListener(this);
    }

    private void loadMusicPanel() {
        musicPanel.setActivity(this);
        // The music panel is loaded from the app's bundled music assets.
        String localMusicPath = "file:///android_asset/music";
        musicPanel.loadMusic(localMusicPath);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        resIndex = intent.getIntExtra("key_res_index", -1);
        rootPath = intent.getStringExtra("key_path");
        userPhotos = (List<String>) intent.getSerializableExtra("key_mv_user_photos");
        // elementPaths starts as a separate copy, so overwriting thumbnails with cached renders
        // never changes the source paths in userPhotos.
        elementPaths = new ArrayList<>();
        elementPaths.addAll(userPhotos);
        Log.d(TAG, "rootPath: " + rootPath);
        Log.d(TAG, "maxCount: " + elementPaths.size());

        // A missing path, an empty photo list or a missing template index closes the activity.
        if (TextUtils.isEmpty(rootPath) || elementPaths == null || elementPaths.size() <= 0 || resIndex == -1) {
            Log.e(TAG, "init error. path or max count error.");
            finish();
        }
    }

    /**
     * Fits playerView to the template ratio (width divided by height) and chooses the matching
     * container and point size. If the view is relatively wider, the width becomes height times
     * ratio and the height becomes MATCH_PARENT (-1). Otherwise the width is kept and the height
     * becomes width divided by ratio. Example: 16:9 gives ratio 0.5625; a 1080x1500 view has
     * factor 0.72 > 0.5625, so the width is 843.
     */
    private void initStaticEditComponent() {
        Log.d(TAG, "initStaticEditComponent");
        showLoading();
        FrameLayout container;

        float ratio;

        String ratioName = MvResManager.INSTANCE.getTemplateRatio(resIndex);
        Point point;
        if (ratioName.equals("16:9")) {
            Logger.info("MvVideoRatio", "get: result = " + "16:9");
            ratio = 9.0f / 16.0f;
            container = findViewById(R.id.fl_container_169);
            point = new Point(90, 160);
        } else if (ratioName.equals("9:16")) {
            Logger.info("MvVideoRatio", "get: result = " + "9:16");
            ratio = 16.0f / 9.0f;
            container = findViewById(R.id.fl_container_916);
            point = new Point(160, 90);
        } else {
            Logger.info("MvVideoRatio", "get: result = " + "1:1");
            ratio = 1.0f;
            container = findViewById(R.id.fl_container_11);
            point = new Point(100, 100);
        }

        int w = -1;
        int h = -1;
        float factor = 1.0f * playerView.getWidth() / playerView.getHeight();
        if (factor > ratio) {
            h = -1;
            w = (int) (playerView.getHeight() * ratio);
        } else {
            w = playerView.getWidth();
            // Example: 9:16 gives ratio about 1.778; a 1080x1500 view has factor 0.72, so the
            // width stays 1080 and the height is 1080 / 1.778, which is 607.
            h = (int) (w / ratio);
        }
        Log.d(TAG, "slide view width: " + w);
        ViewGroup.LayoutParams lp = playerView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        playerView.setLayoutParams(lp);

        FrameLayout finalContainer = container;
        Point finalPoint = point;
        // Runs once, after the new layout params have been applied, so adjustPlayerWidth sees the
        // final height before the edit component is configured.
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Use the tree observer obtained from playerView to remove the global layout listener
                playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adjustPlayerWidth(ratio);
                progressBar.setVisibility(View.GONE);
                initStaticEditCallback(finalContainer, finalPoint);
            }
        });
    }

    /**
     * The int width is compared with a float product, so any fractional part makes the two differ
     * and the width is set to the truncated value again. Example: height 1500 x 0.5625 = 843.75
     * does not equal 843, so the width is set to 843.
     */
    private void adjustPlayerWidth(float ratio) {
        if (playerView == null) {
            return;
        }
        if (playerView.getWidth() != playerView.getHeight() * ratio) {
            ViewGroup.LayoutParams lp = playerView.getLayoutParams();
            lp.width = (int) (playerView.getHeight() * ratio);
            playerView.setLayoutParams(lp);
        }
    }

    /**
     * Installs the static-edit callback chain first and then hands the component its config; the
     * chosen point becomes the config's size pair and fl_1px its one-pixel container.
     */
    private void initStaticEditCallback(FrameLayout finalContainer, Point finalPoint) {
        staticEditComponent.setCallback(new IStaticEditCallback() {

            @Override
            public void startHandleEffect() {
                Log.d(TAG, "IStaticEditComponent startHandleEffect");
            }

            @Override
            public void finishHandleEffect() {
                Log.d(TAG, "IStaticEditComponent finishHandleEffect");
            }

            @Override
            public void clickEmptyCellToAddImg(String editLayId) {
            }

            @Override
            public void editAbleMediaLayerClicked(String editLayId) {
                Log.d(TAG, "IStaticEditComponent editAbleMediaLayerClicked");
            }

            @Override
            public void deleteCellImg(String layerID) {
            }


            // Every user photo is mapped to a (path, "") pair in slot order and loaded in one
            // call, and the effects are then auto-processed.
            @Override
            public void conditionReady() {
                Log.d(TAG, "IStaticEditComponent conditionReady");

                View editView = staticEditComponent.getStaticEditView();

                List<Pair<String, String>> newResPath = new ArrayList<>();
                for (int i = 0; i < userPhotos.size(); i++) {
                    Pair<String, String> pair = new Pair<>(userPhotos.get(i), "");
                    newResPath.add(pair);
                }
                staticEditComponent.setResToLayer(newResPath, () -> processAutoEffect(editView, finalContainer));
            }

            private Unit processAutoEffect(View editView, FrameLayout finalContainer) {
                staticEditComponent.autoProcessEffect(isSuccess -> onAutoEffectDone(editView, finalContainer, isSuccess));
                return Unit.INSTANCE;
            }

            // On the first success, the edit view is moved into the ratio container. A view can
            // have only one parent, so it is first removed from any earlier one. The player is set
            // up 3 s later. A second success closes the activity.
            private Unit onAutoEffectDone(View editView, FrameLayout finalContainer, Boolean isSuccess) {
                if (isSuccess) {
                    finishCount++;
                    if (finishCount > 1) {
                        finish();
                        return null;
                    }
                    staticEditComponent.releaseEditParamP2_1();

                    if (editView != null) {
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (editView.getParent() != null) {
                            ((ViewGroup) editView.getParent()).removeView(editView);
                        }
                        finalContainer.addView(editView, lp);
                        editView.requestLayout();

                        editView.postDelayed(() -> finishEditSetup(), 3000);
                    } else {
                        hideLoading();
                    }
                }
                return Unit.INSTANCE;
            }

            // Skipped if the activity is finishing or destroyed during the 3 s delay; the
            // thumbnail renders are cached on a worker thread while the player is created on the
            // UI thread.
            private void finishEditSetup() {
                if (!isFinishing() && !isDestroyed()) {
                    TaskExecutor.getInstance().execute(() -> refreshLayerBitmaps());
                    initPlayerComponent();
                }
            }

            // Unlike the later rebuilds, this first pass writes cached renders straight into
            // elementPaths, which at this point still holds the source paths.
            private void refreshLayerBitmaps() {
                List<ILayerImageData> lays = getEditableLayers(staticEditComponent);
                for (int i = 0; i < lays.size(); i++) {
                    ILayerImageData layer = lays.get(i);
                    if (layer == null || !layer.canReplace()) {
                        continue;
                    }
                    String layerId = layer.getLayerId();
                    if (TextUtils.isEmpty(layerId)) {
                        continue;
                    }
                    if (isFinishing() || destroyed) {
                        return;
                    }
                    Bitmap bitmap = getLayerBitmapSafe(staticEditComponent, layerId);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        IStaticCellView staticCellView = staticEditComponent.getCellViewViaLayerId(layerId);
                        if (staticCellView != null) {
                            replacePhotoInElements(elementPaths, staticCellView, bitmap);
                        }
                    }
                }

                runOnUiThread(() -> refreshPhotoListAndHide());
            }

            private void refreshPhotoListAndHide() {
                if (photoAdjustView != null) {
                    photoAdjustView.addPhotos(elementPaths);
                }

                hideLoading();
            }

            @Override
            public void finisSwapLayers(String layerId, String targetId) {

            }
        });

        // The arguments are positional. The template id and category come from MvResManager, and
        // the data version comes from AppConfig.
        StaticEditConfig editConfig = new StaticEditConfig(
                this, rootPath, false,
                MvResManager.INSTANCE.getTemplateId(resIndex),
                null, true, finalPoint.x, finalPoint.y, false, ProcessMode.LOOSE,
                (FrameLayout) findViewById(R.id.fl_1px),
                false,
                MvResManager.INSTANCE.getCategoryValue(resIndex),
                AppConfig.getInstance().getDataVersion(),
                true,
                0,
                0,
                10000,
                true);
        editConfig.setMaskColor(ThemeColors.maskColor);
        staticEditComponent.setConfig(editConfig);
    }

    /**
     * Returns quietly if there is no player component or no story config yet, and closes the
     * activity if no player can be created. The player is set up muted and looping, and resources
     * are loaded on the executor.
     */
    private void initPlayerComponent() {
        Log.d(TAG, "initPlayerComponent");
        maskView = findViewById(R.id.ivSlideViewMask);
        ComponentFactory factoryNew = ComponentFactory.Companion.getInstance();
        IPlayerComponent playerComponent = factoryNew.getPlayerComponent();

        if (playerComponent == null || staticEditComponent.getStaticEditStoryConfig() == null) {
            return;
        }
        player = playerComponent.createPlayer();
        if (player == null) {
            finish();
            return;
        }
        player.initPlayer(this);
        player.attachView(playerView);
        player.setLoop(true);
        player.setSoundEnabled(false);
        player.setMuted(true);
        player.setPlayerListener(playerListener);

        // Example: "/a/b/" becomes "/a/b" before it is passed to loadRes.
        if (rootPath.endsWith("/")) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }
        runOnExecutor(new PlayerTask() {
            @Override
            public void run() {
                player.setStaticElements(staticEditComponent.getStaticEditStoryConfig().getElements(), getTriggerBean());
                player.loadRes(rootPath, COMPOSE_JSON, true);
            }
        });

        loadMusicPanel();
    }

    /**
     * Target resolution is 720 wide, and the height comes from the canvas aspect, rounded to the
     * nearest integer. Example: a 1080x1920 canvas has factor 0.5625, so 720 / 0.5625 + 0.5 =
     * 1280.5, which becomes 1280. The following *8/8 gives back the same integer.
     */
    private void onPlayerReady() {
        hideLoading();

        findViewById(R.id.mv_layout_bottom).setVisibility(View.VISIBLE);
        initAdjustView();

        int canvasTargetWidth = 720;
        int canvasTargetHeight = 0;
        int canvasWidth = player.getWidth();
        int canvasHeight = player.getHeight();
        final float factor = 1f * canvasWidth / canvasHeight;
        canvasTargetHeight = (int) (canvasTargetWidth / factor + 0.5) * 8 / 8;
        player.setTargetResolution(new Point(canvasTargetWidth, canvasTargetHeight));

        // Restarts so that playback uses the new target resolution; the background takes the
        // template's color.
        player.restart();
        playerView.setBackgroundColor(staticEditComponent.getBgColor());

        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        // The dialog is created once and reused; it is not shown while the activity is finishing.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (!isFinishing() && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Restarts the player unless a save caused the pause, then resumes 300 ms later; after a save,
     * resumePlayback rebuilds playback through startPlayback.
     */
    public void scheduleResume() {
        if (player == null || playIcon == null) {
            return;
        }
        if (!isExportClick) {
            player.restart();
        }
        MvEditorActivity activity = this;
        messageHandler.postDelayed(() -> activity.resumePlayback(), 300);
    }

    private void resumePlayback() {
        if (isExportClick) {
            isExportClick = false;
            startPlayback(playerView.getWidth(), playerView.getHeight(), playProgress);
        } else {
            player.play();
        }
    }

    //----------------------- Task ----

    private static abstract class PlayerTask implements Runnable {
        /**
         * executeTask sets the trigger before run(), and a null trigger becomes an empty
         * TriggerBean, so getTriggerBean returns non-null inside run().
         */
        private TriggerBean triggerBean;

        public void setTriggerBean(TriggerBean triggerBean) {
            if (triggerBean == null) {
                this.triggerBean = new TriggerBean();
            } else {
                this.triggerBean = triggerBean;
            }
        }

        public TriggerBean getTriggerBean() {
            return triggerBean;
        }
    }

    private void runOnExecutor(PlayerTask task) {
        MvEditorActivity activity = this;
        // Every player configuration goes through this executor, so the trigger build and loadRes
        // of one task finish before the next task starts.
        executor.submit(() -> activity.executeTask(task));
    }

    private void executeTask(PlayerTask task) {
        // The trigger is built on the executor thread, because buildTrigger reads and writes
        // trigger.json.
        IStoryConfig storyConfig = staticEditComponent.getStaticEditStoryConfig();
        if (storyConfig != null) {
            TriggerBean triggerBean = buildTrigger(storyConfig.getElements());
            task.setTriggerBean(triggerBean);
        } else {
            task.setTriggerBean(new TriggerBean());
        }
        task.run();
    }

    /**
     * Reads trigger.json from the root path of the first element, syncs it with the current layers
     * through the transform component and writes the synced JSON back. Null is returned when there
     * are no elements, the root path is empty, a component is missing or the file yields no
     * trigger; executeTask then substitutes an empty TriggerBean.
     */
    private TriggerBean buildTrigger(List<IStaticElement> elements) {
        if (elements == null || elements.isEmpty()) {
            return null;
        }

        IStaticElement ele = elements.get(0);
        String rootPath = ele.getRootPath();
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        }

        TriggerBean trigger = loadTrigger(rootPath);
        IStaticEditComponent staticComp = ComponentFactory.Companion.getInstance().getStaticEditComponent();
        if (staticComp == null) {
            return null;
        }
        List<ILayer> layers = staticComp.getLayers();

        if (trigger != null) {
            ComposeComponent transComp = ComponentFactory.Companion.getInstance().getTransformComponent();
            if (transComp == null) {
                return null;
            }
            transComp.syncLayers(elements, layers, trigger, rootPath);
            VibeFileUtil.writeTextBuffered(new Gson().toJson(trigger, TriggerBean.class), rootPath + "/trigger.json", true);
        }
        return trigger;
    }

    private TriggerBean loadTrigger(String rootPath) {
        String filePath = rootPath + "/" + "trigger.json";
        String jsonStr = VibeFileUtil.readAssetOrFileText(getApplicationContext(), filePath, true);
        // Gson returns null for null input, which leaves buildTrigger with no trigger to sync.
        return new Gson().fromJson(jsonStr, TriggerBean.class);
    }

    //----------------------- Utils ----

    public static List<ILayerImageData> getEditableLayers(IStaticEditComponent staticEditComponent) {
        // A null component gives an empty list. FLOAT-type layers are dropped, and the positions
        // in the remaining list are the slot indices used by photoIndex, cropIndex, userPhotos and
        // the thumbnail strip.
        List<ILayerImageData> editLayerData = new ArrayList<>();
        if (staticEditComponent == null) {
            return editLayerData;
        }

        List<ILayerImageData> lays = staticEditComponent.getAllEditableLayerData();
        for (ILayerImageData layer : lays) {
            if (!layer.getViewType().equals(CellTypeEnum.FLOAT.getViewType())) {
                editLayerData.add(layer);
            }
        }
        return editLayerData;
    }

    public static Bitmap getLayerBitmapSafe(IStaticEditComponent staticEditComponent, String layerId) {
        // Any exception from the component becomes null, and every caller treats null as "leave
        // this slot's path unchanged".
        try {
            return staticEditComponent.getLayerBitmap(layerId, 0, 0);
        } catch (Exception ex) {
            return null;
        }
    }
}
