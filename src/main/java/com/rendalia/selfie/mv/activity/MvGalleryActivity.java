/*
 * Lets the user pick photos for an MV template, compresses them in the background and returns
 * their paths to the caller once the template resource is also downloaded. onCreate reads the
 * starting slot, the slot count or preset photo list and the resource id from the intent, sets up
 * the photo adjust view and starts the resource download. A selection from the adjust view opens a
 * loading dialog and runs compression on TaskExecutor, and the result is posted back to the UI
 * thread. The flags allPhotosCompressed and resourceDownloaded let the compression callback or the
 * download event end the dialog, whichever of them comes second.
 */
package com.rendalia.selfie.mv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.melnetor.TaskExecutor;
import com.melnetor.analytics.StatHelper;
import com.melnetor.analytics.TemplateStat;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.version2.GalleryActivity;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.CutoutLayoutHelper;
import com.melnetor.ui.AlbumLoadingDialog;
import com.melnetor.util.ScreenFocusHelper;
import com.melnetor.util.ToastUtils;
import com.rendalia.selfie.mv.R;
import com.rendalia.selfie.mv.bean.MvDownloadResourceEvent;
import com.rendalia.selfie.mv.utils.MvResDownloader;
import com.rendalia.selfie.statictemplate.utils.PathUtils;
import com.rendalia.selfie.mv.view.MvSelectPhotoAdjustView;
import com.calnonex.component.base.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;

public class MvGalleryActivity extends GalleryActivity {

    public MvSelectPhotoAdjustView photoAdjustView;
    private AlbumLoadingDialog loadingDialog;
    /**
     * Target folder for compressed copies, under the app's private files directory; it is set in
     * onCreate before any selection can start compression.
     */
    private String tempDir;
    /**
     * Value of the gallery_from extra, -1 when absent; 0 adds an extra analytics event in
     * onResume.
     */
    private int fromType = -1;
    /**
     * One entry per source photo. True marks a photo that needs no compression (empty path or
     * GIF), or, after onCompressionDone, every photo. Allocated on the first compression and
     * reused afterwards.
     */
    private boolean[] photoSelectedFlags;
    /**
     * Set when a selection starts and cleared once the result is ready; the download event only
     * ends the dialog while this is true.
     */
    private boolean hasSelectedPhotos = false;

    /**
     * Read by both checkAllCompressed and onDownloadResourceEvent, so the dialog ends regardless
     * of which finishes first; downloadFailed makes the next finished compression retry the
     * download.
     */
    private boolean allPhotosCompressed = false;
    private boolean resourceDownloaded = false;
    private boolean downloadFailed = false;

    /**
     * Only download events carrying this id are handled; onCreate replaces it with the key_id
     * extra.
     */
    private String resourceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // empty VM policy, nothing is detected
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fromType = intent.getIntExtra("gallery_from", -1);
        int elementIndex = intent.getIntExtra("key_index", 0);
        int elementCount = intent.getIntExtra("templates_img_num", -1);
        List<String> elementList = (List<String>) intent.getSerializableExtra("key_mv_user_photos");
        // Without a slot count and without a preset list there is nothing to lay out, so the
        // screen is closed.
        if (elementCount == -1) {
            if (elementList == null) {
                Log.e("MvGalleryActivity", "mElementCount is -1 or mElementList is null");
                finish();
            }
        }

        resourceId = intent.getStringExtra("key_id");

        //init tempDir
        tempDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/mv/mv_gallery_tmp/";
        initListener();
        initPhotoAdjustView(elementIndex, elementList, elementCount);
        AppConfig.getInstance().appContext = this.getApplicationContext();
        //prepare mv resource
        prepareMvResource();
    }

    private void initListener() {
        findViewById(R.id.iv_folder).setOnClickListener(this::onViewClick);
        findViewById(R.id.top_back).setOnClickListener(this::onViewClick);
    }

    private void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_folder) {
            onFolderClick();
        } else if (id == R.id.top_back) {
            // The back arrow goes through onBackPressed so it returns the same cancel result as
            // the system back key.
            onBackPressed();
        }
    }

    @Override
    public void setContentView(View rootView) {
        super.setContentView(rootView);
        // layout适配全面屏（刘海屏）
        CutoutLayoutHelper.INSTANCE.applyCutoutLayoutToView(this, rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatHelper.onEventWithParam(this, "gallery_onresume", "from", "template");

        if (fromType == 0)
            TemplateStat.logEvent(this, "template_album_show");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissal allows state loss because it runs after super.onDestroy, when the fragment
        // state may already be saved.
        dismissLoadingDialog();
        if (mDataBuckets != null)
            mDataBuckets.clear();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED with key_cancel set to true.
        Intent data = new Intent();
        data.putExtra("key_cancel", true);
        this.setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void initViewBinder(LayoutInflater inflater) {

        // Configures the base gallery with browsing disabled and a binder that maps this layout's
        // top bar, photo grid and single-photo browser ids; the base fields mProperty and
        // mViewBinder both get the same binder.
        Property property = new Property();
        property.type = 1;
        property.enableBrowse = false;

        property.viewBinder = Property.ViewBinder.build().addRoot(LayoutInflater.from(this).inflate(R.layout.activity_gallery_mv_content_layout, null))
                .addTopLayout(R.id.rl_top_layout_gallery, R.id.top_back, R.id.top_title, R.id.top_other_bucket, 0)
                .addGalleryPhotoLayout(R.id.fm_gallerylayout)
                .addSingleBrowseLayout(R.id.viewpage_li, R.id.fm_touchviewpager_parent, R.id.iv_extra, R.id.top_title, R.id.ibtn_delete, R.id.ibtn_share, R.id.ibtn_editor);
        mProperty = property;
        mViewBinder = mProperty.viewBinder;
    }

    private void initPhotoAdjustView(int elementIndex, List<String> elementList, int elementCount) {
        photoAdjustView = findViewById(R.id.layout_photo_adjust);
        // A preset photo list takes priority over a bare slot count; either way the view reports
        // the final list through the listener set below.
        if (elementList != null) {
            photoAdjustView.setupWithPhotos(elementIndex, fromType, elementList);
        } else {
            photoAdjustView.setupWithCount(elementIndex, fromType, elementCount);
        }
        photoAdjustView.setOnSelectPhotoClickListener(photos -> onPhotosSelected(photos));
    }

    /**
     * 选择片片
     * @param photos
     */
    private void onPhotosSelected(List<String> photos) {
        hasSelectedPhotos = true;
        // The cast relies on the adjust view handing over an ArrayList; this same list is
        // compressed in place and later returned, so its entries end up as compressed paths.
        ArrayList<String> sourcePhotos = (ArrayList<String>) photos;
        showLoadingDialog(sourcePhotos);
        // Compression does file I/O, so it runs off the UI thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                compressPhotos(sourcePhotos);
            }
        });
    }

    private boolean isSkippablePath(String sourcePath) {
        // Empty paths and GIFs (extension checked case-insensitively) are never compressed and
        // keep their original path.
        return sourcePath.isEmpty() || sourcePath.toLowerCase().endsWith(".gif");
    }

    /**
     * 压缩图片
     * @param sourcePhotos
     */
    public void compressPhotos(ArrayList<String> sourcePhotos) {
        if (sourcePhotos != null && sourcePhotos.size() > 0) {
            int photosSize = sourcePhotos.size();
            if (photoSelectedFlags == null) {
                photoSelectedFlags = new boolean[sourcePhotos.size()];
            }
            for (int index = 0; index < photosSize; index++) {
                photoSelectedFlags[index] = isSkippablePath(sourcePhotos.get(index));
            }
            String outputPath = PathUtils.resolvePath(tempDir);

            try {
                // Luban gets every source but its filter drops the skippable ones, so
                // compressedFiles holds only the remaining photos in source order; ignoreBy(40) is
                // Luban's size threshold in kilobytes below which a file is not compressed.
                List<File> compressedFiles = Luban.with(this).load(sourcePhotos).ignoreBy(40).setTargetDir(outputPath).filter(path -> {
                    return isValidPhoto(path);
                }).get();
                int compressedSize = compressedFiles.size();
                int skipCount = 0;
                // Maps results back by subtracting the skipped entries seen so far. Example:
                // sources [a.jpg, b.gif, c.jpg] give flags [false, true, false] and results [a',
                // c']; index 0 takes a', index 1 is skipped (skipCount 1), index 2 takes result 2
                // - 1 = 1, which is c'.
                for (int index = 0; index < photosSize; index++) {
                    if (photoSelectedFlags[index]) {
                        skipCount++;
                        continue;
                    }
                    int resultIndex = index - skipCount;
                    // If Luban returned fewer files than expected, the remaining entries keep
                    // their original paths.
                    if (resultIndex >= compressedSize) {
                        break;
                    }

                    sourcePhotos.set(index, compressedFiles.get(resultIndex).getPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Running in finally means the dialog is still resolved when compression throws,
                // with unreplaced entries left as original paths.
                runOnUiThread(() -> {
                    onCompressionDone(sourcePhotos);
                });
            }
        }
    }

    private boolean isValidPhoto(String path) {
        return !isSkippablePath(path);
    }

    private void onCompressionDone(ArrayList<String> sourcePhotos) {
        // Marks every photo as done, so the loop in checkAllCompressed passes for this result.
        Arrays.fill(photoSelectedFlags, true);
        checkAllCompressed(sourcePhotos);
    }

    /**
     * 检查所有图片是否压缩完成
     * @param sourcePhotos
     */
    private void checkAllCompressed(ArrayList<String> sourcePhotos) {
        for (int index = 0; index < photoSelectedFlags.length; index++) {
            if (!photoSelectedFlags[index]) {
                return;
            }
        }
        allPhotosCompressed = true;
        //当前图片已压缩，但是模板未下载到本地
        if (!resourceDownloaded) {
            // Photos are ready but the template is not: a failed download is restarted, and
            // onDownloadResourceEvent ends the dialog when it succeeds.
            if (downloadFailed) {
                prepareMvResource();
            }
            return;
        }
        //资源已下载
        resetPhotoCompressState();
        if (loadingDialog != null) {
            loadingDialog.finishLoading();
        }
    }

    private void resetPhotoCompressState() {
        allPhotosCompressed = false;
        hasSelectedPhotos = false;
    }

    private void showLoadingDialog(ArrayList<String> sourcePhotos) {
        // A new dialog for each selection; its onLoaded returns the photos to the caller, and
        // onDismissed drops the reference so later finishLoading calls are skipped.
        loadingDialog = new AlbumLoadingDialog();
        loadingDialog.setListener(new AlbumLoadingDialog.Companion.LoadingListener() {
            @Override
            public void onLoaded() {
                finishWithPhotos(sourcePhotos);
            }

            @Override
            public void onDismissed() {
                loadingDialog = null;
            }
        });
        loadingDialog.show(getSupportFragmentManager());
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        loadingDialog = null;
    }

    private void finishWithPhotos(ArrayList<String> sourcePhotos) {
        Intent intent = new Intent();
        // Same extra key the caller uses for preset photos, now holding the selected, possibly
        // compressed, paths.
        intent.putExtra("key_mv_user_photos", sourcePhotos);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBrowseEvent(BrowseEvent event) {

    }

    @Override
    public void onPhotoEvent(PhotoEvent event) {
        if (event == null) {
            return;
        }
        // Photos picked in the base gallery are passed on to the adjust view.
        addPhoto(event.getPhotoInfo()._data);
    }

    private void addPhoto(String path) {
        // Unreadable images are rejected with a toast instead of being placed; empty paths are
        // dropped silently.
        if (BitmapUtil.isInvalidImage(path)) {
            ToastUtils.showShortRes(this, R.string.invalid_file);
            return;
        }

        if (!TextUtils.isEmpty(path)) {
            photoAdjustView.addPhoto(path);
        }
    }

    @Subscribe
    public void onFinishEvent(Integer id) {
        // Closes the screen for either of these two ids posted on the bus, unless it is already
        // finishing.
        if (id == 0 || id == 91) {
            if (!isFinishing()) {
                finish();
            }
        }
    }
    private void prepareMvResource() {
        // Completion and failure of this download come back as MvDownloadResourceEvent.
        MvResDownloader.INSTANCE.downloadCurrentTemplate();
    }

    /**
     * 资源下载回调
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResourceEvent(MvDownloadResourceEvent event) {
        // Events for other templates are ignored.
        if (!event.getResourceId().equals(resourceId)) {
            return;
        }
        switch (event.getEventType()) {
            // Type 3 marks the resource as downloaded; if compression for a pending selection has
            // already finished, the dialog ends here instead of in checkAllCompressed.
            case 3:
                resourceDownloaded = true;
                if (hasSelectedPhotos && allPhotosCompressed) {
                    if (loadingDialog != null) {
                        loadingDialog.finishLoading();
                    }
                }
                break;
            case 4:
                // Type 4 is a failure: the dialog closes with a network toast, and downloadFailed
                // makes the next finished compression start the download again.
                downloadFailed = true;
                dismissLoadingDialog();
                ToastUtils.showShortRes(this, R.string.common_network_error);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ScreenFocusHelper.onFocusChanged(this, hasFocus);
    }
}
