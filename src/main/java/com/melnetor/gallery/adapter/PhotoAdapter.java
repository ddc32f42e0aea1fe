/*
 * Binds a list of PhotoInfo items into grid cells, where each item is drawn as the camera entry, a
 * blank placeholder, a video or an image. The position overload of onBindViewHolder handles the
 * camera entry and hands every other item to the PhotoInfo overload, which loads the thumbnail and
 * sets per-style listeners. The current Style and the edit list live in the IStyleController
 * passed to the constructor, and this adapter forwards each interface call to it. User actions
 * leave the adapter only as EventBus posts. In placeholder mode, resetDefaultPhoto fills the list
 * with blank entries and updateImg overwrites those slots in place.
 */
package com.melnetor.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.helper.AlbumLoader;
import com.melnetor.gallery.helper.AlbumManager;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.util.PressUtil;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.gallery.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> implements IStyleController {

    /**
     * Held weakly so the adapter does not keep the activity alive. The position overload checks
     * get() before binding, and the PhotoInfo overload relies on that check.
     */
    WeakReference<Activity> mActivity = null;
    /**
     * Receives every IStyleController call; getStyle dereferences it without a check, so it must
     * not be null.
     */
    IStyleController        mIStyleState        = null;
    /** 默认白片的数量 */
    int                     mDefaultPhotoNumber = 0;

    /**
     * Held by reference, not copied, so the set calls in updateImg write into whichever list
     * object is current, including one the caller passed in.
     */
    List<PhotoInfo> mPhotoInfos;

    /*******
     * 图片显示的宽度
     */
    int mPhotoItemWidth;

    /**
     * 相册默认显示白色占位图
     */
    private boolean mIsNeedPlaceholder = false;

    /**
     * Pads each time field to at least two digits, e.g. 5 gives "05" and 100 gives "100".
     */
    private final DecimalFormat FORMAT        = new DecimalFormat("00");

    public PhotoAdapter(Activity activity, IStyleController state, int itemWidth, List<PhotoInfo> photoInfos) {
        mActivity = new WeakReference<>(activity);
        mIStyleState = state;
        mPhotoItemWidth = itemWidth;
        mPhotoInfos = photoInfos;
    }

    /**
     * In placeholder mode with a non-empty current list, copies the new items slot by slot over
     * the old ones, so the length stays the same. For example, 9 placeholders and 3 photos leave
     * photos in slots 0 to 2 and placeholders in 3 to 8. The new list must not be longer than the
     * current one, or set throws IndexOutOfBoundsException. In any other case the reference is
     * replaced; the width is then stored and every row is rebound.
     */
    public void updateImg(List<PhotoInfo> photoInfos, int itemWidth) {
        if (mIsNeedPlaceholder) {
            if (mPhotoInfos != null && !mPhotoInfos.isEmpty()) {
                if (photoInfos != null && !photoInfos.isEmpty()) {
                    for (int i = 0; i < photoInfos.size(); i++) {
                        mPhotoInfos.set(i, photoInfos.get(i));
                    }
                }
            } else {
                mPhotoInfos = photoInfos;
            }
        } else {
            mPhotoInfos = photoInfos;
        }
        mPhotoItemWidth = itemWidth;
        notifyDataSetChanged();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mActivity == null || mActivity.get() == null)
            return null;
        // create a new view
        View view = LayoutInflater.from(mActivity.get()).inflate(R.layout.gallery_photo_view, parent, false);
        PhotoViewHolder vh = new PhotoViewHolder(view, mPhotoItemWidth, mActivity.get());

        final PhotoView photoView = vh.photoView;

        // The style is read once per holder at creation. Holders created under one style keep that
        // type and decoration after the style changes, until they are recreated; the delete icon
        // follows the style again on each bind.
        switch (getStyle()) {
            case SINGLE:
            case EDIT:
            case MULTI:
                // SINGLE, EDIT and MULTI share one setup with the check drawable; only DEL shows
                // the delete icon.
                vh.mIvDelIcon.setVisibility(View.GONE);
                photoView.setType(1);
                photoView.setBoundColor(Color.parseColor("#66000000"));
                photoView.setCheckedDrawable(mActivity.get().getResources().getDrawable(R.drawable.gallery_check));
                break;
            case DEL:
                photoView.setType(2);
                vh.mIvDelIcon.setVisibility(View.VISIBLE);
                break;
        }

        return vh;
    }

    /**
     * Takes milliseconds and gives mm:ss, or hh:mm:ss when there is at least one hour. For
     * example, 3 725 000 ms becomes "01:02:05". A duration under one second is raised to 1 second,
     * so 500 ms shows "00:01", while 60 000 ms shows "01:00".
     */
    private String getTime(long time) {
        long allTime = time / 1000;
        long rSec = allTime % 60;
        long rMin = (allTime / 60) % 60;
        long rHour = (allTime / 60) / 60;

        if (allTime < 1) {
            rSec = 1;
        }

        String sTotal = FORMAT.format(rSec);
        String str = FORMAT.format(rMin) + ":" + sTotal;
        // The hour field appears only from 3600 s up and is not wrapped, so 360 000 000 ms gives
        // "100:00:00".
        if (rHour > 0) {
            str = FORMAT.format(rHour) + ":" + str;
        }
        return str;
    }

    /**
     * Binds a data item that is not the camera entry; a null item leaves the holder unchanged.
     */
    public void onBindViewHolder(PhotoViewHolder holder, PhotoInfo photoInfo) {
        if (photoInfo == null) {
            return;
        }
        // A placeholder only tints the card and returns; INVISIBLE keeps the image's space in the
        // layout. The else branch restores each view a placeholder hid, because a recycled holder
        // may last have shown one.
        if (photoInfo.isDefaultPlaceholder) {
            holder.mPhotoCardView.setCardBackgroundColor(Color.parseColor("#EFECF5"));
            holder.mIvDelIcon.setVisibility(View.GONE);
            holder.ivBrowse.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.INVISIBLE);
            return;
        } else {
            holder.mPhotoCardView.setCardBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.mIvDelIcon.setVisibility(getStyle() == Style.DEL ? View.VISIBLE : View.GONE);
            holder.ivBrowse.setVisibility(View.VISIBLE);
            holder.photoView.setVisibility(View.VISIBLE);
        }

        final PhotoView photoView = holder.photoView;
        // Tags the view with its item so the asynchronous frame callback can tell whether the view
        // still shows that item.
        photoView.setTag(R.id.data, photoInfo);

        Style style = getStyle();

        // Glide decode size in pixels: 120 normally, 100 in DEL style.
        int size = 120;
        if(style == Style.DEL){
            size = 100;
        }

        boolean isVideo = photoInfo instanceof VideoInfo;
        if (isVideo) {
            holder.mVideoLayout.setVisibility(View.VISIBLE);
            final TextView durationView = holder.mTvDuration;
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(getTime(((VideoInfo) photoInfo).getDuration()));
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setImageResource(R.drawable.gallery_image_loding_cover);
            AlbumManager.getAlbumConfig().getAlbumLoader().loadVideoFrameAtTime(photoView, photoInfo, new AlbumLoader.OnResultListener() {
                @Override
                public void onResultLoaded(ImageView imageView, PhotoInfo info, Bitmap bitmap) {
                    PhotoInfo tag = (PhotoInfo) imageView.getTag(R.id.data);
                    // The holder may have been rebound before the frame arrives, so a result is
                    // applied only when the tag still equals the requested item. A frame marks the
                    // item enabled; a null bitmap marks it disabled, hides the duration and shows
                    // the failure image. The browse and click handlers below read that flag.
                    if (tag != null && tag.equals(info)) {
                        if (bitmap != null) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(bitmap);
                            tag.setEnable(true);
                        } else {
                            tag.setEnable(false);
                            durationView.setVisibility(View.GONE);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageResource(R.drawable.gallery_img_picture_failed);
                        }
                    }
                }
            });
        } else {
            holder.mVideoLayout.setVisibility(View.GONE);
            try {
                Glide.with(mActivity.get())
                    .asBitmap()
                    .load(photoInfo._data)
                    .apply(new RequestOptions().centerCrop().override(size, size).dontAnimate()
                        .error(R.drawable.gallery_img_picture_failed)
                        .placeholder(R.drawable.gallery_image_loding_cover))
                    .into(photoView);
            } catch (NullPointerException e) {
            }
        }

        // Sets listeners and visibility for the style at bind time, overwriting what a recycled
        // holder carried from an earlier bind.
        switch (style) {
            case SINGLE:
                if (enableBrowse())
                    holder.ivBrowse.setVisibility(View.VISIBLE);
                else
                    holder.ivBrowse.setVisibility(View.GONE);
                holder.ivBrowse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Browsing needs an enabled item, so a video whose frame failed to load
                        // gets a toast instead.
                        if (photoInfo != null && photoInfo.isEnable()) {
                            EventBus.getDefault().post(new BrowseEvent(photoInfo));
                        } else {
                            ToastUtils.showToast(mActivity.get(), R.string.gallery_invalid_video_file);
                        }
                    }
                });
                photoView.setSelect(false);
                // Long click is offered only when the controller allows it and the activity was
                // not started by a GET_CONTENT or PICK intent.
                if (enableLongClick()) {
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Switches the mode and adds the pressed item to the edit list once.
                            // The ModeEvent carries the normal-mode flag and whether the edit list
                            // is empty; the click listener removed here is set again on the next
                            // bind of this holder.
                            photoView.setOnClickListener(null);
                            changeMode();
                            if (!containsInEditList(photoInfo)) {
                                addIntoEditList(photoInfo);
                            }
                            EventBus.getDefault().post(new ModeEvent(isNormalMode(), getEditList() != null && getEditList().isEmpty()));
                            // Returning true consumes the event, so no click follows the long
                            // click.
                            return true;
                        }
                    });
                }
                break;
            case EDIT:
                // Selection is drawn from edit-list membership, and a selected video hides its
                // duration.
                boolean containsInList = containsInEditList(photoInfo);
                if (isVideo) {
                    holder.mTvDuration.setVisibility(containsInList ? View.GONE : View.VISIBLE);
                }
                photoView.setSelect(containsInList);
                photoView.setOnLongClickListener(null);
                holder.ivBrowse.setVisibility(View.GONE);
                break;
            case MULTI:
                photoView.setSelect(false);
                photoView.setOnLongClickListener(null);
                if (enableBrowse())
                    holder.ivBrowse.setVisibility(View.VISIBLE);
                else
                    holder.ivBrowse.setVisibility(View.GONE);
                // Unlike SINGLE, MULTI posts browse without checking the enable flag.
                holder.ivBrowse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new BrowseEvent(photoInfo));
                    }
                });
                break;
            case DEL:
                holder.ivBrowse.setVisibility(View.GONE);
                //将photoView的Path地址传入
                photoView.setPath(photoInfo._data);
                photoView.setOnLongClickListener(null);
                break;
        }

        // Reads the style at click time, not bind time, so a style change takes effect even before
        // the cell is rebound.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (getStyle()) {
                    case SINGLE:
                        // For images, inJustDecodeBounds reads only the header and fills outWidth
                        // without decoding pixels; a width of 0 or less means the file cannot be
                        // read. Videos instead need the enable flag set by the frame loader.
                        PhotoInfo tag = (PhotoInfo) v.getTag(R.id.data);
                        if (!tag.isVideo()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(photoInfo._data, options);
                            if (options.outWidth <= 0) {
                                ToastUtils.showToast(mActivity.get(), R.string.gallery_invalid_file);
                                return;
                            }
                        } else if (!tag.isEnable()) {
                            ToastUtils.showToast(mActivity.get(), R.string.gallery_invalid_video_file);
                            return;
                        }
                        // Dims the cell to 0.7 for 500 ms as feedback. Videos open browsing, and
                        // images post a SINGLE PhotoEvent.
                        photoView.setAlpha(0.7f);
                        if (photoInfo.isVideo()) {
                            EventBus.getDefault().post(new BrowseEvent(photoInfo));
                        } else {
                            EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, photoInfo));
                        }
                        // A Handler built with no arguments uses the current thread's looper, here
                        // the UI thread the click runs on, so the alpha reset runs there too.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoView.setAlpha(1f);
                            }
                        }, 500);
                        break;
                    case EDIT:
                        // Captured before the toggle so the duration follows the new state: a
                        // video that was selected is now deselected and shows its duration again.
                        boolean wasInList = containsInEditList(photoInfo);
                        if (!wasInList) {
                            photoView.setSelect(true);
                            addIntoEditList(photoInfo);
                        } else {
                            removeFromEditList(photoInfo);
                            photoView.setSelect(false);
                        }
                        if (photoInfo instanceof VideoInfo) {
                            holder.mTvDuration.setVisibility(wasInList ? View.VISIBLE : View.GONE);
                        }
                        // The second argument becomes true when the last selected item is removed.
                        EventBus.getDefault().post(new ModeEvent(isNormalMode(), getEditList() != null && getEditList().isEmpty()));
                        break;
                    case MULTI:
                        EventBus.getDefault().post(new PhotoEvent(Style.MULTI, photoInfo));
                        break;
                    case DEL:
                        // In placeholder mode, the list is replaced by blank entries before the
                        // deletion event is posted. resetDefaultPhoto does not notify, so the grid
                        // changes only at the next notify, for example through updateImg.
                        if (mIsNeedPlaceholder) {
                            resetDefaultPhoto(mDefaultPhotoNumber);
                        }
                        EventBus.getDefault().post(new PhotoEvent(Style.DEL, photoInfo));
                        break;
                }
            }
        });

        // Does the same as a DEL-style click, but the icon is visible only in DEL style.
        holder.mIvDelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsNeedPlaceholder) {
                    resetDefaultPhoto(mDefaultPhotoNumber);
                }
                EventBus.getDefault().post(new PhotoEvent(Style.DEL, photoInfo));
            }
        });
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        if (mActivity == null || mActivity.get() == null || holder == null) {
            return;
        }
        final PhotoInfo photoInfo = mPhotoInfos.get(position);
        // The camera entry hides the photo and video views, shows the camera layout and makes the
        // whole cell post ToCameraEvent.
        if (GalleryUtil.isTypeCamera(photoInfo)) {  //相机特殊处理
            holder.mVideoLayout.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.GONE);
            holder.mRlCameraLayout.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ToCameraEvent());
                }
            });
        } else {
            // The camera branch does not restore mTvPreset. This branch clears the itemView
            // listener that a recycled camera holder may still carry.
            holder.itemView.setOnClickListener(null);
            holder.mTvPreset.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
            holder.mRlCameraLayout.setVisibility(View.GONE);
            PressUtil.setPressedAnim(holder.photoView, holder.mIvDelIcon, 0.4f, 1f);
            // Called in both directions so each of the two views is the first argument once.
            PressUtil.setPressedAnim(holder.mIvDelIcon, holder.photoView, 0.4f, 1f);
            onBindViewHolder(holder, photoInfo);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mPhotoInfos == null ? 0 : mPhotoInfos.size();
    }

    /**=== IStyleController 接口实现部分 ===*/

    @Override
    public Style getStyle() {
        return mIStyleState.getStyle();
    }

    @Override
    public boolean changeMode() {
        return mIStyleState.changeMode();
    }

    @Override
    public boolean isNormalMode() {
        return mIStyleState.isNormalMode();
    }

    @Override
    public boolean containsInEditList(PhotoInfo photoInfo) {
        return mIStyleState.containsInEditList(photoInfo);
    }

    @Override
    public void addIntoEditList(PhotoInfo photoInfo) {
        mIStyleState.addIntoEditList(photoInfo);
    }

    @Override
    public void removeFromEditList(PhotoInfo photoInfo) {
        mIStyleState.removeFromEditList(photoInfo);
    }

    @Override
    public List<PhotoInfo> getEditList() {
        return mIStyleState.getEditList();
    }

    @Override
    public boolean enableLongClick() {
        // Long click is additionally turned off when another app started the activity to pick
        // content.
        return mIStyleState.enableLongClick() && !isThirdPartAction();
    }

    @Override
    public boolean enableBrowse() {
        return mIStyleState.enableBrowse();
    }

    /*** 非嵌套接口，特定的功能实现 ***/

    public boolean isThirdPartAction() {
        if (mActivity == null || mActivity.get() == null)
            return false;

        String action = mActivity.get().getIntent().getAction();
        // GET_CONTENT and PICK are the standard intents another app uses to request a selection;
        // TextUtils.isEmpty also covers a null action.
        if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK))) {
            return true;
        }

        return false;
    }

    /**
     * Replaces the list with count fresh placeholders and records count for later resets; 0 gives
     * an empty list. count must not be negative, since the ArrayList constructor throws
     * IllegalArgumentException for a negative capacity before the check below. No notify is made
     * here.
     */
    public void resetDefaultPhoto(int count) {
        mDefaultPhotoNumber = count;
        List<PhotoInfo> infoList = new ArrayList<>(count);
        if (count > 0) {
            PhotoInfo temp;
            for (int i = 0; i < count; i++) {
                temp = new PhotoInfo();
                temp.isDefaultPlaceholder = true;
                infoList.add(temp);
            }
        }
        mPhotoInfos = infoList;
    }

    /**
     * Changes how updateImg merges lists and makes delete clicks reset to placeholders; set it
     * before those calls.
     */
    public void isNeedPlaceholder(boolean needPlaceHolder) {
        mIsNeedPlaceholder = needPlaceHolder;
    }
}
