/*
 * Runs the home screen: taps on the camera, gallery and gift box views are handled here, two
 * recommendation tiles are sized to the display and filled with native ads, and a top ad view is
 * revealed behind a sliding cover. initViews must run before initAds, since the slots it builds
 * are where slots 256 and 257 bind. Slot 250 follows a cycle: onResume binds it, onPause unbinds
 * it, and each trip to the camera or gallery reloads it once it has failed or been shown.
 */
package com.melnetor.main;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnetor.ads.BannerAdManager;
import com.melnetor.ads.GiftBoxController;
import com.melnetor.ads.InterstitialAdManager;
import com.melnetor.ads.NativeAdManager;
import com.melnetor.ads.NativieAdsTopView;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.WindowHelper;
import com.cydelor.ad.nativead.NativeAdSlot;

import sweet.selfie.lite.R;

public class MainActivity extends Activity implements View.OnClickListener {

    private View coverView;
    private View cameraButton;
    private View galleryView;
    private ImageView giftBoxView;

    /**
     * Both request codes are compile-time constants, which lets onActivityResult use them as case
     * labels.
     */
    private final int cameraRequestCode = 1;
    private final int galleryRequestCode = 2;

    private View recommendView1;
    private View recommendView2;

    private NativieAdsTopView adView;

    private GiftBoxController giftBoxController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initAds();
        WindowHelper.setup(this);
    }

    private void initViews() {

        coverView = findViewById(R.id.iv_cover);
        adView = findViewById(R.id.nav_adview);

        cameraButton = findViewById(R.id.iv_camera);
        cameraButton.setOnClickListener(this);

        galleryView = findViewById(R.id.rl_gallery);
        galleryView.setOnClickListener(this);

        giftBoxView = findViewById(R.id.iv_giftbox);
        giftBoxView.setOnClickListener(this);

        recommendView1 = findViewById(R.id.rl_recommend_1);
        recommendView2 = findViewById(R.id.rl_recommend_2);

        // Row height keeps a 90:290 ratio to the display width less DensityUtil.dpToPx of 76.
        // Multiplying before the integer division keeps precision, so a remaining width of 870 px
        // gives 870 * 90 / 290 = 270 px.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int wsw = wm.getDefaultDisplay().getWidth() - DensityUtil.dpToPx(getApplicationContext(), 76.0F);
        int wsh = 90;
        int h = wsw * wsh / 290;
        findViewById(R.id.ll_recommend).getLayoutParams().height = h;
        findViewById(R.id.ll_line_1).getLayoutParams().height = h;

        // Each slot ties a tile to its image container; initAds binds slot 256 into the first and
        // slot 257 into the second.
        recommendAdSlots[0] = new NativeAdSlot.NativeAdSlotBuilder(recommendView1).setImageLayoutId(R.id.fl_recommend_image_1).build();
        recommendAdSlots[1] = new NativeAdSlot.NativeAdSlotBuilder(recommendView2).setImageLayoutId(R.id.fl_recommend_image_2).build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_gallery:
                startActivityForResult(new Intent(this, GalleryActivity.class), galleryRequestCode);
                // Reloads slot 250 while the other screen is open, so onResume can bind a fresh ad
                // on return.
                refreshAd();
                break;
            case R.id.iv_giftbox:
                giftBoxController.show();
                break;

            case R.id.iv_camera:
                startActivityForResult(new Intent(this, CameraActivity.class), cameraRequestCode);
                refreshAd();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case galleryRequestCode:
                    // A RESULT_OK from the gallery with the boolean extra "camera" set replays a
                    // camera tap, which opens CameraActivity and refreshes slot 250 as a real tap
                    // would.
                    if (data != null && data.getBooleanExtra("camera", false)) {
                        cameraButton.callOnClick();
                    }
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the bind in onResume, which runs again when the screen returns.
        NativeAdManager.unbind(250);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets the cover to fully shown at its resting place and hides the ad,
        // undoing the previous reveal.
        coverView.setVisibility(View.VISIBLE);
        coverView.setY(0);

        adView.setVisibility(View.INVISIBLE);
        if (!NativeAdManager.isLoaded(250)) {
            // When slot 250 is not yet loaded, the reveal waits for onBound, which marks the ad
            // shown, makes it visible and slides the cover up by its own height over one second. A
            // 300 px cover therefore moves translationY from 0 to -300.
            NativeAdManager.bind(250, adView.getViewBinder(), new NativeAdManager.NativeAdCallback() {
                @Override
                public void onBound() {
                    NativeAdManager.setShown(250);
                    adView.setVisibility(View.VISIBLE);
                    PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", 0, -coverView.getHeight());
                    ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(coverView, holder);
                    anim.setDuration(1000);
                    anim.start();
                }

                @Override
                public void onClicked() {
                }
            });

        } else {
            // An ad that is already loaded is shown at once with no callback, and the cover is
            // hidden instead of animated.
            NativeAdManager.bind(250, adView.getViewBinder(), null);
            coverView.setVisibility(View.INVISIBLE);
            adView.setVisibility(View.VISIBLE);
            NativeAdManager.setShown(250);
        }

    }

    private void initAds() {
        InterstitialAdManager.load(this, 249);

        NativeAdManager.load(this, 250);
        NativeAdManager.load(this, 256);
        // Each tile becomes visible only when its ad binds.
        NativeAdManager.bind(256, recommendAdSlots[0], new NativeAdManager.NativeAdCallback() {
            @Override
            public void onBound() {
                recommendView1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClicked() {
            }
        });
        NativeAdManager.load(this, 257);
        NativeAdManager.bind(257, recommendAdSlots[1], new NativeAdManager.NativeAdCallback() {
            @Override
            public void onBound() {
                recommendView2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClicked() {
            }
        });

        InterstitialAdManager.load(this, 254);
        NativeAdManager.load(this, 255);
        giftBoxController = new GiftBoxController(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterstitialAdManager.destroyAll();//释放前插屏广告
        NativeAdManager.destroyAll();//释放原生广告
        BannerAdManager.destroyAll();//释放banner广告
    }

    private void refreshAd() {
        // A failed or already shown ad is discarded and requested again; a loaded ad not yet shown
        // is kept.
        if (NativeAdManager.hasFailed(250) || NativeAdManager.isShown(250)) {
            NativeAdManager.destroy(250);
            NativeAdManager.load(this, 250);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //动态申请权限
        switch (requestCode) {
            case 10:
                // An empty result, as on a cancelled request, counts as a denial, which shows a
                // message and closes the screen; a grant needs no action.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.request_for_external_storage_permission_denied), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Created with the instance, before onCreate runs, so initViews can fill it despite its place
     * at the end of the class.
     */
    private NativeAdSlot[] recommendAdSlots = new NativeAdSlot[2];
}
