/*
 * Builds a gallery view in code inside a FrameLayout: a photo grid, a folder list stacked above
 * it, and a floating delete button. The first non-null bucket passed to updateData creates the
 * photo adapter and places it behind a header adapter in a ConcatAdapter; later buckets only
 * refresh that adapter. updateFolders fills the folder list and slides it in from the top, and the
 * slide-out animation hides the list when it ends. Call setProperty before the first updateData,
 * because the photo adapter receives mProperty only when it is created. Property actions can
 * replace default behaviour by starting another activity for a result.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryLayout;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.PhotoFolderAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.stat.OnEvent;
import com.cydelor.advanceditor.editbase.b.AlterDialogHelper;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.gallery.R;

import java.util.List;
import java.util.Random;

/**
 * 图库图片页面布局容器
 */

public class GalleryLayoutEx extends FrameLayout {

    public static final String TAG = GalleryLayout.class.getName();

    /**
     * Selection模式
     */
    public final static int TYPE_PHOTO = 1;

    /**
     * 相册选择列表模式
     */
    public final static int TYPE_PHOTO_FOLDER = 2;

    /**
     * Static, so every instance shares one value, and each initControls call overwrites it.
     */
    public static int mPhotoItemWidth; // Photo View Item的宽度
    public static int mPhotoColumn = 4; // 图库单行放置照片数量

    protected Context mContext = null;
    protected RecyclerView mRecyclerViewPhotoFolder = null;
    protected RecyclerView mRecyclerViewPhoto = null;
    private LayoutAdapterEx mPhotoAdapter = null;
    private PhotoFolderAdapter mPhotoFolderAdapter = null;
    private GalleryLayoutHeader mHeaderAdapter = null;
    protected Animation mAnimIn = null;
    protected Animation mAnimOut = null;
    protected ImageView mIvDelete = null;
    private Property mProperty = null;
    /**
     * Used as the grid's span count, which in a vertical grid is the number of columns; it is also
     * passed to the photo adapter.
     */
    private int mRowNum = 3;
    /**
     * When true, updateFolders returns immediately and updateData never animates the folder list
     * out.
     */
    private boolean mUsePopup = false;
    /**
     * Holds the request code used by jumpToOtherActivityThroughGallery; it stays -1 until the
     * first hand-off.
     */
    int mCurrentRequestCode = -1;

    public GalleryLayoutEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        initControls();
    }

    public GalleryLayoutEx(Context context) {
        super(context);

        mContext = context;
        initControls();
    }

    /**
     * The only constructor that sets mRowNum and mUsePopup; both are assigned before initControls
     * so the grid is built with this column count.
     */
    public GalleryLayoutEx(Context context, int rowNum, boolean usePopup) {
        super(context);

        mRowNum = rowNum;
        mUsePopup = usePopup;
        mContext = context;
        initControls();
    }

    protected void initControls() {
        // Screen width divided by the column count, e.g. 1080 / 4 = 270 pixels with integer
        // division.
        mPhotoItemWidth = getResources().getDisplayMetrics().widthPixels / mPhotoColumn;

        mHeaderAdapter = new GalleryLayoutHeader();

        mRecyclerViewPhoto = new RecyclerView(mContext);
        mRecyclerViewPhoto.setLayoutManager(new GridLayoutManager(mContext, mRowNum, RecyclerView.VERTICAL, false));
        mRecyclerViewPhoto.setLongClickable(true);

        mRecyclerViewPhotoFolder = new RecyclerView(mContext);
        mRecyclerViewPhotoFolder.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewPhotoFolder.setBackgroundColor(Color.WHITE);

        LayoutParams lp = new LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        int padding = DisplayUtil.dpToPx(mContext, 6);
        mRecyclerViewPhoto.setPadding(padding, 0, padding, 0);

        // FrameLayout draws children in the order they were added, so the folder list sits above
        // the grid and the delete button, added last, sits above both.
        addView(mRecyclerViewPhoto, lp);
        addView(mRecyclerViewPhotoFolder, new LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mRecyclerViewPhoto.setVisibility(View.VISIBLE);
        // The folder list starts hidden, so getType reports TYPE_PHOTO until updateFolders shows
        // the list.
        mRecyclerViewPhotoFolder.setVisibility(View.GONE);

        mIvDelete = new ImageView(mContext);
        mIvDelete.setImageResource(R.drawable.gallery_iv_gallery_delete_selector);

        LayoutParams deleteLp = new LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        deleteLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        final int deleteMargin = DisplayUtil.dpToPx(mContext, 10);
        deleteLp.setMargins(0, 0, deleteMargin, deleteMargin);
        addView(mIvDelete, deleteLp);
        mIvDelete.setOnClickListener(mPhotoDelListener);
        mIvDelete.setVisibility(View.GONE);

        // Slides the view from one full height above its place down to its place (Y goes from
        // -100% to 0%).
        mAnimIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        // The reverse slide: from its place up to one full height above it (Y goes from 0% to
        // -100%).
        mAnimOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

        mAnimIn.setDuration(200);
        mAnimOut.setDuration(200);

        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list is set to GONE only when the slide-out finishes, so it stays visible
                // for the whole animation.
                if (mRecyclerViewPhotoFolder != null) {
                    mRecyclerViewPhotoFolder.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    public RecyclerView getPhotoLayout() {
        return mRecyclerViewPhoto;
    }

    public RecyclerView getFolderLayout() {
        return mRecyclerViewPhotoFolder;
    }

    public void updateData(Style style, GalleryUtil.BucketInfo bucket, Activity activity) {
        updateData(style, bucket, activity, false);
    }

    public void updateData(Style style, GalleryUtil.BucketInfo bucket, Activity activity, boolean bucketChanged) {
        // bucketChanged takes effect only when the adapter is created; later calls pass just the
        // bucket and its items to the existing adapter.
        if (bucket != null
                && (mPhotoAdapter == null)) {
            mPhotoAdapter = new LayoutAdapterEx(style, activity, bucket, mRecyclerViewPhoto, mProperty, bucketChanged, mRowNum);
            initSuspendDateBar(activity.getApplicationContext());
            mRecyclerViewPhoto.setAdapter(new ConcatAdapter(mHeaderAdapter, mPhotoAdapter));
        } else if (bucket != null) {
            mPhotoAdapter.UpdateDataImageList(bucket.innerItem, bucket);
        }
        // Closing is animated only; the visibility change to GONE happens in the mAnimOut end
        // listener.
        if (!mUsePopup && mRecyclerViewPhotoFolder.getVisibility() != View.GONE) {
            mRecyclerViewPhotoFolder.startAnimation(mAnimOut);
        }
    }

    public void setProperty(Property property) {
        mProperty = property;

        // Replaces the delete button's image when the property defines a "gallerydeletebtn" action
        // with a non-zero resId.
        bindPropertyResId(mIvDelete,  "gallerydeletebtn");

        mHeaderAdapter.setProperty(property);
    }


    /**
     * Applies the resource id of the named action to the view: the image for an ImageView, the
     * text for a TextView, otherwise the background. Returns false when there is no property, no
     * such action, a zero id or a null view.
     */
    private boolean bindPropertyResId(View view, String getID) {
        if (mProperty == null || mProperty.mapActions.get(getID) == null) {
            return false;
        }
        int resId = mProperty.mapActions.get(getID).resId;
        if (resId == 0 || view == null) {
            return false;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(resId);
        } else {
            view.setBackgroundResource(resId);
        }
        return true;
    }

    /**
     * Lets the action's listener build an Intent from object; returns true only when an Intent was
     * produced and started, which tells the caller to skip its default handling.
     */
    private boolean bindPropertyRunnable(String getID, PhotoInfo object) {
        if (mProperty == null || mProperty.mapActions.get(getID) == null) {
            return false;
        }
        OnResultListener<PhotoInfo> runable = mProperty.mapActions.get(getID).runnable;
        if (runable != null) {
            return jumpToOtherActivityThroughGallery(runable.onResultAttached(object));
        }
        return false;
    }

    protected boolean jumpToOtherActivityThroughGallery(Intent intent) {
        // A null intent, or a context that is not an Activity, returns false so the caller carries
        // on with its own handling.
        if (intent == null) {
            return false;
        }
        if (mContext != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // draws random request codes until the code is 258
            while (mCurrentRequestCode != 258) {
                // The bound is 2^15 = 32768, so each draw falls in 0 to 32767.
                mCurrentRequestCode = (new Random()).nextInt((int) Math.pow(2, 15));
            }

            activity.startActivityForResult(intent, mCurrentRequestCode);
            return true;
        } else {
            return false;
        }
    }


    public void updateFolders(List<GalleryUtil.BucketInfo> buckets) {
        // In popup mode the folder list is never built or shown.
        if (mUsePopup) {
            return;
        }
        if (buckets != null) {
            if (mPhotoFolderAdapter == null) {
                // Folder thumbnails are three quarters of a photo cell, e.g. 270 * 3 / 4 = 202
                // pixels with integer division.
                mPhotoFolderAdapter = new PhotoFolderAdapter(mContext, buckets, mPhotoItemWidth * 3 / 4);
                mRecyclerViewPhotoFolder.setAdapter(mPhotoFolderAdapter);
            } else {
                mPhotoFolderAdapter.updateData(buckets);
            }
        }

        // Only a hidden list is brought forward and animated in; bringToFront lifts it above the
        // grid and the delete button before the slide starts.
        if (mRecyclerViewPhotoFolder.getVisibility() != View.VISIBLE) {
            mRecyclerViewPhotoFolder.bringToFront();
            mRecyclerViewPhotoFolder.setVisibility(View.VISIBLE);
            mRecyclerViewPhotoFolder.startAnimation(mAnimIn);
        }
    }


    public void notifyDataSetChanged(int which) {
        // Only TYPE_PHOTO is handled; any other value is ignored.
        if (which == TYPE_PHOTO) {
            if (mPhotoAdapter != null) {
                mPhotoAdapter.notifyDataSetChanged();
            }
        }

    }

    public void onDetach() {
        // The adapter is removed from the grid before its onDestroy is called.
        mRecyclerViewPhoto.setAdapter(null);
        if (mPhotoAdapter != null) {
            mPhotoAdapter.onDestroy();
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding this layout hides the folder list immediately, without animation, so the list
        // does not reappear when the layout is shown again.
        if (visibility != View.VISIBLE
                && mRecyclerViewPhotoFolder != null
                && mRecyclerViewPhotoFolder.getVisibility() != View.GONE) {

            mRecyclerViewPhotoFolder.setVisibility(View.GONE);
        }
    }

    public int getType() {
        // The list still counts as open while it slides out, because it stays VISIBLE until the
        // animation ends.
        return mRecyclerViewPhotoFolder.getVisibility() == View.VISIBLE ? TYPE_PHOTO_FOLDER : TYPE_PHOTO;
    }

    public void ensureDelStatus(boolean enable, boolean delSet) {
        // The button is visible only when enable is false; delSet true disables it without
        // changing its visibility.
        mIvDelete.setVisibility(enable ? View.GONE : View.VISIBLE);
        mIvDelete.setEnabled(!delSet);
    }

    /**
     * @return 是否use掉返回键
     */
    public boolean onBackPressed() {
        // With an adapter, the delete button is hidden and the result of changeMode(Style.SINGLE)
        // decides whether the back press was consumed; without an adapter, the back press is not
        // consumed.
        if (mPhotoAdapter != null) {
            mIvDelete.setVisibility(View.GONE);
            return mPhotoAdapter.changeMode(Style.SINGLE);
        }

        return false;
    }

    public boolean ismPhotoAdapterNull() {
        return this.mPhotoAdapter == null;
    }

    public GalleryUtil.BucketInfo getBucketInfo() {
        return this.mPhotoAdapter == null ? null : mPhotoAdapter.getBucketInfo();
    }

    private void initSuspendDateBar(Context context) {
    }

    protected OnClickListener mPhotoDelListener = new OnClickListener() {
        // Stored on the listener so the confirm and cancel handlers created in onClick can dismiss
        // this dialog.
        Dialog deleteAlterDialog;

        @Override
        public void onClick(View v) {

            // When a property action for the delete button starts an activity, it replaces the
            // confirm dialog entirely.
            if (bindPropertyRunnable("gallerydeletebtn", null)) {
                return;
            }

            // The event is recorded only on the default confirm-dialog path.
            OnEvent.onEventWithoutArgs(mContext, "edit_selectpage_delete_click");

            deleteAlterDialog = AlterDialogHelper.createConfirmDialog(
                    mContext,
                    mContext.getResources().getString(R.string.gallery_dialog_delete_alter_main_text2),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // On confirm, the adapter handles the deletion, then the button is
                            // hidden, then the dialog closes.
                            if (mPhotoAdapter != null) {
                                mPhotoAdapter.clickDeleteBtn();
                            }

                            mIvDelete.setVisibility(View.GONE);

                            if (deleteAlterDialog != null) {
                                deleteAlterDialog.dismiss();
                            }
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (deleteAlterDialog != null) {
                                deleteAlterDialog.dismiss();
                            }
                        }
                    });

            // Any exception from show() is printed instead of propagating out of the click
            // handler.
            try {
                deleteAlterDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
