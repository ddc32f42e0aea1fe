/*
 * Runs a photo picker that lets the user choose several photos, shown as a grid of photos or
 * folders, a strip of chosen photos, and a full-screen swipe browser. Gallery data comes from the
 * shared GalleryDataServer: doWithPermission starts a refresh once storage permission is held, and
 * OnRefreshCompleted pushes the current bucket or the folder list into the grid. Picks, removals,
 * browse requests, folder picks and camera requests arrive as EventBus events, which are
 * registered in onCreate and unregistered in onDestroy. MULTI and DEL photo events edit
 * mListPhotos and refresh the strip, the grid and the counter. Confirming hands the selection to
 * the caller's listener, whose Intent is started for a result; with no Intent the screen just
 * finishes. initViewBinder must run before initControls, because initControls reads the binder ids
 * and the limit fields that initViewBinder sets.
 */
package com.melnetor.gallery.version2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.GalleryDataServer;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.imgbrowse.ImgViewPagerAdapter;
import com.melnetor.gallery.imgbrowse.TouchViewPager;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.util.Utils;
import com.melnetor.gallery.util.ViewUtils;
import com.melnetor.gallery.util.notchcompat.NotchCompatUtil;
import com.melnetor.gallery.widget.GalleryDelLayout;
import com.cydelor.common.ui.util.PermissionUtil;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener, page-change listener for the browse pager, refresh listener
 * registered with the data server, and notch-result callback.
 */
public class GalleryMultiActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, GalleryDataServer.OnRefreshCompleteListener, NotchCompatUtil.OnDisplayCutoutCallback   {
    public static final String TAG = "GalleryMultiActivity";
    /**
     * Passed to every updateData call on the grid, so the grid always renders in multi-choice
     * style.
     */
    protected Style mStyle = Style.MULTI;
    protected View mTvBack = null;
    protected View mIvFolder = null;
    protected TextView mTvTitle = null;
    protected GalleryUtil mGalleryUtil = null;
    /**
     * Title shown while the grid lists photos. It stays empty until a refresh or a folder pick
     * sets it from the bucket's display name.
     */
    protected String BucketName = "";
    protected BitmapDrawable mBmpDrawable = null;
    protected FragmentManager mFragmentManager = null;
    /**
     * True while the grid shows one bucket's photos, false while it shows the folder list.
     * onFolderClick flips it, and onPause recomputes it from the grid type, where type 2 counts as
     * the folder list.
     */
    protected boolean mIsShowPhoto = false;
    protected GalleryDataServer mGalleryDataServer = null;
    protected GalleryLayoutEx mGalleryLayout = null;
    protected GalleryDelLayout mGalleryDelLayout = null;
    protected TouchViewPager mBrowseTouchViewPager = null;
    /**
     * Default kept when the launching Intent has no "enter_edit" extra.
     */
    protected String mEnterEditMethod = "edit";
    /**
     * Set for GET_CONTENT and PICK launches. It forces media mode 1 in onCreate and makes onEvent
     * tag statistics with "thirdpart".
     */
    protected boolean mIsGetContentAction = false;
    protected View mRlViewNullData = null;
    /**
     * Ensures doWithPermission runs only once. onResume retries it only while this is false.
     */
    protected boolean mInitializationWithPermissionGranted = false;
    protected Property mProperty = null;
    /**
     * Key read from the "uniquekey" extra. It is used to fetch the Property and to clear it again
     * in onDestroy.
     */
    protected long mUniqueKey = 0;
    protected RelativeLayout mRootView = null;
    protected ViewGroup mBrowseTouchViewPagerParent = null;
    protected TextView mTvBrowsePosition = null;
    protected TextView mTvSelectLint = null;
    protected TextView mTvSelectCount = null;
    protected View mGalleryConfirmBtn = null;
    protected View mViewBrowseLayout = null;
    protected View mBrowseExtraBtn = null;
    protected View mBrowseConfirmBtn = null;

    protected Property.ViewBinder mViewBinder = null;

    /**
     * for view pager(browse) and current index
     */
    protected List<PhotoInfo> mImgList = null;
    /**
     * Chosen photos in the order they were added. onPhotoEvent caps the list by the limit or the
     * maximum, and onGalleryConfirmClick hands it to the caller's listener.
     */
    protected List<PhotoInfo> mListPhotos = new ArrayList<PhotoInfo>();

    /**
     * Index in mImgList of the page being browsed, or -1 when the opened photo was not found in
     * its bucket.
     */
    protected int mCurrIndex = 0;
    /**
     * Previous scroll state and the last scrolled position. onPageScrollStateChanged compares them
     * to see when a drag comes to rest on the first or last page.
     */
    protected int preState = ViewPager.SCROLL_STATE_IDLE;
    protected int scrolledPosition = -1;
    /**
     * Bucket whose photos the grid shows. Every refresh replaces it, and a null result falls back
     * to a new empty BucketInfo, so later code can read it without a null check.
     */
    protected GalleryUtil.BucketInfo mBucketInfo = new GalleryUtil.BucketInfo();
    protected List<GalleryUtil.BucketInfo> mDataBuckets = null;
    protected ImgViewPagerAdapter mImgViewPagerAdapter = null;

    /**
     * Upper bound on chosen photos, taken from multiMaxChooseNumber. It is effectively unbounded
     * when the fallback Property is used.
     */
    protected int mPhotoMaxNumber =Integer.MAX_VALUE;
    /**
     * When true, the user must choose exactly mLimitPhotoNumber photos. For example, with a limit
     * of 3 a fourth pick is refused, and confirm stays disabled until the count is 3.
     */
    protected boolean mBooleanLimitPhotoNumber =false;
    protected int mLimitPhotoNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before any view work so subscriber methods can receive events as soon as they
        // are posted.
        EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Fills mProperty, mViewBinder and the limit fields that the layout inflation and
        // initControls below depend on.
        initViewBinder(inflater);

        mRootView = (RelativeLayout) inflater.inflate(R.layout.activity_gallery_snd, null);
        setContentView(mRootView);

        initControls(inflater);

        String action = getIntent().getAction();
        // Picker launches use media mode 1. Every other launch uses the media type from the
        // Property, which initViewBinder guarantees is non-null.
        if (!TextUtils.isEmpty(action) &&
                (action.equals(Intent.ACTION_GET_CONTENT)
                        || action.equals(Intent.ACTION_PICK))) {
            mIsGetContentAction = true;
            GalleryDataServer.getInstance(this).setMediaMode(1);
        } else {
            GalleryDataServer.getInstance(this).setMediaMode(mProperty.type);
        }


        //refresh gallery data,make sure data is correct and with time order
        if (PermissionUtil.checkStoragePermission(this)) {
            // Without the permission at this point, onResume calls doWithPermission once
            // WRITE_EXTERNAL_STORAGE is held. Request code 10 in onRequestPermissionsResult does
            // the same.
            doWithPermission();
        }

    }

     // initialize multi gallery style,view
    protected void initViewBinder(LayoutInflater inflater) {
        Intent intent = getIntent();
        // A missing extra yields key 0. When no Property is stored for the key, a default is
        // built: no camera, multi choice, no maximum and no exact-count limit.
        mUniqueKey = intent.getLongExtra("uniquekey", 0L);
        mProperty = Gallery.getProperty(mUniqueKey);
        if (mProperty == null) {
            mProperty = new Property();
            mProperty.enableCamera = false;
            mProperty.multiChoice = true;
            mProperty.multiMaxChooseNumber = Integer.MAX_VALUE;
            mProperty.multiLimitChooseNumber = 0;
        }

        mPhotoMaxNumber = mProperty.multiMaxChooseNumber;
        // Any nonzero multiLimitChooseNumber switches to exact-count mode. A value of 4, for
        // example, makes the hint, the counter denominator and the strip size all use 4.
        if(mProperty.multiLimitChooseNumber!=0){
            mBooleanLimitPhotoNumber =true;
            mLimitPhotoNumber = mProperty.multiLimitChooseNumber;
        }

        // If there is not custom style
        if (mProperty.viewBinder == null) {
            // The built-in layout and its ids are used only when the caller supplied no binder.
            // Storing it back in mProperty lets onCutoutResult pad this same root later.
            View root = inflater.inflate(R.layout.gallery_multi_content_layout, null);
            mProperty.viewBinder = Property.ViewBinder.build()
                    .addRoot(root)
                    .addTopLayout(R.id.rl_top_layout_gallery, R.id.top_back, R.id.top_title, R.id.top_other_bucket,R.id.box_ad)
                    .addGalleryExtraMultiLayout(R.id.layout_multiphotolayout, R.id.two_btn_left, R.id.tv_select_num, R.id.two_btn_right)
                    .addGalleryPhotoLayout(R.id.fm_gallerylayout)
                    .addMultiBrowseLayout(R.id.viewpage_li, R.id.fm_touchviewpager_parent, R.id.top_title, R.id.iv_extra ,R.id.fm_confirm);
        }
        mViewBinder = mProperty.viewBinder;
    }

    /**
     * Notch compat for the status bar
     */
    private void compatUI(){
        // Does nothing unless NotchCompatUtil reports that the notch should be handled.
        // checkNotchParams reports back through onCutoutResult.
        if (NotchCompatUtil.getInstance().shouldCheckNotch(this)) {
            NotchCompatUtil.getInstance().setNotchCompat(this);
            Utils.translucentStatusBarDark(this);
            //get notch size after window init
            NotchCompatUtil.getInstance().checkNotchParams(this,this);
        }
    }

    protected void doWithPermission() {
        //doing refresh and add this to client
        mGalleryDataServer = GalleryDataServer.getInstance(this);
        // Clears every listener on the shared server first, so results go only to clients added
        // after this point.
        mGalleryDataServer.removeAllClients();
        initAds();

        Uri uri = getIntent().getData();

        // Keeps the default so a null extra restores it.
        String tempDegree = mEnterEditMethod;
        try {
            mEnterEditMethod = getIntent().getStringExtra("enter_edit");
            if (mEnterEditMethod == null) {
                mEnterEditMethod = tempDegree;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mFragmentManager = getSupportFragmentManager();

        // With no data Uri, the screen opens in photo mode on the current bucket, and the folder
        // icon becomes clickable.
        if (uri == null) {
            jumpToRecentPhotoFolder();
            if (mGalleryDataServer != null) {
                mGalleryDataServer.addClientListener(this);
            }
        }

        // Set before the refresh so a later onResume does not start a second initialisation.
        mInitializationWithPermissionGranted = true;
        if (mGalleryDataServer != null) {
            mGalleryDataServer.addClientListener(this);
            // The refresh result arrives in OnRefreshCompleted, which fills the grid.
            mGalleryDataServer.refreshData();
        }
    }

    public void initControls(LayoutInflater inflater) {
        //add the viewbinder content
        mRootView.addView(mViewBinder.rootLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // for pre vsersion 5.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before API 21 a 0.5dp grey divider is drawn under the top bar.
            View viewLine = new View(this);
            viewLine.setBackgroundColor(Color.parseColor("#d4d4d4"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this, 0.5f));
            layoutParams.addRule(RelativeLayout.BELOW, mViewBinder.topLayoutId);
            mRootView.addView(viewLine, layoutParams);
        }

        // for null data layout
        mRlViewNullData = inflater.inflate(R.layout.gallery_layout_null_data, null);
        RelativeLayout.LayoutParams rlViewNullDataParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlViewNullDataParams.addRule(RelativeLayout.BELOW, mViewBinder.topLayoutId);
        rlViewNullDataParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootView.addView(mRlViewNullData, rlViewNullDataParams);
        mRlViewNullData.setVisibility(View.GONE);

        mTvSelectLint = findViewById(mViewBinder.tvMultiSelectHintId);
        // In exact-count mode the hint formats the limit into the resource text. Otherwise a
        // maximum of 1 uses that same format, and any other maximum replaces every "9" in the
        // range text. With the default maximum, for example, that becomes 2147483647.
        if(mBooleanLimitPhotoNumber){
            String strSelectLint = String.format(getResources().getString(R.string.gallery_select_number_lint_format),String.valueOf(mLimitPhotoNumber));
            if (strSelectLint != null && mTvSelectLint != null) {
                mTvSelectLint.setText(strSelectLint);
            }
        }else{
            String strSelectLint ;
            if(mPhotoMaxNumber == 1){
                strSelectLint = String.format(getResources().getString(R.string.gallery_select_number_lint_format),String.valueOf(mPhotoMaxNumber));
            }else{
                strSelectLint = getResources().getString(R.string.gallery_select_1_9).replace("9",String.valueOf(mPhotoMaxNumber));
            }
            if (strSelectLint != null && mTvSelectLint != null) {
                mTvSelectLint.setText(strSelectLint);
            }
        }

        mTvSelectCount = findViewById(mViewBinder.tvMultiNumber);
        if (mTvSelectCount != null) {
            // Hidden until refreshTvSelectNumber sees at least one chosen photo.
            mTvSelectCount.setVisibility(View.GONE);
        }

        mGalleryConfirmBtn = findViewById(mViewBinder.multiConfirmId);
        if (mGalleryConfirmBtn != null) {
            // Disabled until refreshTvSelectNumber finds a valid selection count.
            mGalleryConfirmBtn.setEnabled(false);
            mGalleryConfirmBtn.setOnClickListener(this);
        }


        // for preview images, views come from the property view binder
        mViewBrowseLayout = findViewById(mViewBinder.browseLayoutId);
        mTvBrowsePosition = findViewById(mViewBinder.browse_position_tvId);
        mBrowseTouchViewPagerParent = findViewById(mViewBinder.borwse_content_contianerId);
        mBrowseExtraBtn = findViewById(mViewBinder.browse_btns_extraBtnId);
        mBrowseConfirmBtn = findViewById(mViewBinder.browse_multi_confirmbtnId);
        if (mBrowseConfirmBtn != null) {
            // The caller's resource, if any, replaces the button's image, text or background.
            bindPropertyResId(mBrowseConfirmBtn, "browseconfirmbtn");
            mBrowseConfirmBtn.setOnClickListener(this);
        }

        // The pager is built in code and placed in the binder's container. The container and the
        // browse layout are used without null checks, so a custom binder must provide both ids.
        mBrowseTouchViewPager = new TouchViewPager(this);
        mBrowseTouchViewPager.setOnPageChangeListener(this);

        mBrowseTouchViewPagerParent.addView(mBrowseTouchViewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The browser stays hidden until jumpToBrowsePhoto shows it.
        mViewBrowseLayout.setVisibility(View.GONE);

        // for multi choice
        mGalleryDelLayout = new GalleryDelLayout(this);
        mGalleryDelLayout.setIsNeedPlaceholder(mProperty.multiPlaceholder);
        // The strip is sized to the exact-count limit when one is set, otherwise to the maximum.
        mGalleryDelLayout.setDefaultPhotoNumber(mBooleanLimitPhotoNumber ? mLimitPhotoNumber : mPhotoMaxNumber);
        mGalleryDelLayout.setDefaultPhotoAndAdapter();
        ViewGroup gallerydelParentLayout = findViewById(mViewBinder.gallerydelParentLayoutId);
        if (gallerydelParentLayout != null) {
            gallerydelParentLayout.addView(mGalleryDelLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // for photo show
        mGalleryLayout = new GalleryLayoutEx(this);
        // The grid reads the same Property, so camera and choice settings reach it.
        mGalleryLayout.setProperty(mProperty);
        ViewGroup galleryParentLayout = findViewById(mViewBinder.galleryParentLayoutId);
        if (galleryParentLayout != null) {
            galleryParentLayout.addView(mGalleryLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }


        //for the loading pictures cover
        mBmpDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.gallery_image_loding_cover);
        // for bitmap load
        mGalleryUtil = GalleryUtil.getInstance(getApplicationContext());

        mTvBack = findViewById(mViewBinder.ivBackId);
        // The caller can swap in its own back icon through the "gallerybackicon" action.
        bindPropertyResId(mTvBack,"gallerybackicon");
        if (mTvBack != null) {
            mTvBack.setOnClickListener(this);
        }

        mIvFolder = findViewById(mViewBinder.ivFolderId);
        // Only the icon is bound here. The folder click listener is attached later in
        // jumpToRecentPhotoFolder.
        bindPropertyResId(mIvFolder,"galleryfoldericon");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Ripple backgrounds are applied only when both top icons exist.
            if(mTvBack != null && mIvFolder != null){
                mTvBack.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
                mIvFolder.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            }

        }

        mTvTitle = findViewById(mViewBinder.tvTitleId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View viewTopLine = findViewById(R.id.view_topline);
            if (viewTopLine != null) {
                viewTopLine.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Looks up the caller's action for the key and applies its resource by view kind: image for
     * ImageView, text for TextView, background otherwise. Returns true only when a nonzero
     * resource was applied to a non-null view.
     */
    private boolean bindPropertyResId(View view,String key){
        if(mProperty !=null &&mProperty.mapActions.get(key) !=null){
            int resId = mProperty.mapActions.get(key).resId;
            if(resId != 0 && view !=null){
                if(view instanceof ImageView){
                    ((ImageView)view).setImageResource(resId);
                }else if(view instanceof TextView){
                    ((TextView)view).setText(resId);
                }else{
                    view.setBackgroundResource(resId);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the caller's action produced a non-null Intent and it was started.
     * Callers then skip their default handling. A listener that returns null still lets the
     * default behaviour run.
     */
    private boolean bindPropertyRunnable(String key ,PhotoInfo photoInfo){
        if(mProperty !=null &&mProperty.mapActions.get(key) !=null){
            OnResultListener<PhotoInfo> listener = mProperty.mapActions.get(key).runnable;
            if(listener !=null){
                Intent intent = listener.onResultAttached(photoInfo);
                return jumpToOtherActivityThroughGallery(intent);
            }
        }
        return false;
    }

    protected boolean jumpToOtherActivityThroughGallery(Intent intent ) {
        if(intent ==null){
            return false;
        }
        // Draws a code once and then keeps it, never 258, the code onActivityResult reads as a
        // camera result.
        while(mCurrentRequestCode < 0 || mCurrentRequestCode == 258){
            mCurrentRequestCode = new Random().nextInt((int)Math.pow(2,15));
        }
        // Goes through this class's startActivityForResult override, so file Uris are converted
        // before launch.
        startActivityForResult(intent,mCurrentRequestCode);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //doing refresh and add this to client
        if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!mInitializationWithPermissionGranted) {
                doWithPermission();
            }
        }

        if(mImgViewPagerAdapter !=null){
            // Lets the browse adapter resume its pages. It exists only after the browser has been
            // opened once.
            mImgViewPagerAdapter.onResume();
        }

    }

    /**
     * using this function instead of call this method everywhere
     */
    protected void onEvent(String id) {
        // Every statistic from this screen records a "from" value: "thirdpart" for picker
        // launches, "homepage" otherwise.
        String defaultValue = mIsGetContentAction ? "thirdpart" : "homepage";

        OnEvent.onEventWithArgs(
                getApplicationContext(),
                id,
                "from",
                defaultValue
        );
    }

    @Override
    protected void onPause() {
        if (mGalleryDataServer != null) {
            // Detaches from the shared server so refresh results are no longer delivered here.
            mGalleryDataServer.removeClient(this);
        }

        // Resyncs the mode flag with the grid: grid type 2 means folders, and anything else, or no
        // grid, means photos.
        mIsShowPhoto = mGalleryLayout == null ? true : mGalleryLayout.getType() != 2 ? true : false;

        super.onPause();

        if(mImgViewPagerAdapter !=null){
            mImgViewPagerAdapter.onPause();
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches on binder ids. Back, folder and the browse extra button first offer the click
        // to the caller's action and fall back to built-in handling only when no activity was
        // started.
        if (view.getId() == mViewBinder.ivBackId) {
            if(bindPropertyRunnable("gallerybackicon",null)){
                return;
            }
            OnBackClick(true);
        } else if (view.getId() == mViewBinder.ivFolderId) {
            if(bindPropertyRunnable("galleryfoldericon",null)){
                return;
            }
            onFolderClick();
        } else if (view.getId() == mViewBinder.browse_multi_confirmbtnId) {
            onBrowseConfirmClick();
        } else if (view.getId() == mViewBinder.multiConfirmId) {
            onGalleryConfirmClick();
        } else if (view.getId() == mViewBinder.browse_btns_extraBtnId) {
            // The current page is passed only when the index is in range and the photo has a
            // non-empty path. Otherwise the action receives null.
            PhotoInfo info = null;
            if(mImgList!=null && mImgList.size() >0
                    && mCurrIndex>=0 &&  mCurrIndex < mImgList.size() && !TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)){
                info = mImgList.get(mCurrIndex);
            }
            if(bindPropertyRunnable("browseextrabtn",info)){
                return;
            }
            onExtraBtnClick();
        }
    }

    protected void onBrowseConfirmClick() {
        // Both bounds are checked; mCurrIndex may be -1 when the photo was not found in the
        // bucket.
        if (mImgList != null && mCurrIndex >= 0 && mCurrIndex < mImgList.size()) {
            // Reuses the grid's selection path, so the limit and maximum checks in onPhotoEvent
            // also apply to choosing from the browser.
            onPhotoEvent(new PhotoEvent(Style.MULTI, mImgList.get(mCurrIndex)));
        }
    }

    protected void onGalleryConfirmClick() {
        //getting intent from listener
        Intent intent = null;
        // The caller's listener turns the selection into an Intent. A null Intent, or no listener,
        // just finishes without setting a result.
        if (mProperty != null && mProperty.listener != null) {
            intent = mProperty.listener.onResultAttached(mListPhotos);
        }
        if (intent == null) {
            finish();
        } else {
            // Counted before launching. onStop compares this count with multiLimitChooseTime.
            mJumpToOtherActivityTime++;
            jumpToOtherActivityThroughGallery(intent);
        }
    }

    /**
     * -1 means no code has been drawn yet. jumpToOtherActivityThroughGallery draws one on first
     * use and reuses it afterwards.
     */
    int mCurrentRequestCode = -1;
    int mJumpToOtherActivityTime = 0;
    @Override
    protected void onStop() {
        super.onStop();
        // Once enough confirm launches have happened, exact-count mode is dropped: the hint
        // reverts to the maximum text and later picks are capped only by the maximum. If
        // multiLimitChooseTime is 0, this already happens at the first onStop.
        if(mJumpToOtherActivityTime>=mProperty.multiLimitChooseTime){
            String strSelectLint;
            if(mPhotoMaxNumber == 1){
                strSelectLint = String.format(getResources().getString(R.string.gallery_select_number_lint_format),String.valueOf(mPhotoMaxNumber));
            }else{
                strSelectLint = getResources().getString(R.string.gallery_select_1_9).replace("9",String.valueOf(mPhotoMaxNumber));
            }
            if (strSelectLint != null && mTvSelectLint != null) {
                mTvSelectLint.setText(strSelectLint);
            }

            mBooleanLimitPhotoNumber = false;
            mLimitPhotoNumber = 0;
        }
    }

    protected void onFolderClick() {
        OnEvent.onEventWithoutArgs(getApplicationContext(), "edit_selectpage_file_click");
        // Toggles between the two grid modes. Going to folders also triggers a refresh, and the
        // folder list is shown only if buckets are already loaded; going back restores the current
        // bucket and its title.
        if (mIsShowPhoto) {
            if (mGalleryDataServer != null) {
                mGalleryDataServer.refreshData();
            }
            if (mTvTitle != null) {
                mTvTitle.setText(R.string.gallery_selbucket);
            }

            mIsShowPhoto = false;

            if (mDataBuckets != null) {
                mGalleryLayout.updateFolders(mDataBuckets);
            }
        } else {
            if (mTvTitle != null) {
                mTvTitle.setText(BucketName);
            }
            mIsShowPhoto = true;

            if (mBucketInfo != null) {
                mGalleryLayout.updateData(mStyle, mBucketInfo, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        OnBackClick(false);
    }

    private void OnBackClick(boolean fromBackIcon) {


        // Back closes one level at a time: first the browser, then the folder list (grid type 2),
        // and only then the screen itself, with RESULT_OK.
        if (mViewBrowseLayout != null
                && mViewBrowseLayout.getVisibility() == View.VISIBLE) {
            if (mTvBrowsePosition != null) {
                mTvBrowsePosition.setVisibility(View.GONE);
            }
            mGalleryLayout.setVisibility(View.VISIBLE);

            mViewBrowseLayout.setVisibility(View.GONE);

            //set the adpater to pause
            if (mImgViewPagerAdapter != null) {
                // Pauses the adapter's pages while the browser is hidden. It is kept so that
                // reopening can destroy and replace it.
                mImgViewPagerAdapter.onPause();
            }

            if (mTvTitle != null) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(BucketName);
            }

            if (mBrowseExtraBtn != null) {
                mBrowseExtraBtn.setVisibility(View.GONE);
            }

            if (mIvFolder != null) {
                mIvFolder.setVisibility(View.VISIBLE);
            }
            // Returning here means closing the browser does not log "gallery_click_back". Only the
            // other two branches reach that statistic.
            return;

        } else {
            onEvent("gallery_backpressed");

            if (mGalleryLayout != null && mGalleryLayout.getType() == 2) {
                mGalleryLayout.updateData(mStyle, mBucketInfo, this);
                if (mTvTitle != null) {
                    mTvTitle.setText(BucketName);
                }
                mIsShowPhoto = true;
            } else {
                if(fromBackIcon){
                    OnEvent.onEventWithoutArgs(getApplicationContext(), "edit_selectpage_back_click");
                }
                setResult(RESULT_OK);
                finish();
            }
        }
        OnEvent.onEventWithoutArgs(this, "gallery_click_back");
    }

    @Subscribe
    public void onToCameraEvent(ToCameraEvent event) {
        // The grid's camera tile reaches the camera through this event rather than a direct call.
        onGalleryCameraBtnClick();
    }

    protected void onGalleryCameraBtnClick() {
        onEvent("gallery_camerabtn_click");
        doWithCameraPermission();
    }

    /**
     * add item or delete delete item
     */
    @Subscribe
    public void onPhotoEvent(PhotoEvent event) {
        PhotoInfo info = event.getPhotoInfo();

        switch (event.getStyle()) {
            case MULTI:
                // The exact-count limit is checked before the maximum, each with its own toast.
                // For example, with a limit of 3 and three photos chosen, the toast shows 3 and
                // nothing is added.
                if(mBooleanLimitPhotoNumber && mListPhotos.size() >= mLimitPhotoNumber){
                    ToastUtils.show(this, getResources().getString(R.string.gallery_limit_nine_pictures).replace("9",String.valueOf(mLimitPhotoNumber)));
                    return;
                }
                if (mListPhotos.size() >= mPhotoMaxNumber) {
                    ToastUtils.show(this, getResources().getString(R.string.gallery_limit_nine_pictures).replace("9", String.valueOf(mPhotoMaxNumber)));
                    return;
                }

                // The flag is set on the PhotoInfo object itself. notifyDataSetChanged(1) then
                // asks the grid to redraw its check marks.
                info.isChecked = true;
                mListPhotos.add(info);
                if (mGalleryDelLayout != null) {
                    mGalleryDelLayout.updateData(mListPhotos);
                }

                if (mGalleryLayout != null) {
                    mGalleryLayout.notifyDataSetChanged(1);
                }

                refreshTvSelectNumber();

                break;
            case DEL:
                // Removes the first equal entry, if present. The strip, the grid and the counter
                // are refreshed even when nothing matched.
                info.isChecked = false;
                if (mListPhotos.contains(info)) {
                    mListPhotos.remove(info);
                }

                if (mGalleryDelLayout != null) {
                    mGalleryDelLayout.updateData(mListPhotos);
                }

                if (mGalleryLayout != null) {
                    mGalleryLayout.notifyDataSetChanged(1);
                }

                refreshTvSelectNumber();

                break;
            default:
                //nothing
                break;
        }
    }

    protected void refreshTvSelectNumber() {
        // Builds the "(current/cap)" label and the confirm state. With a limit of 3 and 2 chosen,
        // the label reads "(2/3)" and confirm stays disabled; with no limit, a maximum of 9 and 2
        // chosen, it reads "(2/9)" and confirm is enabled.
        int currNumber = mListPhotos.size();
        int maxNumber = mBooleanLimitPhotoNumber ? mLimitPhotoNumber : mPhotoMaxNumber;
        if (mTvSelectCount != null) {
            mTvSelectCount.setVisibility(currNumber == 0 ? View.GONE : View.VISIBLE);
            String str = "(" + currNumber + "/" + maxNumber + ")";
            mTvSelectCount.setText(str);
        }

        if (mGalleryConfirmBtn != null) {
            if(mBooleanLimitPhotoNumber){
                mGalleryConfirmBtn.setEnabled(currNumber == mLimitPhotoNumber);
            }else{
                mGalleryConfirmBtn.setEnabled(currNumber > 0);
            }

        }
    }



    /**
     * browse event
     */
    @Subscribe
    public void onBrowseEvent(BrowseEvent event) {
        // Opens the full-screen browser at the tapped photo, then logs the statistic.
        jumpToBrowsePhoto(event.getPhotoInfo());

        onEvent("gallery_browsebtn_click");
    }

    protected void jumpToBrowsePhoto(final PhotoInfo info) {
        // The folder icon is hidden while browsing. OnBackClick shows it again.
        if (mIvFolder != null) {
            mIvFolder.setVisibility(View.GONE);
        }

        //all layout
        if (mViewBrowseLayout != null) {
            mViewBrowseLayout.setVisibility(View.VISIBLE);
        }

        // bottom button
        if (mBrowseExtraBtn != null && mProperty != null && mProperty.enableExtern) {
            bindPropertyResId(mBrowseExtraBtn,"browseextrabtn");
            mBrowseExtraBtn.setVisibility(View.VISIBLE);
            mBrowseExtraBtn.bringToFront();
            mBrowseExtraBtn.setOnClickListener(this);
        }
        if (mBrowseConfirmBtn != null) {
            mBrowseConfirmBtn.setVisibility(View.VISIBLE);
            mBrowseConfirmBtn.bringToFront();
        }

        // The pager's adapter needs the pager's pixel size. A callback reporting zero width or
        // height leaves the browser without a new adapter.
        ViewUtils.getViewSize(mBrowseTouchViewPager, new ViewUtils.Call() {
            @Override
            public void success(int width, int height) {
                if (width == 0 || height == 0) {
                    return;
                }
                initViewPageDateAdapter(info, width, height);
            }
        });

    }

    private void initViewPageDateAdapter(PhotoInfo info, int width, int height) {
        // The server is asked for the photo's bucket only when no current bucket is set. Otherwise
        // the grid's bucket is browsed.
        if (mBucketInfo == null) {
            mBucketInfo = mGalleryDataServer.getBucket(info._bucket_id);
        }

        if (mBucketInfo == null) {
            return;
        }

        if (mBucketInfo != null) {
            // The browse list is the bucket's own item list, not a copy made here. A refresh that
            // replaces mBucketInfo does not change this list.
            mImgList = mBucketInfo.innerItem;

            // -1 when the photo is not in the bucket. The label then reads "0/n", and the confirm
            // checks below fail their range test.
            mCurrIndex = getPhotoIndexInBucket(info);

            if (mTvBrowsePosition != null) {
                mTvBrowsePosition.setVisibility(View.VISIBLE);
                // Like onPageScrolled, this first label writes index plus one.
                mTvBrowsePosition.setText((mCurrIndex + 1) + "/" + mBucketInfo.innerItem.size());
            }

            // The previous adapter is unhooked and destroyed before replacement, so only one
            // adapter listens to page changes.
            if (mImgViewPagerAdapter != null) {
                mBrowseTouchViewPager.removeOnPageChangeListener(mImgViewPagerAdapter);
                mImgViewPagerAdapter.onDestroy();
            }
            mImgViewPagerAdapter = new ImgViewPagerAdapter(this, mImgList);
            mImgViewPagerAdapter.setSize(width, height);
            mImgViewPagerAdapter.initPosition(mCurrIndex);

            mBrowseTouchViewPager.setAdapter(mImgViewPagerAdapter);
            mBrowseTouchViewPager.addOnPageChangeListener(mImgViewPagerAdapter);
            mBrowseTouchViewPager.setCurrentItem(mCurrIndex);
            //solve the gesture conflict
            mBrowseTouchViewPager.setDispatchListener(new TouchViewPager.IDisPatchListener() {
                @Override
                public void dispatch(boolean isDisPatch) {
                    // While the pager is dispatching a gesture, back, extra and confirm are
                    // disabled. Confirm also needs a valid page that is not a video.
                    if (mTvBack != null) {
                        mTvBack.setEnabled(!isDisPatch);
                    }
                    if (mBrowseExtraBtn != null) {
                        mBrowseExtraBtn.setEnabled(!isDisPatch);
                    }
                    if (mBrowseConfirmBtn != null) {
                        mBrowseConfirmBtn.setEnabled(!isDisPatch
                                && mImgList != null
                                && (mCurrIndex >= 0
                                && mImgList.size() > mCurrIndex
                                && !mImgList.get(mCurrIndex).isVideo()));
                    }
                }
            });
        }

        // Sets the confirm button for the opening page. A page of type 2 disables it.
        checkEditorEnable(mCurrIndex);
    }

    public int getPhotoIndexInBucket(PhotoInfo info) {
        // Returns -1 when the server, the photo or the bucket list is missing. Otherwise indexOf
        // matches using PhotoInfo equality.
        if (mGalleryDataServer == null || info == null) {
            return -1;
        }
        GalleryUtil.BucketInfo bucket = mBucketInfo != null ? mBucketInfo : mGalleryDataServer.getBucket(info._bucket_id);
        if (bucket != null && bucket.innerItem != null) {
            return bucket.innerItem.indexOf(info);
        } else {
            return -1;
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the grid is changed only from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onModeEvent(ModeEvent event) {
        if (mGalleryLayout != null) {
            mGalleryLayout.ensureDelStatus(event.isNormalMode(), event.isEmptyList());
        }
    }

    /**
     * The parameter shadows the field of the same name. Items of type 2 disable confirm, other
     * items enable it, and an out-of-range index leaves the button unchanged.
     */
    public void checkEditorEnable(int mCurrIndex) {
        if (mImgList != null
                && mImgList.size() > mCurrIndex
                && mCurrIndex >= 0) {
            PhotoInfo tempInfo = mImgList.get(mCurrIndex);

            if (tempInfo != null && tempInfo.getType() == 2) {

                if (mBrowseConfirmBtn != null) {
                    mBrowseConfirmBtn.setEnabled(false);
                }
            } else {
                if (mBrowseConfirmBtn != null) {
                    mBrowseConfirmBtn.setEnabled(true);
                }
            }
        }
    }

    /**
     * jump to Recently photo folder  if the Intent is not with uri
     */
    protected void jumpToRecentPhotoFolder() {
        // Enters photo mode and makes the folder icon clickable. The actual photos arrive with the
        // next refresh result.
        mIsShowPhoto = true;

        if (mTvTitle != null) {
            mTvTitle.setText(BucketName);
        }

        if (mIvFolder != null) {
            mIvFolder.setVisibility(View.VISIBLE);
            mIvFolder.setOnClickListener(GalleryMultiActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no event reaches views that are being torn down.
        EventBus.getDefault().unregister(this);

        super.onDestroy();

        if (mGalleryLayout != null) {
            mGalleryLayout.onDetach();
        }
        if(mImgViewPagerAdapter != null){
            mImgViewPagerAdapter.onDestroy();
        }
        // Drops the stored Property for this key, so the key cannot return it again.
        Gallery.clearPropery(mUniqueKey);
    }

    /**
     * Uri returned from system camera
     */
    protected Uri mUriThridPart = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling here.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A camera result may come back with no data when the output Uri was fixed in advance, so
        // either source is accepted.
        if(data ==null && mUriThridPart == null){
            return;
        }
        switch (requestCode) {
            // 258 is the camera request from doWithCameraPermission. The stored EXTRA_OUTPUT Uri
            // wins over the returned one, and the result goes through onPhotoEvent, so the limits
            // still apply. Other request codes are ignored.
            case 258:
                if (mUriThridPart != null || data.getData()!= null) {
                    PhotoInfo info = new PhotoInfo();
                    info.uri = mUriThridPart == null ? data.getData():mUriThridPart;

                    info._data = info.uri.getPath();

                    onPhotoEvent(new PhotoEvent(Style.MULTI, info));
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnRefreshCompleted(GalleryDataServer server) {

        // Keeps the folder list for onFolderClick and for the folder-mode branch below.
        mDataBuckets = server.getDataBuckets();

        // A bucket with no items is swapped for the server's custom bucket. Otherwise the same
        // bucket_id is fetched again, so the grid shows current content.
        if (mBucketInfo != null && mBucketInfo.innerItem != null) {
            if (mBucketInfo.innerItem.size() == 0) {
                mBucketInfo = server.getCustomBucket();
            } else {
                mBucketInfo = server.getBucket(mBucketInfo.bucket_id);
            }
        }

        if (mBucketInfo == null) {
            mBucketInfo = new GalleryUtil.BucketInfo();
        }

        // In photo mode the grid and the bucket name are refreshed. The title is left alone while
        // the browser is visible, so it does not overwrite the browse view.
        if (mIsShowPhoto) {
            Log.e("Layout", "isShow Photo update photo");

            if (mGalleryLayout != null) {
                mGalleryLayout.updateData(mStyle, mBucketInfo, this);
            }

            BucketName = mBucketInfo.bucket_display_name;

            if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() != View.VISIBLE && mTvTitle != null) {
                mTvTitle.setText(BucketName);
            }
        } else {
            mGalleryLayout.updateFolders(mDataBuckets);
        }
    }

    @Subscribe
    public void onEnsureDataValideEvent(EnsureDataValideEvent event) {
        // Shows the empty-gallery placeholder exactly when the event reports an empty list.
        mRlViewNullData.setVisibility(event.mIsDataListEmpty ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onPhotoFolderClick(GalleryUtil.BucketInfo bucketInfo) {
        if (bucketInfo != null) {
            Log.d(TAG, "bucketInfo=" + bucketInfo.bucket_display_name + "," + bucketInfo.bucket_id);

            if (mTvTitle != null) {
                mTvTitle.setText(bucketInfo.bucket_display_name);
            }

            BucketName = bucketInfo.bucket_display_name;
            mBucketInfo = bucketInfo;

            mGalleryLayout.updateData(mStyle, bucketInfo, GalleryMultiActivity.this);

            mIsShowPhoto = true;

            if (mIvFolder != null) {
                mIvFolder.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10 is storage and code 1 is camera. On grant the matching setup runs again; on
        // denial, PermissionUtil shows a dialog whose argument depends on whether Android would
        // show a rationale.
        switch (requestCode) {
            case 10:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    doWithPermission();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.showPermissionDialog(this, 2, true);
                    } else {
                        PermissionUtil.showPermissionDialog(this, 5, true);
                    }
                }

                break;
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    doWithCameraPermission();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        PermissionUtil.showPermissionDialog(this, 1, true);
                    } else {
                        PermissionUtil.showPermissionDialog(this, 4, true);
                    }
                }
                break;
            default:
                break;
        }
    }


    public void callCameraThroughtThirdPartIntent() {
        // do with permission for camera
        if (PermissionUtil.checkCameraPermission(this)) {
            doWithCameraPermission();
        }
    }

    protected void doWithCameraPermission() {
        Intent intent = Utils.getIntent(getApplicationContext(), Utils.TYPE.CAMERA);
        // The output Uri is saved before launch so onActivityResult can use it when the camera
        // returns no data.
        mUriThridPart = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // Request code 258 is the one onActivityResult treats as a camera result. A failed
            // launch is only logged.
            startActivityForResult(intent, 258);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 以非异常关闭的方式去删除对应广告入口
     */
    public void clearAdView() {
        // Hides the ad box view through the binder's id.
        View ivBoxAd = findViewById(mViewBinder.ivAdBoxId);
        if (ivBoxAd != null) {
            ivBoxAd.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Records the position for onPageScrollStateChanged. The label is built from mCurrIndex,
        // which onPageSelected updates.
        this.scrolledPosition = position;

        if (mTvBrowsePosition != null) {
            mTvBrowsePosition.setText((mCurrIndex + 1) + "/" + mImgList.size());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tracks the visible page so confirm and the extra button act on it.
        mCurrIndex = position;
        checkEditorEnable(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag that settles to idle on position 0 or on the last position shows a toast. For
        // example, with 5 images, settling on position 4 triggers it.
        if (preState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) {
            if (scrolledPosition == 0) {
                Toast.makeText(GalleryMultiActivity.this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
            } else if (scrolledPosition == mImgList.size() - 1) {
                Toast.makeText(GalleryMultiActivity.this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
            }
        }
        preState = state;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // From API 24 on, file Uris in the data or in EXTRA_STREAM are converted to FileProvider
        // content Uris under the packageName + ".provider" authority, with read permission
        // granted. If a conversion throws, nothing is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri imageUri = intent.getData();
            if (imageUri != null && imageUri.getScheme().equals("file")) {
                File file = new File(imageUri.getPath());
                try {
                    imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                } catch (Exception e) {
                    return;
                }
                intent.setData(imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null && imageUri.getScheme().equals("file")) {
                File file = new File(imageUri.getPath());
                try {
                    imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file); //定义打开文件的uri
                } catch (Exception e) {
                    return;
                }
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // excute the system method
        super.startActivityForResult(intent, requestCode);
        // Every launch from this screen, including the camera, uses the slide animation.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }


    /**
     * notch compat
     */
    @Override
    public void onCutoutResult(boolean isNotchLand, Rect rect, Rect rect1) {
        // In landscape with a cutout, the root is padded at the top by the cutout height. For
        // example, a rect 80px tall gives 80px of top padding.
        if (isNotchLand && rect !=null) {
            mProperty.viewBinder.rootLayout.setPadding(0,rect.height(),0,0);
        }
    }

    /**
     * Built-in handling for the browse extra button when the caller's action started nothing. It
     * does nothing here.
     */
    protected void onExtraBtnClick() {

    }

    /**
     * Ad hooks. Both report false here.
     */
    public boolean canLoadAd(){
        return false;
    }

    public boolean canShowAd(){
        return false;
    }

    /**
     * Called from doWithPermission before the data refresh. It does nothing here.
     */
    public void initAds(){};


}
