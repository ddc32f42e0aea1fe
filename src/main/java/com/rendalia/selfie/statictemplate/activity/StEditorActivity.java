/*
 * Hosts the static-template editor: it sizes a canvas to the template's aspect ratio, loads the
 * template into the static edit component, fills its media layers with the photo paths from the
 * launching intent, lets the user add stickers and text and replace, crop or filter photos, and
 * exports one JPEG to the camera folder. Photo paths flow from the intent into mElements and are
 * pushed to the layers with setResToLayer. After each effect pass, worker threads save the
 * rendered layer bitmaps to files and put those paths into mImagePathList, which feeds the photo
 * strip; every such rebuild holds the list's own lock. Replace and crop come back through
 * onActivityResult and re-run processing on one layer, while the filter result only re-reads the
 * layer bitmaps. Saving shows a progress dialog whose 0 to 90 animation races the export, and
 * whichever finishes last starts the 90 to 100 phase that opens the share screen; pause flags
 * defer that phase and an ad-unlocked re-save until onResume.
 */
package com.rendalia.selfie.statictemplate.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnetor.TaskExecutor;
import com.melnetor.analytics.MapEventLogger;
import com.melnetor.analytics.StatHelper;
import com.melnetor.theme.ThemeColors;
import com.melnetor.d.EventPair;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.route.Router;
import com.melnetor.ui.LoadingDialog;
import com.melnetor.util.CameraStorage;
import com.melnetor.util.ClickThrottle;
import com.melnetor.util.FileUtils;
import com.melnetor.util.ScreenFocusHelper;
import com.melnetor.util.DisplaySize;
import com.melnetor.util.ToastUtils;
import com.rendalia.selfie.mv.activity.MvEditorActivity;
import com.rendalia.selfie.mv.activity.MvGalleryActivity;
import com.rendalia.selfie.mv.dialog.MvDialog;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.mv.view.ExportProgressDialog;
import com.rendalia.selfie.mv.view.SavingProgressDialog;
import com.rendalia.selfie.mv.view.SavingVipProgressDialog;
import com.rendalia.selfie.statictemplate.AspectRatio;
import com.rendalia.selfie.statictemplate.R;
import com.rendalia.selfie.statictemplate.cloud.TemplateEditWatermarkView;
import com.rendalia.selfie.statictemplate.text.TextEditorRootView;
import com.rendalia.selfie.statictemplate.utils.DeviceInfo;
import com.rendalia.selfie.statictemplate.utils.PathUtils;
import com.rendalia.selfie.statictemplate.view.EditBottomPanel;
import com.rendalia.selfie.statictemplate.view.StSelectPhotoAdjustView;
import com.rendalia.selfie.statictemplate.view.TemplateEditorTitleBar;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.advanceeditor.GlideImageLoader;
import com.cydelor.common.utils.Logger;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.slideplayersdk.export.SlideExporter;
import com.cydelor.watermark.WatermarkConfig;
import com.calnonex.component.base.ComponentConfigs;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.compose.ComposeComponent;
import com.calnonex.component.base.component.pixel.PixelComponent;
import com.calnonex.component.base.component.player.PlayerCallback;
import com.calnonex.component.base.component.player.IPlayerComponent;
import com.calnonex.component.base.component.player.IPlayer;
import com.calnonex.component.base.component.segment.SegmentComponent;
import com.calnonex.component.base.component.static_edit.ActionType;
import com.calnonex.component.base.component.static_edit.ILayerImageData;
import com.calnonex.component.base.component.static_edit.IParamEditCallback;
import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.base.component.static_edit.IStaticEditCallback;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.IStaticEditConfig;
import com.calnonex.component.base.component.static_edit.IStaticElement;
import com.calnonex.component.base.component.static_edit.ProcessMode;
import com.calnonex.component.base.component.static_edit.StaticEditError;
import com.calnonex.component.base.component.sticker.IStickerConfig;
import com.calnonex.component.base.component.sticker.OnStickerEditListener;
import com.calnonex.component.base.component.sticker.StickerComponent;
import com.calnonex.component.base.component.sticker.StickerView;
import com.calnonex.component.base.component.text.DynamicText;
import com.calnonex.component.base.component.text.DynamicTextCallback;
import com.calnonex.component.base.component.text.IDynamicTextConfig;
import com.calnonex.component.base.component.text.TextLayerData;
import com.calnonex.component.staticedit.bean.StaticEditCache;
import com.calnonex.component.staticedit.bean.StaticEditConfig;
import com.calnonex.component.staticedit.view.StaticModelCellView;
import com.calnonex.text.component.widget.DynamicTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Expects the intent extras key_path, key_element, key_id, key_aspect_ratio and key_pos; onCreate
 * finishes at once when the element list is empty, and the canvas is only built when
 * isResourceReady passes.
 */
public class StEditorActivity extends BaseActivity {
    private static final String TAG = "StEditorActivity";
    /**
     * static edit  editing view
     */
    private ConstraintLayout mEditContainer;
    private RelativeLayout mRootContainer;
    /**
     * Template root passed to the static edit config; isResourceReady only checks for layout.json
     * under it when it starts with a slash.
     */
    private String mRootPath;
    /**
     * Only the exact value "1:1" gives a square canvas in calcCanvasSize; anything else, including
     * null, uses the portrait ratio.
     */
    private String mAspectRatio;
    /**
     * Source photo paths, one per editable layer in order; replace and crop results overwrite the
     * entry at the chosen index before that layer is reprocessed, so this list keeps the user's
     * originals while mImagePathList holds rendered copies.
     */
    private List<String> mElements;
    /**
     * Photo strip under the canvas; it is refreshed from mImagePathList on the UI thread after
     * each rebuild.
     */
    public StSelectPhotoAdjustView mPhotoAdjustView;
    private EditBottomPanel mBottomPanel;

    private TemplateEditorTitleBar mTopBar;
    /**
     * Last mode passed to setEditMode: 1 is a photo replace, 2 a crop, 3 only refreshes the strip;
     * finishSave reads it to pick which index to save, and -1 means nothing has been edited yet.
     */
    private int mEditMode = -1;
    /**
     * Index chosen in openCrop; it stays -1 until a crop is started, and the crop result is
     * ignored while it is out of range.
     */
    private int mPhotoIndexCrop = -1;
    /**
     * Index chosen in openPhotoGallery; it is kept across instance-state saves because the replace
     * result arrives after the activity may have been recreated.
     */
    private int mPhotoIndex = -1;
    /**
     * Counts ready callbacks from autoProcessEffect; the first triggers the strip refresh and any
     * later one finishes the activity.
     */
    private int mFinishedNum = 0;
    /**
     * Parsed with -1 as the missing value and sent as a string in analytics events, the static
     * edit config and the gallery intent.
     */
    private int mTemplateId;
    private int mTemplatePos;

    /** 盘点模板是否其中有Proicon 摄影图 */
    private boolean[] mPhotoChargedAry = null;
    /** 功能区是否使用付费模板逻辑 */
    private boolean mIsPaidTemplate = false;

    private IStaticEditComponent staticEditCom;
    private IPlayer mSlidePlayerExport;
    //存放最终合成的写真
    public String saveDirectory;

    // 本地素材路径
    private String mStTempPath;
    /**
     * These four temp directories live under the app's files dir, and clearTempDirs empties them
     * on a worker after onDestroy.
     */
    private String mEditPath;
    private String mGalleryTmpPath;
    /**
     * Rendered layer bitmaps are written here by replaceCellBitmap and the gallery result, so
     * strip paths point into this directory until cleanup.
     */
    private String mLayerDataPath;

    /**
     * Registered by setEditMode for modes 1 and 2 (remove then set, so it is never held twice) and
     * removed again once a rebuild finishes or in onDestroy.
     */
    private IParamEditCallback mParamEditCallback = new IParamEditCallback() {
        @Override
        public void finishEdit() {

        }

        @Override
        public void editError(ActionType actionType, StaticEditError staticEditError) {
            Log.d(TAG, "edit error action=" + actionType.getType() + ", error=" + staticEditError.name());
        }

        // Runs when the component has saved edit parameters; it first persists the edited layer,
        // then rebuilds the strip paths off the UI thread.
        @Override
        public void finishSave() {
            List<ILayerImageData> mvAbleLayerDataList = MvEditorActivity.getEditableLayers(staticEditCom);
            // Mode 1 saves the layer at mPhotoIndex and mode 2 the one at mPhotoIndexCrop, both as
            // indexes into the editable-layer list; other modes save nothing but still rebuild the
            // list.
            if (mEditMode == 1) {
                staticEditCom.saveParamEdit(
                    mvAbleLayerDataList.get(mPhotoIndex).getLayerId(), true
                );
            } else if (mEditMode == 2) {
                staticEditCom.saveParamEdit(
                    mvAbleLayerDataList.get(mPhotoIndexCrop).getLayerId(), true
                );
            }
            // The rebuild reads bitmaps and writes files, so it runs on the executor; the lock is
            // needed because other worker rebuilds clear and refill the same list.
            TaskExecutor.getInstance().execute(() -> {
                synchronized (mImagePathList) {
                // The list is reset to the originals and then each layer that yields a bitmap
                // overwrites its own entry; for example, elements [a, b] where only b's layer
                // renders give [a, <saved file of b>].
                mImagePathList.clear();
                mImagePathList.addAll(mElements);
                for (int i = 0; i < mvAbleLayerDataList.size(); i++) {
                    ILayerImageData layerImageData = mvAbleLayerDataList.get(i);
                    if (layerImageData != null) {
                        if (layerImageData.canReplace()) {
                            String layerId = layerImageData.getLayerId();
                            if (!TextUtils.isEmpty(layerId)) {
                                // Once the activity is finishing or destroyed the whole task
                                // returns, skipping the UI step below, so the loading dialog is
                                // left for onStop to dismiss.
                                if (!isFinishing() && !destroyed) {
                                    Bitmap image = MvEditorActivity.getLayerBitmapSafe(staticEditCom, layerId);
                                    if (image != null && !image.isRecycled()) {
                                        // update cell value
                                        IStaticCellView cellView = staticEditCom.getCellViewViaLayerId(layerId);
                                        if (cellView != null) {
                                            replaceCellBitmap(cellView, image);
                                        }
                                    }
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                }
                }
                // View changes must happen on the main thread, so the strip update and dialog hide
                // are posted back after the lock is released.
                runOnUiThread(() -> {
                    if (mPhotoAdjustView != null) {
                        mPhotoAdjustView.setSelectedList(mImagePathList);
                    }
                    // Inside a lambda, this still means the enclosing anonymous callback, so the
                    // callback unregisters itself after one save.
                    staticEditCom.removeEditParamCallback(this);
                    hideLoading();
                });

            });
        }
    };

    /**
     * onAdPaySuccess restarts a save only while this is true; it is cleared there and by any
     * non-OK activity result.
     */
    private boolean mIsTaskProcess = false;

    /**
     * Set when an ad-pay success arrives while paused, so onResume runs beginSave instead of
     * starting dialogs in the background.
     */
    private boolean mNeedBuildOnResume = false;
    private boolean mIsNeedRebuild = false;
    /**
     * Volatile because worker tasks read it between bitmap reads; it is set in onDestroy only when
     * the static edit component exists.
     */
    private volatile boolean destroyed = false;
    /**
     * Sticker
     */
    //当前屏幕内显示的所有贴纸View和不同手机性能下最多可添加的贴纸个数
    private List<StickerView> mAllStickerList = new ArrayList<>();
    private StickerView mCurrentSticker = null;
    /**
     * Paths of stickers added from the panel, matched to mAllStickerList by index; onSelected
     * moves the chosen path to the end and onCopy appends a duplicate.
     */
    private List<String> mStickerPaths = new ArrayList<>();
    private StickerComponent stickerCom;
    /**
     * One combined limit for stickers plus text layers, checked before every add or copy;
     * initQualityLevel replaces this default of 2.
     */
    private int maxDIYStickerCount = 2;

    /**
     * Text
     */
    //当前显示的文字
    private DynamicText mCurrentTextView = null;
    //文字List
    private List<String> mTextList = new ArrayList<>();

    /**
     * Request codes dispatched in onActivityResult: GALLERY is used for the filter screen, CROP
     * for StCropActivity, REPLACE for MvGalleryActivity, and a TEMPLATE result only refreshes the
     * pro state.
     */
    private static final int REQUEST_CODE_GALLERY = 561;
    private static final int REQUEST_CODE_CROP = 562;
    private static final int REQUEST_CODE_REPLACE = 566;
    private static final int REQUEST_CODE_TEMPLATE = 567;
    /**
     * Extra key shared with MvGalleryActivity for the photo list in both directions; the replace
     * result reads its first entry.
     */
    private static final String KEY_PHOTOS = "key_mv_user_photos";
    private static final String KEY_TEMPLATE_PATH = "key_path";
    private static final String KEY_TEMPLATE_ID = "key_id";
    private static final String KEY_FILTER_RES_TYPE = "key_filter_res_type";
    private static final String KEY_ASPECTRATIO = "key_aspect_ratio";
    private static final String KEY_POSITION = "key_pos";
    private static final String KEY_INDEX = "key_index";

    /**
     * Created at the end of initViews, so showLoading and hideLoading do nothing before that
     * point.
     */
    private LoadingDialog mFullScreenLoadingDialog;

    // activity paused flag
    private boolean isPaused = false;
    // restart the progress animation on resume
    private boolean isRebuildOnResume = false;

    /**
     * Static Edit Callback Constructor
     */
    private IStaticEditCallback callback = new IStaticEditCallback() {
        @Override
        public void onProcessEnd() {

        }

        @Override
        public void onProcessStart() {

        }

        @Override
        public void finisSwapLayers(String p1, String p2) {

        }

        @Override
        public void deleteCellImg(String layerId) {

        }

        @Override
        public void clickEmptyCellToAddImg(String layerId) {

        }

        // Tapping a media layer drops the edit state of the current text and sticker so only the
        // layer is active.
        @Override
        public void editAbleMediaLayerClicked(String layerId) {
            if (mCurrentTextView != null) {
                mCurrentTextView.setInEdit(false);
            }
            if (mCurrentSticker != null) {
                mCurrentSticker.setInEdit(false);
            }
        }

        // Called once the component has a view; it mounts that view, pushes the photos into the
        // layers, and only after they are set starts effect processing, text binding and sticker
        // attachment.
        @Override
        public void onStaticEditReady() {
            // The layout params copy the container's measured size, which is already fixed by the
            // layout listener, and pin the view to all four container edges.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    mEditContainer.getWidth(),
                    mEditContainer.getHeight());
            layoutParams.leftToLeft = mEditContainer.getId();
            layoutParams.rightToRight = mEditContainer.getId();
            layoutParams.topToTop = mEditContainer.getId();
            layoutParams.bottomToBottom = mEditContainer.getId();
            final View v = staticEditCom.getStaticEditView();
            if (v != null) {
                // A view can have only one parent, and addView throws if it is still attached
                // elsewhere, so it is detached first.
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                mEditContainer.addView(v, layoutParams);
                v.requestLayout();
                // Clicks on empty canvas clear the selection of every child view, but only while a
                // text layer is current.
                v.setOnClickListener(clickView -> {
                    if (mCurrentTextView != null) {
                        mCurrentTextView.setInEdit(false);
                        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                            ((ViewGroup) v).getChildAt(i).setSelected(false);
                        }
                    }
                });
            }
            // Paths are paired with an empty second value and kept in list order, so the i-th
            // element goes to the i-th layer.
            List<Pair<String, String>> resList = new ArrayList<>();
            int eleCnt = mElements.size();

            for (int i = 0; i < eleCnt; i++) {
                resList.add(new Pair<>(mElements.get(i), ""));
            }

            staticEditCom.setResToLayer(resList, () -> {
                // The component calls back asynchronously, so each step checks whether the
                // activity has been destroyed before touching it.
                if (StEditorActivity.this.isDestroyed()) {
                    return Unit.INSTANCE;
                }

                // ****************************start keyframe process **************************************
                staticEditCom.autoProcessEffect(ready -> {
                    if (StEditorActivity.this.isDestroyed()) {
                        return Unit.INSTANCE;
                    }
                    if (ready) {
                        // First ready: the count becomes 1 and the strip is refreshed; a second
                        // ready makes it 2, which is greater than 1, so the activity finishes.
                        mFinishedNum++;
                        if (mFinishedNum > 1) {
                            finish();
                            return Unit.INSTANCE;
                        }
                        if (staticEditCom == null) {
                            return Unit.INSTANCE;
                        }
                        // releaseEditParamP2_1 is called on the UI thread before the worker reads
                        // the layer bitmaps.
                        staticEditCom.releaseEditParamP2_1();
                        // Unlike finishSave, this rebuild does not clear the list first, so each
                        // rendered layer replaces the entry holding its source path and unrendered
                        // ones keep their original.
                        TaskExecutor.getInstance().execute(() -> {
                            List<ILayerImageData> mvAbleLayerDataList = MvEditorActivity.getEditableLayers(staticEditCom);
                            synchronized (mImagePathList) {
                            for (int i = 0; i < mvAbleLayerDataList.size(); i++) {
                                ILayerImageData layerImageData = mvAbleLayerDataList.get(i);
                                if (layerImageData != null) {
                                    if (layerImageData.canReplace()) {
                                        String layerId = layerImageData.getLayerId();
                                        if (!TextUtils.isEmpty(layerId)) {
                                            if (!isFinishing() && !destroyed) {
                                                Bitmap image = MvEditorActivity.getLayerBitmapSafe(staticEditCom, layerId);
                                                if (image != null && !image.isRecycled()) {
                                                    // update cell value
                                                    IStaticCellView cellView = staticEditCom.getCellViewViaLayerId(layerId);
                                                    if (cellView != null) {
                                                        replaceCellBitmap(cellView, image);
                                                    }
                                                }
                                            } else {
                                                // Leaving here skips the UI step, so the loading
                                                // dialog shown by initStaticEdit stays until onStop.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            }

                            runOnUiThread(() -> {
                                if (mPhotoAdjustView != null) {
                                    mPhotoAdjustView.setSelectedList(mImagePathList);
                                }
                                hideLoading();
                            });

                        });
                    }
                    return Unit.INSTANCE;
                });
                // Text binding and sticker attachment run right after processing is started,
                // without waiting for its ready callback.
                bindTextLayers();
                // Template stickers are attached to the canvas as editable, and the last one
                // attached becomes the current sticker.
                List<IStickerConfig> stickerConfigs = staticEditCom.getStickerConfig();
                if (stickerConfigs != null) {
                    for (IStickerConfig config : stickerConfigs) {
                        final StickerView sticker = stickerCom.attachStickerView(mEditContainer, config);
                        if (sticker != null) {
                            sticker.setEditable(true);
                            sticker.setOnEditListener(stickerEditListener);
                            mAllStickerList.add(sticker);
                            mCurrentSticker = sticker;
                        }
                    }
                }

                return Unit.INSTANCE;
            });
        }
    };

    /**
     * 底板显示所需要显示的图片路径
     */
    private List<String> mImagePathList;
    /**
     * Output file of the current save; it is deleted when a save is cancelled after export
     * succeeded, and handed to CameraStorage.scanFile on destroy when the file exists.
     */
    private String mSavedImagePath;

    /**
     * 贴纸以及文字
     */
    private OnStickerEditListener stickerEditListener = new OnStickerEditListener() {

        // For example, with paths [p0, p1, p2], selecting the sticker at index 0 gives [p1, p2,
        // p0]; mAllStickerList itself is not reordered.
        @Override
        public void onSelected(StickerView view) {
            // 选中的贴纸对应的路径移到末尾
            int index = mAllStickerList.indexOf(view);
            if (index > -1 && index < mStickerPaths.size()) {
                String path = mStickerPaths.get(index);
                mStickerPaths.remove(index);
                mStickerPaths.add(path);
            }

            // Selecting a sticker drops the edit state of the current text and the previous
            // sticker first, so only one item is in edit at a time.
            if (mCurrentTextView != null) {
                mCurrentTextView.setInEdit(false);
            }
            if (mCurrentSticker != null) {
                mCurrentSticker.setInEdit(false);
            }
            view.setInEdit(true);
            mCurrentSticker = view;
        }

        @Override
        public void onDelete(StickerView view) {
            // The path is removed by the sticker's position before the sticker leaves
            // mAllStickerList, since the index is taken from that list.
            int index = mAllStickerList.indexOf(view);
            if (index > -1 && index < mStickerPaths.size()) {
                mStickerPaths.remove(index);
            }

            if (stickerCom != null) {
                stickerCom.removeStickerView(mEditContainer, view);
            }
            mAllStickerList.remove(view);
            // The current sticker is cleared even when a different one was deleted.
            mCurrentSticker = null;
        }

        @Override
        public void onDrawRect(Rect rect) {
        }

        // A copy goes through the same limit check as a new sticker.
        @Override
        public void onCopy(StickerView view) {
            addSticker(view);
        }
    };

    /**
     * 添加copy的sticker
     */
    private void addSticker(StickerView view) {
        // Stickers and text layers share one budget; for example, with a limit of 2, one sticker
        // plus one text gives 2 >= 2, so a toast is shown and nothing is copied.
        if (mAllStickerList.size() + staticEditCom.getTextLayerData().size() >= maxDIYStickerCount) {
            ToastUtils.showShortRes(this, R.string.adedit_edt_tst_stamp_exceed_limit);
            return;
        }

        if (stickerCom != null) {
            // The source index is read before the copy is added, and the copy inherits the
            // source's path at the end of mStickerPaths when that index is in range.
            final StickerView sticker = stickerCom.copySticker(mEditContainer, view);
            int index = mAllStickerList.indexOf(view);
            if (sticker != null) {
                sticker.setEditable(true);
                sticker.setInEdit(true);
                sticker.setOnEditListener(stickerEditListener);
                mAllStickerList.add(sticker);
                if (mCurrentSticker != null) {
                    mCurrentSticker.setInEdit(false);
                }
                mCurrentSticker = sticker;
                if (index > -1 && index < mStickerPaths.size()) {
                    mStickerPaths.add(mStickerPaths.get(index));
                }
            }
        }
    }


    /**
     * 添加文字
     */
    private void addTextLayer(IDynamicTextConfig textExtra, boolean bNeedBg, String source) {
        // The effect path is cleared and the background flag is stored on the config before the
        // layer is created, so the component builds it without an effect.
        textExtra.setEffectPath(null);
        textExtra.setFromEditor(bNeedBg);
        if (staticEditCom != null) {
            // Layer creation is asynchronous; the callback gets the new layer id and styles the
            // matching text view.
            staticEditCom.addDyTextLayer(false, textExtra, layerId -> {
                DynamicText dynamicTextItem = (DynamicText) staticEditCom.getDyTextViewsViaLayerId(layerId);
                // When no view exists for the id, the layer gets no border, callbacks or
                // selection, and mTextList is left unchanged.
                if (dynamicTextItem == null) {
                    return Unit.INSTANCE;
                }
                dynamicTextItem.setBorderWidth(4);
                dynamicTextItem.setBorderVisible(true);
                // Sets the border icons for delete, edit and move, passing -1 for the remaining
                // slot.
                dynamicTextItem.setBorderIcon(R.drawable.icon_text_editor_delete, R.drawable.icon_text_editor, -1, R.drawable.icon_text_editor_move);
                dynamicTextItem.setDeleteVisible(true);
                dynamicTextItem.setEditVisible(true);
                dynamicTextItem.setHandleTouch(true);
                dynamicTextItem.setRotateEnable(false);
                if (bNeedBg) {
                    dynamicTextItem.showTextBackground();
                } else {
                    dynamicTextItem.hideTextBackground();
                }

                // mTextList records the source string; delete removes the first equal entry, so
                // duplicates of the same source are removed one at a time.
                mTextList.add(source);
                dynamicTextItem.setOnTextCallback(new DynamicTextCallback() {
                    @Override
                    public void onDelete(DynamicText view) {
                        staticEditCom.deleteDyText(view.getLayerId());
                        mTextList.remove(source);
                    }

                    @Override
                    public void onEdit(DynamicText view) {
                        // The text is hidden while the bottom panel edits it; onEditCancelled and
                        // onTextUpdated make it visible again.
                        view.setTextVisible(false);
                        //显示文字编辑
                        if (mBottomPanel != null) {
                            mBottomPanel.showTextElement(view);
                        }
                    }

                    @Override
                    public void onTap(DynamicText view) {
                        // The first tap selects the text, and a tap on an already selected text
                        // opens the editor.
                        if (view.isInEdit()) {
                            onEdit(view);
                        } else {
                            view.setInEdit(true);
                            //若切换选择不同的文字,取消其他文字的选中状态
                            deselectOtherText(view);
                            //如果有选择贴纸的话,取消贴纸的选中状态
                            if (mCurrentSticker != null) {
                                mCurrentSticker.setInEdit(false);
                            }
                        }
                        mCurrentTextView = view;
                    }
                });
                mCurrentTextView = dynamicTextItem;
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Every text layer except the tapped one leaves edit mode, compared by layer id, so at most
     * one text stays selected.
     */
    private void deselectOtherText(final DynamicText item) {
        for (TextLayerData textCell : staticEditCom.getTextLayerData()) {
            final DynamicText textView = (DynamicText) staticEditCom.getDyTextViewsViaLayerId(textCell.getLayerId());
            if (!TextUtils.equals(textView.getLayerId(), item.getLayerId())) {
                textView.setInEdit(false);
            }
        }
    }

    /**
     * 绑定模板自带的文字
     */
    private void bindTextLayers() {
        // Template text layers get the same border and touch setup as added text, but no custom
        // border icons, no background change and no entry in mTextList.
        for (final TextLayerData textCell : staticEditCom.getTextLayerData()) {
            final DynamicText textView = (DynamicText) staticEditCom.getDyTextViewsViaLayerId(textCell.getLayerId());
            textView.setBorderWidth(4);
            textView.setBorderVisible(true);
            textView.setDeleteVisible(true);
            textView.setEditVisible(true);
            textView.setHandleTouch(true);
            textView.setRotateEnable(false);
            textView.setOnTextCallback(new DynamicTextCallback() {
                @Override
                public void onDelete(DynamicText view) {
                    // Deletes through the captured view of this layer rather than the callback
                    // argument.
                    staticEditCom.deleteDyText(textView.getLayerId());
                }

                @Override
                public void onEdit(DynamicText view) {
                    view.setTextVisible(false);
                    //显示文字编辑
                    if (mBottomPanel != null) {
                        mBottomPanel.showTextElement(view);
                    }
                }

                @Override
                public void onTap(DynamicText view) {
                    // Unlike added text, tapping a template text does not deselect the current
                    // sticker.
                    if (view.isInEdit()) {
                        onEdit(view);
                    } else {
                        view.setInEdit(true);
                        //若切换选择不同的文字,取消其他文字的选中状态
                        deselectOtherText(view);
                    }
                    mCurrentTextView = view;
                }
            });
            // After the loop the last template text is current, which onEditCancelled and
            // onTextUpdated act on.
            mCurrentTextView = textView;
        }
    }

    private ExportProgressDialog mExportDialog;
    private boolean mIsCanceled = false;

    /**
     * Last value of the 0 to 90 phase; handleExportResult starts the final phase only when this
     * has reached exactly 90.
     */
    private int progress = 0;
    /**
     * ad_progress runs 0 to 90 while the export works and ad_progress2 runs 90 to 100 before
     * sharing; both are cancelled by cancelProgress and onDestroy.
     */
    private ValueAnimator ad_progress, ad_progress2;
    private void startProgressAnimation() {
        // This resets the cancel and success flags from any earlier attempt. Otherwise a second
        // save after a cancel would delete its own output.
        mIsCanceled = false;
        saveSuccess = false;
        // VIP users, and a save restarted by an ad-pay success, get the VIP dialog; is_supper
        // comes from the template at MvResManager's current index.
        boolean is_supper = MvResManager.INSTANCE.isProTemplateAt(MvResManager.INSTANCE.getCurrentIndex());
        boolean isVip = AppConfig.getInstance().isVip();
        if (isVip) {
            mExportDialog = new SavingVipProgressDialog(StEditorActivity.this, is_supper);
        } else {
            // This flag is set only by onAdPaySuccess. It is consumed once, so that the save
            // restarted after removing the watermark shows the VIP dialog even when isVip() is
            // still false.
            if (mIsNeedRebuild) {
                mIsNeedRebuild = false;
                mExportDialog = new SavingVipProgressDialog(StEditorActivity.this, is_supper);
            } else {
                mExportDialog = new SavingProgressDialog(StEditorActivity.this, is_supper);
            }
        }
        mExportDialog.setCancelListener(this::cancelProgress);
        if (!mExportDialog.isShowing()) {
            mExportDialog.show();
        }
        mExportDialog.updateProgress(0);//即刻展示一下进度
    }

    /**
     * Sets the cancel flag, stops the export and both animators; if the export already succeeded,
     * the animators' cancel listeners delete the written image, and a later export success deletes
     * it through handleExportResult.
     */
    private void cancelProgress() {
        mIsCanceled = true;
        if (mSlidePlayerExport != null) {
            try {
                mSlidePlayerExport.cancel();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (ad_progress != null) {
            ad_progress.cancel();
        }
        if (ad_progress2 != null) {
            ad_progress2.cancel();
        }
    }

    /**
     * Forwards a 0 to 100 value to the dialog when it exists, so animator updates after dismissal
     * do nothing.
     */
    private void updateAdProgress(int progress) {
        if (mExportDialog != null) {
            mExportDialog.updateProgress(progress);
        }
    }

    private void dismissAnProgress() {
        if (mExportDialog != null && mExportDialog.isShowing()) {
            mExportDialog.dismiss();
        }
    }

    /**
     * Phase one animates 0 to 90 over 1500 ms; for example, if the export succeeds at 800 ms the
     * progress is about 48, so handleExportResult waits and this listener starts phase two at 90,
     * while an export at 2000 ms finds progress at 90 and starts it itself.
     */
    private void sleepThenRefresh() {
        progress = 0;
        ad_progress = ValueAnimator.ofInt(0, 90).setDuration(1500);
                ad_progress.addUpdateListener(animator -> {
                    progress = (int) animator.getAnimatedValue();
                    updateAdProgress(progress);
                    // ValueAnimator.ofInt delivers its end value exactly, so 90 is seen once at
                    // the end of phase one.
                    if (progress == 90 && saveSuccess) {
                        // While paused the last phase is deferred, and onResume replays all of
                        // phase one, which reaches 90 again with saveSuccess still true.
                        if (isPaused) {
                            isRebuildOnResume = true;
                        } else {
                            makeSlideProgressEnd();
                        }
                    }
                });
        ad_progress.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel after a successful export deletes the written file, so cancelling never
                // leaves a half-saved result behind.
                if (saveSuccess) {
                    deleteImage();
                }
            }
        });
        ad_progress.start();
    }

    /**
     * Set from the export result on the UI thread and reset at each save start; both the animator
     * and handleExportResult read it to decide who starts phase two.
     */
    private boolean saveSuccess = false;
    /**
     * Phase two animates 90 to 100 over 500 ms and opens the share screen for the saved path when
     * it ends.
     */
    private void makeSlideProgressEnd() {
        ad_progress2 = ValueAnimator.ofInt(90, 100).setDuration(500);
        ad_progress2.addUpdateListener(animator -> {
                    updateAdProgress((int) animator.getAnimatedValue());
                });
        ad_progress2.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel, so this flag stops a cancelled
            // run from opening the share screen.
            private boolean canceled = false;
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    openShare(mSavedImagePath);
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
                if (saveSuccess) {
                   deleteImage();
                }
            }
        });
        ad_progress2.start();
    }

    /**
     * Activity lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with EventBus for onFinishEvent and sets up the editor libraries before
        // inflating the layout.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        EditConfig.getInstance().init(getApplicationContext()).setPackageName("com.melnetor.selfie")
                .setDebug(false).setImageLoader(new GlideImageLoader());
        ShopResourcePaths.initDirs(getApplicationContext());
        setContentView(R.layout.activity_st_edit_layout);
        initStatusBar();
        // Output folder is DCIM/Camera under the storage root, with a trailing separator so
        // saveStImage can append the file name.
        saveDirectory = FileUtils.getStorageRoot(StEditorActivity.this)
                + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
        // Computes the sticker and text limit before any view can add items.
        initQualityLevel();
        /* path */
        String basePath = getApplicationContext().getFilesDir().getAbsolutePath();
        mGalleryTmpPath = basePath + "/st/st_gallery_tmp/";
        mLayerDataPath = basePath + "/st/layerData/";
        mStTempPath = basePath + "/st/st_tmp/";
        mEditPath = basePath + "/edit/";
        /* intent data received */
        Intent intentMakeIn = getIntent();
        mRootPath = intentMakeIn.getStringExtra(KEY_TEMPLATE_PATH);
        mElements = intentMakeIn.getStringArrayListExtra("key_element");
        // The strip list starts as a copy of the elements, so later rendered paths can replace
        // entries without changing mElements.
        mImagePathList = new ArrayList<>();
        mImagePathList.addAll(mElements);
        mTemplateId = intentMakeIn.getIntExtra(KEY_TEMPLATE_ID, -1);
        mAspectRatio = intentMakeIn.getStringExtra(KEY_ASPECTRATIO);
        Logger.d(TAG, "AspectRatio ---> " + mAspectRatio);
        mTemplatePos = intentMakeIn.getIntExtra(KEY_POSITION, -1);
        // An empty photo list leaves nothing to edit, so the views are never built and the
        // activity finishes.
        if (mImagePathList != null && mImagePathList.size() > 0) {
            initViews();
            StatHelper.onEventWithParam(this, "main_template_edit_show", "template", String.valueOf(mTemplateId));
        } else {
            finish();
        }
    }


    /**
     * Hides the pro icon and, if a save was pending, restarts it; the rebuild flag makes the next
     * progress dialog the VIP one, and a paused activity defers the save to onResume.
     */
    @Override
    public void onAdPaySuccess() {
        mTopBar.showProIcon(false);
        if (this.mIsTaskProcess) {
            mIsTaskProcess = false;
            mIsNeedRebuild = true;
            if (isPaused) {
                mNeedBuildOnResume = true;
            } else {
                beginSave();
            }
        }
    }

    /**
     * 根据机型信息初始化贴纸数目限制
     */
    private void initQualityLevel() {
        // A known performance level from 0 to 3 maps to 2, 4, 6 or 8 items; other levels keep the
        // current limit.
        int quality = DeviceInfo.getPerformanceLevel(this);
        // The total memory value is divided by 1,048,576 before being compared with the thresholds
        // below.
        long totalMemory = DeviceInfo.getTotalMemory(this) / (1024 * 1024);
        /* 没有机型等级信息时按内存大小判断 */
        if (quality != -1) {
            switch (quality) {
                case 0:
                    maxDIYStickerCount = 2;
                    break;
                case 1:
                    maxDIYStickerCount = 4;
                    break;
                case 2:
                    maxDIYStickerCount = 6;
                    break;
                case 3:
                    maxDIYStickerCount = 8;
                    break;

                default:
                    break;
            }
        } else {
            // Without a level the limit comes from memory; for example, 180 falls in the 150 to
            // 200 band, giving 4.
            if (totalMemory < 150) {
                maxDIYStickerCount = 2;
            } else if (totalMemory < 200) {
                maxDIYStickerCount = 4;
            } else if (totalMemory < 400) {
                maxDIYStickerCount = 6;
            } else {
                maxDIYStickerCount = 8;
            }
        }
    }

    @Override
    protected boolean isFullScreen() {
        // Also read by the keyboard listener, which restores immersive mode when the keyboard
        // hides.
        return true;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    /**
     * 计算关键帧容器宽度和高度
     */
    private Point calcCanvasSize() {
        // For "1:1" the side is the container height capped at the screen width, so a height of
        // 1600 on a 1080-wide screen gives 1080 x 1080.
        Point size = new Point();
        int screenWidth = DisplaySize.getWidth();
        int h = mEditContainer.getHeight();
        if (!TextUtils.isEmpty(mAspectRatio) && "1:1".equals(mAspectRatio)) {
            size.x = h;
            size.y = h;
            if (size.x > screenWidth) {
                size.x = screenWidth;
                size.y = screenWidth;
            }
            Logger.d(TAG, "calcSize  1 ---> w=" + size.x + ", h=" + size.y + ", " + h);
        } else {
            size.y = h;
            // Width is the height times AspectRatio.portraitRatio, rounded by adding 0.5 before
            // truncation; if that exceeds the screen width, width becomes the screen width and
            // height is derived by dividing by the ratio.
            size.x = (int) ((float) h * AspectRatio.portraitRatio + 0.5f);
            if (size.x > screenWidth) {
                size.x = screenWidth;
                size.y = (int) ((float) screenWidth / AspectRatio.portraitRatio + 0.5f);
            }
            Logger.d(TAG, "calcSize  2 ---> w=" + size.x + ", h=" + size.y + ", " + h);
        }
        return size;
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        // Builds all views, listeners and the export player; the static edit component itself
        // starts later from the layout listener.
        mRootContainer = findViewById(R.id.st_edit_id_root_container);
        /*WATERMARK*/
        TemplateEditWatermarkView watermarkView = findViewById(R.id.water_mark);
        if (watermarkView != null) {
            watermarkView.setVisibility(View.VISIBLE);
            watermarkView.bringToFront();
            watermarkView.refresh();
        }
        //顶部view
        mTopBar = findViewById(R.id.st_top_bar);
        mTopBar.setListener(new TemplateEditorTitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                showExitConfirm();
            }

            @Override
            public void onSaveClick() {
                onSaveClicked();
            }
        });
        // mIsPaidTemplate is set to the negation of isProTemplate for this position, while the
        // title bar receives isProTemplate directly.
        mIsPaidTemplate = !MvResManager.INSTANCE.isProTemplate(mTemplatePos);
        mTopBar.setFree(MvResManager.INSTANCE.isProTemplate(mTemplatePos));
        mTopBar.setOldAdActivity(true);
        // VIP users never see the pro icon; others see it when the template or any chosen photo
        // counts as paid.
        if (AppConfig.getInstance().isVip()) {
            mTopBar.showProIcon(false);
        } else {
            mTopBar.showProIcon(isPaidTemplate());
        }

        //底板显示区域
        initPhotoAdjust();

        mEditContainer = findViewById(R.id.st_edit_container);
        // Clicks outside the canvas drop the current text's edit state.
        mRootContainer.setOnClickListener(view -> onContainerClick(view));
        // The layout listener is added only when the template is ready, so otherwise
        // initStaticEdit is never called and the canvas stays empty.
        if (isResourceReady()) {
            mEditContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditContainer.getLayoutParams();
                    // First pass sizes the container to calcCanvasSize; a later pass whose
                    // measured height still differs from the request re-requests layout, and once
                    // they match the editor starts and the listener removes itself so it runs
                    // once.
                    if (mIsFirstLayout) {
                        Point size = calcCanvasSize();
                        lp.width = size.x;
                        lp.height = size.y;
                        mEditContainer.setLayoutParams(lp);
                        mIsFirstLayout = false;
                    } else {
                        if (mEditContainer.getHeight() != lp.height) {
                            mIsFirstLayout = true;
                            Logger.d(TAG, "relayout");
                            mEditContainer.requestLayout();
                        } else {
                            initStaticEdit();
                            mEditContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }
        stickerCom = ComponentFactory.Companion.getInstance().getStickerComponent();
        mBottomPanel = findViewById(R.id.st_edit_bottom_panel);
        mBottomPanel.setProTemplate(mIsPaidTemplate);
        mBottomPanel.setStaticModelRootView(mEditContainer);
        mBottomPanel.setBottomPanelListener(new EditBottomPanel.BottomPanelListener() {
            @Override
            public boolean onCheckAction(String resPath) {
                // Returning false tells the panel the sticker was refused because the shared
                // sticker and text limit is reached.
                if (mAllStickerList.size() + staticEditCom.getTextLayerData().size() >= maxDIYStickerCount) {
                    ToastUtils.showShortRes(StEditorActivity.this, R.string.adedit_edt_tst_stamp_exceed_limit);
                    return false;
                }
                // The new sticker is sized to the container, put in edit mode and attached; the
                // previous current sticker leaves edit mode.
                final StickerView sticker = stickerCom.createStickerView(StEditorActivity.this);
                if (sticker != null) {
                    sticker.setStickerPath(resPath);
                    sticker.setDisplaySize(mEditContainer.getWidth(), mEditContainer.getHeight());
                    sticker.setEditable(true);
                    sticker.setInEdit(true);
                    sticker.setOnEditListener(stickerEditListener);
                    stickerCom.restoreStickerView(mEditContainer, sticker);
                    mAllStickerList.add(sticker);
                    if (mCurrentSticker != null) {
                        mCurrentSticker.setInEdit(false);
                    }
                    mCurrentSticker = sticker;
                }
                return true;
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onFilterClick() {
                openFilter();
            }

            @Override
            public void onPanelAction(String resPath) {
                // Panel paths are recorded here, separately from the sticker creation in
                // onCheckAction.
                mStickerPaths.add(resPath);
            }


            @Override
            public void onAddClick() {
                //取消选中的贴纸
                for (int i = 0; i < mAllStickerList.size(); i++) {
                    mAllStickerList.get(i).setInEdit(false);
                }
            }

            @Override
            public void onReport(String resPath) {

            }
        });
        mBottomPanel.setOnTextEditListener(new TextEditorRootView.TextEditListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isShow) {
                //退出文字编辑时重新设置为沉浸
                if (isFullScreen()) {
                    if (!isShow) {
                        ScreenFocusHelper.setImmersive(StEditorActivity.this, true);
                    }
                }
            }

            @Override
            public void onTextConfirmed(IDynamicTextConfig textExtra, String source) {
                // New text layers count against the same limit as stickers.
                if (mAllStickerList.size() + staticEditCom.getTextLayerData().size() >= maxDIYStickerCount) {
                    ToastUtils.showShortRes(StEditorActivity.this, R.string.adedit_edt_tst_stamp_exceed_limit);
                    return;
                }
                // Text confirmed from the panel is always added with a background.
                addTextLayer(textExtra, true, source);
            }

            @Override
            public void onEditCancelled() {
                if (mCurrentTextView != null) {
                    mCurrentTextView.setTextVisible(true);
                }
            }

            // An empty text deletes the current layer and clears the current reference; any other
            // text updates the layer in place and records the source again.
            @Override
            public void onTextUpdated(IDynamicTextConfig textExtra, String source) {
                if (mCurrentTextView != null) {
                    mCurrentTextView.setTextVisible(true);
                    if (TextUtils.isEmpty(textExtra.getText())) {//empty will be delete text layer
                        staticEditCom.deleteDyText(mCurrentTextView.getLayerId());
                        mTextList.remove(source);
                        mCurrentTextView = null;
                    } else {
                        mTextList.add(source);
                        staticEditCom.updateDyTextLayer(mCurrentTextView.getLayerId(), textExtra);
                    }
                }
            }
        });

        // The export player is created once, bound to the edit container and released in
        // onDestroy; without a player component, saves never export.
        IPlayerComponent player2Com = ComponentFactory.Companion.getInstance().getPlayerComponent();
        if (player2Com != null) {
            IPlayer slidePlayer = player2Com.createPlayer();
            mSlidePlayerExport = slidePlayer;
            if (slidePlayer != null) {
                slidePlayer.initPlayer(this);
                mSlidePlayerExport.setContainer(mEditContainer);
            }
        }
        // Created last, so loading calls made earlier in this method do nothing.
        mFullScreenLoadingDialog = LoadingDialog.create(StEditorActivity.this);
    }

    private void onContainerClick(View view) {
        // Only the text selection is cleared, not the sticker one.
        if (mCurrentTextView != null) {
            mCurrentTextView.setInEdit(false);
        }
    }

    private void initStaticEdit() {
        // Shows the loading dialog, which the first strip refresh after processing hides.
        showLoading();
        Logger.d(TAG, "initStaticEditRootView. w=" + mEditContainer.getWidth() + ", h=" + mEditContainer.getHeight());
        // The width and height passed here are the container's measured size, which is why this
        // runs only after the layout listener has fixed that size.
        IStaticEditConfig config = new StaticEditConfig(
                this, mRootPath, false, String.valueOf(mTemplateId), null,
                true, mEditContainer.getWidth(), mEditContainer.getHeight(),
                true, ProcessMode.LOOSE,
                (FrameLayout) findViewById(R.id.fl_1px), false, MvResManager.INSTANCE.getCategoryValue(mTemplatePos),
                AppConfig.getInstance().getDataVersion(), true, 0, 0, 10000, true);
        /* vibe static edit component */
        IStaticEditComponent component = ComponentFactory.Companion.getInstance().getStaticEditComponent();
        // The field is assigned before the null check, so other methods see null and return early
        // when no component exists.
        staticEditCom = component;
        if (component != null) {
            component.setCallback(callback);
            config.setMaskColor(ThemeColors.maskColor);
            staticEditCom.setConfig(config);
        }
    }

    /**
     * Finds the cell's source path in mImagePathList and, when present, saves the bitmap under
     * mLayerDataPath and puts the new path at that index; for example, [a, b] with a cell sourced
     * from b becomes [a, <saved file>]. A path no longer in the list is skipped, and callers hold
     * the list's lock.
     */
    private void replaceCellBitmap(IStaticCellView cellView, Bitmap image) {
        IStaticElement element = cellView.getStaticElement();
        if (element != null) {
            String elePath = element.getLocalImageSrcPath();
            int p = mImagePathList.indexOf(elePath);
            if (p > -1) {
                String path = PathUtils.saveBitmap(mLayerDataPath, image);
                // A failed save returns an empty path and leaves the entry unchanged; the size
                // check guards against the list changing between lookup and set.
                if (!TextUtils.isEmpty(path) && mImagePathList.size() > p) {
                    mImagePathList.set(p, path);
                }
            }
        }
    }

    private boolean isResourceReady() {
        Log.d("StEditorActivity", "mRootPath: " + mRootPath);
        // A root path not starting with a slash counts as ready without checking the file system.
        if (!mRootPath.startsWith("/")) {
            return true;
        }
        boolean ready = !TextUtils.isEmpty(mRootPath);
        // An absolute root is ready only when layout.json exists directly under it.
        File file = new File(mRootPath + "/layout.json");
        if (!file.exists()) {
            ready = false;
        }
        Log.d(TAG, "isResourceReady: " + ready);
        return ready;
    }
    /**
     * Drives the two-pass sizing in the layout listener; it becomes true again whenever the
     * measured height disagrees with the request.
     */
    private boolean mIsFirstLayout = true;

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the sticker loop so progress callbacks arriving during pause defer their
        // final phase.
        isPaused = true;
        for (StickerView stickerView : mAllStickerList) {
            stickerView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // A final phase skipped during pause restarts phase one here; because saveSuccess is
        // already true, it moves straight into phase two when it reaches 90.
        if (isRebuildOnResume) {
            isRebuildOnResume = false;
            sleepThenRefresh();
        }
        // A save unlocked by an ad while paused starts now.
        if (mNeedBuildOnResume) {
            mNeedBuildOnResume = false;
            beginSave();
        }
        for (StickerView stickerView : mAllStickerList) {
            stickerView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the loading dialog in onStop covers worker tasks that return early and never hide
        // it themselves. Those return early only once the activity is finishing, when hideLoading
        // does nothing, so the dialog is dismissed here directly.
        if (mFullScreenLoadingDialog != null && mFullScreenLoadingDialog.isShowing()) {
            mFullScreenLoadingDialog.dismiss();
        }
    }

    /**
     * 退出，删除所有数据
     */
    @Override
    protected void onDestroy() {
        // The exit dialog is closed before teardown so it does not outlive the activity.
        dismissExitDialog();
        if (mSavedImagePath != null) {
            if (new File(mSavedImagePath).exists()) {
                CameraStorage.scanFile(this, mSavedImagePath);
            }
        }
        if (mSlidePlayerExport != null) {
            // The player is released and given a new detached FrameLayout in place of the edit
            // container.
            mSlidePlayerExport.release();
            mSlidePlayerExport.setContainer(new FrameLayout(getApplicationContext()));
        }
        // Cancelling a running animator fires its cancel listener, which deletes the saved file if
        // the export had succeeded.
        if (ad_progress != null) {
            ad_progress.cancel();
        }
        if (ad_progress2 != null) {
            ad_progress2.cancel();
        }
        dismissAnProgress();
        ComponentConfigs.Companion.getInstance().clear();
        StaticEditCache.Companion.getInstance().clear();
        // The destroyed flag is raised only here, so worker rebuilds stop only when the component
        // existed.
        if (staticEditCom != null) {
            destroyed = true;
            staticEditCom.clearSource();
            staticEditCom.removeEditParamCallback(mParamEditCallback);
        }
        ComponentFactory factory = ComponentFactory.Companion.getInstance();
        SegmentComponent segmentComponent = factory.getSegmentComponent();
        if (segmentComponent != null) {
            segmentComponent.release();
        }
        PixelComponent pixelComponent = factory.getDecorationComponent();
        if (pixelComponent != null) {
            pixelComponent.release();
        }
        ComposeComponent composeComponent = factory.getTransformComponent();
        if (composeComponent != null) {
            composeComponent.release();
        }
        super.onDestroy();
        // Temp directories are emptied on a worker after super.onDestroy, and the shared bitmap
        // pool is cleared.
        cleanupCacheAsync();
        factory.bitmapPool.clear();
        // The integer posted here matches neither code in onFinishEvent, so this activity ignores
        // its own post.
        EventBus.getDefault().post(94);
        EventBus.getDefault().unregister(this);
    }

    private void cleanupCacheAsync() {
        // File deletion runs on the executor to keep it off the main thread during teardown.
        TaskExecutor.getInstance().execute(this::clearTempDirs);
    }
    private void clearTempDirs() {
        PathUtils.deleteDirectoryContents(mGalleryTmpPath);
        PathUtils.deleteDirectoryContents(mLayerDataPath);
        PathUtils.deleteDirectoryContents(mStTempPath);
        PathUtils.deleteDirectoryContents(mEditPath);
    }

    /**
     * 开始保存
     */
    private void beginSave() {
        // The dialog is shown first, then phase one starts, then the export, so the export result
        // always finds the progress value reset by sleepThenRefresh.
        startProgressAnimation();
        sleepThenRefresh();
        saveStImage();
    }


    /**
     * Registers the param callback and reloads one layer for modes 1 and 2, or just refreshes the
     * strip for mode 3; it does nothing before the component exists.
     */
    private void setEditMode(int editMode) {
        IStaticEditComponent component = staticEditCom;
        if (component == null) {
            return;
        }

        List<ILayerImageData> mvAbleLayerDataList = MvEditorActivity.getEditableLayers(component);
        mEditMode = editMode;
        switch (editMode) {
            case 1:
                showLoading();
                staticEditCom.removeEditParamCallback(mParamEditCallback);
                staticEditCom.setEditParamCallback(mParamEditCallback);
                // The saved index is checked against the editable layers; on an out-of-range index
                // the method returns with the loading dialog shown.
                if (mPhotoIndex >= mvAbleLayerDataList.size()) {
                    return;
                }
                IStaticCellView cell = staticEditCom.getCellViewViaLayerId(mvAbleLayerDataList.get(mPhotoIndex).getLayerId());
                if (cell == null) {
                    return;
                }
                // The element's MyStoryBitmapPath and MyStoryP2_1Path are emptied before the new
                // photo is set to the layer.
                cell.getStaticElement().setMyStoryBitmapPath("");
                cell.getStaticElement().setMyStoryP2_1Path("");
                // A replace clears the layer's edit parameters, while a crop below instead clears
                // the layer bitmap for replacement.
                staticEditCom.clearLayerEditParam(cell.getLayerId());
                // The new source is the mElements entry that onActivityResult has just
                // overwritten.
                Pair<String, String> res = new Pair<>(mElements.get(mPhotoIndex), "");
                staticEditCom.setResToLayer(res, cell.getLayerId(), () -> {
                    return processCellEffect(cell);
                });
                break;
            case 2:
                showLoading();
                staticEditCom.removeEditParamCallback(mParamEditCallback);
                staticEditCom.setEditParamCallback(mParamEditCallback);
                if (mPhotoIndexCrop >= mvAbleLayerDataList.size()) {
                    return;
                }
                IStaticCellView cellCrop = staticEditCom.getCellViewViaLayerId(mvAbleLayerDataList.get(mPhotoIndexCrop).getLayerId());
                if (cellCrop == null) {
                    return;
                }
                cellCrop.getStaticElement().setMyStoryBitmapPath("");
                cellCrop.getStaticElement().setMyStoryP2_1Path("");
                staticEditCom.clearLayerBmpForReplace(cellCrop.getLayerId());
                Pair<String, String> cropRes = new Pair<>(mElements.get(mPhotoIndexCrop), "");
                // After the cropped photo is set, resetCellLayer keeps the existing edits instead
                // of reprocessing effects.
                staticEditCom.setResToLayer(cropRes, cellCrop.getLayerId(), () -> {
                    return resetCellLayer(cellCrop);
                });
                break;
            case 3:
                if (mPhotoAdjustView != null) {
                    mPhotoAdjustView.setSelectedList(mImagePathList);
                }

                break;
        }
    }


    /**
     * Clears the stroke image and mask, resets the 1px group, and calls keepBmpEdit for this layer
     * and then for every other image layer.
     */
    private Unit resetCellLayer(IStaticCellView cell) {
        if (cell.getStrokeBitmap() != null) {
            ImageView iv = (ImageView) cell.getStrokeImageView();
            iv.setImageBitmap(null);
        }
        cell.setMaskImgPath("");
        staticEditCom.setOnePixelGroup((ViewGroup) findViewById(R.id.fl_1px));
        staticEditCom.keepBmpEdit(cell.getLayerId());
        for (IStaticCellView cellItem : cell.getImgTypeLayerViews()) {
            if (!cellItem.getLayerId().equals(cell.getLayerId())) {
                staticEditCom.keepBmpEdit(cellItem.getLayerId());
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Clears the stroke, mask and P2 bitmap, marks the replaced photo as no longer charged, then
     * reprocesses this layer's effect; on success the strip and pro state are rebuilt.
     */
    private Unit processCellEffect(IStaticCellView cell) {
        if (cell.getStrokeBitmap() != null) {
            ImageView iv = (ImageView) cell.getStrokeImageView();
            iv.setImageBitmap(null);
        }
        cell.setMaskImgPath("");

        cell.setP2Bitmap(null);
        // For example, charges [true, false] after replacing index 0 become [false, false], so
        // hasChargedPhoto is false and the paid state falls back to mIsPaidTemplate.
        if (mPhotoChargedAry != null && mPhotoIndex < mPhotoChargedAry.length) {
            mPhotoChargedAry[mPhotoIndex] = false;
        }

        // A failed effect pass returns without rebuilding, leaving the loading dialog shown.
        staticEditCom.processEffectByLayerId(cell.getLayerId(), b -> {
            if (!b) {
                return Unit.INSTANCE;
            }

            // Same reset-and-replace rebuild as finishSave, run under the list lock on the
            // executor.
            TaskExecutor.getInstance().execute(() -> {
                List<ILayerImageData> mvAbleLayerDataList = MvEditorActivity.getEditableLayers(staticEditCom);
                synchronized (mImagePathList) {
                mImagePathList.clear();
                mImagePathList.addAll(mElements);
                for (int i = 0; i < mvAbleLayerDataList.size(); i++) {
                    ILayerImageData layerImageData = mvAbleLayerDataList.get(i);
                    if (layerImageData != null) {
                        if (layerImageData.canReplace()) {
                            String layerId = layerImageData.getLayerId();
                            if (!TextUtils.isEmpty(layerId)) {
                                if (!isFinishing() && !destroyed) {
                                    Bitmap image = MvEditorActivity.getLayerBitmapSafe(staticEditCom, layerId);
                                    if (image != null && !image.isRecycled()) {
                                        // update cell value
                                        IStaticCellView cellView = staticEditCom.getCellViewViaLayerId(layerId);
                                        if (cellView != null) {
                                            replaceCellBitmap(cellView, image);
                                        }
                                    }
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                }
                }

                runOnUiThread(() -> {
                    // The pro icon is refreshed because the charge state may have just changed.
                    if (AppConfig.getInstance().isVip()) {
                        mTopBar.showProIcon(false);
                    } else {
                        mTopBar.showProIcon(isPaidTemplate());
                        mTopBar.setFree(!isPaidTemplate());
                    }
                    if (mPhotoAdjustView != null) {
                        mPhotoAdjustView.setSelectedList(mImagePathList);
                    }
                    // The param callback is removed here as well, so it does not fire for later,
                    // unrelated saves.
                    staticEditCom.removeEditParamCallback(mParamEditCallback);
                    hideLoading();
                });
            });
            return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
    }


    private void initPhotoAdjust() {
        //底板
        if (mImagePathList == null || mImagePathList.size() == 0) {
            finish();
            return;
        }
        mPhotoAdjustView = findViewById(R.id.layout_image_adjust);
        setupPhotoAdjust(mImagePathList, 0);
    }

    private void setupPhotoAdjust(List<String> photoPaths, int checkedIndex) {
        if (photoPaths == null) {
            finish();
            return;
        }
        if (mPhotoAdjustView == null) {
            mPhotoAdjustView = findViewById(R.id.layout_image_adjust);
        }
        // The strip shows every path with the first one checked; editing a photo opens the gallery
        // and cropping opens the crop screen, both by strip position.
        mPhotoAdjustView.setAdapterData(photoPaths, true, checkedIndex, 2, photoPaths.size());
        mPhotoAdjustView.setOnEditPhotoClickListener(new StSelectPhotoAdjustView.EditPhotoListener() {
            @Override
            public void onEditPhoto(int position) {
                openPhotoGallery(position);
            }

            @Override
            public void onCropPhoto(int position) {
                openCrop(position);
            }
        });
    }

    @Override
    public void onBackPressed() {
        final EditBottomPanel bottomPanelView = mBottomPanel;
        // The bottom panel gets the first chance to close itself before the exit confirmation is
        // shown.
        if (null != bottomPanelView && bottomPanelView.handleBackPress()) {
            return;
        }

        showExitConfirm();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the replace index is kept; the crop index and edit mode are not restored.
        outState.putInt(":index_photo:", mPhotoIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(":index_photo:")) {
            mPhotoIndex = savedInstanceState.getInt(":index_photo:", -1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A TEMPLATE result only refreshes the pro state.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_TEMPLATE) {
            postSaveTask();
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERY) {
                if (data != null && staticEditCom != null) {
                    //编辑后的bitmap导入
                    mPhotoChargedAry = data.getBooleanArrayExtra("key_charges");
                    showLoading();
                    TaskExecutor.getInstance().execute(() -> {
                        synchronized (mImagePathList) {
                        // Unlike the other rebuilds, the list is emptied without re-adding
                        // originals, so it ends up holding only the saved bitmaps of layers that
                        // rendered, in layer order; for example, three layers with one missing
                        // bitmap give two entries.
                        mImagePathList.clear();
                        List<ILayerImageData> mvAbleLayerDataList = MvEditorActivity.getEditableLayers(staticEditCom);
                        for (int i = 0; i < mvAbleLayerDataList.size(); i++) {
                            ILayerImageData layerImageData = mvAbleLayerDataList.get(i);
                            if (layerImageData != null) {
                                if (layerImageData.canReplace()) {
                                    String layerId = layerImageData.getLayerId();
                                    if (!TextUtils.isEmpty(layerId)) {
                                        if (!isFinishing() && !destroyed) {
                                            Bitmap image = MvEditorActivity.getLayerBitmapSafe(staticEditCom, layerId);
                                            if (image != null && !image.isRecycled()) {
                                                // update cell value
                                                IStaticCellView cellView = staticEditCom.getCellViewViaLayerId(layerId);
                                                if (cellView != null && cellView.getStaticElement() != null) {
                                                    mImagePathList.add(PathUtils.saveBitmap(mLayerDataPath, image));
                                                }
                                            }

                                        } else {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        }

                        // Mode 3 pushes the new list to the strip, and the pro state is refreshed
                        // because the charges may have changed.
                        runOnUiThread(() -> {
                            if (mImagePathList != null) {
                                setEditMode(3);
                            }
                            postSaveTask();
                            hideLoading();
                        });
                    });
                }
            } else if (requestCode == REQUEST_CODE_CROP) {
                if (data != null) {
                    final String path = data.getStringExtra("element");
                    // The cropped file path arrives in the "element" extra and is accepted only
                    // for a non-empty path and a crop index inside mElements.
                    if (!TextUtils.isEmpty(path) && mElements != null && mPhotoIndexCrop > -1 && mPhotoIndexCrop < mElements.size()) {
                        mElements.set(mPhotoIndexCrop, path);
                        setEditMode(2);
                    }
                }
            } else if (requestCode == REQUEST_CODE_REPLACE) {
                if (data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra(KEY_PHOTOS);
                    if (mElements != null && mPhotoIndex >= 0 && mPhotoIndex < mElements.size()) {
                        // The first returned photo replaces the element at the remembered index,
                        // then that layer is reloaded and reprocessed.
                        mElements.set(mPhotoIndex, photos.get(0));
                        setEditMode(1);
                    }
                }
            }
        } else {
            // Any non-OK result clears the pending-save flag, so onAdPaySuccess will not
            // restart a save.
            mIsTaskProcess = false;
        }
        // The superclass sees every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void postSaveTask() {
        // Despite its name this starts no save; it only schedules the delayed pro-state refresh.
        TaskExecutor.getInstance().execute(this::sleepThenRefreshTask);
    }

    private void sleepThenRefreshTask() {
        try {
            // Waits 200 ms on a worker thread before refreshing the pro UI on the main thread.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        runOnUiThread(() -> {
            // VIP users get the icon hidden, the sticker and filter panels refreshed and a
            // refreshProIcon event; others see the icon according to isPaidTemplate.
            if (AppConfig.getInstance().isVip()) {
                mTopBar.showProIcon(false);
                if (mBottomPanel != null) {
                    mBottomPanel.refreshStickerFragment();
                    mBottomPanel.refreshFilterState();
                }
                EventBus.getDefault().post(new EventPair("refreshProIcon", "refreshProIcon"));
            } else {
                mTopBar.showProIcon(isPaidTemplate());
            }
        });
    }

    /**
     * Clicks closer together than 600 ms count as a double click.
     */
    private static final int MIN_CLICK_DELAY_TIME = 600;
    private long lastClickTime = 0;
    /**
     * For example, with the last click at 1000 ms, a click at 1400 ms is a double click and leaves
     * the stored time unchanged, while one at 1700 ms passes and becomes the new last click.
     */
    @Override
    public boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        android.util.Log.d(TAG, "=======================System.currentTimeMillis:" + System.currentTimeMillis() + "  lastTime:" + lastClickTime + "  时间差：" + (System.currentTimeMillis() - lastClickTime));

        if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    private void onSaveClicked() {
        // ClickThrottle gates repeated taps before analytics and the save start.
        if (ClickThrottle.verifyOperation()) {
            boolean isPro = AppConfig.getInstance().isVip();
            boolean isPaidTemplate = isPaidTemplate();
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("template", String.valueOf(mTemplateId));
            // VIP users are logged as "free"; others are "paid" when the template or any photo
            // counts as paid.
            eventParams.put("type", isPro ? "free" : (isPaidTemplate ? "paid" : "free"));
            MapEventLogger.onEventWithMap(getApplicationContext(), "main_template_edit_save", eventParams);
            // This second event looks only at mIsPaidTemplate and ignores charged photos.
            MapEventLogger.onEvent(getApplicationContext(), mIsPaidTemplate ? "main_template_edit_paid_save" : "main_template_edit_free_save");
            beginSave();
        }
    }

    //判断: 1.当前模板本身是付费模板; 2.其中有一张照片是付费照片; 任一为true即按付费模板处理
    private boolean isPaidTemplate() {
        return mIsPaidTemplate || hasChargedPhoto();
    }

    /**
     * 是否有一张照片是付费照片
     */
    private boolean hasChargedPhoto() {
        // The local flag becomes true at the first true entry and the loop stops; a null or empty
        // array gives false.
        boolean isAllFreePhoto = false;
        if (null != mPhotoChargedAry) {
            for (boolean isChargedPhoto : mPhotoChargedAry) {
                if (isChargedPhoto) {
                    isAllFreePhoto = true;
                    break;
                }
            }
        }
        return isAllFreePhoto;
    }

    private void openFilter() {
        Intent intent = new Intent(this, StFilterActivity.class);
        // The strip paths are sent rather than the originals; the cast works because onCreate
        // builds the list as an ArrayList.
        intent.putStringArrayListExtra("key_element", (ArrayList<String>) mImagePathList);
        intent.putExtra(KEY_FILTER_RES_TYPE, !mIsPaidTemplate);
        if (mPhotoChargedAry != null) {
            intent.putExtra("key_charges", mPhotoChargedAry);
        }
        // The filter result comes back under REQUEST_CODE_GALLERY.
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    private void showLoading() {
        // Showing a dialog on a finishing activity is skipped.
        if (!isFinishing()) {
            if (mFullScreenLoadingDialog != null) {
                mFullScreenLoadingDialog.show();
            }
        }
    }

    private void hideLoading() {
        if (!isFinishing()) {
            if (mFullScreenLoadingDialog != null && mFullScreenLoadingDialog.isShowing()) {
                mFullScreenLoadingDialog.dismiss();
            }
        }
    }

    private void deleteImage() {
        // The file is deleted, then CameraStorage.scanFile is called on the same path.
        FileUtils.deleteFile(mSavedImagePath);
        CameraStorage.scanFile(StEditorActivity.this, mSavedImagePath);
    }

    /**
     * Held so dismissExitDialog can close it; its own dismiss listener clears the reference.
     */
    private MvDialog exitDialog = null;
    /**
     * The file name carries a timestamp to the second, so the path is fixed before the export
     * callback is attached.
     */
    private void saveStImage() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String imageName = "SweetSelfie_ST_" + formatter.format(curDate) + ".jpg";
        mSavedImagePath = saveDirectory + imageName;
        // Without an export player no export starts and no result callback arrives.
        if (mSlidePlayerExport != null) {
            /* 添加水印 */
            applyWatermark();
            mSlidePlayerExport.setPlayerCallback(new PlayerCallback() {
                @Override
                public void onStart() {
                    Log.d(TAG, "saveStImage start");
                }

                @Override
                public void onProgress(float v) {

                }

                @Override
                public void onResult(boolean b, int i) {
                    // The export callback may arrive off the main thread, so its result is handled
                    // on the UI thread.
                    runOnUiThread(() -> handleExportResult(b, i));
                }

                private void handleExportResult(boolean b, int i) {
                    // On success a cancelled save deletes the file; otherwise phase two starts
                    // here only if phase one already reached 90, and an earlier success waits for
                    // the animator.
                    saveSuccess = b;
                    Log.d(TAG, "saveStImage success : " + b + ", statusCode : " + i);

                    if (saveSuccess) {
                        /* 导出成功 */
                        if (mIsCanceled) {
                            deleteImage();
                        } else if (progress == 90) {
                            // While paused the final phase is deferred to onResume, as in the
                            // animator listener.
                            if (isPaused) {
                                isRebuildOnResume = true;
                            } else {
                                makeSlideProgressEnd();
                            }
                        }
                    } else {
                        /* 导出失败 */
                        dismissAnProgress();
                    }
                }


                @Override
                public void onCancel() {

                }

                @Override
                public void onErrorWithMessage(SlideExporter mk2Exporter, int eft, String exportLog) {

                }

            });
            mSlidePlayerExport.export(mSavedImagePath);
        }
    }

    /**
     * 应用某一选择的水印
     */
    private void applyWatermark() {
        // Index 0 or below means no watermark; a positive index selects an entry of
        // WatermarkConfig.getWatermarks directly.
        int index = AppConfig.getInstance().getWatermarkIndex();
        if (index > 0) {
            Watermark water = WatermarkConfig.getWatermarks().get(index);
            /* 将水印设置到播放器上 */
            Bitmap bitmap = water.getImage(getResources());
            // The watermark bitmap and this rectangle are set on the player as its overlay and
            // crop area before the export runs.
            RectF rectF = new RectF(0.04f, 0, 0, 0.04f);
            mSlidePlayerExport.setOverlayBitmap(bitmap);
            mSlidePlayerExport.setCropArea(rectF);
        }

    }

    private void openShare(String outputPath) {
        // Opens the share route with the saved path and then finishes this editor.
        Router.getInstance().build("share").putExtra("shareImagePath", outputPath).putExtra("share_from_activity", 9).exec(this);
        this.finish();
    }

    private void openPhotoGallery(int position) {
        // Remembers which strip position the replace result belongs to, and passes only that one
        // photo to the gallery.
        this.mPhotoIndex = position;//replace index
        String path = mElements.get(position);
        List<String> paths = new ArrayList<>();
        paths.add(path);
        final Intent intent = new Intent(this, MvGalleryActivity.class);
        intent.putExtra(KEY_INDEX, 0);
        intent.putExtra("gallery_from", 2);
        intent.putExtra(KEY_PHOTOS, (ArrayList<String>) paths);
        intent.putExtra(KEY_TEMPLATE_ID, String.valueOf(mTemplateId));
        startActivityForResult(intent, REQUEST_CODE_REPLACE);
    }

    private void openCrop(int position) {
        if (staticEditCom == null) {
            return;
        }
        if (mImagePathList == null) {
            return;
        }
        // The position must fit both the strip list and the component's editable media ids, which
        // are matched by index.
        if (position <= -1 || position >= mImagePathList.size()) {
            return;
        }
        List<String> pathList = staticEditCom.getEditableMediaId();
        if (position >= pathList.size()) {
            return;
        }
        IStaticCellView cellView = staticEditCom.getCellViewViaLayerId(pathList.get(position));
        StaticModelCellView view = null;
        // Only a StaticModelCellView supplies a size, so other cell types open the crop screen
        // without crop_width and crop_height.
        if (cellView instanceof StaticModelCellView) {
            view = (StaticModelCellView) cellView;
        }
        String path = mElements.get(position);
        if (!TextUtils.isEmpty(path)) {
            // The crop index is set only when a crop screen is actually opened.
            mPhotoIndexCrop = position;
            Intent intent = new Intent(StEditorActivity.this, StCropActivity.class);
            intent.putExtra("element", path);
            if (view != null) {
                intent.putExtra("crop_width", view.getWidth());
                intent.putExtra("crop_height", view.getHeight());
            }
            startActivityForResult(intent, REQUEST_CODE_CROP);
        }

    }

    /**
     * Finishes on integer events 0 or 92 unless already finishing; other codes are ignored.
     */
    @Subscribe
    public void onFinishEvent(final Integer code) {
        if (code == 0 || code == 92) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    private void showExitConfirm() {
        // Each call creates a new dialog; exiting from it finishes the activity.
        exitDialog = new MvDialog();
        exitDialog.setListener(new MvDialog.Events.Listener() {
            @Override
            public void onDismiss() {
                StEditorActivity.this.exitDialog = null;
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

        // Dismissal allows state loss because this runs from onDestroy, after instance state may
        // already be saved.
        exitDialog.dismissAllowingStateLoss();

        exitDialog = null;
    }
}
