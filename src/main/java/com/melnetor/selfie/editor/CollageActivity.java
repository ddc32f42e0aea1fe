package com.melnetor.selfie.editor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.melnetor.collage.CollageManager;
import com.melnetor.collage.CollageTemplate;
import com.melnetor.collage.CollageView;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.R;
import com.melnetor.util.BitmapUtils;
import com.melnetor.util.CameraStorage;
import com.melnetor.util.MediaPathFactory;
import com.melnetor.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The collage editor: the photos of its intent ("key_photos", as the collage gallery hands them)
 * laid into the first collage template with as many cells, under the save and share bar
 * (CollageEditorMode). Written from the bar's calls, on the editors' base (BaseEditorActivity),
 * which reads the photos' paths as its collage paths.
 */
public class CollageActivity extends BaseEditorActivity {

    public interface OnSaveDoneListener {
        void onSaveDone(String path, Uri uri);
    }

    public CollageView collageView;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ArrayList<PhotoInfo> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = getIntent().getParcelableArrayListExtra("key_photos");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        collagePaths = new String[photos.size()];
        for (int i = 0; i < collagePaths.length; i++) {
            collagePaths[i] = photos.get(i).getPath();
        }
        setContentView(R.layout.activity_collage_editor);
    }

    @Override
    protected void initContentViews() {
        CollageEditorMode mode = new CollageEditorMode(this, false);
        ((ViewGroup) findViewById(R.id.collage_root)).addView(mode.getRootView(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The collage keeps its template's shape whatever the camera's ratio. */
    @Override
    protected void applyRatio(int ratio) {
    }

    /** The base's save: the collage written to the camera folder. */
    @Override
    protected void saveResult() {
        save((path, uri) -> ToastUtils.showShortRes(this, R.string.collage_saved));
    }

    /**
     * True while several photos wait for a collage that fits them.
     */
    public boolean hasMultipleImages() {
        return photos.size() > 1 && collageView.getCollage() == null;
    }

    /**
     * Lays the photos into the first template whose cell count matches theirs.
     */
    public void initEditor() {
        collageView = findViewById(R.id.collage_view);
        for (CollageTemplate template : CollageManager.getInstance(this).getTemplates()) {
            if (template.getCellCount() == photos.size()) {
                Bitmap[] images = new Bitmap[photos.size()];
                int size = getResources().getDisplayMetrics().widthPixels;
                for (int i = 0; i < images.length; i++) {
                    images[i] = BitmapUtils.decodeSampledFile(photos.get(i).getPath(), size, size);
                    if (images[i] == null) {
                        return;
                    }
                }
                collageView.setCollage(template);
                collageView.setImages(images);
                return;
            }
        }
    }

    /**
     * Writes the collage to the camera folder off the main thread; the listener hears of it on
     * the main thread.
     */
    public void save(final OnSaveDoneListener listener) {
        if (collageView.getCollage() == null) {
            ToastUtils.showShortRes(this, R.string.file_save_failed);
            return;
        }
        new Thread(() -> {
            String path = MediaPathFactory.getImagePath(System.currentTimeMillis());
            CameraStorage.ensureCameraDir();
            collageView.saveImage(path);
            File file = new File(path);
            if (!file.exists()) {
                uiHandler.post(() -> ToastUtils.showShortRes(this, R.string.file_save_failed));
                return;
            }
            CameraStorage.scanFile(this, path);
            uiHandler.post(() -> listener.onSaveDone(path, Uri.fromFile(file)));
        }).start();
    }
}
