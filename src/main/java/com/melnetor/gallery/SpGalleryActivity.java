/*
 * Gallery screen for picking one photo to feed a template effect. onCreate reads the template
 * parameters from the launching intent and prepares the preset sample images, then the base
 * gallery builds the views through initViewBinder and initControls. A photo event reaches
 * onPhotoChoose, which checks the image and the network, stores the path as the only element, and
 * has finishLogic send every template parameter on through StEffectIntentRouter. An optional
 * compare image heads the grid; its animation is stopped and restarted around pause, resume and
 * the single-photo browse layout, and mPaused tells the image-load callback whether to stop it.
 */
package com.melnetor.gallery;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnetor.ads.view.CollageGalleryTopBannerAds;
import com.melnetor.analytics.StatHelper;
import com.melnetor.analytics.TemplateStat;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.util.ClickThrottle;
import com.melnetor.util.FileUtils;
import com.melnetor.util.HandlerUtils;
import com.melnetor.util.NetworkUtils;
import com.melnetor.util.ToastUtils;
import com.melnetor.util.ViewClickEffect;
import com.rendalia.selfie.mv.adapter.DraweeViewExtKt;
import com.rendalia.selfie.statictemplate.StyleTypes;
import com.rendalia.selfie.statictemplate.activity.StEffectIntentRouter;
import com.rendalia.selfie.statictemplate.cloud.CloudBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cydelor.common.utils.Logger;
import com.calnonex.component.base.utils.BitmapUtil;
import com.calnonex.component.base.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;

public class SpGalleryActivity extends SimpleGalleryActivity
{
    private static final String TAG = "SpGalleryActivity";
    /**
     * Internal files directory of the app, with a trailing separator. It is built when the class
     * loads, so AppConfig must already hold appContext by then.
     */
    private static final String PARENT_FILE = AppConfig.getInstance().appContext.getFilesDir().getAbsolutePath() + File.separator;
    /**
     * Static, so it is shared by every instance of this activity; handlePreset clears and refills
     * it on each onCreate.
     */
    private static final List<AbstractTypeItem> presetList = new ArrayList<>();

    private SimpleDraweeView mCompare;
    /**
     * The default of 1 does not survive onCreate: it is overwritten with the intent extra, or with
     * -1 when the extra is absent.
     */
    private int mType = 1;
    private CloudBean mDefaultBean;
    private String mAspectRatio, mRootPath;
    private ArrayList<String> mElementList;
    private boolean mFree, mIfFace;
    private int mElementCount, mId;
    /**
     * getStringExtra can replace this with null, so every check on it goes through
     * TextUtils.isEmpty, which treats null and "" alike.
     */
    private String mCompareImageUrl = "";
    private CardView cl_loading;
    private ImageView sp_loading;
    /**
     * Read by the webp load callback in initControls, which may finish after the activity has
     * already paused.
     */
    private boolean mPaused = false;
    private ImageView mIvGuide;
    private SpGalleryGuidePopupWindow mGuidePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = getIntent();
        mId = intent.getIntExtra("key_id", -1);
        mAspectRatio = intent.getStringExtra("key_aspect_ratio");
        mRootPath = intent.getStringExtra("key_path");
        mCompareImageUrl = intent.getStringExtra("key_template_sp_compare_path");
        mType = intent.getIntExtra("KEY_INIT_TYPE", -1);
        mDefaultBean = (CloudBean) intent.getParcelableExtra("key_cloud_style_path");
        mFree = intent.getBooleanExtra("free_template", false);
        mIfFace = intent.getBooleanExtra("key_template_sp_if_face", false);
        
        // presetList and mIfFace are both read by initViewBinder, so they are filled before
        // super.onCreate runs.
        handlePreset();
        super.onCreate(savedInstanceState);
        // Setting the count before initElementList gives the list exactly one slot, which
        // onPhotoChoose overwrites at index 0.
        mElementCount = 1;
        initElementList();
        initBannerAd();

    }

    /**
     * Decodes each sample drawable and writes it as a JPEG under PARENT_FILE only if that file is
     * missing, so later launches reuse the files. It then adds one PresetTypeItem per path. The
     * LinkedHashMap keeps the order sample 1, 2, 3, and the clear stops the static list from
     * gaining duplicates.
     */
    private void handlePreset()
    {
        presetList.clear();
        Map<String, Integer> paths = new LinkedHashMap<>();
        paths.put(PARENT_FILE + "sample_pic_1.jpg", R.drawable.sample_pic_1);
        paths.put(PARENT_FILE + "sample_pic_2.jpg", R.drawable.sample_pic_2);
        paths.put(PARENT_FILE + "sample_pic_3.jpg", R.drawable.sample_pic_3);
        for (Map.Entry<String, Integer> entry : paths.entrySet())
        {
            if (!FileUtils.fileExists(entry.getKey())) {
                BitmapUtils.saveAsJpeg(android.graphics.BitmapFactory.decodeResource(getResources(), entry.getValue()), entry.getKey());
            }
            presetList.add(new PresetTypeItem(entry.getKey()));
        }
    }

    private void initBannerAd()
    {
        final RelativeLayout topAdLayout = findViewById(com.melnetor.common.R.id.top_banner_50);
        // The banner loads only when ads are allowed and the layout contains the top_banner_50
        // container.
        if (canLoadAd() && topAdLayout != null) {
            final CollageGalleryTopBannerAds topBannerAds = new CollageGalleryTopBannerAds(this, topAdLayout);
            topBannerAds.loadAd();
        }
    }

    @Override
    protected void initViewBinder(LayoutInflater inflater)
    {
        //添加app内容布局
        Property property = new Property();
        property.type = 1;
        property.enableCamera = false;  //不需要开启相机
        property.enablePreset = mIfFace;  //是否支持选择预设图
        if(presetList != null) {
            property.iTypeItemList.addAll(presetList);
        }
        property.viewBinder = Property.ViewBinder.build()
                .addRoot(LayoutInflater.from(this).inflate(R.layout.activity_gallery_sp_content_layout, null))
                .addTopLayout(com.melnetor.common.R.id.rl_top_layout_gallery, com.melnetor.common.R.id.top_back, com.melnetor.common.R.id.top_title, 0, 0)
                .addGalleryPhotoLayout(com.melnetor.common.R.id.fm_gallerylayout)
                .addSingleBrowseLayout(com.melnetor.common.R.id.viewpage_li, com.melnetor.common.R.id.fm_touchviewpager_parent, com.melnetor.common.R.id.iv_extra, com.melnetor.common.R.id.top_title, com.melnetor.common.R.id.ibtn_delete, com.melnetor.common.R.id.ibtn_share, com.melnetor.common.R.id.ibtn_editor);
        // The header row exists only when there is a compare image; initControls and the item
        // decoration rely on the same condition.
        if (!TextUtils.isEmpty(mCompareImageUrl)) {
            property.viewBinder.addGalleryHeaderLayout(R.layout.gallery_sp_content_header);
        }
        // The fields are assigned before initLoading and the lookups below, because all of them
        // read mViewBinder.rootLayout.
        mProperty = property;
        mViewBinder = mProperty.viewBinder;
        initLoading();

        //引导
        mIvGuide = mViewBinder.rootLayout.findViewById(R.id.iv_guide);
        if (mIvGuide != null) {
            ViewClickEffect.applyClickEffect(mIvGuide);
            mIvGuide.setVisibility(View.VISIBLE);
            // A tap on the icon opens the guide with fromIv set to true, which makes the popup
            // animate with translation.
            mIvGuide.setOnClickListener(v -> showGuidePopupWindow(true));
        }        
        ViewClickEffect.applyClickEffect(mViewBinder.rootLayout.findViewById(com.melnetor.common.R.id.top_back));
        TextView mTitle = mViewBinder.rootLayout.findViewById(com.melnetor.common.R.id.top_title);
        if (mTitle != null) {
            ViewClickEffect.applyClickEffect(mTitle);
            mTitle.setOnClickListener(v -> {
                onFolderClick();
                mTitle.setSelected(!mTitle.isSelected());
            });
        }
    }
    /**
     * Starts the loading GIF in sp_loading, then hides the loading card until something shows it.
     */
    private void initLoading() {
        cl_loading = mViewBinder.rootLayout.findViewById(R.id.cl_loading);
        sp_loading = mViewBinder.rootLayout.findViewById(R.id.sp_loading);
        Glide.with(this).asGif().load(com.melnetor.common.R.drawable.gallery_loading_icon).into(sp_loading);
        cl_loading.setVisibility(View.GONE);
    }
    /**
     * Creates the popup lazily and reuses it afterwards. It shows the popup only while the
     * activity is alive and the popup is not already visible, so repeated taps do not stack
     * animations. fromIv is passed on as hasTranslation.
     */
    private void showGuidePopupWindow(boolean fromIv) {
        if (mGuidePopupWindow == null) {
            mGuidePopupWindow = new SpGalleryGuidePopupWindow(this);
        }
        if (!isFinishing() && !isDestroyed() && !mGuidePopupWindow.isShowing()) {
            mGuidePopupWindow.showAtLocation(mViewBinder.rootLayout, Gravity.CENTER, 0, 0);
            mGuidePopupWindow.doAnimation(true, fromIv);
        }
    }

    @Override
    protected void jumpToBrowsePhoto(PhotoInfo photoInfo)
    {
        super.jumpToBrowsePhoto(photoInfo);

        if (mIvGuide != null) {
            // Hidden while a photo is browsed; onBackPressed shows it again when the browse layout
            // closes.
            mIvGuide.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mCompareImageUrl)) {
            return;
        }
        // While the browse layout covers the grid, the compare animation is stopped. The listener
        // restarts it as soon as the layout stops being VISIBLE.
        if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() == View.VISIBLE) {
            DraweeViewExtKt.stopAnimation(mCompare);
            if (mViewBrowseLayout instanceof SpBrowseLayout) {
                ((SpBrowseLayout) mViewBrowseLayout).setOnVisibilityChangeListener((originVisibilty, currentVisibility) -> {
                    if (currentVisibility != View.VISIBLE) {
                        DraweeViewExtKt.startAnimation(mCompare);
                    }
                });
            }
        }
    }

    @Override
    protected void initControls(LayoutInflater inflater)
    {
        super.initControls(inflater);
        if (mTvBack != null) {
            mTvBack.setOnClickListener(v -> onBackPressed());
        }

        // Used without a null check below, so the layout must contain fm_compare.
        mCompare = findViewById(R.id.fm_compare);

        // With no compare image, the parent only gets a small top padding; otherwise the parent is
        // made visible and the image is loaded.
        if (TextUtils.isEmpty(mCompareImageUrl)) {
            ((View) mCompare.getParent()).setPadding(0, getResources().getDimensionPixelSize(com.lanrovo.sdk.R.dimen.dp_5), 0, 0);
        } else {
            ((View) mCompare.getParent()).setVisibility(View.VISIBLE);
            String webp = mCompareImageUrl;
            // Webp files go through the animated loader. Its callback stops the animation if
            // onPause ran while loading, so it does not play in the background. The callback
            // returns Unit.INSTANCE to satisfy the Kotlin function type.
            if (webp != null && webp.endsWith(".webp")) {
                DraweeViewExtKt.loadImage(mCompare, webp, true, () -> {
                    if (mPaused) {
                        DraweeViewExtKt.stopAnimation(mCompare);
                    }
                    return Unit.INSTANCE;
                });
            } else {
                mCompare.setImageURI(mCompareImageUrl);
            }
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // Fills the strip below the header row up to the lowest bottom of the other visible items
            mGalleryLayout.getPhotoLayout().addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void onDraw(Canvas c, RecyclerView v, RecyclerView.State s) {
                    int width = v.getWidth();
                    int count = v.getChildCount();
                    int top = 0;
                    int maxDraw = 0;
                    // The child at adapter position 0 (the header) sets top to its bottom edge;
                    // every other child lowers top if it ends higher and raises maxDraw if it ends
                    // lower. Example: header bottom 300, other bottoms 500 and 700, so top = 300
                    // and maxDraw = 700.
                    for (int i = 0; i < count; i++) {
                        View child = v.getChildAt(i);
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        
                        int index = v.getChildAdapterPosition(child);
                        if (index == 0) {
                            top = child.getBottom() + params.bottomMargin;
                        } else {
                            int draw = child.getBottom() + params.bottomMargin;
                            // top starts at 0, so before the header is visited this never lowers
                            // it; when the header is scrolled away, top stays 0.
                            if (draw < top) {
                                top = draw;
                            }
                            int draw2 = child.getBottom() + params.bottomMargin;
                            if (draw2 > maxDraw) {
                                maxDraw = draw2;
                            }
                        }
                    }
                    // Paints the white strip from top to maxDraw across the full width. When only
                    // the header is visible, maxDraw stays 0 below top and the rect is empty, so
                    // nothing is drawn.
                    c.drawRect(0, top, width, maxDraw, paint);
                }
            });
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.d(TAG, "Resume");
        // Cleared before the animation restarts, so a load callback that finishes later leaves the
        // animation running.
        mPaused = false;
        StatHelper.onEventWithParam(this, "gallery_onresume", "from", "template");
        TemplateStat.logTemplateShow(this, "template_album_show");
        if (!TextUtils.isEmpty(mCompareImageUrl)) {
            DraweeViewExtKt.startAnimation(mCompare);
        }
        // After 500 ms, the flag is cleared before the popup is shown, so the automatic guide
        // appears only once; fromIv false means no translation.
        HandlerUtils.postDelayed(() -> {
            if (AppConfig.getInstance().shouldShowGalleryGuide()) {
                AppConfig.getInstance().setGalleryGuide(false);
                showGuidePopupWindow(false);
            }
        }, 500);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Set before stopping, so a pending webp load callback also stops the animation once it
        // completes.
        mPaused = true;
        // 跳去编辑页面，动画停止
        if (!TextUtils.isEmpty(mCompareImageUrl)) {
            DraweeViewExtKt.stopAnimation(mCompare);
        }
    }

    /**
     * Builds the list only the first time, with mElementCount empty strings as slots to fill.
     */
    private void initElementList()
    {
        if (mElementList == null)
        {
            mElementList = new ArrayList<String>();
            for (int i = 0; i < mElementCount; i++)
            {
                mElementList.add("");
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        Logger.d(TAG, "Destroy!");

        if (sp_loading != null)
            sp_loading.clearAnimation();

        // The popup is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (mGuidePopupWindow != null && mGuidePopupWindow.isShowing()) {
            mGuidePopupWindow.dismiss();
        }
        mGuidePopupWindow = null;
        super.onDestroy();
    }
    
    
    /**
     * Sends every parameter received in onCreate back out unchanged, together with the chosen
     * element list and a source marker, to StEffectIntentRouter.
     */
    private void finishLogic(ArrayList<String> list) {
        Intent data = new Intent();
        data.putStringArrayListExtra("key_element", list);
        data.putExtra("KEY_INIT_TYPE", mType);
        data.putExtra("key_path", mRootPath);
        data.putExtra("key_cloud_style_path", mDefaultBean);
        data.putExtra("free_template", mFree);
        data.putExtra("key_id", mId);
        data.putExtra("key_aspect_ratio", mAspectRatio);
        data.putExtra("key_from_shere", "galley");
        StEffectIntentRouter.routeIntent(this, data);
    }
    
    @Override
    public void onPhotoEvent(PhotoEvent event)
    {
        // Null events are dropped before reaching the base handler.
        if (event == null)
        {
            return;
        }
        super.onPhotoEvent(event);
        // ClickThrottle limits how often a photo choice goes through, so quick repeated taps do
        // not start the routing twice.
        if (ClickThrottle.tryPass()) {
            onPhotoChoose(event.getPhotoInfo()._data);
        }
    }

    private void onPhotoChoose(String photoPath) {
        // The click is logged only for style template types, and it is logged even if the image is
        // then rejected.
        if (StyleTypes.isStyleType(mType)) {
            TemplateStat.logTemplateEvent(this, "special_template_album_click", String.valueOf(mId));
        }

        // An invalid image or a missing network only shows a toast; mElementList is left
        // unchanged, so the user can pick again.
        if (BitmapUtil.isInvalidImage(photoPath)) {
            ToastUtils.showShortRes(this, com.melnetor.common.R.string.invalid_file);
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            mElementList.set(0, photoPath);
            finishLogic(mElementList);
        } else {
            ToastUtils.showShortRes(this, com.melnetor.filter.R.string.common_network_error);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the browse layout shows the guide icon again, undoing jumpToBrowsePhoto, before
        // the base class handles the back press.
        if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() == View.VISIBLE) {
            if (mIvGuide != null) {
                mIvGuide.setVisibility(View.VISIBLE);
            }
        }
        super.onBackPressed();
    }

    /**
     * EventBus subscriber: an Integer of 0 or 92 finishes the activity, unless it is already
     * finishing.
     */
    @Subscribe
    public void onGalleryEvent(Integer event) {
        Logger.d(TAG, "Finish event=" + event);
        if (event == 0 || event == 92) {
            if (!isFinishing()) {
                finish();
            }
        }
    }
}
