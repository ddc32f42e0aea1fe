/*
 * Shows the share screen for a saved photo or video, with a two-button bar below the share
 * overlay, a promoted-app slot, and a banner ad or fallback image. onCreate reads the media path
 * and caller flags from the launching intent, and initViews uses them with remote-config strings
 * and installed-package checks to pick the button labels, icons and targets. onClick then either
 * finishes with a "toback" result and a from_type value in appGlobals for the caller to route on,
 * or posts EventBus events and finishes. ShareOverlayView gets the image path, a lazy URI supplier
 * and returnHandler, through which it can close this screen with a return code. onResume queues
 * the rate prompt, which uses SharedPreferences counters and is shown at most once per
 * appGlobals.hasShownPromo.
 */
package com.melnetor.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melnetor.ads.minovik.MinovikAdAdapter;
import com.melnetor.ads.scene.AdFacade;
import com.melnetor.ads.scene.BackHomeAd;
import com.melnetor.analytics.AdLogger;
import com.melnetor.analytics.AdjustTracker;
import com.melnetor.analytics.ResourceTypes;
import com.melnetor.analytics.StatAliasI;
import com.melnetor.analytics.StatHelper;
import com.melnetor.analytics.TemplateStat;
import com.melnetor.d.EventPair;
import com.melnetor.util.ChannelInfo;
import com.melnetor.util.CommonUtils;
import com.melnetor.util.NetworkUtils;
import com.melnetor.util.RateChecker;
import com.melnetor.util.RateDialog;
import com.melnetor.util.ViewClickEffect;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.CutoutLayoutHelper;
import com.melnetor.selfie.FilmoraGoProActivity;
import com.melnetor.selfie.InstaStoryProActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.likee.LikeeManager;
import com.melnetor.selfie.likee.LikeeProActivity;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.utils.MinovikError;
import com.cydelor.service.stub.StubEncryptor;
import com.cydelor.share.sharetarget.ShareLauncher;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.share.ui.widget.ShareOverlayView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Hosts the share targets, the ad root view and the button bar; it is set up in initViews and
     * released in onDestroy.
     */
    ShareOverlayView overlayView;
    RelativeLayout topCameraLayout;
    ImageView shareBackImage;
    ImageView shareCameraImage;
    private ImageView recommendImage;
    private LinearLayout buttonLayout;

    private LinearLayout leftLayout = null;
    private LinearLayout rightLayout = null;
    private ImageView rightImage = null;
    private TextView leftText = null;
    private TextView rightText = null;
    /**
     * Never read or written by the code in this class.
     */
    private int pendingAction = 0;
    /**
     * Starts from AppConfig, is forced false for the browse-image caller, then passed to the
     * overlay.
     */
    boolean shareOptionsEnabled = false;
    private Uri shareUri;
    private String imagePath;

    private int callFromCollage; //判断是否来自collagelist中的某一张图片
    private String shareSource = "from_camera"; //分享页的来源 用于统计

    /**
     * Read from the "share_from_activity" extra in initViews, default 1. It drives the left label
     * and icon, the onResume events and the navigation in onClick; 1 is treated as camera.
     */
    private int sourceType = 1;

    /**
     * Target of the right button; initViews fills storeLink, targetPackage and targetActivity
     * together, and openStoreOrApp reads them.
     */
    private String storeLink = null;
    private String targetPackage = null;
    private Class targetActivity = null;

    /**
     * Target of the separate recommend image, chosen in initRecommendButton by the same
     * installed-package rules as the right button.
     */
    private String recommendPackage = null;
    private String recommendUrl = null;

    public boolean usesTransparentStatus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before setupStatusBar and initViews, because both look up views
        // in it.
        setContentView(R.layout.activity_share);

        setupStatusBar();

        Intent intent = getIntent();
        shareUri = intent.getData();
        imagePath = intent.getStringExtra("shareImagePath");
        appGlobals.putString("path",imagePath);

        // Default 1; the value 3 marks a collage caller and changes the left label, the
        // left-button route and the back-button event.
        callFromCollage = intent.getIntExtra("shareActivityCallFromCollage", 1);

        initViews();

        // The banner is only requested for non-VIP users; VIP users get neither the banner nor the
        // recommend-image fallback that a failed load shows.
        if( !AppConfig.getInstance().isVip() ) {
            loadAd();
        }
    }

    protected void setupStatusBar() {
        CutoutLayoutHelper.INSTANCE.applyCutoutLayout(this, topCameraLayout, true, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the shared share-launch state each time the screen comes back to the foreground.
        ShareLauncher.reset();
        // Queued on messageHandler rather than run inline, so the prompt opens after resume
        // finishes; showRateDialog checks isFinishing for that reason.
        messageHandler.post(this::showRateDialog);

        StatHelper.onEvent(getApplicationContext(),"share_onresume");


        // sourceType is already set by initViews, which runs in onCreate before the first
        // onResume. Values not listed here, for example 6 or 11, log only the generic
        // share_onresume event.
        switch (sourceType) {
            case 1:
                StatHelper.onEventWithParam(this, "share_show", "from", "camera");
                TemplateStat.onEvent(this,"camera_share_show");
                break;
            case 8:
            case 9:
            case 10:
                StatHelper.onEventWithParam(this,"share_show", "from", "template");
                TemplateStat.onEvent(this,"template_share_show");
                break;
            case 0:
                StatHelper.onEventWithParam(this,"share_show", "from", "edit");
                TemplateStat.onEvent(this,"edit_share_show");
                break;
            case 3:
                StatHelper.onEventWithParam(this,"share_show", "from", "collage");
                TemplateStat.onEvent(this,"collage_share_show");
                break;
        }

    }

    @Override
    protected void onDestroy() {

        // The right icon's animation is cleared before teardown, so nothing keeps animating after
        // the view is gone.
        if (rightImage != null) {
            rightImage.clearAnimation();
        }

        super.onDestroy();
        overlayView.release();
        // Frees the banner loaded under the same id in loadAd.
        AdFacade.INSTANCE.releaseBanner("31");
    }

    public void navigateHome() {
        // Same route as the home button's default branch: from_type 15 with the main activity as
        // the "toback" target.
        finishWithTarget(15, "com.melnetor.main.MainActivity");
    }

    /**
     * The order matters. The overlay gets its inputs first, the recommend slot is set up, and then
     * the two-button layout is inflated into the overlay's button_layout. Later checks overwrite
     * earlier ones, so the last match decides the left label and shareSource.
     */
    private void initViews() {
        shareBackImage = findViewById(R.id.share_back_image);
        shareCameraImage = findViewById(R.id.share_camera_image);
        topCameraLayout = findViewById(R.id.top_camera_rl);

        overlayView = findViewById(R.id.share_overlay_view);
        overlayView.setFromActivity(callFromCollage);
        overlayView.setReturnHandler(returnHandler);
        // Passes a method reference, so the URI is only built when the overlay asks for it.
        overlayView.setShareInfo(imagePath, this::getShareUri);

        buttonLayout = overlayView.findViewById(R.id.button_layout);
        initRecommendButton();

        View.inflate(this, R.layout.have_two_button, buttonLayout);
        leftLayout = buttonLayout.findViewById(R.id.ll_left);
        rightLayout = buttonLayout.findViewById(R.id.ll_right);
        rightImage = buttonLayout.findViewById(R.id.iv_right);
        leftText = buttonLayout.findViewById(R.id.tv_left);
        rightText = buttonLayout.findViewById(R.id.tv_right);
        rightText.setSelected(true);

        // Read here, before the left icon and the label rules that depend on it.
        sourceType = getIntent().getIntExtra("share_from_activity", 1);

        ImageView iv_left = leftLayout.findViewById(R.id.iv_left);
        // Camera callers (1) get the camera icon; all others get the continue icon.
        iv_left.setImageResource(sourceType == 1 ?
                R.drawable.sharepage_camera_selector : R.drawable.sharepage_continue_selector);


        // -1 means no override: the label from the inflated layout stays.
        int textId = -1;
        if (getIntent().getIntExtra("shareActivityCallFromGallery", 1) == 2) {
            rightLayout.setVisibility(View.INVISIBLE);
            textId = com.melnetor.common.R.string.from_share_toto_galler;
            shareSource = "from_gallery";
        }
        shareOptionsEnabled =AppConfig.getInstance().isShareOptionEnabled(this);

        int share_token = getIntent().getIntExtra("shareActivityCallFromBrowseimage", 1);
        // The browse-image caller (5) hides the right button and turns off share options. For an
        // .mp4 path the whole left button is disabled, because there is nothing to edit.
        if (share_token == 5) {
            rightLayout.setVisibility(View.INVISIBLE);
            shareOptionsEnabled = false;
            shareSource = "from_browse";
            if (imagePath!=null && imagePath.endsWith(".mp4")){
             // 视频
                leftLayout.setEnabled(false);
                leftLayout.findViewById(R.id.iv_left).setEnabled(false);
                leftLayout.findViewById(R.id.tv_left).setEnabled(false);
            }
            textId = com.melnetor.common.R.string.from_share_to_galler;
        }

        //分享时继续 编辑 按钮文字本地化 记录来源
        if (getIntent().getIntExtra("shareActivityCallFromCollage", 1) == 3) {
            textId = com.melnetor.common.R.string.from_share_toto_collage;
            shareSource = "from_gallerycollage";
        }

        // The sourceType checks come last and override the caller-flag labels. For example, a
        // gallery caller (2) with sourceType 7 ends up with from_share_to_galler, not
        // from_share_toto_galler.
        if (sourceType == 6) {
            textId = com.melnetor.common.R.string.makeup_name;
        } else if (sourceType == 7 || sourceType == 8 || sourceType == 10) {
            textId = com.melnetor.common.R.string.from_share_to_galler;
        } else if (sourceType == 9) {
            textId = com.melnetor.common.R.string.text_resources_list_tab_collage;
        }
        if (textId != -1) {
            leftText.setText(textId);
        }

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        shareCameraImage.setOnClickListener(this);
        shareBackImage.setOnClickListener(this);

        ViewClickEffect.apply(leftLayout);
        ViewClickEffect.apply(rightLayout);
        ViewClickEffect.apply(shareBackImage);
        ViewClickEffect.apply(shareCameraImage);

        overlayView.setShareOptionsEnabled(shareOptionsEnabled);

        //右侧 应用推荐 位
        String recommendSwitch = StubEncryptor.getInstance().getString("ss_share_recommend_btn_switcher"); //是否使用右侧推荐位
        String recommendLink = StubEncryptor.getInstance().getString("ss_share_recommend_btn_link_285"); //推荐位跳转链接
        String recommendImgUrl = StubEncryptor.getInstance().getString("ss_share_recommend_btn_thumb"); //推荐位图标 URL地址
        String recommendText = StubEncryptor.getInstance().getString("ss_share_recommend_btn_name"); //推荐位文案

        // An empty switch value leaves the recommend slot on; any non-empty value other than "1"
        // turns it off.
        boolean isRecommend = true;
        if (!TextUtils.isEmpty(recommendSwitch)) {
            isRecommend = "1".equals(recommendSwitch);
        }

        // When this holds, the right button opens the story screen in openStoreOrApp, and none of
        // the store-target and remote-config logic below runs.
        likeeShown = LikeeManager.INSTANCE.isShowLikee(this);
        if (likeeShown) {
            rightLayout.setVisibility(View.VISIBLE);
            rightText.setText("Story");
            rightImage.setImageResource(com.melnetor.common.R.drawable.icon_share_likee);
        } else {
            rightText.setText(getResources().getString(com.melnetor.common.R.string.mainact_str_recommend));
            // Below API 24 the default target is always used. From API 24 the alternate target is
            // used only when the default package is installed and the alternate one is not; that
            // case also recolours the rating strip.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                rightImage.setImageResource(com.melnetor.common.R.drawable.icon_share_story);
                targetPackage = "instagramstory.maker.unfold";
                storeLink = "https://play.google.com/store/apps/details?id=" + targetPackage + "&referrer=utm_source%3Dssdefault_link";
                targetActivity = InstaStoryProActivity.class;
            } else if (CommonUtils.isPackageInstalled(getApplicationContext(), "instagramstory.maker.unfold")) {
                if (CommonUtils.isPackageInstalled(getApplicationContext(), "com.wondershare.filmorago")) {
                    rightImage.setImageResource(com.melnetor.common.R.drawable.icon_share_story);
                    targetPackage = "instagramstory.maker.unfold";
                    storeLink = "https://play.google.com/store/apps/details?id=" + targetPackage + "&referrer=utm_source%3Dssdefault_link";
                    targetActivity = InstaStoryProActivity.class;
                } else {
                    rightImage.setImageResource(com.melnetor.common.R.drawable.icon_slideshow_share);
                    targetPackage = "com.wondershare.filmorago";
                    storeLink = "https://play.google.com/store/apps/details?id=" + targetPackage + "&referrer=utm_source%3Dgx_selfie";
                    targetActivity = FilmoraGoProActivity.class;
                    overlayView.findViewById(R.id.share_overlay_ratingus).setBackgroundColor(Color.parseColor("#D77BFC"));
                }

            } else {
                rightImage.setImageResource(com.melnetor.common.R.drawable.icon_share_story);
                targetPackage = "instagramstory.maker.unfold";
                storeLink = "https://play.google.com/store/apps/details?id=" + targetPackage + "&referrer=utm_source%3Dssdefault_link";
                targetActivity = InstaStoryProActivity.class;
            }

            if (isRecommend) {
                // If any of the three remote values is missing, the default target stays and the
                // show event is logged at once.
                if (TextUtils.isEmpty(recommendLink) || TextUtils.isEmpty(recommendImgUrl) || TextUtils.isEmpty(recommendText)) {
                    ResourceTypes.onEvent(getApplicationContext(), "share_introduce_probtn_show");
                } else {
                    // take the package name from the market link
                    if (recommendLink.contains("https://play.google.com/store/apps/details?id=")) {
                        int start = recommendLink.indexOf("id=");
                        int end = recommendLink.indexOf("&");
                        if (end > 0) {
                            targetPackage = recommendLink.substring(start + 3, end);
                        } else {
                            targetPackage = recommendLink.substring(start + 3, recommendLink.length());
                        }
                    }

                    // Only a locally cached copy of the remote icon is used. If there is none,
                    // nothing is loaded, the default text and link stay, and no show event is
                    // logged.
                    String localPath = ShopApiManager.getLocalImagePath(this, recommendImgUrl);

                    if (!TextUtils.isEmpty(localPath)) {
                        // targetPackage has already been replaced above. The text and storeLink
                        // switch to the remote values only once the icon actually loads.
                        Glide.with(this).load(localPath).listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                rightText.setText(recommendText);
                                storeLink = recommendLink;
                                ResourceTypes.onEvent(getApplicationContext(), "share_introduce_probtn_show");
                                // Returning false lets Glide still place the image into
                                // rightImage.
                                return false;
                            }
                        }).into(rightImage);
                    }
                }
                rightLayout.setVisibility(View.VISIBLE);
            } else {
                rightLayout.setVisibility(View.GONE);
            }
        }
    }

    private Uri getShareUri() {
        // From API 29 with a known path, a content URI is built through FileProvider under the
        // "<package>.provider" authority. Otherwise the intent's data URI is used, which may be
        // null.
        if(!TextUtils.isEmpty(imagePath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = new File(imagePath);
            return FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
        } else {
            return shareUri;
        }
    }

    private void initRecommendButton() {

        recommendImage = findViewById(R.id.iv_recommend_image);
        recommendImage.setOnClickListener(this);

        // Uses the same package rules as the right button, but only the alternate target changes
        // the image; otherwise the layout's image stays. The image is made visible only by
        // showRecommendFallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            recommendPackage = "instagramstory.maker.unfold";
            recommendUrl = "https://play.google.com/store/apps/details?id=" + recommendPackage + "&referrer=utm_source%3Dssdefault_link";
        } else if (CommonUtils.isPackageInstalled(getApplicationContext(), "instagramstory.maker.unfold")) {
            if (CommonUtils.isPackageInstalled(getApplicationContext(), "com.wondershare.filmorago")) {
                recommendPackage = "instagramstory.maker.unfold";
                recommendUrl = "https://play.google.com/store/apps/details?id=instagramstory.maker.unfold&referrer=utm_source%3Dssdefault_link";
            } else {
                recommendPackage = "com.wondershare.filmorago";
                recommendUrl = "https://play.google.com/store/apps/details?id=com.wondershare.filmorago&referrer=utm_source%3Dgx_selfie";
                recommendImage.setImageResource(com.melnetor.common.R.drawable.icon_slideshow_banner);
            }
        } else {
            recommendPackage = "instagramstory.maker.unfold";
            recommendUrl = "https://play.google.com/store/apps/details?id=instagramstory.maker.unfold&referrer=utm_source%3Dssdefault_link";
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.iv_recommend_image:
                // If the app is installed, its launcher entry is opened; a null launch intent
                // opens nothing. Otherwise recommendUrl is opened in the store.
                if (CommonUtils.isPackageInstalled(this, recommendPackage)) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(recommendPackage);
                    if (launchIntent != null) {
                        launchIntent.setAction(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(launchIntent);
                    }
                    break;
                }
                Uri recommendUri = Uri.parse(recommendUrl);
                try {
                    // The Play Store app is preferred when present; otherwise any activity that
                    // can view the link is used. A toast is shown if none exists.
                    if (CommonUtils.isPackageInstalled(this, "com.android.vending")) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, recommendUri);
                        marketIntent.setPackage("com.android.vending");
                        startActivity(marketIntent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, recommendUri));
                    }
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), com.melnetor.common.R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_left:
                // type is set only for the gallery, collage, browse and camera routes; sources 6
                // to 10 leave it null and log no sharepage_nextitem_click.
                String type = null;
                // The caller flags are checked before sourceType. A gallery caller therefore goes
                // to from_type 13 even if callFromCollage is 3.
                if (getIntent().getIntExtra("shareActivityCallFromGallery", 1) == 2) {
                    finishWithTarget(13, "com.melnetor.main.MainActivity");
                    StatHelper.onEvent(getApplicationContext(), "sharePage_continue_edit_click");
                    type = "togalleryedit";
                } else if (callFromCollage == 3) {
                    finishWithTarget(14, "com.melnetor.main.MainActivity");
                    StatHelper.onEvent(getApplicationContext(), "sharePage_continue_collage_click");
                    type = "tocollage";
                } else if (getIntent().getIntExtra("shareActivityCallFromBrowseimage", 1) == 5) {
                    StatHelper.onEvent(getApplicationContext(), "sharePage_edit_click");
                    finishWithTarget(12, "com.melnetor.main.MainActivity");
                    type = "toeditor";
                }  else if (sourceType == 6) {
                    StatHelper.onEventWithParam(getApplicationContext(), "share_photobooth_click", "share_channel", shareSource);
                    finishWithTarget(17, "com.melnetor.main.MainActivity");
                } else if (sourceType == 7) {
                    // Template-style sources (7 to 10) do not return a result. Each posts its own
                    // integer event on EventBus and finishes.
                    EventBus.getDefault().post(31);
                    finish();
                } else if (sourceType == 8) {
                    EventBus.getDefault().post(91);
                    finish();
                } else if (sourceType == 9) {
                    EventBus.getDefault().post(92);
                    finish();
                } else if (sourceType == 10) {
                    EventBus.getDefault().post(93);
                    finish();
                } else {
                    // Source 11 returns to the camera activity and every other source to the main
                    // activity; both use from_type 19 and the same click event.
                    if (sourceType == 11) {
                        StatHelper.onEvent(getApplicationContext(), "sharePage_selfie_click");
                        finishWithTarget(19, "com.melnetor.selfie.camera.CameraActivity");
                    } else {
                        StatHelper.onEvent(getApplicationContext(), "sharePage_selfie_click");
                        finishWithTarget(19, "com.melnetor.main.MainActivity");
                    }
                    type = "tocamera";
                }

                if (!TextUtils.isEmpty(type)) {
                    StatAliasI.onEventWithParam(getApplicationContext(), "sharepage_nextitem_click", "continue", type);
                }

                break;
            case R.id.ll_right:
                openStoreOrApp(this);
                break;
            case R.id.share_back_image:
                //分享时 返回 键 记录来源 用于统计
                if (callFromCollage == 3) {
                    StatHelper.onEvent(getApplicationContext(), "collage_sharepage_back_click");
                } else if (sourceType == 9) {
                    EventBus.getDefault().post(92);
                } else if (sourceType == 10) {
                    EventBus.getDefault().post(93);
                }

                ResourceTypes.onEvent(getApplicationContext(), "sharepage_backbtn_click");
                finish();
                break;
            case R.id.share_camera_image:
                //返回首页 处理广告
                BackHomeAd.getInstance().showBackHomeAd(this, "share", false, new BackHomeAd.BackHomeCallback() {
                    @Override
                    public void onAdSkipped() {
                        // Source 7 posts only 0. Sources 8 to 10 also post a home EventPair.
                        // Source 3 sets the same result as finishWithTarget(15, ...) but also
                        // posts the home event.
                        if (sourceType == 7) {
                            EventBus.getDefault().post(0);
                            finish();
                        } else if (sourceType == 8) {
                            EventBus.getDefault().post(0);
                            EventBus.getDefault().post(new EventPair("home", "home"));
                            finish();
                        } else if (sourceType == 9) {
                            EventBus.getDefault().post(0);
                            EventBus.getDefault().post(new EventPair("home", "home"));
                            finish();
                        } else if (sourceType == 10) {
                            EventBus.getDefault().post(0);
                            EventBus.getDefault().post(new EventPair("home", "home"));
                            finish();
                        } else if (sourceType == 3) {
                            appGlobals.putInt("from_type", 15);
                            Intent intent = new Intent();
                            intent.putExtra("toback", "com.melnetor.main.MainActivity");
                            setResult(RESULT_OK, intent);
                            EventBus.getDefault().post(new EventPair("home", "home"));
                            finish();
                        } else {
                            finishWithTarget(15, "com.melnetor.main.MainActivity");
                        }
                    }

                    @Override
                    public void onAdCompleted() {

                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Set once in initViews from LikeeManager and read by openStoreOrApp.
     */
    private boolean likeeShown = false;
    /**
     * The parameter id is the activity used to check packages and start intents. Only a successful
     * launch of an installed target logs "SweetSelfiePro" and returns early. Every other path,
     * including the story screen and an installed app with no launch intent, logs "Market" at the
     * end.
     */
    private void openStoreOrApp(Activity id) {
        if (likeeShown) {
            LikeeProActivity.start(id);
        } else {
            if (CommonUtils.isPackageInstalled(id, targetPackage)) {
                Intent intent = id.getPackageManager().getLaunchIntentForPackage(targetPackage);
                if (intent != null) {
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    id.startActivity(intent);
                    ResourceTypes.onEventWithParam(this, "share_introduce_probtn_click", "open", "SweetSelfiePro");
                    return;
                }
            } else if (TextUtils.equals(targetPackage, "instagramstory.maker.unfold") || TextUtils.equals(targetPackage, "com.wondershare.filmorago")) {
                Intent intent = new Intent();
                intent.setClass(this, targetActivity);
                intent.putExtra("from", "sharepage");
                startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(storeLink)) {
                    openStoreLink(storeLink);
                }
            }
        }
        ResourceTypes.onEventWithParam(this, "share_introduce_probtn_click", "open", "Market");
    }

    /**
     * A missing store handler is only logged, unlike the recommend image, which shows a toast.
     */
    private void openStoreLink(String link) {
        Uri uri = Uri.parse(link);
        try {
            if (CommonUtils.isPackageInstalled(this, "com.android.vending")) {
                Intent share_i = new Intent(Intent.ACTION_VIEW, uri);
                share_i.setPackage("com.android.vending");
                startActivity(share_i);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Passing -1 skips writing from_type. The caller receives RESULT_OK with "toback" naming the
     * activity to return to.
     */
    protected void finishWithTarget(int type,String targetActivity) {
        if (type != -1) {
            appGlobals.putInt("from_type", type);
        }

        Intent intent = new Intent();
        intent.putExtra("toback", targetActivity);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        // Request 23 passes a child's "toback" target up through this screen. A target naming this
        // class, or no target, leaves it open. Either way, the switch below is skipped.
        if (arg0 == 23) {
            if (arg2 != null && arg2.hasExtra("toback")
                    && !this.getClass().getCanonicalName().equals(arg2.getStringExtra("toback"))) {
                Intent data = new Intent();
                data.putExtra("toback", arg2.getStringExtra("toback"));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            return;
        }
        switch (arg0) {
            case 4931:
                // Request 4931 with data closes the screen through returnHandler with return type
                // 5.
                if (arg2 == null) {
                    return;
                }
                Message message = new Message();
                message.what = 5;
                returnHandler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    /**
     * Shared with the overlay through setReturnHandler. Codes 0 to 6 and 8 finish this screen with
     * "shareActivityReturnType" set to that code. Code 9 is ignored, and any other code goes to
     * the default Handler.
     */
    private final Handler returnHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            Intent data = new Intent();

            switch (msg.what){
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    data.putExtra("shareActivityReturnType", msg.what);
                    setResult(Activity.RESULT_OK, data);

                    finish();
                    break;
                case 9:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Returns a fixed false.
     */
    protected boolean canShowAds() {
        return false;
    }

    private void loadAd() {
        // With no network the banner is never requested, and the recommend image is shown instead.
        if( !NetworkUtils.isNetworkAvailable(this) ) {
            Log.e("LanrovoAdSdk", "Network error, no request.");
            showAdFallback();
            return;
        }
        AdFacade.INSTANCE.isBannerReady("31");
        AdFacade.INSTANCE.loadBanner("31", new MinovikAdAdapter() {
            @Override
            public void onAdEvent(MinovikAd ad, String event) {
                super.onAdEvent(ad, event);
                if (AppConfig.getInstance().isVip()) {
                    return;
                }
                ShareActivity.this.runOnUiThread(this::showAd);

            }

            private void showAd( ){
                ViewGroup bannerAdsRootView = (ViewGroup) overlayView.getAdRootView();
                View bannerView = AdFacade.INSTANCE.getBannerView("31");
                if( bannerView != null && bannerAdsRootView != null ) {
                    FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp2.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                    lp2.leftMargin = 0;
                    lp2.topMargin = 0;
                    lp2.rightMargin = 0;
                    lp2.bottomMargin = 0;
                    // The root is cleared and the banner detached from any old parent first,
                    // because a View with a parent cannot be added to another ViewGroup.
                    bannerAdsRootView.removeAllViews();
                    if (bannerView.getParent() != null) {
                        final ViewParent parent = bannerView.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup)parent).removeView(bannerView);
                        }
                    }
                    bannerAdsRootView.addView(bannerView, lp2);
                    bannerAdsRootView.setVisibility(View.VISIBLE);
                    ShareActivity.this.onAdShown();
                }

            }

            @Override
            public void onAdLoadFailed(String msg, MinovikError error) {
                super.onAdLoadFailed(msg, error);
                showAdFallback();
            }
        });
    }

    private void showAdFallback() {
        runOnUiThread(this::showRecommendFallback);
    }

    /**
     * Hides the ad area and shows the recommend image in its place. Null checks cover a call
     * before initViews has set the views.
     */
    private void showRecommendFallback() {
        if (overlayView != null) {
            overlayView.getAdRootView().setVisibility(View.GONE);
        }
        if (recommendImage != null) {
            recommendImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A shown banner hides both the rating strip and the recommend image, so only the ad occupies
     * that area.
     */
    private void onAdShown() {
        AdLogger.logBannerShow(this, "ad_share");
        StatHelper.onEvent(this, "ad_share_banner");
        AdjustTracker.trackEvent("n5lzl2");
        overlayView.findViewById(R.id.share_overlay_ratingus).setVisibility(View.GONE);
        if (recommendImage != null) {
            recommendImage.setVisibility(View.GONE);
        }
    }

    public void showRateDialog() {
        // Needed because the call is queued in onResume and may run after finish.
        if (isFinishing()) {
            return;
        }
        ChannelInfo channelConfig = ChannelInfo.getInstance(getApplicationContext());
        HashSet<String> excludedChannels = channelConfig.getExcludedChannels();
        String channel = channelConfig.getChannel();
        // Skipped if a promo was already shown in this process, if the device country is ID, or if
        // the channel is excluded.
        if (!appGlobals.hasShownPromo && !Locale.getDefault().getCountry().equalsIgnoreCase("ID") && !excludedChannels.contains(channel)) {
            SharedPreferences sharedPreferences = getSharedPreferences("likeapp20151130", 0);
            // When updateStoredVersionName reports true, the stored counters are cleared, so both
            // later start from their default of 1.
            if (appGlobals.updateStoredVersionName("likeapp20151130")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();
            }
            int launchCount = sharedPreferences.getInt("launchCountIn7days", 1);
            int rateCount = sharedPreferences.getInt("ratecount", 1);
            // After three prompts (ratecount 4 or more) the dialog is never asked for again.
            if (rateCount > 3) {
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // ask again only after the launch count has reached 2^rateCount
            if (((rateCount == 1 && launchCount == 1) || launchCount >= Math.pow(2.0, rateCount))
                    && RateChecker.canRate(this)
                    && !sharedPreferences.getBoolean("likeappOk", false) && !appGlobals.hasShownPromo) {
                CommonUtils.markDateRecorded(sharedPreferences);
                RateDialog.show(this, false);
                appGlobals.hasShownPromo = true;
                // Raising ratecount doubles the launch count needed next time; hasShownPromo
                // blocks any further prompt for the rest of this process.
                editor.putInt("ratecount", rateCount + 1);
                editor.apply();
            }
        }
    }
}
