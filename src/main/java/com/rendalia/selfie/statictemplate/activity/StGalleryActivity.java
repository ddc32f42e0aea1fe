/*
 * Gallery screen where the user picks a photo for each editable slot of a static template before
 * moving on to the effect screen. onCreate reads the template details from the intent, works out
 * the slot count (falling back to counting editable media layers in layout.json) and builds the
 * views. The layout load starts a resource download, and a matching download event then creates
 * the edit component. Picked photos go into elementPaths and, when possible, straight into the
 * component's layers by media id. When the adjust view reports a full set, the photos are
 * compressed on a background thread while a loading dialog shows, and the dialog's onLoaded
 * callback routes the results onward.
 */
package com.rendalia.selfie.statictemplate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnetor.TaskExecutor;
import com.melnetor.analytics.StatHelper;
import com.melnetor.analytics.TemplateStat;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.version2.GalleryActivity;
import com.melnetor.util.ScreenFocusHelper;
import com.melnetor.util.ToastUtils;
import com.melnetor.selfie.CutoutLayoutHelper;
import com.melnetor.ui.AlbumLoadingDialog;
import com.rendalia.selfie.mv.bean.MvDownloadResourceEvent;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.R;
import com.rendalia.selfie.statictemplate.http.StNetWorkEntity;
import com.rendalia.selfie.statictemplate.utils.PathUtils;
import com.rendalia.selfie.statictemplate.utils.StDownloadDelegate;
import com.rendalia.selfie.statictemplate.utils.TemplateResUtils;
import com.rendalia.selfie.statictemplate.utils.TemplateResourceLoader;
import com.rendalia.selfie.statictemplate.view.StSelectPhotoAdjustView;
import com.cydelor.common.utils.Logger;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.CellTypeEnum;
import com.calnonex.component.base.component.static_edit.ILayerImageData;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.icellview.IAction;
import com.calnonex.component.base.component.static_edit.icellview.ILayer;
import com.calnonex.component.base.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;

public class StGalleryActivity extends GalleryActivity {

    private int templateId;
    private int position;
    private String rootPath;
    private String aspectRatio;

    public StSelectPhotoAdjustView photoAdjustView;

    private boolean freeTemplate;
    /**
     * Indexed by slot: slot i maps to the id at i when i is in range. Refilled each time the edit
     * component becomes ready.
     */
    private final List<String> editableMediaIds = new ArrayList<>();
    private IStaticEditComponent editComponent;

    private int galleryFrom = -1; // source of the gallery, passed to photoAdjustView
    private boolean isPause;

    private ImageView mFolderIcon;
    private String tmpDir;
    private int elementCount;// default image num
    /**
     * One path per slot, with an empty string for a slot that has no photo; deleting a photo
     * resets its slot to "".
     */
    private ArrayList<String> elementPaths;

    private int index;// default select page position

    private boolean photoChanged = false;
    private boolean compressed = false;
    /**
     * Per-photo flag, true once a photo needs no more work; gif and empty paths start as true
     * because Luban's filter skips them.
     */
    private boolean[] compressFlag;
    private final List<String> photoAdjustPaths = new ArrayList<>();
    private AlbumLoadingDialog progressDialog;

    /**
     * Set after a failed download; lets tryFinishCompress request the download again once the
     * photos are compressed.
     */
    private boolean isNotDownload = false;

    private TemplateResourceLoader loader;
    /**
     * Edit mode passed to the next screen: stays 1 until a download event's extra type, a FLOAT
     * layer (2) or a muscle action (9) replaces it.
     */
    private int initType = 1;
    private String extra = "";

    /**
     * Counts edit-component ready callbacks since the last reinit; a second one finishes the
     * activity.
     */
    private int loadCount = 0;

    private IAction action;

    /**
     * True once onLoaded has already cleared the component's source, so onDestroy does not clear
     * it again.
     */
    private boolean need2Finish = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Installs a VM policy with no detections, replacing whatever policy was active.
        StrictMode.setVmPolicy(
                new StrictMode.VmPolicy.Builder()
                        .build()
        );
        mEnableTimeline = false;
        mRowNum = 5;
        mUsePopup = true;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        index = intent.getIntExtra("key_index", 0);
        galleryFrom = intent.getIntExtra("gallery_from", -1);
        elementCount = intent.getIntExtra("templates_img_num", 0);
        templateId = intent.getIntExtra("key_id", -1);
        aspectRatio = intent.getStringExtra("key_aspect_ratio");
        position = intent.getIntExtra("key_pos", -1);
        elementPaths = intent.getStringArrayListExtra("key_element");
        rootPath = intent.getStringExtra("key_path");

        freeTemplate = intent.getBooleanExtra("free_template", false);
        loader = new TemplateResourceLoader(rootPath);
        // Without passed-in element paths, the slot count comes from the editable media layers in
        // layout.json, but only when no download for rootPath is running and the layout file
        // exists; a count of 0 keeps the intent's value.
        if (null == elementPaths && null != rootPath) {
            if (!StNetWorkEntity.INSTANCE.isDownloading(rootPath) && loader.hasLayoutFile()) {
                int mediaCount = TemplateResUtils.INSTANCE.countEditableMediaLayers(this, rootPath + "/layout.json");
                if (mediaCount > 0) {
                    elementCount = mediaCount;
                }
            }
        }
        // With no slots there is nothing to pick, so the activity closes before any view is set
        // up.
        if (elementCount == 0) {
            Log.e("StGalleryActivity", "mElementCount is 0");
            finish();
            return;
        }
        setupViews(index);
    }

    @Override
    protected void initControls(LayoutInflater layoutInflater) {
        super.initControls(layoutInflater);
        CutoutLayoutHelper.INSTANCE.applyCutoutLayoutToView(this, findViewById(R.id.st_gallery_edit_top_layout));
        if (mTvBack != null) {
            mTvBack.setOnClickListener(this::onBackClicked);
        }
    }

    private void onBackClicked(View v) {
        exitEditor();
    }

    /**
     * The back button and the back key both land here; the component's source is cleared before
     * finishing.
     */
    private void exitEditor() {
        if (editComponent != null) {
            editComponent.clearSource();
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        Logger.debug("StGalleryActivity", "Resume");
        StatHelper.onEventWithParam(this, "gallery_onresume", "from", "template");
        if (galleryFrom == 1) {
            TemplateStat.logEvent(this, "template_album_show");
        }
    }

    /**
     * Callback for the layout load that starts downloading the current resource; tryFinishCompress
     * also calls it to retry after a failed download.
     */
    private void dismissLoading() {
        StDownloadDelegate.INSTANCE.downloadCurrentResource();
    }

    private void setupViews(int currentPage) {
        // Directory where the compressed copies of picked photos are written.
        tmpDir = this.getApplicationContext().getFilesDir().getAbsolutePath() + "/st/st_gallery_tmp/";
        // Placeholder paths must exist before setupPhotoAdjustView hands them to the adjust view.
        initElementList();
        initLayout();
        photoAdjustView = findViewById(R.id.layout_photo_adjust);
        photoAdjustView.setRootPath(rootPath);

        setupPhotoAdjustView(currentPage);

        findViewById(R.id.ll_folder).setOnClickListener(folderClickListener);
        findViewById(R.id.tv_folder).setOnClickListener(folderClickListener);
        mFolderIcon = findViewById(R.id.iv_folder);
        mFolderIcon.setOnClickListener(folderClickListener);
    }

    /**
     * Fills one empty string per slot when no paths were passed, e.g. elementCount 3 gives ["",
     * "", ""].
     */
    private void initElementList() {
        if (elementPaths == null || elementPaths.isEmpty()) {
            elementPaths = new ArrayList<>();
            for (int i = 0; i < elementCount; i++) {
                elementPaths.add("");
            }
        }
    }

    private void initLayout() {
        ConstraintLayout moduleLayout = findViewById(R.id.st_gallery_edit_container);
        loader.loadLayout(moduleLayout, aspectRatio, this::dismissLoading);
    }

    private void initEditComponent() {
        editComponent = ComponentFactory.Companion.getInstance().getStaticEditComponent();
        // The fl_1px frame is the container given to the loader; onEditComponentReady runs when
        // loading finishes.
        loader.loadResource(this, templateId, MvResManager.INSTANCE.getTemplateDataList().get(MvResManager.INSTANCE.getCurrentIndex()).getCategoryType(), (FrameLayout) findViewById(R.id.fl_1px), this::onEditComponentReady);
    }

    private void onEditComponentReady() {
        // Returns early when the activity is closing or a reinit has cleared the component.
        if (null == editComponent || isFinishing()) return;
        editableMediaIds.clear();
        List<String> ids = editComponent.getEditableMediaId();
        editableMediaIds.addAll(ids);
        // The mode is detected only while initType is still 1. A FLOAT layer wins over a muscle
        // action, and the muscle break leaves only the action loop, so a muscle action in a later
        // layer replaces this.action.
        if (initType == 1) {
            List<ILayerImageData> datas = editComponent.getAllEditableLayerData();
            for (int i = 0, size = datas.size(); i < size; i++) {
                if (datas.get(i).getType().equals(CellTypeEnum.FLOAT.getViewType())) {
                    initType = 2;
                    break;
                }
            }
            if (initType == 1) {
                List<ILayer> layers = editComponent.getEnabledLayers();
                if (!layers.isEmpty()) {
                    for (ILayer layer : layers) {
                        List<IAction> actions = layer.getActions();
                        if (null != actions && !actions.isEmpty()) {
                            for (IAction action : actions) {
                                if ("muscle".equals(action.getType())) {
                                    initType = 9;
                                    this.action = action.copy();
                                    Logger.info("StGalleryActivity", "This is Muscle!");
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // If compression finished before the component was ready, the waiting dialog is finished
        // now.
        if (photoChanged && compressed && progressDialog != null) {
            progressDialog.finishLoading();
        }

        // A second ready callback without a reinit closes the screen; event 94 resets the count.
        loadCount++;
        if (loadCount > 1) {
            finish();
            return;
        }


        // Passes all slot paths, empty placeholders included, to the layers.
        if (null != elementPaths && elementPaths.size() > 0)
            this.editComponent.setBitmapToLayer(elementPaths);
    }

    private final View.OnClickListener folderClickListener = this::onFolderIconClick;

    private void onFolderIconClick(View v) {
        // The popup height is measured once, on the first click, as the photo grid plus the adjust
        // view.
        if (mPhotoFolderPopHeight == 0)
            mPhotoFolderPopHeight = findViewById(R.id.fm_gallerylayout).getHeight() + photoAdjustView.getHeight();
        onFolderClick();
        // Read after onFolderClick, so the arrow follows whatever state that call leaves.
        if (mIsShowPhoto) {
            mFolderIcon.setImageResource(R.drawable.st_album_down);
        } else {
            mFolderIcon.setImageResource(R.drawable.st_album_up);
        }
    }

    @Override
    protected void initViewBinder(LayoutInflater layoutInflater) {
        Property property = new Property();
        property.type = 1;
        property.enableBrowse = false;
        property.viewBinder = Property.ViewBinder.build()
                .addRoot(LayoutInflater.from(this).inflate(R.layout.activity_gallery_st_content_layout, null))
                .addTopLayout(R.id.rl_top_layout_gallery, R.id.top_back, R.id.tv_folder, R.id.top_other_bucket, 0)
                .addGalleryPhotoLayout(R.id.fm_gallerylayout)
                .addSingleBrowseLayout(R.id.viewpage_li, R.id.fm_touchviewpager_parent, R.id.iv_extra, R.id.top_title, R.id.ibtn_delete, R.id.ibtn_share, R.id.ibtn_editor);
        mProperty = property;
        mViewBinder = mProperty.viewBinder;
    }

    @Override
    protected void sendStBackEvent() {
        super.sendStBackEvent();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("StGalleryActivity", "Destroy!");
        // Skipped when onLoaded already cleared the source on the way to the result screen.
        if (!need2Finish && editComponent != null) {
            editComponent.clearSource();
        }
        if (mDataBuckets != null) {
            mDataBuckets.clear();
        }
        super.onDestroy();
    }

    private void showSelectDialog(ArrayList<String> results) {
        progressDialog = new AlbumLoadingDialog();
        progressDialog.setListener(new AlbumLoadingDialog.Companion.LoadingListener() {

            @Override
            public void onLoaded() {
                // The source is cleared and need2Finish set before routing, so onDestroy will not
                // clear it a second time.
                if (editComponent != null) {
                    editComponent.clearSource();
                }
                need2Finish = true;
                navigateToResult(results);
            }

            @Override
            public void onDismissed() {
                // Dropping the reference lets later null checks see that no dialog is showing.
                progressDialog = null;
            }
        });
        progressDialog.show(getSupportFragmentManager());
    }

    private void dismissDialogOnUi() {
        runOnUiThread(this::dismissDialog);
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    private void setupPhotoAdjustView(int currentPage) {
        if (photoAdjustView == null)
            photoAdjustView = findViewById(R.id.layout_photo_adjust);
        photoAdjustView.setAdapterData(elementPaths, false, currentPage, galleryFrom, elementCount);
        photoAdjustView.setOnSelectPhotoClickListener(new StSelectPhotoAdjustView.SelectPhotoListener() {
            @Override
            public void onPhotoDeleted(int position) {
                // The slot is kept but emptied; its layer is reset only when a media id is known
                // for it.
                elementPaths.set(position, "");

                if (position < editableMediaIds.size()) {
                    editComponent.resetEditableMediaLayerViaId(editableMediaIds.get(position));
                }
            }

            @Override
            public void onPhotosChanged(List<String> photos) {
                // Handled on the UI thread, where the dialog is shown; compression then moves to a
                // background task.
                runOnUiThread(() -> handlePhotosChanged(photos));
            }

            private void handlePhotosChanged(List photos2) {
                photoChanged = true;
                ArrayList<String> photos = (ArrayList<String>) photos2;
                showSelectDialog(photos);
                // compressPhotos rewrites entries of this same list, so the list later handed to
                // navigateToResult holds the compressed paths wherever compression succeeded.
                TaskExecutor.getInstance().execute(() -> compressSelectedPhotos(photos));
            }

            private void compressSelectedPhotos(ArrayList<String> photos) {
                compressPhotos(photos);
            }
        });
    }

    private boolean isGifOrEmpty(String path) {
        // Empty placeholders and gifs are left uncompressed; the check ignores case, so "A.GIF"
        // counts.
        return path.isEmpty() || path.toLowerCase().endsWith(".gif");
    }

    /**
     * Runs on a background thread. compressFlag is built on the first call only, sized to that
     * list. Luban's filter drops flagged paths, so the output holds only compressed files in input
     * order and is matched back by subtracting the skipped count.
     */
    public void compressPhotos(ArrayList<String> results) {
        if (null != results && results.size() > 0) {
            if (null == compressFlag) {
                compressFlag = new boolean[results.size()];
            }
            for (int i = 0, len = results.size(); i < len; i++) {
                compressFlag[i] = isGifOrEmpty(results.get(i));
            }
            String dir = PathUtils.resolvePath(tmpDir);
            try {
                List<File> output = Luban.with(this).load(results).ignoreBy(40).setTargetDir(dir).filter(this::isCompressible).get();
                int skipped = 0;
                // Example: [a.jpg, b.gif, c.jpg] gives flags [false, true, false] and two outputs;
                // a.jpg takes output 0, b.gif is skipped (skipped becomes 1) and c.jpg takes
                // output 2 - 1 = 1.
                for (int i = 0, len = results.size(); i < len; i++) {
                    if (compressFlag[i]) {
                        skipped++;
                        continue;
                    }
                    int index = i - skipped;
                    // Entries with no matching output keep their original path.
                    if (index < output.size()) {
                        results.set(i, output.get(index).getPath());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even after an IOException, in which case the results keep their original
                // paths.
                runOnUiThread(() -> markAllCompressed(results));
            }
        }
    }

    private boolean isCompressible(String path) {
        return !isGifOrEmpty(path);
    }

    private void markAllCompressed(ArrayList results) {
        // Every flag is set, so the check in tryFinishCompress passes on this path.
        Arrays.fill(compressFlag, true);
        tryFinishCompress(results);
    }

    /**
     * Once every flag is set, stores the results; if the loader is ready it clears the pending
     * state and finishes the dialog, and if not ready after a failed download it requests the
     * download again. Otherwise the state stays pending for onEditComponentReady to finish the
     * dialog.
     */
    private void tryFinishCompress(ArrayList<String> results) {
        for (int i = 0; i < compressFlag.length; i++) {
            if (!compressFlag[i]) {
                return;
            }
        }
        compressed = true;
        photoAdjustPaths.clear();
        photoAdjustPaths.addAll(results);
        if (loader.isReady()) {
            compressed = false;
            photoChanged = false;
            photoAdjustPaths.clear();
            if (progressDialog != null) {
                progressDialog.finishLoading();
            }
        } else if (isNotDownload) {
            dismissLoading();
        }
    }

    /**
     * Carries the chosen paths and template details onward; action is added only when a muscle
     * action was found.
     */
    private void navigateToResult(ArrayList<String> results) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("key_element", results);
        intent.putExtra("KEY_INIT_TYPE", initType);
        intent.putExtra("KEY_EXTRA", extra);
        intent.putExtra("key_path", rootPath);
        intent.putExtra("free_template", freeTemplate);
        if (null != action) {
            intent.putExtra("action", action);
        }
        intent.putExtra("key_id", templateId);
        intent.putExtra("key_aspect_ratio", aspectRatio);
        intent.putExtra("key_pos", position);
        StEffectIntentRouter.routeIntent(this, intent);
    }

    @Override
    public void onPhotoEvent(PhotoEvent event) {
        if (event != null) {
            // Picks that arrive while the screen is paused are ignored.
            if (!isPause) {
                String path = event.getPhotoInfo()._data;
                setSelectedPhoto(path);
            }
        }
    }

    private void setSelectedPhoto(String path) {
        // Invalid images are rejected with a toast and leave the slot unchanged.
        if (BitmapUtil.isInvalidImage(path)) {
            ToastUtils.showShortRes(this, R.string.invalid_file);
            return;
        }
        int index = photoAdjustView.getSelectIndex();
        // A negative select index skips storing the path, but the adjust view is still updated
        // below.
        if (index >= 0) {
            elementPaths.set(index, path);
            File file = new File(path);
            // The layer gets the bitmap at once only when the file exists, the layout is loaded
            // and the slot has a media id; otherwise the path just waits in elementPaths.
            if (file.exists() && loader.hasLayoutFile() && index < editableMediaIds.size()) {
                editComponent.setBitmapToLayer(path, editableMediaIds.get(index));
            }
        }
        photoAdjustView.updateCurrentPhoto(path);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onPhotoFolderPopShow() {
        super.onPhotoFolderPopShow();
        mPhotoFolderPopup.showAsDropDown(findViewById(R.id.view_bottom), 0, 0);
        mFolderIcon.setImageResource(R.drawable.st_album_up);
    }

    @Override
    protected void onPhotoFolderPopDismiss() {
        super.onPhotoFolderPopDismiss();
        mFolderIcon.setImageResource(R.drawable.st_album_down);
    }


    @Override
    public void onBrowseEvent(BrowseEvent browseEvent) {

    }

    @Override
    public void onBackPressed() {
        exitEditor();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any loading indicator in the adjust view once the screen is no longer visible.
        if (null != photoAdjustView) photoAdjustView.hideLoading();
    }

    @Subscribe
    public void onGalleryEvent(Integer event) {
        Logger.debug("StGalleryActivity", "Finish event=" + event);
        if (event == 0 || event == 92) {
            if (!isFinishing())
                finish();
        } else if (event == 94) {
            if (!isFinishing()) {
                editComponent = null;
                need2Finish = false;
                loadCount = 0;
                Logger.debug("StGalleryActivity", "Edit Component reInit!");
                initEditComponent();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResourceEvent(MvDownloadResourceEvent event) {
        // Only events for this template id, compared as a string, are handled. Type 3 adopts the
        // event's extra type and extra only while initType is still 1, then builds the component;
        // type 4 records the failure, closes the dialog and shows a network error.
        if (event.getResourceId().equals("" + templateId)) {
            switch (event.getEventType()) {
                case 3:
                    if (initType == 1) {
                        initType = event.getExtraType();
                        extra = event.getExtra();
                    }
                    initEditComponent();
                    break;
                case 4:
                    isNotDownload = true;
                    dismissDialogOnUi();
                    ToastUtils.showShortRes(this, com.rendalia.selfie.mv.R.string.common_network_error);
                    break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ScreenFocusHelper.setWindowFocus(this,hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching to the window is reported to ScreenFocusHelper as gaining focus, just like a
        // real focus change.
        ScreenFocusHelper.setWindowFocus(this,true);
    }
}
