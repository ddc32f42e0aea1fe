/*
 * Multi-choice gallery screen built on GalleryMultiActivity that adds banner ads, back-home ads,
 * statistics and file URI handling. onCreate stores the screen size and application context in the
 * shared AppConfig and registers a local receiver that clears the banner once a pay-for-ad success
 * broadcast arrives; onDestroy unregisters it. The launch source is taken from
 * GalleryTriggler.triggerFrom and cleared, then logged in onResume. initViewBinder supplies a
 * default multi-choice Property and view layout when none was registered under the intent's unique
 * key. Back presses go through doBack, and activities started for a result get file URIs turned
 * into FileProvider content URIs.
 */
package com.melnetor.gallery;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnetor.ads.scene.BackHomeAd;
import com.melnetor.ads.view.CollageGalleryTopBannerAds;
import com.melnetor.analytics.StatHelper;
import com.melnetor.analytics.TemplateStat;
import com.melnetor.filter.R;
import com.melnetor.gallery.version2.GalleryMultiActivity;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.CutoutLayoutHelper;
import com.melnetor.util.ClickThrottle;
import com.melnetor.util.ScreenSize;
import com.melnetor.util.SettingsProvider;
import com.melnetor.util.ViewClickEffect;

import java.io.File;

public class GalleryMultiActivityExtend extends GalleryMultiActivity {

    /**
     * Shared singleton; onCreate writes display size and context into it, and canLoadAd and
     * canShowAd read its VIP state.
     */
    private final AppConfig mConfig = AppConfig.getInstance();
    /**
     * Launch source read from GalleryTriggler in onCreate and used for statistics in onResume.
     */
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSize screenSize = SettingsProvider.INSTANCE.getScreenSize(this);
        // The screen width and height are stored in the shared config fields named displayWidth
        // and displayHeight.
        mConfig.displayWidth = screenSize.getWidth();
        mConfig.displayHeight = screenSize.getHeight();
        mConfig.appContext = getApplicationContext();
        // The action is the package name followed by ".pay.for.ad.success"; the matching
        // unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverPayForAdSuccess, new IntentFilter(getPackageName() + ".pay.for.ad.success"));

        // On Lollipop and later the grey top line is hidden when the layout has one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View greyLineView = findViewById(R.id.top_line);
            if (greyLineView != null) {
                greyLineView.setVisibility(View.GONE);
            }
        }
        from = GalleryTriggler.triggerFrom;
        // Cleared right after reading, so a later launch that sets no source records an empty one
        // and onResume skips the source statistics.
        GalleryTriggler.triggerFrom = "";

        initBannerAd();
    }

    @Override
    public void initControls(LayoutInflater _layoutInflater) {
        super.initControls(_layoutInflater);
        if (mTvBack != null) {
            // The back text runs the same path as the hardware back key.
            mTvBack.setOnClickListener(_view -> doBack());
        }
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * In image browsing mode back goes to the parent handling; otherwise a back-home ad is shown
     * under "collagealbum" and the activity finishes from onAdSkipped.
     */
    private void doBack() {
        if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() == View.VISIBLE) { //点击大图浏览时的返回
            super.onBackPressed();
        } else {
            BackHomeAd.getInstance().showBackHomeAd(GalleryMultiActivityExtend.this, "collagealbum", true, new BackHomeAd.BackHomeCallback() {
                @Override
                public void onAdSkipped() {
                    finish();
                }

                @Override
                public void onAdCompleted() {

                }
            });
        }
    }

    private void initBannerAd() {
        RelativeLayout adLayout = findViewById(com.melnetor.common.R.id.top_banner_50);
        // The banner loads only for non-VIP users and only when the layout contains the top banner
        // container.
        if (canLoadAd() && adLayout != null) {
            CollageGalleryTopBannerAds collageGalleryTopBannerAds = new CollageGalleryTopBannerAds(this, adLayout);
            collageGalleryTopBannerAds.loadAd();
        }
    }

    @Override
    protected void initViewBinder(LayoutInflater _layoutInflater) {
        // The long extra "uniquekey", 0 when absent, selects the Property registered with Gallery.
        mUniqueKey = getIntent().getLongExtra("uniquekey", 0);
        mProperty = Gallery.getProperty(mUniqueKey);
        if (mProperty == null) {
            // With no registered Property, defaults to multi-choice without camera, no upper count
            // in practice and no fixed count.
            mProperty = new Property();
            mProperty.enableCamera = false;
            mProperty.multiChoice = true;
            mProperty.multiMaxChooseNumber = Integer.MAX_VALUE;
            mProperty.multiLimitChooseNumber = 0;
        }

        mPhotoMaxNumber = mProperty.multiMaxChooseNumber;
        // A non-zero multiLimitChooseNumber turns on the fixed-count mode with that number; 0
        // leaves it off.
        if (mProperty.multiLimitChooseNumber != 0) {
            mBooleanLimitPhotoNumber = true;
            mLimitPhotoNumber = mProperty.multiLimitChooseNumber;
        }

        // The view binder is cached on the Property, so the layout is inflated and bound only the
        // first time for that Property.
        if (mProperty.viewBinder == null) {
            View rootView = _layoutInflater.inflate(com.melnetor.selfie.R.layout.activity_gallery_multi_content_layout, null);
            mProperty.viewBinder = Property.ViewBinder.build()
                    .addRoot(rootView)
                    .addTopLayout(
                            com.melnetor.common.R.id.rl_top_layout_gallery,
                            com.melnetor.common.R.id.top_back, //返回
                            com.melnetor.common.R.id.top_title, // 文件夹名称
                            0,
                            0)
                    .addGalleryExtraMultiLayout(
                            com.melnetor.common.R.id.layout_multiphotolayout,
                            com.melnetor.common.R.id.two_btn_left, // 选择图片时 取消按钮
                            com.melnetor.common.R.id.tv_select_num, // 选择数量
                            com.melnetor.common.R.id.two_btn_right //确定按钮
                    )
                    .addGalleryPhotoLayout(com.melnetor.common.R.id.fm_gallerylayout)
                    .addMultiBrowseLayout(com.melnetor.common.R.id.viewpage_li,
                            com.melnetor.common.R.id.fm_touchviewpager_parent,
                            com.melnetor.common.R.id.top_title,
                            com.melnetor.common.R.id.iv_extra, //编辑
                            com.melnetor.common.R.id.fm_confirm //浏览状态下确定按钮
                    );
        }

        // Everything below looks views up through this binder's root layout.
        mViewBinder = mProperty.viewBinder;

        ViewClickEffect.applyClickEffect(mViewBinder.rootLayout.findViewById(com.melnetor.common.R.id.top_back));

        TextView mTopTitle = mViewBinder.rootLayout.findViewById(com.melnetor.common.R.id.top_title);
        if (mTopTitle != null) {
            ViewClickEffect.applyClickEffect(mTopTitle);
            // Tapping the title opens or closes the folder list through onFolderClick and flips
            // the title's selected state to match.
            mTopTitle.setOnClickListener(_view -> {
                onFolderClick();
                mTopTitle.setSelected(!mTopTitle.isSelected());
            });
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Cutout handling is applied to every view set as content, after the parent has installed
        // it.
        CutoutLayoutHelper.INSTANCE.applyCutoutLayoutToView(this, view);
    }

    @Override
    protected void onGalleryConfirmClick() {
        // The parent's confirm runs only when ClickThrottle.tryPass returns true, so fast repeated
        // taps do not confirm twice.
        if (ClickThrottle.tryPass()) {
            super.onGalleryConfirmClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // "toback" names the class to return to; when it names another class this activity
            // passes the same value on with RESULT_OK and finishes, so the chain of activities
            // closes until the named one.
            if (data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                Intent intent = new Intent();
                intent.putExtra("toback", data.getStringExtra("toback"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onBrowseConfirmClick() {
        // Any exception from the parent's browse confirm is printed and not rethrown.
        try {
            super.onBrowseConfirmClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish uses the slide-back transition.
        overridePendingTransition(com.lanrovo.sdk.R.anim.slide_in_back, com.lanrovo.sdk.R.anim.slide_out_back);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri dataUri = intent.getData();
            if (dataUri != null && dataUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                File file = new File(dataUri.getPath());
                try {
                    dataUri = FileProvider.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", file);
                } catch (Exception e) {
                    // When no content URI can be made for the file, the activity is not started at
                    // all.
                    return;
                }
                intent.setData(dataUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            dataUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (dataUri != null && dataUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                File file = new File(dataUri.getPath());
                try {
                    dataUri = FileProvider.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", file);
                } catch (Exception e) {
                    return;
                }
                intent.putExtra(Intent.EXTRA_STREAM, dataUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        super.startActivityForResult(intent, requestCode);
        // Every activity started for a result uses the slide-in transition.
        overridePendingTransition(com.lanrovo.sdk.R.anim.slide_in, com.lanrovo.sdk.R.anim.slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs "gallery_onresume" with the launch source only when one was recorded in onCreate.
        if (!TextUtils.isEmpty(from)) {
            StatHelper.onEventWithParam(this, "gallery_onresume", "from", from);
        }
        // A "collage" launch also logs the collage album show event.
        if (TextUtils.equals(from, "collage")) {
            TemplateStat.logEvent(this, "collage_album_show");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the loaded buckets once the parent's teardown has run.
        if (mDataBuckets!=null)
        {
            mDataBuckets.clear();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverPayForAdSuccess);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; on a pay-for-ad success it clears the
     * banner.
     */
    private final BroadcastReceiver mReceiverPayForAdSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearAdView();
        }
    };

    @Override
    public boolean canLoadAd() {
        // Ads load and show only for non-VIP users; both checks read the same flag.
        return !mConfig.isVip();
    }

    @Override
    public boolean canShowAd() {
        return !mConfig.isVip();
    }

    @Override
    public void clearAdView() {
        // When the banner container is not in the layout, findViewById returns null and the
        // resulting exception is caught and printed.
        try {
            RelativeLayout adLayout = findViewById(com.melnetor.common.R.id.top_banner_50);
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
