/*
 * Hosts the photo picker: a folder list and a photo grid share one container and are switched by
 * hiding and showing them rather than by replacing them. A launch with no data URI sets up both
 * fragments and opens on the grid for an empty bucket, while a shared singleton loader feeds both
 * fragments as registered listeners. Picking a photo opens the editor, whose result can lead to
 * the share screen and from there to the camera. The activity also refreshes an interstitial ad
 * slot and a banner ad slot as it is created, resumed and paused.
 */
package com.melnetor.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnetor.analytics.Analytics;
import com.melnetor.ads.BannerAdManager;
import com.melnetor.ads.InterstitialAdManager;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.SelfieSettings;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.editor.PreEditorActivity;
import com.cydelor.share.ui.activity.ShareActivity;

import java.io.File;
import java.io.IOException;

import sweet.selfie.lite.R;

public class GalleryActivity extends FragmentActivity implements View.OnClickListener, PhotoFolderFragment.FolderClickListener,
        PhotoFragment.PhotoClickListener, PhotoPreviewFragment.PreviewClickListener {
    public TextView backButton = null, titleView = null;
    public GalleryUtil galleryUtil = null;
    public String[] assetFolders = null;
    /**
     * Holds the name of the bucket shown in the grid, so returning from the folder list can
     * restore the title; it is set to null while the folder list is showing.
     */
    public String bucketName = "";// 当前相册名称
    private String lastBucketName = "";

    public FragmentManager fragmentManager = null;
    public PhotoFolderFragment folderFragment = null;
    public PhotoFragment photoFragment = null;
    public PhotoPreviewFragment previewFragment = null;
    /**
     * Counts how many navigation steps lie above the starting screen; onPreviewBack finishes the
     * activity when it is zero.
     */
    public int backStackDepth = 0;
    private boolean inPhotoList = true;
    private View galleryView;

    /**
     * The loader is a shared singleton, so initViews clears the listeners left on it before this
     * activity registers its fragments.
     */
    private BucketLoader helper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("GalleryActivity", "ON CREATE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // initViews must run first because it assigns helper and the title view that the fragment
        // setup below uses.
        initViews();

        Intent intent = getIntent();
        Uri uri = intent.getData();

        fragmentManager = getSupportFragmentManager();
        if(uri == null) {
            // A fragment already registered under the tag is removed in the same transaction that
            // installs a new one, so only one folder list is ever attached.
            Fragment fragment = fragmentManager.findFragmentByTag("PhotoFolderFragment");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(fragment != null) {
                transaction.remove(fragment);
            }
            folderFragment = new PhotoFolderFragment();
            transaction.replace(R.id.fragment_viewgroup,
                    folderFragment, "PhotoFolderFragment").addToBackStack(null).commit();
            helper.addListener(folderFragment);
            // Immediately hides the folder list just added and shows the photo grid, so the
            // activity opens on photos rather than folders.
            showInitialPhotos();
        }
        //加载广告
        if(InterstitialAdManager.hasFailed(249)){
            InterstitialAdManager.destroy(249);
            InterstitialAdManager.load(this, 249);
        }
        showInterstitialAd();
    }

    private void showInterstitialAd() {
        // Banner slot 253 is rebuilt when its last load finished, either loaded or failed, and
        // created when absent; a banner still loading is left alone.
        if (BannerAdManager.contains(253)) {
            if (BannerAdManager.isLoaded(253) || BannerAdManager.isFailed(253)) {
                BannerAdManager.destroy(253);
                BannerAdManager.createBanner(getApplicationContext(), 253);
            }
        } else {
            BannerAdManager.createBanner(getApplicationContext(), 253);
        }
    }

    private void initViews() {
        helper = BucketLoader.getInstance(this);
        helper.clearListeners();

        galleryUtil = GalleryUtil.getInstance(SelfieSettings.getInstance().context);

        backButton = findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        try {
            // If the asset listing fails, the exception is swallowed and assetFolders stays null.
            assetFolders = getAssets().list("gallery");
        } catch(IOException e) {
        }
        backButton.setOnClickListener(this);

        galleryView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_gallery, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading restarts on every resume so the registered fragments receive fresh results after
        // the user returns.
        helper.startLoading();
        // The listener shows the interstitial as soon as it loads and destroys it once closed;
        // onPause removes the listener, so no ad is shown while the activity is paused.
        InterstitialAdManager.setCallback(249, new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdLoaded() {
                InterstitialAdManager.show(249);
            }

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdClosed() {
                InterstitialAdManager.destroy(249);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        InterstitialAdManager.clearListener(249);
    }

    @Override
    public void onClick(View v) {
        // The top back button behaves exactly like the system back key.
        onBackNavigate();
    }

    @Override
    public void onBackPressed() {
        onBackNavigate();
    }

    private void onBackNavigate() {
        // When the folder list is visible, back returns to the grid and restores the saved bucket
        // title; from any other screen it closes the activity.
        if(folderFragment != null && !folderFragment.isHidden()) {
            bucketName = lastBucketName;
            backStackDepth++;
            titleView.setText(bucketName);
            fragmentManager.beginTransaction().hide(folderFragment).commit();
            fragmentManager.beginTransaction().show(photoFragment).commit();
            findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
            Analytics.logEvent(this, "gallery_click_back");
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBucketSelected(BucketInfo bucketInfo, boolean isSample) {
        // A null bucket is ignored, leaving the title, fragments and depth unchanged.
        if(bucketInfo != null) {
            Log.d("GalleryActivity", "bucketInfo=" + bucketInfo.bucket_display_name + "," + bucketInfo.bucket_id);
            titleView.setText(bucketInfo.bucket_display_name);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(folderFragment);
            // An existing grid is reused and pointed at the new bucket; only the first selection
            // creates the grid, adds it to the back stack and registers it with the loader.
            if(photoFragment != null) {
                photoFragment.setBucket(bucketInfo);
                transaction.show(photoFragment).commit();
            } else {
                photoFragment = new PhotoFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("issample", isSample);
                bundle.putParcelable("bucketinfo", bucketInfo);
                photoFragment.setArguments(bundle);
                transaction.add(R.id.fragment_viewgroup, photoFragment).addToBackStack(null).commit();
                helper.addListener(photoFragment);
            }

            backStackDepth++;
            bucketName = bucketInfo.bucket_display_name;
            findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPhotoSelected(BucketInfo bucketInfo, PhotoInfo photoInfo) {
        // The editor is opened on the chosen file with request code 101, which onActivityResult
        // uses to continue to the share screen.
        Intent intent = new Intent(this, PreEditorActivity.class);
        intent.setData(Uri.fromFile(new File(photoInfo._data)));
        intent.putExtra("shareActivityCallFromGallery", 2);
        startActivityForResult(intent, 101);
    }
    @Override
    public void onPreviewBack(PhotoInfo photoInfo) {
        // At depth zero no earlier screen remains, so the activity closes; otherwise the grid
        // replaces the preview and loading restarts.
        if(backStackDepth == 0) {
            finish();
        } else {
            backStackDepth--;
            titleView.setText(bucketName);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(previewFragment);
            transaction.show(photoFragment).commit();
            helper.startLoading();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved.
    }

    private void showInitialPhotos() {
        inPhotoList = true;
        titleView.setText(bucketName);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(folderFragment);
        if(photoFragment != null) {
            transaction.show(photoFragment).commit();
        } else {
            photoFragment = new PhotoFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("issample", false);
            bundle.putParcelable("bucketinfo", new BucketInfo());
            photoFragment.setArguments(bundle);
            transaction.add(R.id.fragment_viewgroup, photoFragment).commit();
            helper.addListener(photoFragment);
        }
        findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        // Switching to the folder list clears bucketName and decrements the depth, which the
        // selection later raises again: onCreate leaves depth at 1, this tap makes it 0, and
        // choosing a bucket brings it back to 1.
        findViewById(R.id.top_other_bucket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText(R.string.selbucket);
                fragmentManager.beginTransaction().hide(photoFragment).commit();
                fragmentManager.beginTransaction().show(folderFragment).commit();
                lastBucketName = bucketName;
                bucketName = null;
                findViewById(R.id.top_other_bucket).setVisibility(View.GONE);
                inPhotoList = false;
                backStackDepth--;
            }
        });
        backStackDepth++;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip the editor and share routing and go straight to the
        // default handling.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
            // returned from the editor
            case 101: {
                Uri uri = data.getData();
                String filePath = data.getStringExtra("shareImagePath");
                // The share screen opens only when the editor returned a non-empty image path;
                // otherwise the flow stops here.
                if (filePath != null && filePath.length() > 0) {
                    Intent goIntent = new Intent(this, ShareActivity.class);
                    goIntent.setData(uri);
                    goIntent.putExtra("shareImagePath", filePath);
                    startActivityForResult(goIntent, 102);
                }
                break;
            }
            // returned from the share screen
            case 102:
                // A share return type of 2 opens the camera; any other value, including a missing
                // extra that defaults to 0, does nothing.
                switch (data.getIntExtra("shareActivityReturnType", 0)) {
                case 2: {
                    Intent intent = new Intent(this, CameraActivity.class);
                    startActivity(intent);
                }
                break;
                }
                break;
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        }

        // Every key event, back included, is passed on to the default dispatch, which is how the
        // back key reaches onBackPressed.
        return super.dispatchKeyEvent(event);
    }

}
