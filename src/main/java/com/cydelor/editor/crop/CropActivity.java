package com.cydelor.editor.crop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.editor.R;

/**
 * Base crop screen: a CropImageView over mBitmap in the layout's crop container, with cancel and
 * confirm buttons. The subclass fills mBitmap and the crop ratio (mCropWidth:mCropHeight, fixed when
 * both are set), calls initCropView, and crops mCropImageView.getTransformRectF() in onSureClick.
 * Bitmaps are decoded within the screen's size (mMaxWidth x mMaxHeight).
 */
public abstract class CropActivity extends AppCompatActivity {
    protected CropImageView mCropImageView;
    protected Bitmap mBitmap;
    protected int mMaxWidth;
    protected int mMaxHeight;
    protected int mMinWidth = 200;
    protected int mMinHeight = 200;
    protected int mCropWidth;
    protected int mCropHeight;
    protected String mFormat = "jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mMaxWidth = metrics.widthPixels;
        mMaxHeight = metrics.heightPixels;
        findViewById(R.id.editor_button_cancel).setOnClickListener(this::onCancleClick);
        findViewById(R.id.editor_button_confirm).setOnClickListener(this::onSureClick);
        initControls();
    }

    /** Puts a crop view over mBitmap into the crop container (replacing an earlier one). */
    protected void initCropView() {
        ViewGroup container = findViewById(R.id.fl_crop_container);
        container.removeAllViews();
        mCropImageView = new CropImageView(this);
        if (mCropWidth > 0 && mCropHeight > 0) {
            mCropImageView.setFixedAspectRatio(true);
            mCropImageView.setAspectRatio(mCropWidth, mCropHeight);
        }
        container.addView(mCropImageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCropImageView.setImageBitmap(mBitmap);
    }

    /** Sets up the subclass's own controls once the layout is in place. */
    protected abstract void initControls();

    public void onCancleClick(View view) {
        finish();
    }

    public abstract void onSureClick(View view);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}
