/*
 * Feeds a RecyclerView with gallery rows built from one bucket. The bucket's photos are split by
 * date and reshaped into rows, and each row is rendered either as a date header or as a photo row.
 * The adapter is also the style controller handed to the photo-row holders: it keeps the current
 * Style and the list of photos selected for editing. Deleting posts the selected paths on
 * EventBus, rebuilds the bucket without them and reloads the rows. Every data load posts whether
 * the resulting row list is empty.
 */
package com.melnetor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.viewholder.DateViewHolder;
import com.melnetor.gallery.viewholder.PhotoParentLayoutViewHolder;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.gallery.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IStyleController {
    /**
     * getItemViewType only ever returns DATE or PHOTOS, and onCreateViewHolder treats any type
     * other than DATE as a photo row.
     */
    public static final int GALLERY_VIEW_TYPE_DATE = 4097;
    private static final int GALLERY_VIEW_TYPE_PHOTOS = 4098;
    private static final int GALLERY_VIEW_TYPE_SINGLE_CAMERA = 4100;

    /**
     * The field is static, so every instance shares it and each constructor overwrites it with the
     * application context.
     */
    protected static Context mContext;
    /**
     * Set in initDatas to a third of the screen width minus 10dp. With a 1080px screen where 10dp
     * is 30px, the width is (1080 - 30) / 3 = 350.
     */
    protected int mPhotoItemWidth;
    private Activity mActivity;

    private Style mStyle = Style.SINGLE;
    /**
     * Membership uses contains and equals, so PhotoInfo equality decides matches. addIntoEditList
     * does not reject duplicates.
     */
    private List<PhotoInfo> mIndexEditList = new ArrayList<>();

    /**
     * Each inner list is one adapter position, either a date line or a row of photos.
     */
    protected ArrayList<ArrayList<PhotoInfo>> mData = new ArrayList<>();
    private boolean mEnableLongClick = true;
    private boolean mEnableBrowse = true;
    protected GalleryUtil.BucketInfo mBucketInfo;
    protected boolean mEnableCameraView = true;
    private RecyclerView mRecyclerView;

    /**
     * 获取图片尺寸
     * 初始化数据
     *
     * @param style        模式
     * @param activity
     * @param bucketInfo
     */
    public LayoutAdapter(Style style, Activity activity, GalleryUtil.BucketInfo bucketInfo, RecyclerView recyclerView, boolean enableCameraView) {
        // The bucket, camera flag and context must be assigned before initDatas runs, because it
        // reads all three.
        mStyle = style;
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mData.clear();
        mBucketInfo = bucketInfo;
        mEnableCameraView = enableCameraView;
        mRecyclerView = recyclerView;
        initDatas();
    }

    protected void initDatas() {
        // Photos are grouped by date first, then formatted into adapter rows, optionally with a
        // camera entry.
        ArrayList<ArrayList<PhotoInfo>> splited_datas = GalleryUtil.SplitPhotoInfoListByDate(mBucketInfo.innerItem);
        mData = GalleryUtil.FormatePhotoInfoListFromSplitedListForAdapter(splited_datas, mEnableCameraView);
        mPhotoItemWidth = (DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dp2px(mContext, 10F)) / 3;
        EventBus.getDefault().post(new EnsureDataValideEvent(mData.isEmpty()));
    }

    @Override
    public boolean containsInEditList(PhotoInfo item) {
        return mIndexEditList.contains(item);
    }

    @Override
    public void addIntoEditList(PhotoInfo item) {
        mIndexEditList.add(item);
    }

    @Override
    public void removeFromEditList(PhotoInfo item) {
        // remove(Object) drops only the first equal element, so a duplicated photo stays selected
        // once.
        if(mIndexEditList.indexOf(item)>-1)
            mIndexEditList.remove(item);
    }

    @Override
    public List<PhotoInfo> getEditList() {
        // Returns the live list, so changes made by callers alter the selection itself.
        return mIndexEditList;
    }

    @Override
    public boolean enableLongClick() {
        return mEnableLongClick;
    }

    @Override
    public boolean enableBrowse() {
        return mEnableBrowse;
    }

    public void enableBrowse(boolean enable) {
        mEnableBrowse = enable;
    }

    public void enableLongClick(boolean enable) {
        mEnableLongClick = enable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GALLERY_VIEW_TYPE_DATE) {
            View v = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.gallery_item_gallery_date_text, parent, false);
            return new DateViewHolder(v, mActivity);
        }
        else {
            View viewline = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.gallery_item_gallery_photo_recyclerview, parent, false);
            return new PhotoParentLayoutViewHolder(mActivity.getApplicationContext(), viewline, mActivity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list and the camera view on, getItemCount still reports 1. The isEmpty
        // check keeps position 0 from indexing into empty data, and such a position falls through
        // to a photo row.
        if (!mData.isEmpty() && GalleryUtil.IsPhotoDateInfoLine(mData.get(position))) {
            return GALLERY_VIEW_TYPE_DATE;
        } else {
            return GALLERY_VIEW_TYPE_PHOTOS;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null list reaches the photo holder when there is no data, which is the camera-only
        // case.
        List<PhotoInfo> _list = mData.isEmpty() ? null : mData.get(position);
        if (holder instanceof DateViewHolder) {
            final DateViewHolder v = (DateViewHolder) holder;
            if (v.tv_date != null && _list != null) {
                // The header date comes from the first photo of the row, with date_added scaled by
                // 1000 before it is formatted.
                String date_str = GalleryUtil.getInstance(mActivity).getDateStrFromTime(_list.get(0).date_added * 1000);
                v.tv_date.setText(date_str);
            }
        }
        else {
            ((PhotoParentLayoutViewHolder) holder).bindViewWithData(this, mActivity, mPhotoItemWidth, _list, this);
        }
    }

    /**
     * 从选中的列中获取出路径列表，为空时返回 null
     * @param mIndexEditList
     */
    private List<String> getEditList(List<PhotoInfo> mIndexEditList) {
        List<String> list = new ArrayList<>();
        for (PhotoInfo photoData : mIndexEditList) {
            list.add(photoData._data);
        }
        // Returns null rather than an empty list, so DeleteImageEvent may carry null when nothing
        // is selected.
        return list.isEmpty() ? null : list;
    }

    /**
     * 抛出删除事件（包含要删除图片的路径），并从当前数据中移除选中的图片
     */

    public void clickDeleteBtn() {
        // Deletion runs only outside SINGLE mode. Afterwards changeMode moves EDIT back to SINGLE,
        // while MULTI and DEL keep their style and only redraw.
        if (!isNormalMode()) {
            //删除操作
            EventBus.getDefault().post(new DeleteImageEvent(getEditList(mIndexEditList)));
            List<PhotoInfo> newlist = new ArrayList<>();
            GalleryUtil.BucketInfo newBucketInfo = new GalleryUtil.BucketInfo();
            newBucketInfo.bucket_id = mBucketInfo.bucket_id;
            newBucketInfo.bucket_display_name = mBucketInfo.bucket_display_name;
            newBucketInfo.thumb_data = mBucketInfo.thumb_data;
            int mlistdatanum = mBucketInfo.innerItem.size();
            for (int i = 0; i < mlistdatanum; i++) {
                // Keeps every non-null photo that is not selected. For example, with a bucket of
                // [a, b, c] and [b] selected, the new list is [a, c] and count becomes 2.
                if (mBucketInfo.innerItem.get(i) != null && !mIndexEditList.contains(mBucketInfo.innerItem.get(i))) {
                    newlist.add(mBucketInfo.innerItem.get(i));
                }
            }
            newBucketInfo.count = newlist.size();
            newBucketInfo.innerItem = newlist;
            UpdateDataImageList(GalleryUtil.SplitPhotoInfoListByDate(newBucketInfo.innerItem), newBucketInfo, false);
            // The selection is cleared only after the rebuild, because the filter above still
            // needs it.
            mIndexEditList.clear();
        }
        // 切换普通/编辑模式
        changeMode();
    }

    /**
     * Returns false and skips the redraw when the style is unchanged. Switching to SINGLE drops
     * the selection.
     */
    public boolean changeMode(Style style) {
        if (mStyle == style) {
            return false;
        }
        mStyle = style;
        if (isNormalMode()) {
            mIndexEditList.clear();
        }
        notifyVisibileItems();
        return true;
    }

    @Override
    public boolean changeMode() {
        // SINGLE toggles to EDIT and EDIT to SINGLE, while MULTI and DEL stay as they are, yet the
        // method still redraws and returns true. Unlike changeMode(Style), it does not clear the
        // selection.
        if (isNormalMode()) {
            mStyle = Style.EDIT;
        } else if (mStyle == Style.EDIT) {
            mStyle = Style.SINGLE;
        }
        notifyVisibileItems();
        return true;
    }

    @Override
    public Style getStyle() {
        return mStyle;
    }

    @Override
    public boolean isNormalMode() {
        return mStyle == Style.SINGLE;
    }

    @Override
    public int getItemCount() {
        // With the camera view enabled, an empty list still yields one position for the camera
        // entry.
        return mEnableCameraView ? (mData.isEmpty() ? 1 : mData.size()) : mData.size();
    }

    /**
     * 模式变换后，重绘可视部分图片列表
     */
    private void notifyVisibileItems() {
        mRecyclerView.requestLayout();
        // notifyDataSetChanged rebinds every row, so each holder re-reads the new style.
        notifyDataSetChanged();
    }

    /**
     * 改变原数据列表
     * @param imageList
     * @param bucketInfo
     */
    public void UpdateDataImageList(ArrayList<ArrayList<PhotoInfo>> imageList, GalleryUtil.BucketInfo bucketInfo) {
        UpdateDataImageList(imageList, bucketInfo, false);
    }

    public void UpdateDataImageList(ArrayList<ArrayList<PhotoInfo>> imageList, GalleryUtil.BucketInfo bucketInfo, boolean auto_del) {
        // The old row list is emptied before a fresh list from the formatter replaces it.
        mData.clear();
        mBucketInfo = bucketInfo;
        mData = GalleryUtil.FormatePhotoInfoListFromSplitedListForAdapter(imageList, mEnableCameraView);
        //通知数据是否为空
        EventBus.getDefault().post(new EnsureDataValideEvent(mData.isEmpty()));
        notifyDataSetChanged();
    }

    /**
     * 获取对应位置的日期
     * @param position
     */
    public String getDateTime(int position) {
        String datetime = null;
        // A negative position is clamped to 0, and a position past the end returns null.
        if (position < 0) {
            position = 0;
        }
        if (mData.size() > position && position >= 0) {
            List<PhotoInfo> item = mData.get(position);
            PhotoInfo item_info = item.get(0);
            // A leading camera entry carries no date, so the next photo is used. A row holding
            // only the camera entry returns null.
            if (item_info != null && GalleryUtil.isTypeCamera(item_info)) {
                if (item.size() == 1) {
                    return datetime;
                } else {
                    item_info = item.get(1);
                }
            }
            datetime = GalleryUtil.getInstance(mActivity).getDateStrFromTime(item_info.date_added * 1000);
        }
        return datetime;
    }

    public void enableAds(boolean enable) {
    }

    public void onDestroy(){

    }
}
