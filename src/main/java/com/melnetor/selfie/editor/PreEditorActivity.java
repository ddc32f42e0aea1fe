package com.melnetor.selfie.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.mediabridgelib.bean.Filter;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The pre-editor, opened by the gallery on a picture (the intent's data, or "file_path"): the
 * picture under PreEditorNewModeView's bar. Its edit entry opens the photo editor (route "editor")
 * on the picture; its save writes the picture into the camera folder and the media store and hands
 * the new picture back ("shareImagePath" and its uri), which the gallery takes on to the share
 * screen; back closes it. The filter the picture was taken with ("filter_name", the filter's
 * folder) is asked a subscription for first when it is a subscription pack's.
 */
public class PreEditorActivity extends BaseEditorActivity implements PreEditorNewModeView.PreEditorCallback {

    private Bitmap picture;
    private ImageView imageView;
    private PreEditorNewModeView modeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the base reads "file_path"; the gallery hands the picture as the intent's data
        if (getIntent().getData() != null) {
            filePath = getIntent().getData().getPath();
        }
        setContentView(R.layout.activity_pre_editor);
    }

    private Uri pictureUri() {
        Uri data = getIntent().getData();
        return data != null ? data : Uri.fromFile(new File(filePath));
    }

    @Override
    protected void initEditor() {
        try (InputStream in = getContentResolver().openInputStream(pictureUri())) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            picture = null;
        }
        if (picture == null) {
            ToastUtils.showShortRes(this, R.string.invalid_file);
            finish();
        }
    }

    @Override
    protected void initContentViews() {
        if (picture == null) {
            return;
        }
        imageView = findViewById(R.id.iv_pre_editor_image);
        imageView.setImageBitmap(picture);
        modeView = new PreEditorNewModeView(this, previewRatioFlag);
        ((ViewGroup) findViewById(R.id.pre_editor_root)).addView(modeView.getRootView(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        modeView.refreshBottomButtons(true);
    }

    @Override
    protected void applyRatio(int ratio) {
        if (modeView == null) {
            return;
        }
        // the bar takes its place and colours from where the picture shows
        imageView.post(() -> {
            RectF rect = new RectF(0, 0, picture.getWidth(), picture.getHeight());
            imageView.getImageMatrix().mapRect(rect);
            rect.offset(imageView.getLeft(), imageView.getTop());
            modeView.adjustForRect(rect);
        });
    }

    @Override
    protected void saveResult() {
        long time = System.currentTimeMillis();
        String path = MediaStoreUtil.directoryPath + "/IMG_" + time + ".jpg";
        MediaStoreUtil.prepareSave();
        Uri uri = MediaStoreUtil.insertImage(getContentResolver(), path, time, null, 0, picture);
        if (uri == null) {
            modeView.showSaveTips(false);
            return;
        }
        setResult(RESULT_OK, new Intent().setData(uri).putExtra("shareImagePath", path));
        finish();
    }

    @Override
    public Map<String, String> getStatParams() {
        Map<String, String> params = new HashMap<>();
        params.put("resolution", resolution);
        return params;
    }

    @Override
    public Filter getCurrentFilter() {
        return TextUtils.isEmpty(filterName) ? null : new Filter(this, filterName);
    }

    @Override
    public boolean isStartFromOtherApp() {
        return getCallingActivity() != null && !getPackageName().equals(getCallingActivity().getPackageName());
    }

    /** The edit entry: the photo editor on the picture. */
    @Override
    public void onSaveConfirmed() {
        Router.getInstance().build("editor")
                .setData(pictureUri())
                .putExtra("shareActivityCallFromGallery", getIntent().getIntExtra("shareActivityCallFromGallery", 1))
                .exec(this);
    }

    /** The bar's save. */
    @Override
    public void onSaveCancelled() {
        saveResult();
    }
}
