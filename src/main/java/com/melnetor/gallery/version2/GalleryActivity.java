/*
 * Runs a media picker and viewer screen. It shows a grid of one bucket's items, a list or popup of
 * buckets, and a full-screen pager for browsing single items, and it switches between them by
 * toggling view visibility. Its configuration is a Property looked up by the "uniquekey" extra:
 * the view binder supplies the layout and view ids, and the action map can replace the icon or
 * click handling of any named control. Bucket data comes from GalleryDataServer, which calls
 * OnRefreshCompleted while the activity is registered as a client between onResume and onPause.
 * Child views report user actions as EventBus events. Results of launched activities are either
 * passed back to the caller or turned into a photo event.
 */
package com.melnetor.gallery.version2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.gallery.FolderPopupWindow;
import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.GalleryDataServer;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.PhotoFolderPopAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.imgbrowse.ImgViewPagerAdapter;
import com.melnetor.gallery.imgbrowse.TouchViewPager;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.util.Utils;
import com.melnetor.gallery.util.ViewUtils;
import com.melnetor.gallery.util.notchcompat.NotchCompatUtil;
import com.cydelor.advanceditor.editbase.b.AlterDialogHelper;
import com.cydelor.common.ui.util.PermissionUtil;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as click handler for its own controls, page listener for the browse pager, refresh listener
 * for the data server and cutout callback for NotchCompatUtil, so the state fields below are
 * shared by all these callbacks.
 */
public class GalleryActivity extends FragmentActivity implements OnClickListener, ViewPager.OnPageChangeListener,
        GalleryDataServer.OnRefreshCompleteListener, NotchCompatUtil.OnDisplayCutoutCallback {

    public static final String TAG = "GalleryActivity";
    /**
     * Passed unchanged to every updateData call and to the PhotoEvent built on confirm or on
     * camera return.
     */
    protected Style mStyle = Style.SINGLE;

    protected View mTvBack = null;
    protected View mIvFolder = null;
    protected TextView mTvTitle = null;
    protected GalleryUtil mGalleryUtil = null;
    /**
     * Display name of the bucket shown in the grid. It is written by OnRefreshCompleted and
     * onPhotoFolderClick and put back into the title whenever the browse or folder view closes.
     */
    protected String BucketName = "";

    protected BitmapDrawable mBmpDrawable = null;
    protected FragmentManager mFragmentManager = null;

    /**
     * True while the grid of mBucketInfo is the active view and false while buckets are listed.
     * OnRefreshCompleted reads it to decide whether to redraw photos or folders.
     */
    protected boolean mIsShowPhoto = false;

    protected GalleryDataServer mGalleryDataServer = null;

    // content view init part
    protected GalleryLayoutEx mGalleryLayout = null;

    // browse picture part
    protected TouchViewPager mBrowseTouchViewPager = null;

    /**
     * Overwritten by the "enter_edit" extra in doWithPermission when that extra is present;
     * otherwise keeps "edit".
     */
    protected String mEnterEditMethod = "edit";
    /**
     * Set when the launch action is GET_CONTENT or PICK. It makes onPhotoEvent return the chosen
     * URI as the result, and it switches the analytics "from" value to "thirdpart".
     */
    protected boolean mIsGetContentAction = false;

    /**
     * Empty-data placeholder added under the top bar. It starts hidden and is toggled only by
     * onEnsureDataValideEvent.
     */
    protected View mRlViewNullData = null;

    /**
     * Guards doWithPermission so that onResume runs it only when onCreate or the permission
     * callback has not already done so.
     */
    protected boolean mInitializationWithPermissionGranted = false;

    protected Property mProperty = null;
    /**
     * Key read from the "uniquekey" extra (0 when absent). It is used to fetch the Property at
     * start and to clear it in onDestroy.
     */
    protected long mUniqueKey = 0;

    protected RelativeLayout mRootView = null;


    // browse contents
    protected ViewGroup mBrowseTouchViewPagerParent = null;
    protected TextView mTvBrowsePosition = null;
    protected View mViewBrowseLayout = null;
    protected View mBrowseExtraBtn = null;
    protected View mBrowseDelBtn = null;
    protected View mBrowseShareBtn = null;
    protected View mBrowseConfirmBtn = null;

    protected Property.ViewBinder mViewBinder = null;

    //预览图片所需要列表之类
    protected List<PhotoInfo> mImgList = null;
    /**
     * Index into mImgList of the page on screen. It can be -1 when the browsed item is not found
     * in its bucket or after the list is emptied by a delete.
     */
    protected int mCurrIndex = 0;
    /**
     * Last pager scroll state, kept so onPageScrollStateChanged can detect a drag that ends in
     * idle.
     */
    protected int preState = 0;
    /**
     * Position last reported by onPageScrolled, used to tell whether a finished drag was at the
     * first or last page.
     */
    protected int scrolledPosition = -1;
    /**
     * Bucket currently shown in the grid. It starts as an empty BucketInfo and is replaced by
     * refreshes, folder clicks and browse setup.
     */
    protected GalleryUtil.BucketInfo mBucketInfo = new GalleryUtil.BucketInfo();
    /**
     * Latest bucket list from the data server. It is null until the first refresh completes, and
     * while it is null folder clicks show no folders.
     */
    protected List<GalleryUtil.BucketInfo> mDataBuckets = null;
    protected ImgViewPagerAdapter mImgViewPagerAdapter = null;

    protected boolean mEnableTimeline = false;
    /**
     * Passed as the second constructor argument of GalleryLayoutEx.
     */
    protected int mRowNum = 3;

    /**
     * Chooses how buckets are shown: false draws them inside GalleryLayoutEx, true uses
     * FolderPopupWindow.
     */
    protected boolean mUsePopup = false;
    private PhotoFolderPopAdapter mPhotoFolderPopAdapter = null;
    /**
     * Height handed to FolderPopupWindow when the popup is first created.
     */
    protected int mPhotoFolderPopHeight;
    protected FolderPopupWindow mPhotoFolderPopup;
    private Dialog mDeleteAlterDialog = null;

    /**
     * Created on the thread that builds the activity. It only schedules mRefreshRunnable after a
     * delete.
     */
    private Handler mHandler = new Handler();
    /**
     * Re-registers this activity as a client and asks for fresh data. It is posted with a delay
     * after deleting from the browse view so the grid and folders reflect the removal.
     */
    Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != mGalleryDataServer) {
                mGalleryDataServer.addClientListener(GalleryActivity.this);
                mGalleryDataServer.refreshData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subscribed before anything else and unsubscribed in onDestroy, so the @Subscribe methods
        // below receive events for the activity's whole life.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Must run before anything reads mProperty or mViewBinder, which the action check and
        // initControls both do.
        initViewBinder(inflater);

        mRootView = (RelativeLayout) inflater.inflate(R.layout.activity_gallery_snd, null);

        setContentView(mRootView);

        Intent intent = getIntent();
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK)) {
                mIsGetContentAction = true;
                mProperty.enableCamera = true; // 第三方支持Camera，默认支持
                // Picker launches from other apps force media mode 1 whatever the Property type
                // says; other launches use the Property's type.
                GalleryDataServer.getInstance(GalleryActivity.this).setMediaMode(1);
            } else {
                GalleryDataServer.getInstance(GalleryActivity.this).setMediaMode(mProperty.type);
            }
        } else {
            GalleryDataServer.getInstance(GalleryActivity.this).setMediaMode(mProperty.type);
        }

        // Runs after setContentView because it resolves views with findViewById.
        initControls(inflater);

        // requestPermission returns true only when both storage permissions are already held.
        // Otherwise initialisation waits for onRequestPermissionsResult or a later onResume.
        if (requestPermission()) {
            doWithPermission();
        }

        // On versions before Lollipop a separator line is shown in the inflated root layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View topLine = findViewById(R.id.view_topline);
            if (topLine != null) {
                topLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the caller's Property when one is stored under the key, or a default Property when none
     * is. The view binder is built once and kept on the Property, so the default layout is
     * inflated only when the caller supplied none.
     */
    protected void initViewBinder(LayoutInflater inflater) {
        mUniqueKey = getIntent().getLongExtra("uniquekey", 0);
        mProperty = Gallery.getProperty(mUniqueKey);
        if (mProperty == null) {
            mProperty = new Property();
        }

        // Builds a binder for the default single-choice layout, mapping its top bar, grid
        // container and browse controls to ids. The same top_title id serves as both the title and
        // the browse position text.
        if (mProperty.viewBinder == null) {
            View rootView = inflater.inflate(R.layout.gallery_single_content_layout, null);
            mProperty.viewBinder = Property.ViewBinder.build()
                    .addRoot(rootView)
                    .addTopLayout(R.id.rl_top_layout_gallery, R.id.top_back, R.id.top_title,
                            R.id.top_other_bucket, R.id.box_ad)

                    .addGalleryPhotoLayout(R.id.fm_gallerylayout)

                    .addSingleBrowseLayout(R.id.viewpage_li, R.id.fm_touchviewpager_parent, R.id.iv_extra,
                            R.id.top_title, R.id.ibtn_delete, R.id.ibtn_share, R.id.ibtn_editor);

            View shareLayout = rootView.findViewById(R.id.fm_sharelayout);
            // The share area of the default layout follows enableShare. Custom binders are left as
            // they are.
            shareLayout.setVisibility(mProperty.enableShare ? View.VISIBLE: View.GONE);
        }
        mViewBinder = mProperty.viewBinder;
    }

    /**
     * When NotchCompatUtil says the device needs checking, it applies notch compat mode and a dark
     * translucent status bar. The notch parameters are then reported back through onCutoutResult.
     */
    private void compatUI() {
        if(NotchCompatUtil.getInstance().shouldCheckNotch(this)) {
            NotchCompatUtil.getInstance().setNotchCompat(this);
            Utils.translucentStatusBarDark(this);
            NotchCompatUtil.getInstance().checkNotchParams(this, this);
        }
    }

    /**
     * Data loading that needs storage access. It runs once, from onCreate, the permission result
     * or onResume, as guarded by mInitializationWithPermissionGranted.
     */
    protected void doWithPermission() {
        mGalleryDataServer = GalleryDataServer.getInstance(this);
        // Drops every client already registered on the server instance so that only this activity
        // is re-added below and in onResume.
        mGalleryDataServer.removeAllClients();
        initAds();

        Intent intent = getIntent();
        Uri data = intent.getData();

        // Any exception while reading the extra is printed, and the current mEnterEditMethod is
        // kept.
        try {
            String enterEditMethod = intent.getStringExtra("enter_edit");
            mEnterEditMethod = (enterEditMethod == null) ? mEnterEditMethod : enterEditMethod;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mFragmentManager = getSupportFragmentManager();
        // The recent-folder grid is set up and refreshes are listened for only when the launch
        // intent carries no data URI.
        if (data == null) {
            jumpToRecentPhotoFolder();
            if (mGalleryDataServer != null) {
                mGalleryDataServer.addClientListener(this);
            }
        }

        mInitializationWithPermissionGranted = true;
    }

    protected void initControls(LayoutInflater inflater) {
        // The binder's root is added into the activity layout first; every findViewById below
        // depends on it being attached.
        mRootView.addView(mViewBinder.rootLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On versions before Lollipop a divider 0.5 dp tall is placed just below the top layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View viewTopLine = new View(this);
            viewTopLine.setBackgroundColor(Color.parseColor("#d4d4d4"));
            int height = DisplayUtil.dpToPx(this, 0.5f);
            RelativeLayout.LayoutParams layoutParamsLine = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParamsLine.addRule(RelativeLayout.BELOW, mViewBinder.topLayoutId);
            ((RelativeLayout) mViewBinder.rootLayout).addView(viewTopLine, layoutParamsLine);
        }

        if (mProperty.enableCutout) {
            View mTvCutoutTips =findViewById(R.id.tv_gallery_cutout_tips);
            mTvCutoutTips.setVisibility(View.VISIBLE);
        }

        // 没有数据的提示图片
        mRlViewNullData = inflater.inflate(R.layout.gallery_layout_null_data, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, mViewBinder.topLayoutId);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout)mViewBinder.rootLayout).addView(mRlViewNullData, params);
        mRlViewNullData.setVisibility(View.GONE);

        int GONE = View.GONE;

        mViewBrowseLayout = findViewById(mViewBinder.browseLayoutId);
        mTvBrowsePosition = findViewById(mViewBinder.browse_position_tvId);
        mBrowseTouchViewPagerParent = findViewById(mViewBinder.borwse_content_contianerId);
        mBrowseExtraBtn = findViewById(mViewBinder.browse_btns_extraBtnId);
        mBrowseDelBtn = findViewById(mViewBinder.browse_single_deletebtnId);
        // Each browse button may get a replacement icon or text from the Property's action map
        // before its listener is attached.
        bindPropertyResId(mBrowseDelBtn, "browsedeletebtn");
        if (mBrowseDelBtn != null) {
            mBrowseDelBtn.setOnClickListener(this);
        }
        mBrowseShareBtn = findViewById(mViewBinder.browse_single_sharebtnId);
        bindPropertyResId(mBrowseShareBtn, "browsesharebtn");
        if (mBrowseShareBtn != null) {
            mBrowseShareBtn.setVisibility(mProperty.enableShare ? View.VISIBLE: View.GONE);
            mBrowseShareBtn.setOnClickListener(this);
        }
        mBrowseConfirmBtn = findViewById(mViewBinder.browse_single_confirmbtnId);
        bindPropertyResId(mBrowseConfirmBtn, "browseconfirmbtn");
        if (mBrowseConfirmBtn != null) {
            mBrowseConfirmBtn.setOnClickListener(this);
        }

        // The pager is created in code and fills its container (-1 is MATCH_PARENT). The browse
        // layout stays hidden until jumpToBrowsePhoto shows it.
        mBrowseTouchViewPager = new TouchViewPager(this);
        mBrowseTouchViewPager.setOnPageChangeListener(this);
        mBrowseTouchViewPagerParent.addView(mBrowseTouchViewPager, new ViewGroup.LayoutParams(-1, -1));
        mViewBrowseLayout.setVisibility(GONE);

        // The grid view is created in code and added only when the binder's grid container exists.
        mGalleryLayout = new GalleryLayoutEx(this, mRowNum, mUsePopup);
        mGalleryLayout.setProperty(mProperty);
        ViewGroup parent = findViewById(mViewBinder.galleryParentLayoutId);
        if (parent != null) {
            parent.addView(mGalleryLayout, new ViewGroup.LayoutParams(-1, -1));
        }

        mBmpDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.gallery_image_loding_cover);
        mGalleryUtil = GalleryUtil.getInstance(this.getApplicationContext());

        mTvBack = findViewById(mViewBinder.ivBackId);
        bindPropertyResId(mTvBack, "gallerybackicon");
        if (mTvBack != null) {
            mTvBack.setOnClickListener(this);
        }

        mIvFolder = findViewById(mViewBinder.ivFolderId);
        bindPropertyResId(mIvFolder, "galleryfoldericon");
        // On Lollipop and later both top-bar icons get a ripple background; this runs after
        // bindPropertyResId and replaces any background it set on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mTvBack != null && mIvFolder != null) {
            mTvBack.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            mIvFolder.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
        }

        mTvTitle = findViewById(mViewBinder.tvTitleId);
    }

    /**
     * Applies the resource id stored for the named action. ImageViews get it as an image,
     * TextViews as text, and other views as a background. Integer.valueOf is unboxed to the int
     * overload of setText, so the id is read as a string resource. Returns true only when a
     * non-zero id was applied to a non-null view, and false for a missing entry, an id of 0 or a
     * null view.
     */
    protected boolean bindPropertyResId(View v, String action) {
        if (mProperty != null && mProperty.mapActions.get(action) != null) {
            int resId = mProperty.mapActions.get(action).resId;
            if (resId != 0 && v != null) {
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageResource(resId);
                } else if (v instanceof TextView) {
                    ((TextView) v).setText(Integer.valueOf(resId));
                } else {
                    v.setBackgroundResource(resId);
                }
                return  true;
            }
        }
        return false;
    }

    /**
     * Lets the Property's listener for an action take over a click. The listener gets the current
     * item, which may be null, and its returned intent is launched for a forwarded result. Returns
     * false when there is no listener or it returns null, so the caller falls back to its default
     * behaviour.
     */
    protected boolean bindPropertyRunnable(String action, PhotoInfo info) {
        if (mProperty != null && mProperty.mapActions.get(action) != null) {
            OnResultListener<PhotoInfo> runnable = mProperty.mapActions.get(action).runnable;
            if (runnable != null) {
                Intent intent = runnable.onResultAttached(info);
                return jumpToOtherActivityThroughGallery(intent);
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers storage permission granted while the activity was in the background, such as from
        // system settings, when no earlier initialisation took place.
        if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !mInitializationWithPermissionGranted) {
            doWithPermission();
        }
        // Registers for refresh callbacks on each resume, matching removeClient in onPause, and
        // asks for fresh data because files may have changed while away.
        if (mGalleryDataServer != null) {
            mGalleryDataServer.addClientListener(this);
            mGalleryDataServer.refreshData();
        }

        if (mImgViewPagerAdapter != null) {
            mImgViewPagerAdapter.onResume();
        }
    }

    /**
     * Sends an analytics event tagged with whether the screen was opened as a picker by another
     * app or from within the app.
     */
    protected void onEvent(String eventID) {
        String from = mIsGetContentAction ? "thirdpart" : "homepage";
        OnEvent.onEventWithArgs(getApplicationContext(), eventID, "from", from);
    }

    @Override
    protected void onPause() {
        // Stops refresh callbacks while paused; onResume adds the client back.
        if (mGalleryDataServer != null) {
            mGalleryDataServer.removeClient(this);
        }

        // Saves whether the grid is the active view so that the refresh on the next resume redraws
        // the same view. Without the popup, a layout of type 2 counts as not showing photos; with
        // the popup, an open popup does.
        if (!mUsePopup) {
            mIsShowPhoto = mGalleryLayout == null || mGalleryLayout.getType() != 2;
        } else {
            mIsShowPhoto = !isPhotoFolderPopShowing();
        }

        super.onPause();

        if (null != mImgViewPagerAdapter) {
            mImgViewPagerAdapter.onPause();
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any routing.
        if (ClickUtils.isFastClick()) {
            return;
        }

        int vId = v.getId();
        // Every branch first offers the click to the Property's action override and runs the
        // built-in handler only when no override launched an activity.
        if (vId == mViewBinder.ivBackId) {
            if (bindPropertyRunnable("gallerybackicon", null)) {
                return;
            }
            OnBackClick(true);
        } else if (vId == mViewBinder.browse_single_deletebtnId) {
            if (bindPropertyRunnable("browsedeletebtn", null)) {
                return;
            }
            onBrowseDeleteImg();
        } else if (vId == mViewBinder.browse_single_sharebtnId) {
            // The current item is passed to the override only when mCurrIndex is in range and its
            // path is non-empty. For example, index 3 of a 3-item list gives null.
            PhotoInfo current_data = null;
            if (mImgList != null && mImgList.size() > 0) {
                if (mCurrIndex >= 0 && mCurrIndex < mImgList.size()) {
                    if (!TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
                        current_data = mImgList.get(mCurrIndex);
                    }
                }
            }
            if (bindPropertyRunnable("browsesharebtn", current_data)) {
                return;
            }
            onBrowseShareImg();
        } else if (vId == mViewBinder.browse_single_confirmbtnId) {
            PhotoInfo current_data = null;
            if (mImgList != null && mImgList.size() > 0) {
                if (mCurrIndex >= 0 && mCurrIndex < mImgList.size()) {
                    if (!TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
                        current_data = mImgList.get(mCurrIndex);
                    }
                }
            }
            if (bindPropertyRunnable("browseconfirmbtn", current_data)) {
                return;
            }
            onBrowseConfirmImg();
        } else if (vId == mViewBinder.ivFolderId) {
            if (bindPropertyRunnable("galleryfoldericon", null)) {
                return;
            }
            onFolderClick();
        } else if (v.getId() == mViewBinder.browse_btns_extraBtnId) {
            PhotoInfo current_data = null;
            if (mImgList != null && mImgList.size() > 0) {
                if (mCurrIndex >= 0 && mCurrIndex < mImgList.size()) {
                    if (!TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
                        current_data = mImgList.get(mCurrIndex);
                    }
                }
            }
            if (bindPropertyRunnable("browseextrabtn", current_data)) {
                return;
            }
            onExtraBtnClick();
        }
    }

    /**
     * Does nothing here; its protected visibility lets extending classes supply the extra button's
     * behaviour.
     */
    protected void onExtraBtnClick() {

    }

    /**
     * Toggles between the grid and the bucket list. The grid layout's own back handling runs
     * first, and its result is ignored.
     */
    protected void onFolderClick() {
        OnEvent.onEventWithoutArgs(getApplicationContext(), "edit_selectpage_file_click");
        mGalleryLayout.onBackPressed();
        // Leaving the grid starts a refresh and shows the buckets already known. Because
        // mIsShowPhoto is now false, a later OnRefreshCompleted redraws the folders again with the
        // new list.
        if (mIsShowPhoto) {
            if (mGalleryDataServer != null) {
                mGalleryDataServer.refreshData();
            }

            if (mTvTitle != null && !mUsePopup) {
                mTvTitle.setText(R.string.gallery_selbucket);
            }

            mIsShowPhoto = false;
            if (mDataBuckets != null) {
                if (!mUsePopup) {
                    mGalleryLayout.updateFolders(mDataBuckets);
                } else {
                    showPhotoFolderPop(mDataBuckets);
                }
            }
        } else {
            // Returning to the grid redraws the current bucket under its saved name and closes the
            // popup if it is open.
            if (null != mTvTitle) {
                mTvTitle.setText(BucketName);
            }

            mIsShowPhoto = true;
            if (mBucketInfo != null) {
                mGalleryLayout.updateData(mStyle, mBucketInfo, this, mEnableTimeline);
            }
            if (mUsePopup && isPhotoFolderPopShowing()) {
                mPhotoFolderPopup.dismiss();
            }
        }
    }

    /**
     * The adapter and popup are built on first use and reused after that. Folder thumbnails are
     * three quarters of a grid cell, e.g. a 200 px cell gives 150 px. Each call replaces the
     * dismiss listener, so any dismissal marks the grid as showing again.
     */
    protected void showPhotoFolderPop(List<GalleryUtil.BucketInfo> mDataBuckets) {
        if (null != mDataBuckets) {//展开相册列表
            if (null == mPhotoFolderPopAdapter) {
                mPhotoFolderPopAdapter = new PhotoFolderPopAdapter(this, mDataBuckets, GalleryLayoutEx.mPhotoItemWidth * 3 / 4);
            } else {
                mPhotoFolderPopAdapter.updateData(mDataBuckets);
            }

            if (null == mPhotoFolderPopup) {
                mPhotoFolderPopup = new FolderPopupWindow(this, mPhotoFolderPopHeight, R.style.album_popup_anim);
                mPhotoFolderPopup.setAdapter(this, mPhotoFolderPopAdapter);
                mPhotoFolderPopup.setOutsideTouchable(true);
            }

            mPhotoFolderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mIsShowPhoto = true;
                    onPhotoFolderPopDismiss();
                }
            });

            // This method itself never calls a show method on the popup. When the popup is not
            // already showing it only calls onPhotoFolderPopShow, which is empty here.
            if (!mPhotoFolderPopup.isShowing()) {
                onPhotoFolderPopShow();
            }
        }
    }

    protected void onPhotoFolderPopShow() {

    }

    protected void onPhotoFolderPopDismiss() {

    }

    private boolean isPhotoFolderPopShowing() {
        return mPhotoFolderPopup != null && mPhotoFolderPopup.isShowing();
    }

    /**
     * The current item is sent straight to onPhotoEvent rather than through EventBus, and only
     * when the index is in range and the item has a path.
     */
    protected void onBrowseConfirmImg() {
        if (mBrowseConfirmBtn != null) {
            mBrowseConfirmBtn.setVisibility(View.VISIBLE);
        }

        if (mImgList == null || mImgList.size() <= 0 || mCurrIndex < 0 || mCurrIndex >= mImgList.size()) {
            return;
        }

        if (!TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
            onPhotoEvent(new PhotoEvent(Style.SINGLE, mImgList.get(mCurrIndex)));
        }
    }

    protected void onBrowseShareImg() {
    }

    /**
     * Asks for confirmation before deleting the browsed item. Both buttons dismiss the dialog, and
     * the delete runs only while the browse layout is visible.
     */
    protected void onBrowseDeleteImg() {
        OnEvent.onEventWithoutArgs(getApplicationContext(), "browseImage_delete_click");
        mDeleteAlterDialog = AlterDialogHelper.createConfirmDialog(
                GalleryActivity.this,
                GalleryActivity.this.getResources().getString(R.string.gallery_dialog_delete_alter_main_text2),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() == View.VISIBLE) {
                            if (mImgList == null || mImgList.size() <= 0 || mCurrIndex < 0 || mCurrIndex >= mImgList.size()
                                    || TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
                                return;
                            }

                            String url = mImgList.get(mCurrIndex)._data;
                            //删除一张图片后下一张图片的url
                            String nextUrl = null;

                            // Finds the path of the item after the current one, or null when the
                            // current item is last. For example, with 5 items index 3 or index 1
                            // gives the next item's path and index 4 gives null.
                            if (mCurrIndex == mImgList.size() - 2) {
                                nextUrl = mImgList.get(mImgList.size() - 1)._data;
                            } else if (mCurrIndex + 1 < mImgList.size()) {
                                nextUrl = mImgList.get(mCurrIndex + 1)._data;
                            }
                            // mImgList is the bucket's own innerItem list, so this removal also
                            // changes the bucket that the grid holds.
                            mImgList.remove(mCurrIndex);

                            if (nextUrl != null) {
                                // The adapter drops the following page's path as well as the
                                // deleted one, and is notified after each removal.
                                mImgViewPagerAdapter.remove(nextUrl);
                                mImgViewPagerAdapter.notifyDataSetChanged();
                            }

                            mImgViewPagerAdapter.remove(url);
                            mImgViewPagerAdapter.notifyDataSetChanged();

                            // Clamps the index to the shortened list. For example, deleting index
                            // 4 of 5 leaves 4 items and index 3. Deleting the only item gives -1,
                            // and the view then returns to the grid.
                            mCurrIndex = Math.min(mCurrIndex, mImgList.size() - 1);
                            mBrowseTouchViewPager.setCurrentItem(mCurrIndex);
                            if (mImgList.size() == 0) {
                                OnBackClick(false);
                            }
                            // The same path is passed to both the image and the video delete
                            // helpers, since the item could be either kind.
                            String[] s = new String[1];
                            s[0] = url;
                            Utils.deleteImage(GalleryActivity.this, s);
                            Utils.deleteVideo(GalleryActivity.this, s);

                            // Any pending refresh is cancelled first, so several deletes within
                            // 400 ms lead to a single refresh.
                            if (mHandler != null) {
                                mHandler.removeCallbacks(mRefreshRunnable);
                                mHandler.postDelayed(mRefreshRunnable, 400);
                            }
                            checkEditorEnable(mCurrIndex);
                        }

                        if (mDeleteAlterDialog != null) {
                            mDeleteAlterDialog.dismiss();
                        }
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mDeleteAlterDialog != null) {
                            mDeleteAlterDialog.dismiss();
                        }
                    }
                });

        // Any exception thrown while showing the dialog is printed and the delete is simply not
        // offered.
        try {
            mDeleteAlterDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key shares the back icon's logic but skips the icon-only analytics.
        OnBackClick(false);
    }

    /**
     * Unwinds one level at a time. An open browse view returns to the grid, a folder view or open
     * popup returns to the grid, and otherwise the activity finishes with RESULT_OK.
     */
    private void OnBackClick(boolean fromBackIcon) {
        if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() == View.VISIBLE) {
            if (null != mTvBrowsePosition) {
                mTvBrowsePosition.setVisibility(View.GONE);
            }

            mGalleryLayout.setVisibility(View.VISIBLE);
            mViewBrowseLayout.setVisibility(View.GONE);
            if (mImgViewPagerAdapter != null) {
                // The pager adapter is paused when browsing ends and resumed again by onResume.
                mImgViewPagerAdapter.onPause();
            }

            if (mTvTitle != null) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(BucketName);
            }
            if (mBrowseExtraBtn != null) {
                mBrowseExtraBtn.setVisibility(View.GONE);
            }

            if (null != mIvFolder) {
                mIvFolder.setVisibility(View.VISIBLE);
            }
            // Returning here means closing the browse view never records the final back analytics
            // event.
            return;
        } else {
            if (!mUsePopup) {
                onEvent("gallery_backpressed");
            }

            // The grid layout may handle back itself; only when it does not does this method
            // decide what to show or whether to close.
            boolean isHandled = mGalleryLayout != null && mGalleryLayout.onBackPressed();
            if (!isHandled) {
                if (!mUsePopup && mGalleryLayout != null && mGalleryLayout.getType() == 2) {
                    mGalleryLayout.updateData(mStyle, mBucketInfo, this, mEnableTimeline);
                    if (mTvTitle != null) {
                        mTvTitle.setText(BucketName);
                    }
                    mIsShowPhoto = true;
                } else if (mUsePopup && isPhotoFolderPopShowing()) {
                    mGalleryLayout.updateData(mStyle, mBucketInfo, this, mEnableTimeline);
                    if (mTvTitle != null) {
                        mTvTitle.setText(BucketName);
                    }
                    mIsShowPhoto = true;
                    mPhotoFolderPopup.dismiss();
                } else {
                    if (fromBackIcon) {
                        if (!mUsePopup) {
                            OnEvent.onEventWithoutArgs(getApplicationContext(), "edit_selectpage_back_click");
                        } else {
                            sendStBackEvent();
                        }
                    }
                    // Leaving by back always reports RESULT_OK, with no data.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }

        if (!mUsePopup) {
            OnEvent.onEventWithoutArgs(this, "gallery_click_back");
        }
    }

    /**
     * Does nothing here; called only when the back icon closes the screen in popup mode.
     */
    protected void sendStBackEvent() {}

    /**
     * Delivered on the posting thread. A Property action for the camera button takes precedence
     * over the built-in camera launch.
     */
    @Subscribe
    public void onToCameraEvent(ToCameraEvent cameraEvent) {
        if (bindPropertyRunnable("gallerycamerabtn", null)) {
            return;
        }
        onGalleryCameraBtnClick();
    }

    /**
     * The intent's output URI is kept in mUriThridPart so onActivityResult can still find the
     * picture when the camera returns no data. The launch is first limited to this app's package;
     * if that fails, doWithCameraPermission retries without the restriction.
     */
    protected void onGalleryCameraBtnClick() {
        onEvent("gallery_camerabtn_click");

        Intent intent = Utils.getIntent(getApplicationContext(), Utils.TYPE.CAMERA);
        mUriThridPart = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        intent.setPackage(getPackageName());
        try {
            startActivityForResult(intent, 258);
        } catch (Exception e) {
            doWithCameraPermission();
        }
    }

    /**
     * Decides what picking an item does. A Property listener comes first: a null intent from it
     * finishes without a result, and any other intent is launched and its result forwarded.
     * Otherwise, for picker launches or the "from_web" extra, the item's URI becomes the result.
     * In any other case nothing happens.
     */
    @Subscribe
    public void onPhotoEvent(PhotoEvent event) {
        PhotoInfo photoInfo = event.getPhotoInfo();
        if (mProperty != null && mProperty.listener != null) {
            Intent intent = mProperty.listener.onResultAttached(photoInfo);
            if (intent == null) {
                finish();
            } else {
                jumpToOtherActivityThroughGallery(intent);
            }
        } else if (mIsGetContentAction || getIntent().getBooleanExtra("from_web", false)) { // 从第三方接收一个图片就返回
            Intent intent = new Intent();
            intent.setData(event.getUri());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Launches with a random request code from 0 to 32767, which fits the 16-bit limit that
     * FragmentActivity puts on request codes. The code is stored so that onActivityResult can
     * recognise the reply and pass it on as this activity's result. Returns false only for a null
     * intent.
     */
    protected boolean jumpToOtherActivityThroughGallery(Intent intent) {
        if (intent == null) {
            return false;
        }

        mCurrentRequestCode = new Random().nextInt((int) Math.pow(2, 15));
        // Draws again while the code equals 258, so a forwarded launch is never confused with a
        // camera result.
        while (mCurrentRequestCode == 258) {    //must differ from the camera request code
            mCurrentRequestCode = new Random().nextInt((int) Math.pow(2, 15));
        }

        startActivityForResult(intent, mCurrentRequestCode);
        return true;
    }

    @Subscribe
    public void onBrowseEvent(BrowseEvent browseEvent) {
        jumpToBrowsePhoto(browseEvent.getPhotoInfo());
        onEvent("gallery_browsebtn_click");
    }

    /**
     * Switches to the browse view straight away and builds the pager only once the pager has a
     * measured size, because the adapter needs the width and height.
     */
    protected void jumpToBrowsePhoto(final PhotoInfo info) {
        if (null != mIvFolder) {
            mIvFolder.setVisibility(View.GONE);
        }

        if (null != mViewBrowseLayout) {
            mViewBrowseLayout.setVisibility(View.VISIBLE);
            // An empty click listener makes the browse layout consume taps, so they do not reach
            // the grid underneath.
            mViewBrowseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // The extra button is shown only when the Property enables it. It is brought to front so
        // it sits above the pager.
        if (null != mBrowseExtraBtn && mProperty != null && mProperty.enableExtern) {
            bindPropertyResId(mBrowseExtraBtn, "browseextrabtn");
            mBrowseExtraBtn.setVisibility(View.VISIBLE);
            mBrowseExtraBtn.bringToFront();
            mBrowseExtraBtn.setOnClickListener(GalleryActivity.this);
        }

        ViewUtils.getViewSize(mBrowseTouchViewPager, new ViewUtils.Call() {
            @Override
            public void success(int width, int height) {
                // A zero width or height builds nothing, which leaves the browse layout visible
                // with no pages.
                if (width == 0 || height == 0) {
                    return;
                }
                initViewPageDateAdapter(info, width, height);
            }
        });
    }

    /**
     * Browses within the grid's current bucket, or the server's bucket with the item's id when the
     * grid has none; with neither it returns without changes. A new adapter replaces the old one
     * on each call.
     */
    private void initViewPageDateAdapter(final PhotoInfo info, int width, int height) {
        mBucketInfo = mGalleryLayout.getBucketInfo();
        if (mBucketInfo == null) {
            mBucketInfo = mGalleryDataServer.getBucket(info._bucket_id);
        }

        if (mBucketInfo == null) {
            return;
        }
        if (mBucketInfo != null) {
            // The pager works directly on the bucket's list object, not a copy, which is why
            // deletes in browse mode also change the bucket.
            mImgList = mBucketInfo.innerItem;
            mCurrIndex = getPhotoIndexInBucket(info);

            if (null != mTvBrowsePosition) {
                mTvBrowsePosition.setVisibility(View.VISIBLE);
                // Shows a 1-based position, e.g. index 2 in a 10-item bucket reads "3/10".
                mTvBrowsePosition.setText((mCurrIndex + 1) + "/" + mBucketInfo.innerItem.size());
            }

            // The previous adapter's page listener is removed so that only the new adapter
            // receives page changes.
            if (mImgViewPagerAdapter != null) {
                mBrowseTouchViewPager.removeOnPageChangeListener(mImgViewPagerAdapter);
            }
            mImgViewPagerAdapter = new ImgViewPagerAdapter(this, mImgList);
            mImgViewPagerAdapter.setSize(width, height);

            // The start position is given to the adapter before it is attached, then the pager is
            // moved to the same index.
            mImgViewPagerAdapter.initPosition(mCurrIndex);
            mBrowseTouchViewPager.setAdapter(mImgViewPagerAdapter);
            mBrowseTouchViewPager.addOnPageChangeListener(mImgViewPagerAdapter);

            mBrowseTouchViewPager.setCurrentItem(mCurrIndex);
            // While the pager reports dispatch as true, the back and browse buttons are disabled.
            // Confirm is also disabled for videos and for an index out of range.
            mBrowseTouchViewPager.setDispatchListener(new TouchViewPager.IDisPatchListener() {
                @Override
                public void dispatch(boolean dispatch) {
                    if (mTvBack != null) {
                        mTvBack.setEnabled(!dispatch);
                    }
                    if (mBrowseExtraBtn != null) {
                        mBrowseExtraBtn.setEnabled(!dispatch);
                    }
                    if (mBrowseDelBtn != null) {
                        mBrowseDelBtn.setEnabled(!dispatch);
                    }
                    if (mBrowseShareBtn != null) {
                        mBrowseShareBtn.setEnabled(!dispatch);
                    }
                    if (mBrowseConfirmBtn != null) {
                        mBrowseConfirmBtn.setEnabled(!dispatch && mImgList != null && mCurrIndex >= 0
                                && mImgList.size() > mCurrIndex && !mImgList.get(mCurrIndex).isVideo());
                    }
                }
            });
        }

        checkEditorEnable(mCurrIndex);
    }

    /**
     * Returns the item's position in mBucketInfo, or in the server's bucket with the item's id
     * when mBucketInfo is null. The search uses indexOf and so depends on PhotoInfo.equals.
     * Returns -1 for a null server or item, a missing bucket or list, or no match.
     */
    public int getPhotoIndexInBucket(PhotoInfo info) {
        if (null == mGalleryDataServer || null == info) {
            return -1;
        }

        GalleryUtil.BucketInfo bucketInfo = mBucketInfo;
        if (null == bucketInfo) {
            bucketInfo = mGalleryDataServer.getBucket(info._bucket_id);
        }

        if (null != bucketInfo && null != bucketInfo.innerItem) {
            return bucketInfo.innerItem.indexOf(info);
        }

        return -1;
    }

    /**
     * Delivered on the main thread in queue order and forwarded to the grid layout, which adjusts
     * its delete state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onModeEvent(ModeEvent event) {
        if (null != mGalleryLayout) {
            mGalleryLayout.ensureDelStatus(event.isNormalMode(), event.isEmptyList());
        }
    }

    /**
     * The Property's delete override is offered only when the browse layout exists and is hidden.
     * The delete then runs through both the image and the video helpers for every path in the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeleteImageEvent(DeleteImageEvent event) {
        if (mViewBrowseLayout != null && mViewBrowseLayout.getVisibility() != View.VISIBLE) {
            if (bindPropertyRunnable("gallerydeletebtn", null)) {
                return;
            }
        }

        if (event == null) {
            return;
        }

        final String[] delStringArray = event.getDelStringArray();
        if (delStringArray != null && delStringArray.length > 0) {
            Utils.deleteImage(this, delStringArray);
            Utils.deleteVideo(this, delStringArray);
        }
    }

    /**
     * Items whose getType() returns 2 disable the confirm button and all others enable it. An
     * out-of-range index, e.g. -1 after emptying the list, leaves the button as it was.
     */
    public void checkEditorEnable(int index) {
        if (mImgList == null || mImgList.size() <= index || index < 0) {
            return;
        }

        PhotoInfo photoInfo = mImgList.get(index);
        if (photoInfo != null && photoInfo.getType() == 2) {
            if (null != mBrowseConfirmBtn) {
                mBrowseConfirmBtn.setEnabled(false);
            }
        } else {
            if (null != mBrowseConfirmBtn) {
                mBrowseConfirmBtn.setEnabled(true);
            }
        }
    }

    /**
     * Only prepares the header and folder button for the grid; the bucket's items arrive with the
     * next refresh.
     */
    protected void jumpToRecentPhotoFolder() {
        mIsShowPhoto = true;
        if (mTvTitle != null) {
            mTvTitle.setText(BucketName);
        }
        if (null != mIvFolder) {
            mIvFolder.setVisibility(View.VISIBLE);
            mIvFolder.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The pending refresh is removed so mRefreshRunnable cannot run after the activity is
        // destroyed.
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacks(mRefreshRunnable);
        }
        super.onDestroy();
        if (mGalleryLayout != null) {
            mGalleryLayout.onDetach();
        }

        if (mImgViewPagerAdapter != null) {
            mImgViewPagerAdapter.onDestroy();
        }

        // Removes the Property stored under this screen's key.
        Gallery.clearPropery(mUniqueKey);
    }

    /**
     * Request code of the launch whose result is forwarded, or -1 when no such launch is pending.
     */
    int mCurrentRequestCode = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code other than OK goes straight to super, so fragments still receive their
        // results. An OK result with no data is dropped here, unless it is a camera result
        // that wrote only to EXTRA_OUTPUT.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data == null && !(requestCode == 258 && mUriThridPart != null)) {
            return;
        }

        // A reply to a forwarded launch becomes this activity's result, and the screen closes at
        // once.
        if (requestCode == mCurrentRequestCode) {
            mCurrentRequestCode = -1;
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // A camera reply prefers the saved output URI over any returned data URI. It resolves the
        // URI to a file path and then handles the picture as a picked photo.
        if (requestCode == 258 && (mUriThridPart != null || data.getData() != null)) {
            PhotoInfo info = new PhotoInfo();
            info.uri = mUriThridPart == null ? data.getData() : mUriThridPart;
            info._data = ArchiveUtils.getFilePath(this, info.uri);
            onPhotoEvent(new PhotoEvent(Style.SINGLE, info));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes the current bucket from new data. An empty bucket is swapped for the server's
     * custom bucket, otherwise it is fetched again by id, and a missing result falls back to an
     * empty BucketInfo. The grid or the folders are then redrawn according to mIsShowPhoto.
     */
    @Override
    public void OnRefreshCompleted(GalleryDataServer dataServer) {
        mDataBuckets = dataServer.getDataBuckets();

        if (mBucketInfo != null && mBucketInfo.innerItem != null) {
            if (mBucketInfo.innerItem.size() == 0) {
                mBucketInfo = dataServer.getCustomBucket();
            } else {
                mBucketInfo = dataServer.getBucket(mBucketInfo.bucket_id);
            }
        }
        if (mBucketInfo == null) {
            mBucketInfo = new GalleryUtil.BucketInfo();
        }

        if (mIsShowPhoto) {
            Log.e("Layout", "isShow Photo update photo");
            if (mGalleryLayout != null) {
                mGalleryLayout.updateData(mStyle, mBucketInfo, this, mEnableTimeline);
            }
            BucketName = mBucketInfo.bucket_display_name;
            // The title changes only when the browse layout exists and is hidden, so a browse
            // session keeps its own header.
            if (null != mViewBrowseLayout && mViewBrowseLayout.getVisibility() != View.VISIBLE
                    && mTvTitle != null) {
                mTvTitle.setText(BucketName);
            }
        } else {
            if (!mUsePopup) {
                mGalleryLayout.updateFolders(mDataBuckets);
            } else {
                showPhotoFolderPop(mDataBuckets);
            }
        }
    }

    /**
     * Delivered on the posting thread, and shows the placeholder only when the event reports an
     * empty list.
     */
    @Subscribe
    public void onEnsureDataValideEvent(EnsureDataValideEvent event) {
        mRlViewNullData.setVisibility(event.mIsDataListEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * A BucketInfo posted through EventBus, from the folder list or popup, selects that bucket.
     * The grid switches to it, and its name becomes the title and the saved BucketName.
     */
    @Subscribe
    public void onPhotoFolderClick(GalleryUtil.BucketInfo bucketInfo) {
        if (null != bucketInfo) {
            Log.d("GalleryActivity", "bucketInfo=" + bucketInfo.bucket_display_name + "," + bucketInfo.bucket_id);

            if (mTvTitle != null) {
                mTvTitle.setText(bucketInfo.bucket_display_name);
            }
            BucketName = bucketInfo.bucket_display_name;
            mBucketInfo = bucketInfo;

            mGalleryLayout.updateData(mStyle, bucketInfo, this, mEnableTimeline);
            mIsShowPhoto = true;
            if (null != mIvFolder) {
                mIvFolder.setVisibility(View.VISIBLE);
            }

            if (mUsePopup) {
                if (null != mPhotoFolderPopup && mPhotoFolderPopup.isShowing()) {
                    mPhotoFolderPopup.dismiss();
                }
            }
        }
    }

    /**
     * Collects the missing read and write storage permissions and requests them together with code
     * 10. Returns true only when nothing is missing.
     */
    private boolean requestPermission() {
        ArrayList<String> permissionsRequestList = new ArrayList<String>();
        if (!PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsRequestList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsRequestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        String[] requestPermission = new String[permissionsRequestList.size()];
        permissionsRequestList.toArray(requestPermission);
        if (permissionsRequestList.size() > 0) {
            PermissionUtil.requestPermissions(this, requestPermission, 10);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Code 1 comes from the camera permission path and code 10 from requestPermission. In both
     * cases only the first grant result decides between continuing and showing a permission
     * dialog, whose type depends on whether a rationale should be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithCameraPermission();
                } else {
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        PermissionUtil.showPermissionDialog(this, 1, true);
                    } else {
                        PermissionUtil.showPermissionDialog(this, 4, true);
                    }
                }
                break;
            }
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithPermission();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.showPermissionDialog(this, 2, true);
                    } else {
                        PermissionUtil.showPermissionDialog(this, 5, true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Launches the camera only when the permission check passes. A grant that comes later through
     * code 1 also reaches doWithCameraPermission.
     */
    public void callCameraThroughtThirdPartIntent() {
        if (PermissionUtil.checkCameraPermission(this)) {
            doWithCameraPermission();
        }
    }

    /**
     * Like the camera button, but without limiting the package or logging analytics. A failed
     * launch is only printed.
     */
    private void doWithCameraPermission() {
        Intent intent = Utils.getIntent(getApplicationContext(), Utils.TYPE.CAMERA);
        mUriThridPart = (Uri) intent.getParcelableExtra (MediaStore.EXTRA_OUTPUT);
        try {
            startActivityForResult(intent, 258);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the ad box from the binder when the layout has one.
     */
    public void clearAdView() {
        View adView = findViewById(mViewBinder.ivAdBoxId);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing here; doWithPermission calls it once data access is allowed.
     */
    public void initAds() {

    }

    /**
     * Always false here.
     */
    public boolean canLoadAd() {
        return false;
    }

    /**
     * Always false here.
     */
    public boolean canShowAd() {
        return false;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // The counter is redrawn from mCurrIndex, which onPageSelected updates, so the text
        // follows the selected page during scrolling.
        scrolledPosition = i;
        if (mTvBrowsePosition != null) {
            mTvBrowsePosition.setText((mCurrIndex + 1) + "/" + mImgList.size());
        }
    }

    @Override
    public void onPageSelected(int i) {
        // Tracks the selected page and enables or disables confirm for it.
        mCurrIndex = i;
        checkEditorEnable(i);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag (state 1) that ends in idle (state 0) while at the first or last page shows the
        // same toast. For example, with 5 items, dragging at index 4 and releasing gives
        // scrolledPosition 4 and a toast.
        if (preState == 1 && state == 0) {
            if (scrolledPosition == 0) {
                Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), 0).show();
            } else if (scrolledPosition == mImgList.size() - 1) {
                Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), 0).show();
            }
        }
        preState = state;
    }

    /**
     * Output URI of the latest camera intent, read by onActivityResult when the camera returns.
     */
    protected Uri mUriThridPart = null;

    /**
     * On Android N and later, file URIs passed to another app raise FileUriExposedException. So
     * both the data URI and EXTRA_STREAM are converted to content URIs through this package's
     * ".provider" authority, with read access granted. If conversion fails, the launch is dropped
     * without notice.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri data = intent.getData();
            if (null != data && "file".equals(data.getScheme())) {
                File file = new File(data.getPath());
                Uri uri = null;
                try {
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                } catch (Exception e){
                    return;
                }
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null && "file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                try {
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                } catch (Exception e) {
                    return;
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        super.startActivityForResult(intent, requestCode);
        // Every launch through this override, camera and forwarded ones alike, uses the slide
        // transition.
        this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onCutoutResult(boolean hasCutout, Rect top, Rect bottom) {
        // Pads the binder's root by the height of the top cutout, e.g. an 80 px cutout pushes the
        // content down 80 px.
        if(hasCutout && top != null) {
            mProperty.viewBinder.rootLayout.setPadding(0, top.height(), 0, 0);
        }
    }
}
