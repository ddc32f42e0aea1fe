/*
 * Backs a RecyclerView grid of photos, videos, date rows, a camera tile and builder-made custom
 * items, and switches how photo cells look and react among the SINGLE, EDIT, MULTI and DEL styles.
 * The constructor builds the item list through addPresetList and then initDatas, and
 * UpdateDataImageList later rebuilds it the same way. mData, the current style and the selection
 * list mIndexEditList are shared by binding, click handlers and the mode methods. Taps and mode
 * changes post events on the default EventBus for other code to act on. Every mode change ends in
 * notifyVisibileItems, so cells are bound again in the new style.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.Type;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.helper.AlbumLoader;
import com.melnetor.gallery.helper.AlbumManager;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.util.PressUtil;
import com.melnetor.gallery.viewholder.BaseViewHolder;
import com.melnetor.gallery.viewholder.CameraViewHolder;
import com.melnetor.gallery.viewholder.DateViewHolder;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.melnetor.gallery.viewholder.ViewHolderBuilder;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.gallery.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements IStyleController through the edit-list and mode methods below.
 */
public class LayoutAdapterEx extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IStyleController {
    /**
     * The constructor overwrites this default; SINGLE is what isNormalMode treats as normal.
     */
    private Style mStyle = Style.SINGLE;  // 当前模式
    /**
     * Holds the items selected in EDIT mode, matched by equals. Callers check containsInEditList
     * before adding, so an item is not added twice. changeMode(Style) clears it on a return to
     * SINGLE, and clickDeleteBtn clears it after deleting.
     */
    private final List<PhotoInfo> mIndexEditList = new ArrayList();//选中操作列表
    private final Activity mActivity;

    /**
     * Main-looper handler, used only to restore a tapped cell's alpha after 500 ms.
     */
    private final Handler mUI = new Handler(Looper.getMainLooper());;
    /**
     * One entry per adapter position. initDatas replaces the whole list, and only the span lookup
     * shifts positions for a header.
     */
    protected ArrayList<PhotoInfo> mData = new ArrayList<>();

    private boolean mEnableLongClick = true;
    private boolean mEnableBrowse = true;//是否支持大图浏览
    protected boolean mEnableCameraView = false;

    /**
     * Static, so the last constructed adapter sets it for all instances; it holds the application
     * context, not the activity.
     */
    protected static Context mContext;
    /**
     * Passed to the camera and photo holders; stays 0 unless rowNum is 3 or 5.
     */
    protected int mPhotoItemWidth;//每个照片的宽度

    protected GalleryUtil.BucketInfo mBucketInfo;

    private Property mProperty = null;
    /**
     * Pads to two digits, so 5 becomes "05".
     */
    private final DecimalFormat FORMAT = new DecimalFormat("00");

    private final boolean mEnableTimeline;
    private final int mRowNum;

    /**
     * initDatas installs its span lookup only if this view already has a GridLayoutManager.
     */
    private final RecyclerView mRecyclerView;

    /**
     * Order matters here. mProperty and the flags must be set before addPresetList, and
     * mRecyclerView before initDatas, which reads its layout manager. info must not be null,
     * because its innerItem is read directly.
     */
    public LayoutAdapterEx(Style style, Activity activity, GalleryUtil.BucketInfo info, RecyclerView rv, Property property, boolean enableTimeline, int rowNum){
        this.mStyle = style;
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        mData.clear();
        this.mBucketInfo = info;
        this.mProperty = property;
        this.mEnableTimeline = enableTimeline;
        this.mRowNum = rowNum;

        // A null property keeps the field defaults: no camera tile, browse on, long click on.
        if (null != mProperty) {
            mEnableCameraView = mProperty.enableCamera;
            mEnableBrowse = mProperty.enableBrowse;
            mEnableLongClick = true;
            enableBrowse(mEnableBrowse);
            enableAds(mProperty.enableAd);
            mEnableCameraView = mProperty.enableCamera;
        }
        mRecyclerView = rv;
        // For 3 columns, 12 dp is taken off the screen width and the rest is split, e.g. 1080 px
        // at 3x density gives (1080 - 36) / 3 = 348 px. For 5 columns each cell is a fixed 70 dp.
        if (rowNum == 3) {
            this.mPhotoItemWidth = ((DisplayUtil.getScreenWidth(this.mContext) - DisplayUtil.dpToPx(this.mContext, 12f)) / rowNum);
        }else if(rowNum == 5){
            this.mPhotoItemWidth = (DisplayUtil.dpToPx(this.mContext, 70f));
        }
        addPresetList();
        initDatas(mBucketInfo.innerItem);
    }

    /**
     * Turns the property's type items with view type 1 into preset PhotoInfos, but only when
     * enablePreset is on. They are flagged to show the preset badge and inserted in place at the
     * front of mBucketInfo.innerItem. Each call inserts again, so a list that already holds
     * presets must skip this step; UpdateDataImageList does so through skipPresetList.
     */
    private void addPresetList(){
        List<PhotoInfo> list = new ArrayList<>();
        if (null != mProperty) {
            for (AbstractTypeItem item : mProperty.iTypeItemList) {
                if (mProperty.enablePreset && item.getViewType() == 1) {
                    PhotoInfo photoInfo = item.createPhotoInfo();
                    if (null != photoInfo) {
                        photoInfo.isShowPresetIcon = true;
                        list.add(photoInfo);
                    }
                }
            }
        }
        // addAll at index 0 keeps the presets in the order of iTypeItemList, ahead of the bucket's
        // own items.
        if (null != mBucketInfo && null != mBucketInfo.innerItem) {
            mBucketInfo.innerItem.addAll(0, list);
        }

    }

    /**
     * Rebuilds mData from innerItem through GalleryUtil and posts whether the result is empty. It
     * then installs a new span lookup that reads mData on each call, so later updates need no new
     * lookup.
     */
    protected void initDatas(List<PhotoInfo> innerItem) {
        mData = GalleryUtil.collectPhotoInfos(mProperty, mActivity, innerItem, mEnableTimeline);
        EventBus.getDefault().post(new EnsureDataValideEvent(mData.isEmpty()));
        GridLayoutManager grid = (GridLayoutManager) mRecyclerView.getLayoutManager();
        if (grid == null) {
            return;
        }
        // A non-zero headerLayoutId means position 0 is a header row outside mData.
        final boolean hasHeader = mProperty != null && mProperty.viewBinder.headerLayoutId != 0;
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header takes 3 spans and the other positions shift back by one, e.g. grid
                // position 5 reads mData.get(4).
                if (hasHeader) {
                    if (position == 0) {
                        return 3;
                    }

                    position -= 1;
                }
                return mData.get(position).getSpanSize();
            }
        });
    }

    @Override
    public boolean containsInEditList(PhotoInfo path) {
        return mIndexEditList.contains(path);
    }

    @Override
    public void addIntoEditList(PhotoInfo path) {
        mIndexEditList.add(path);
    }

    @Override
    public void removeFromEditList(PhotoInfo path) {
        // remove(Object) drops only the first equal entry.
        if (mIndexEditList.indexOf(path) > -1) {
            mIndexEditList.remove(path);
        }
    }

    @Override
    public List<PhotoInfo> getEditList() {
        // Returns the live list, not a copy, so changes made through it change the selection.
        return mIndexEditList;
    }

    @Override
    public boolean enableLongClick() {
        return this.mEnableLongClick;
    }

    @Override
    public boolean enableBrowse() {
        return this.mEnableBrowse;
    }

    public void enableAds(boolean enable) {

    }

    public void enableLongClick(boolean enableLongClick) {
        this.mEnableLongClick = enableLongClick;
    }

    public void enableBrowse(boolean enableBrowse) {
        this.mEnableBrowse = enableBrowse;
    }

    public void onDestroy() {

    }

    /**
     * Types that Type.isTypicalType rejects are built by ViewHolderBuilder. Type 4 gets a date
     * holder, type 8 a camera holder, and every other typical type a photo holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (!Type.isTypicalType(viewType)) {
            return ViewHolderBuilder.builder(mProperty, mActivity, parent, viewType);
        }
        if (viewType == 4) {
            return new DateViewHolder(
                    LayoutInflater.from(mActivity).inflate(R.layout.gallery_item_gallery_date_text, parent, false), mActivity);
        }

        if (viewType == 8) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.gallery_camera_view, parent,  false);
            return new CameraViewHolder(v, mPhotoItemWidth, mActivity);
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.gallery_photo_view, parent, false);

        final PhotoViewHolder holder;
        int padding;

        // In the 5-column grid, each photo cell gets 1 dp of padding over a dark background.
        if(mRowNum == 5){
            padding = DisplayUtil.dpToPx(mActivity, 1.0f);
            RelativeLayout rl_gallery_photo_view = view.findViewById(R.id.rl_gallery_photo_view);
            rl_gallery_photo_view.setPadding(padding, padding, padding, padding);
            rl_gallery_photo_view.setBackgroundColor(Color.parseColor("#2E2E2E"));
        }
        holder = new PhotoViewHolder(view, mPhotoItemWidth, mActivity);
        PhotoView photoView = holder.photoView;
        // These settings use the style at the time the holder is created. Binding does not call
        // setType or change the delete icon, so a reused holder keeps them.
        switch (this.getStyle()) {
            case SINGLE:
            case EDIT:
            case MULTI:
                holder.mIvDelIcon.setVisibility(View.GONE);
                photoView.setType(1);
                photoView.setBoundColor(Color.parseColor("#66000000"));
                photoView.setCheckedDrawable(this.mActivity.getResources().getDrawable(R.drawable.gallery_check));
                break;
            case DEL:
                photoView.setType(2);
                holder.mIvDelIcon.setVisibility(View.VISIBLE);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Dispatches by holder class. For photo cells, it makes the photo visible again and hides the
     * camera layout before the detailed bind, because recycled holders may carry either state.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PhotoInfo data = mData.get(position);
        final int viewType = getItemViewType(position);
        if (!Type.isTypicalType(viewType)) {
            ((BaseViewHolder) holder).onBindViewHolder(data, position);
            return;
        }
        if ((holder instanceof DateViewHolder)) {
            ((DateViewHolder)holder).onBindViewHolder(data, position);
        } else if ((holder instanceof CameraViewHolder)) {
            ((CameraViewHolder) holder).onBindViewHolder(data, position);
        }else {
            final PhotoView photoView = ((PhotoViewHolder) holder).photoView;
            photoView.setVisibility(View.VISIBLE);
            ((PhotoViewHolder) holder).mRlCameraLayout.setVisibility(View.GONE);
            PressUtil.setPressedAnim(((PhotoViewHolder) holder).ivBrowse);
            onBindViewHolder((PhotoViewHolder) holder, data);
        }
    }


    /**
     * Both photoView and ivBrowse are tagged with info. Async callbacks and the SINGLE browse,
     * photo-tap and validity handlers read the tag, so they act on the item the view shows now.
     */
    public void onBindViewHolder(final PhotoViewHolder holder, final PhotoInfo info){
        final PhotoView photoView;
        // Glide decodes images at 120×120 px, or 100×100 in DEL style.
        int photoLoadImageW = 120;
        int photoLoadImageH = 120;
        if (null == info) {
            return;
        }
        holder.mTvPreset.setVisibility(info.isShowPresetIcon ? View.VISIBLE : View.GONE);
        photoView = holder.photoView;
        photoView.setTag(R.id.data, info);
        holder.ivBrowse.setTag(R.id.data, info);
        Style style = getStyle();

        if (style == Style.DEL) {
            photoLoadImageW = 100;
            photoLoadImageH = 100;
        }

        // A video's frame loads asynchronously through AlbumLoader, while the cover drawable shows
        // meanwhile. Images go through Glide with the same cover as a placeholder.
        boolean isVideo = info instanceof VideoInfo;
        if (isVideo) {
            holder.mVideoLayout.setVisibility(View.VISIBLE);
            final TextView duration = holder.mTvDuration;
            duration.setVisibility(View.VISIBLE);
            duration.setText(getTime(((VideoInfo)info).getDuration()));
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setImageResource(R.drawable.gallery_image_loding_cover);
            // Stays true until the frame callback runs; SINGLE taps do nothing while it is set.
            info.setLoading(true);
            AlbumLoader.OnResultListener listener = new AlbumLoader.OnResultListener() {
                @Override
                public void onResultLoaded(ImageView view, PhotoInfo info, Bitmap bitmap) {
                    // If the view was rebound to another item before the frame arrived, the tag no
                    // longer equals info and the result is dropped, so no stale thumbnail appears.
                    PhotoInfo tag = (PhotoInfo) view.getTag(R.id.data);
                    if (tag != null && tag.equals(info)) {
                        tag.setLoading(false);
                        if (bitmap != null) {
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setImageBitmap(bitmap);
                            tag.setEnable(true);
                        }else {
                            tag.setEnable(false);
                            duration.setVisibility(View.GONE);
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setImageResource(R.drawable.gallery_img_picture_failed);
                        }
                    }
                }
            };
            AlbumManager.getAlbumConfig().getAlbumLoader().loadVideoFrameAtTime(photoView, info, listener);
        }else {
            holder.mVideoLayout.setVisibility(View.GONE);
            try {
                // Images are never marked loading, so their taps are not blocked by this flag.
                info.setLoading(false);
                Glide.with(mActivity).asBitmap().load(info._data).apply(new RequestOptions().centerCrop().override(photoLoadImageW, photoLoadImageH).dontAnimate().error(R.drawable.gallery_img_picture_failed).placeholder(R.drawable.gallery_image_loding_cover)).into(photoView);
            } catch (NullPointerException e) {
            }
        }

        // Resets the MULTI overlay and dimming first, since a recycled holder may still show them.
        holder.mCheckedView.setVisibility(View.GONE);
        photoView.setAlpha(1.0f);
        switch (style) {
            case SINGLE:
                holder.ivBrowse.setVisibility(this.enableBrowse() ? View.VISIBLE : View.GONE);
                holder.ivBrowse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoInfo tag = (PhotoInfo) v.getTag(R.id.data);
                        // Disabled items get a toast. Loading items are ignored without one.
                        if (tag != null && tag.isEnable()) {
                            if (tag.isLoading()) {
                                return;
                            }
                            EventBus.getDefault().post(new BrowseEvent(tag));
                            if (mActivity != null) {
                                OnEvent.onEventWithArgs(mActivity, "gallery_item_click", "type", "expand");
                            }
                        }else {
                            ToastUtils.show(mActivity, R.string.gallery_invalid_video_file);
                        }
                    }
                });
                // A long press switches SINGLE to EDIT, selects the pressed item and posts a
                // ModeEvent. That event carries isNormalMode (now false) and whether the selection
                // is empty. The cleared click listener is set again when changeMode's refresh
                // rebinds the cell.
                photoView.setSelect(false);
                if (this.enableLongClick()) {
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            photoView.setOnClickListener(null);
                            changeMode();
                            if (!containsInEditList(info)) {
                                addIntoEditList(info);
                            }
                            EventBus.getDefault().post(new ModeEvent(isNormalMode(), (getEditList() != null && getEditList().isEmpty())));
                            // Returning true consumes the event, so no click follows the long
                            // click.
                            return true;
                        }
                    });
                }
                break;
            case EDIT:
                // Selected videos hide their duration, so it does not overlap the selection mark.
                boolean contains = containsInEditList(info);
                if (isVideo) {
                    holder.mTvDuration.setVisibility(contains ? View.GONE : View.VISIBLE);
                }
                photoView.setSelect(contains);
                photoView.setOnLongClickListener(null);
                holder.ivBrowse.setVisibility(View.GONE);
                break;
            case MULTI:
                // Checked items show the overlay and are dimmed to 40% alpha.
                holder.mCheckedView.setVisibility(info.isChecked ? View.VISIBLE : View.GONE);
                photoView.setAlpha(info.isChecked ? 0.4f : 1.0f);
                photoView.setSelect(false);
                photoView.setOnLongClickListener(null);
                holder.ivBrowse.setVisibility(this.enableBrowse() ? View.VISIBLE : View.GONE);
                // Unlike SINGLE, this handler uses the captured info and posts without checking
                // the enabled or loading flags.
                holder.ivBrowse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new BrowseEvent(info));
                    }
                });
                break;
            case DEL:
                holder.ivBrowse.setVisibility(View.GONE);
                photoView.setPath(info._data);
                photoView.setOnLongClickListener(null);
                break;
            default:
        }

        // The style is read when tapped, not when bound, so a tap after a mode change follows the
        // new style.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Style style = getStyle();
                switch (style) {
                    case SINGLE:

                        if (mActivity != null) {
                            OnEvent.onEventWithArgs(mActivity, "gallery_item_click", "type", "image");
                        }
                        PhotoInfo tag = (PhotoInfo) view.getTag(R.id.data);
                        // For images, inJustDecodeBounds reads only the header without allocating
                        // pixels. An outWidth of 0 or less means the file could not be decoded, so
                        // a toast is shown and nothing is posted.
                        if (!tag.isVideo()) {
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(info._data, opt);

                            if(opt.outWidth <=0){
                                ToastUtils.show(mActivity, R.string.gallery_invalid_file);
                                return;
                            }
                        }else {
                            boolean enable = tag.isEnable();
                            if (!enable) {
                                ToastUtils.show(mActivity, R.string.gallery_invalid_video_file);
                                return;
                            }

                            boolean loading = tag.isLoading();
                            if (loading) {
                                Log.e("LayoutAdapter", "info.path=" + tag.getPath() + ",isLoading=" + loading);
                                return;
                            }
                        }

                        // Dims the cell to 0.7 as feedback; mUI restores full alpha after 500 ms.
                        photoView.setAlpha(0.7f);

                        // Videos open in the browser; images are reported as a SINGLE-style
                        // PhotoEvent.
                        if (info.isVideo()) {
                            EventBus.getDefault().post(new BrowseEvent(info));
                        } else {
                            EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, info));
                        }

                        mUI.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoView.setAlpha(1f);
                            }
                        }, 500);
                        break;
                    case EDIT:

                        // contains is read before toggling, so a newly selected video hides its
                        // duration and a deselected one shows it again. The ModeEvent then reports
                        // whether the selection is now empty.
                        final boolean contains = containsInEditList(info);
                        if (!contains) {
                            photoView.setSelect(true);
                            addIntoEditList(info);
                        } else {
                            removeFromEditList(info);
                            photoView.setSelect(false);
                        }

                        boolean isVideo = info instanceof VideoInfo;
                        if(isVideo){
                            holder.mTvDuration.setVisibility(contains ? View.VISIBLE : View.GONE);
                        }
                        EventBus.getDefault().post(new ModeEvent(isNormalMode(), getEditList() != null && getEditList().isEmpty()));
                        break;
                    case DEL:
                        // Posts the item, then rebinds every cell.
                        EventBus.getDefault().post(new PhotoEvent(Style.DEL, info));
                        notifyDataSetChanged();
                        break;
                    case MULTI:
                        // Only posts; the item's isChecked state is left to whoever handles the
                        // event.
                        EventBus.getDefault().post(new PhotoEvent(Style.MULTI, info));
                        break;

                    default:
                }
            }
        });
    }


    /**
     * Splits milliseconds into hours, minutes and seconds. 3,725,000 ms gives 3725 s, so h = 1, m
     * = 62 % 60 = 2 and s = 5, which formats as "01:02:05". 45,000 ms gives "00:45", because hours
     * appear only when above 0.
     */
    private String getTime(long duration) {
        int m = (int)((duration / 1000) / 60 % 60L);
        int s = (int)((duration / 1000) % 60L);
        int h = (int)((duration / 1000) / 3600);
        // Clips shorter than one second are shown as 1 second, never 00:00. The seconds of a
        // longer clip are shown as they are.
        if (duration < 1000) {
            s = 1;
        }

        String ss = FORMAT.format(s);
        String mm = FORMAT.format(m);
        String temp = mm + ":" + ss;
        if (h > 0) {
            temp = FORMAT.format(h) + ":" + temp;
        }

        return temp;
    }

    /**
     * Maps the selection to file paths. It returns null, not an empty list, when nothing is
     * selected, which lets clickDeleteBtn skip posting a delete event.
     */
    private List<String> getEditList(List<PhotoInfo> path) {
        List<String> list = new ArrayList();
        for (PhotoInfo info : path) {
            list.add(info._data);
        }
        return list.isEmpty() ? null :list;
    }

    /**
     * 点击删除
     */
    public void clickDeleteBtn(){
        List<String> delete=null;
        // In SINGLE nothing is deleted, and the closing changeMode switches to EDIT.
        if (!isNormalMode()) {//非正常模式
            delete = getEditList(mIndexEditList);
            if (delete != null) {
                EventBus.getDefault().post(new DeleteImageEvent(delete));
            }
            //下面是更新mBucketInfo;
            List<PhotoInfo> temp = new ArrayList();
            GalleryUtil.BucketInfo tempInfo = new GalleryUtil.BucketInfo();
            tempInfo.bucket_id = mBucketInfo.bucket_id;
            tempInfo.bucket_display_name = mBucketInfo.bucket_display_name;
            tempInfo.thumb_data = mBucketInfo.thumb_data;

            int length = mBucketInfo.innerItem.size();
            for (int i = 0; i < length; i++) {
                if (mBucketInfo.innerItem.get(i) != null) {
                    if (!mIndexEditList.contains(mBucketInfo.innerItem.get(i))) {
                        temp.add(mBucketInfo.innerItem.get(i));
                    }
                }
            }
            tempInfo.count = temp.size();
            tempInfo.innerItem = temp;
            UpdateDataImageList( temp, tempInfo, false, true);
            // Cleared only after the rebuild, which is what needed the selection to filter items.
            mIndexEditList.clear();
        }
        // Leaves EDIT for SINGLE. In MULTI or DEL the style stays the same, but the grid is still
        // refreshed.
        changeMode();
    }

    /**
     * 切换编辑状态
     * @param mode: 期望进入的模式
     */
    public boolean changeMode(Style mode) {
        if (mStyle == mode) {
            return false;
        }
        this.mStyle = mode;
        if(isNormalMode()){
            // 如果是需要退出编辑模式
            mIndexEditList.clear();
        }
        notifyVisibileItems();
        return true;
    }

    /*
     * 在一般状态和编辑状态之间切换
     */
    @Override
    public boolean changeMode() {
        // Toggles only between SINGLE and EDIT; MULTI and DEL are kept. It always returns true,
        // always refreshes, and does not clear the selection.
        if (this.isNormalMode()) {//一般状态
            this.mStyle = Style.EDIT;
        } else if (this.mStyle == Style.EDIT) {
            this.mStyle = Style.SINGLE;
        }

        notifyVisibileItems();
        return true;
    }

    @Override
    public Style getStyle() {
        return this.mStyle;
    }

    @Override
    public boolean isNormalMode() {
        return this.mStyle == Style.SINGLE;
    }

    @Override
    public int getItemCount() {
        // An empty list with the camera enabled still reports one item, the camera tile.
        if (mEnableCameraView && mData.isEmpty()) {
            return 1;
        }
        return mData.size();
    }

    private void notifyVisibileItems() {
        // Asks for layout and rebinds all cells, so each one picks up the new style in
        // onBindViewHolder.
        mRecyclerView.requestLayout();
        notifyDataSetChanged();
    }

    public void UpdateDataImageList(List<PhotoInfo> list, GalleryUtil.BucketInfo info) {
        // Re-adds the presets into the new bucket's list.
        UpdateDataImageList(list, info, false, false);
    }

    public void UpdateDataImageList(List<PhotoInfo> list, GalleryUtil.BucketInfo info, boolean numChage, boolean skipPresetList) {
        mData.clear();
        // The bucket is replaced first, because addPresetList inserts into mBucketInfo.innerItem.
        mBucketInfo = info;
        if (!skipPresetList) {
            addPresetList();
        }
        initDatas(mBucketInfo.innerItem);
        notifyDataSetChanged();
    }

    /**
     * Negative positions become 0, positions past the end return null, and date_added is converted
     * from seconds to milliseconds, e.g. 60 becomes 60000.
     */
    public String getDateTime(int position) {
        if (position < 0) {
            position = 0;
        }
        if (mData.size() > position && position >= 0) {
            PhotoInfo info = mData.get(position);
            boolean isTypeCamera = info != null ? GalleryUtil.isTypeCamera(info) : false;
            return GalleryUtil.getInstance(mActivity).getDateStrFromTime(info.date_added * 1000L);
        }
        return null;
    }

    public GalleryUtil.BucketInfo getBucketInfo() {
        return mBucketInfo;
    }
}
