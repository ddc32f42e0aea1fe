/*
 * Shows a gallery as two full-size lists stacked in one frame, plus a floating delete button: a
 * vertical photo list and a folder list that slides down over it. updateFolders fills the folder
 * adapter and animates the folder list in. updateData creates or refreshes the photo adapter and
 * animates the folder list out; the folder list is only set to GONE when that animation ends.
 * Flags for long click, browsing, camera view and ads are held here and passed to the photo
 * adapter. The delete button opens a confirm dialog whose confirm action forwards to the adapter.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.adapter.LayoutAdapter;
import com.melnetor.gallery.adapter.PhotoFolderAdapter;
import com.cydelor.advanceditor.editbase.b.AlterDialogHelper;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.gallery.R;

import java.util.List;

public class GalleryLayout extends FrameLayout {
    /**
     * Values returned by getType and accepted by notifyDataSetChanged to tell the photo list from
     * the folder list.
     */
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_PHOTO_FOLDER = 2;
    public static final String TAG = "com.melnetor.gallery.GalleryLayout";

    protected Context mContext = null;
    protected RecyclerView mRecyclerViewPhotoFolder = null;
    protected RecyclerView mRecyclerViewPhoto = null;
    private LayoutAdapter mPhotoAdapter = null;
    private PhotoFolderAdapter mPhotoFolderAdapter = null;
    protected Animation mAnimIn = null;
    protected Animation mAnimOut = null;
    protected ImageView mIvDelete = null;
    
    /**
     * Long click and browsing start on, camera view and ads start off, until the enable methods
     * change them.
     */
    private boolean mEnableLongClick = true;
    private boolean mEnableBrowse = true;
    private boolean mEnableCameraView = false;
    private boolean mEnableAds = false;
    private Dialog mDeleteAlterDialog = null;
    /**
     * Column count shared by every instance; initControls divides the screen width by it to get
     * mPhotoItemWidth.
     */
    public static int mPhotoColumn = 4;
    /**
     * Static, so each instance's initControls overwrites it for all of them; for example a 1080 px
     * wide screen with 4 columns gives 270.
     */
    public static int mPhotoItemWidth = 0;
    public GalleryLayout(Context context) {
        super(context);
        mContext = context;
        initControls();
    }

    public GalleryLayout(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, so initControls runs once for this path
        // too.
        this(context, attrs, 0);
    }

    public GalleryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initControls();
    }

    protected void initControls() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mPhotoItemWidth = dm.widthPixels / mPhotoColumn;

        mRecyclerViewPhoto = new RecyclerView(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerViewPhoto.setLayoutManager(linearLayoutManager);
        mRecyclerViewPhoto.setLongClickable(true);
        mRecyclerViewPhoto.setBackgroundColor(Color.WHITE);

        mRecyclerViewPhotoFolder = new RecyclerView(mContext);
        mRecyclerViewPhotoFolder.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewPhotoFolder.setBackgroundColor(Color.WHITE);

        // The photo list is added before the folder list, so the folder list is drawn above it
        // whenever it is visible.
        addView(mRecyclerViewPhoto, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRecyclerViewPhotoFolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerViewPhoto.setVisibility(VISIBLE);
        mRecyclerViewPhotoFolder.setVisibility(GONE);

        mIvDelete = new ImageView(mContext);
        mIvDelete.setImageResource(R.drawable.gallery_iv_gallery_delete_selector);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the delete button to the bottom-right corner, 10 dp in from each edge.
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        int iMarginOffset = DisplayUtil.dpToPx(mContext, 10.0f);
        lp.setMargins(0, 0, iMarginOffset, iMarginOffset);
        // Added last, so it is drawn above both lists until bringToFront in updateFolders reorders
        // the children.
        addView(mIvDelete, lp);
        mIvDelete.setOnClickListener(mPhotoDelListener);
        mIvDelete.setVisibility(View.GONE);

        // Slides in from one full own height above its rest position down to that position.
        mAnimIn = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        // Slides from the rest position up by one full own height, the reverse of mAnimIn.
        mAnimOut = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        mAnimIn.setDuration(200);
        mAnimOut.setDuration(200);
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the end of the slide-out, so the list stays drawn while it
                // moves away.
                if (null != mRecyclerViewPhotoFolder)
                    mRecyclerViewPhotoFolder.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            
            }
        });
    }

    /**
     * Creates the photo adapter on the first non-null bucket, or refreshes it on later calls, and
     * always starts hiding the folder list if it is showing.
     */
    public void updateData(Style style, GalleryUtil.BucketInfo bucketInfo, Activity activity) {
        if (null != bucketInfo) {
            if (null == mPhotoAdapter) {
                // The camera flag is passed and the ads flag applied only here, so
                // enableCameraView and enableAds must be called before the first updateData to
                // take effect.
                mPhotoAdapter = new LayoutAdapter(style, activity, bucketInfo, mRecyclerViewPhoto, mEnableCameraView);
                mPhotoAdapter.enableAds(mEnableAds);
                initSuspendDateBar(activity.getApplicationContext());
                mRecyclerViewPhoto.setAdapter(mPhotoAdapter);
            } else {
                // On later calls the bucket's items are regrouped by date before they reach the
                // existing adapter.
                mPhotoAdapter.UpdateDataImageList(GalleryUtil.SplitPhotoInfoListByDate(bucketInfo.innerItem), bucketInfo);
            }
            // Reapplied on every call, so these flags hold even for a newly created adapter.
            mPhotoAdapter.enableLongClick(mEnableLongClick);
            mPhotoAdapter.enableBrowse(mEnableBrowse);
        }

        // 显示图片列表
        if (mRecyclerViewPhotoFolder.getVisibility() != GONE) {
            // The folder list only becomes GONE in mAnimOut's end callback, so getType keeps
            // reporting the folder list until the slide finishes.
            mRecyclerViewPhotoFolder.startAnimation(mAnimOut);
        }
    }

    /**
     * Stores the flag for an adapter created later and also forwards it to the current adapter.
     */
    public void enableLongClick(boolean bEnableLongClick) {
        mEnableLongClick = bEnableLongClick;
        if (null != mPhotoAdapter)
            mPhotoAdapter.enableLongClick(bEnableLongClick);
    }
    
    public void enableBrowse(boolean bEnableBrowse) {
        mEnableBrowse = bEnableBrowse;
        if (null != mPhotoAdapter)
            mPhotoAdapter.enableBrowse(bEnableBrowse);
    }
    
    /**
     * Only read when updateData first creates the photo adapter; an existing adapter is not
     * changed.
     */
    public void enableCameraView(boolean bEnableCameraView) {
        mEnableCameraView = bEnableCameraView;
    }
    
    public void enableAds(boolean bEnableAds) {
        mEnableAds = bEnableAds;
    }

    public void updateFolders(List<GalleryUtil.BucketInfo> folders){
        if(null != folders){
            if(null == mPhotoFolderAdapter){
                // Folder thumbnails are three quarters of a photo cell; with a 270 px cell, 270 *
                // 3 / 4 gives 202 by integer division.
                mPhotoFolderAdapter = new PhotoFolderAdapter(mContext,folders, mPhotoItemWidth * 3 / 4);
                mRecyclerViewPhotoFolder.setAdapter(mPhotoFolderAdapter);
            }else{
                mPhotoFolderAdapter.updateData(folders);
            }
        }
        // Already visible means no new slide-in, so repeated calls only refresh the folder data.
        if (mRecyclerViewPhotoFolder.getVisibility() != VISIBLE) {
            // Moves the folder list above the photo list and the delete button in drawing order.
            mRecyclerViewPhotoFolder.bringToFront();
            mRecyclerViewPhotoFolder.setVisibility(VISIBLE);
            mRecyclerViewPhotoFolder.startAnimation(mAnimIn);
        }
    }

    /**
     * Only TYPE_PHOTO is acted on; the folder adapter is not notified here.
     */
    public void notifyDataSetChanged(int layoutType) {
        if (TYPE_PHOTO == layoutType) {
            if (null != mPhotoAdapter)
                mPhotoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards teardown to the photo adapter.
     */
    public void onDetach() {
        if (null != mPhotoAdapter) mPhotoAdapter.onDestroy();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Hiding the whole layout collapses the folder list at once, without animation, so the
        // photo list shows when the layout is made visible again; the null check covers calls made
        // before initControls has created the list.
        if (visibility != View.VISIBLE && null != mRecyclerViewPhotoFolder && mRecyclerViewPhotoFolder.getVisibility() != View.GONE) {
            mRecyclerViewPhotoFolder.setVisibility(GONE);
        }
    }

    public int getType() {
        // VISIBLE includes the time mAnimOut is still running.
        if (mRecyclerViewPhotoFolder.getVisibility() == VISIBLE)
            return TYPE_PHOTO_FOLDER;

        return TYPE_PHOTO;
    }

    private void initSuspendDateBar(Context appContext) {
    }

    public boolean ismPhotoAdapterNull(){
        return mPhotoAdapter == null;
    }

    /**
     * The delete button is shown when isShrink is false and hidden when it is true.
     */
    public void ensureDelStatus(boolean isShrink, boolean isEnable) {
        mIvDelete.setVisibility(isShrink? View.GONE : View.VISIBLE);
        mIvDelete.setEnabled(!isEnable);
    }

    /**
     * Each click builds a new confirm dialog and keeps it in mDeleteAlterDialog so the confirm and
     * cancel callbacks can dismiss it.
     */
    protected OnClickListener mPhotoDelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mDeleteAlterDialog = AlterDialogHelper.createConfirmDialog(mContext
                    , mContext.getResources().getString(com.cydelor.gallery.R.string.gallery_dialog_delete_alter_main_text2)
                    , new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm asks the adapter to delete, then hides the delete button and
                            // closes the dialog.
                            if (null != mPhotoAdapter) mPhotoAdapter.clickDeleteBtn();
                            mIvDelete.setVisibility(View.GONE);
                            if (null != mDeleteAlterDialog) mDeleteAlterDialog.dismiss();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mDeleteAlterDialog) mDeleteAlterDialog.dismiss();
                        }
                    });
        }
    };

    /**
     * Returns the adapter's changeMode(Style.SINGLE) result, or false when there is no adapter
     * yet, so the caller can handle back itself.
     */
    public boolean onBackPressed() {
        if(null != mPhotoAdapter){
            mIvDelete.setVisibility(View.GONE);
            return mPhotoAdapter.changeMode((Style.SINGLE));
        }
        return false;
    }
}
