/*
 * Base activity for image cropping that reads crop settings from the launching intent, falling
 * back to fixed defaults. If the intent carries no data URI, it opens an image picker. A
 * successful pick is decoded into sourceBitmap within maxWidth by maxHeight, and then the subclass
 * hook onImageReady runs. Both bitmaps are recycled on destroy. Every forward and back navigation
 * plays slide animations that are looked up by name.
 */
package com.cydelor.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.Check;

public abstract class BaseCropActivity extends Activity {
    /**
     * Used in onActivityResult to recognise the picker's result.
     */
    protected final int pickRequestCode = 0x01;
    protected int maxWidth;
    protected int maxHeight;
    /**
     * This initial 200 is replaced in onCreate by the extra, whose default is also 200.
     */
    protected int minWidth = 200;
    protected int minHeight = 200;
    protected int aspectRatioX;
    protected int aspectRatioY;
    protected int quality;
    protected Bitmap sourceBitmap = null;
    protected Bitmap resultBitmap = null;
    protected Uri sourceUri;
    protected String compressFormat;
    protected int imageWidth;
    protected int imageHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null data URI means no image was supplied, which triggers the picker below.
        sourceUri = getIntent().getData();

        aspectRatioX = getIntent().getIntExtra("aspectRatioX", 1);
        aspectRatioY = getIntent().getIntExtra("aspectRatioY", 1);
        quality = getIntent().getIntExtra("quality", 75);
        maxWidth = getIntent().getIntExtra("maxWidth", 1024);
        maxHeight = getIntent().getIntExtra("maxHeight", 1024);
        minWidth = getIntent().getIntExtra("minWidth", 200);
        minHeight = getIntent().getIntExtra("minHeight", 200);
        // This stays null when the extra is absent; no default is applied.
        compressFormat = getIntent().getStringExtra("compressFormat");

        if (sourceUri == null) {
            pickImage();
        }
    }

    protected void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // The picker is tried inside this app's own package first.
        pickIntent.setPackage(getPackageName());

        if (pickIntent.resolveActivity(getPackageManager()) == null) {
            // no picker inside this app, fall back to any app
            pickIntent.setPackage(null);
        }

        // If even the unrestricted intent resolves to nothing, the activity closes without
        // starting a picker.
        if (pickIntent.resolveActivity(getPackageManager()) == null) {
            Check.isTrue(false);
            finish();
            return;
        }
        startActivityForResult(pickIntent, pickRequestCode);
    }

    /**
     * Cancel closes only when an image source exists; otherwise it reopens the picker.
     */
    public void onCancleClick(View v) {
        if (sourceUri != null) {
            finish();
        } else {
            pickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a cancelled pick or missing data finishes the activity.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
            sourceUri = data.getData();
            // The decode is bounded by maxWidth and maxHeight.
            sourceBitmap = BitmapUtils.decodeUri(sourceUri, getApplicationContext(), maxWidth, maxHeight);
            onImageReady();
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The isRecycled check prevents recycling a bitmap twice.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Called after the picked image has been decoded into sourceBitmap.
     */
    protected abstract void onImageReady();

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // getIdentifier returns 0 when the name is missing, and 0 means no animation.
        overridePendingTransition(getResources().getIdentifier("slide_in", "anim", getPackageName()),
                getResources().getIdentifier("slide_out", "anim", getPackageName()));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getResources().getIdentifier("slide_in_back", "anim", getPackageName()),
                getResources().getIdentifier("slide_out_back", "anim", getPackageName()));
    }
}
