/*
 * Base screen for loading a photo to crop. It reads crop limits from the launching intent and asks
 * a gallery for an image when no URI was given. It decodes the picked image, bounded by maxWidth
 * and maxHeight, into sourceBitmap and then hands control to the subclass through onBitmapLoaded.
 * Subclasses supply the cropping UI and may keep a second image in cachedBitmap; onDestroy
 * recycles both bitmaps. Opening and closing transitions use slide animations looked up by name at
 * run time.
 */
package com.rendalia.selfie.statictemplate.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.common.utils.Check;
import com.cydelor.common.utils.bitmap.BitmapUtils;

public abstract class CloudBaseCropActivity extends AppCompatActivity {

    protected Uri inputUri;

    protected String compressFormat;

    protected int quality;

    protected int maxWidth;

    protected int maxHeight;

    protected int minWidth = 200;

    protected int minHeight = 200;

    protected int aspectRatioX;

    protected int aspectRatioY;

    protected final int pickRequestCode = 1;

    protected Bitmap sourceBitmap = null;
    protected Bitmap cachedBitmap = null;

    protected void pickImage() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        galleryIntent.setPackage(getPackageName());

        // First try a picker inside this app's own package; if nothing there answers ACTION_PICK,
        // drop the package restriction so any gallery app can serve it.
        if (galleryIntent.resolveActivity(getPackageManager()) == null) {
            galleryIntent.setPackage(null);
        }

        // With no picker at all the screen closes, because no image could ever arrive.
        if (galleryIntent.resolveActivity(getPackageManager()) == null) {
            Check.isTrue(false);
            finish();
        } else {
            startActivityForResult(galleryIntent, pickRequestCode);
        }

    }

    protected abstract void onBitmapLoaded();

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(
                getResources().getIdentifier("slide_in_back", "anim", getPackageName()),
                getResources().getIdentifier("slide_out_back", "anim", getPackageName()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Only a successful pick that carries data replaces inputUri and triggers decoding; a
        // cancelled pick leaves the state unchanged and onBitmapLoaded is not called.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && intent != null) {
            inputUri = intent.getData();
            sourceBitmap = BitmapUtils.decodeUri(inputUri, getApplicationContext(), maxWidth, maxHeight);
            onBitmapLoaded();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Cancel closes the screen once an image is loaded; before one is chosen, it reopens the
     * picker instead.
     */
    public void onCancleClick(View view) {
        if (inputUri != null) {
            finish();
        } else {
            pickImage();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        inputUri = intent.getData();
        // A screen handed its photo as a file path ("element") has it already.
        if (inputUri == null && intent.getStringExtra("element") != null) {
            inputUri = Uri.fromFile(new java.io.File(intent.getStringExtra("element")));
        }
        // Missing extras fall back to defaults: a 1:1 ratio, quality 75, a 1024x1024 decode cap
        // and a 200x200 minimum. compressFormat stays null when it is absent.
        aspectRatioX = intent.getIntExtra("aspectRatioX", 1);
        aspectRatioY = intent.getIntExtra("aspectRatioY", 1);

        quality = intent.getIntExtra("quality", 75);
        maxWidth = intent.getIntExtra("maxWidth", 1024);
        maxHeight = intent.getIntExtra("maxHeight", 1024);

        minWidth = intent.getIntExtra("minWidth", 200);
        minHeight = intent.getIntExtra("minHeight", 200);

        compressFormat = intent.getStringExtra("compressFormat");

        if (inputUri == null) {
            pickImage();
        }
    }

    @Override
    protected void onDestroy() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(
                getResources().getIdentifier("slide_in", "anim", getPackageName()),
                getResources().getIdentifier("slide_out", "anim", getPackageName()));
    }
}
