package com.melnetor.selfie.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnetor.selfie.R;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.ToastUtils;

import java.io.InputStream;

/**
 * The pre-editor: shows the picture it is opened on (the intent's data) with a save and a back
 * button. Saving writes the picture into the camera folder and the media store and hands back the
 * new picture's uri and "shareImagePath", which the gallery takes on to the share screen; back
 * closes it with no result.
 */
public class PreEditorActivity extends AppCompatActivity implements View.OnClickListener {

    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_editor);
        picture = decode(getIntent().getData());
        if (picture == null) {
            ToastUtils.showShortRes(this, R.string.invalid_file);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_pre_editor_image)).setImageBitmap(picture);
        findViewById(R.id.iv_pre_editor_bottom_camery).setOnClickListener(this);
        findViewById(R.id.pre_editor_back_layout).setOnClickListener(this);
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_pre_editor_bottom_camery) {
            savePicture();
        } else {
            finish();
        }
    }

    private void savePicture() {
        long time = System.currentTimeMillis();
        String path = MediaStoreUtil.directoryPath + "/IMG_" + time + ".jpg";
        MediaStoreUtil.prepareSave();
        Uri uri = MediaStoreUtil.insertImage(getContentResolver(), path, time, null, 0, picture);
        if (uri == null) {
            ToastUtils.showShortRes(this, R.string.file_save_failed);
            return;
        }
        setResult(RESULT_OK, new Intent().setData(uri).putExtra("shareImagePath", path));
        finish();
    }
}
