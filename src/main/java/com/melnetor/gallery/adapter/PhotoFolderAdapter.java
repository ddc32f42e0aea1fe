/*
 * Shows one row per bucket, with its name, item count and a square thumbnail. One position is
 * marked as current through the row's pressed state. A click records that position and posts the
 * BucketInfo itself on EventBus. Thumbnails load through Glide, with a direct bitmap decode as
 * fallback when Glide fails.
 */
package com.melnetor.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnetor.gallery.GalleryUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoFolderAdapter extends RecyclerView.Adapter<PhotoFolderAdapter.SimpleViewHolder> {

    // 简单item的视图类
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public ImageView mIvImage    = null;
        public TextView  mTvFolderName = null;
        public TextView  mTvPhotoNum = null;

        public SimpleViewHolder(View view, int itemwidth) {
            super(view);
            // 查找布局中的id标签

            mIvImage = view.findViewById(R.id.iv_data);
            mTvFolderName = view.findViewById(R.id.tv_foldername);
            mTvPhotoNum = view.findViewById(R.id.tv_photonum);

            // Width and height both take itemwidth, so the thumbnail is square.
            ViewGroup.LayoutParams layoutParams = mIvImage.getLayoutParams();
            layoutParams.height = itemwidth;
            layoutParams.width = itemwidth;

            mIvImage.setLayoutParams(layoutParams);

        }
    }

    private Context                mContext               = null;
    /**
     * The constructor overwrites this empty list, so a null argument stays null and getItemCount
     * would dereference it.
     */
    private List<GalleryUtil.BucketInfo> mDataImageList      = new ArrayList<GalleryUtil.BucketInfo>();
    private int                    mPhotoItemWidth        = 0;
    /**
     * Loaded once and shared as the placeholder for every thumbnail request.
     */
    private Drawable               mDrawableHolder        = null;
    /**
     * Index of the highlighted row; starting at 0 highlights the first bucket.
     */
    private int                    mCurrentPosition = 0;

    // 布局适配器的构造器，这里用来将上下文和数据传入
    public PhotoFolderAdapter(Context context, List<GalleryUtil.BucketInfo> dataImageList, int ItemWidth) {
        mContext = context;
        mDataImageList = dataImageList;
        mPhotoItemWidth = ItemWidth;
        mDrawableHolder = mContext.getResources().getDrawable(R.drawable.gallery_image_loding_cover2);
    }

    /**
     * mCurrentPosition is kept, so the highlight stays on the same index even if the new list is
     * ordered differently.
     */
    public void updateData(List<GalleryUtil.BucketInfo> dataImageList) {
        mDataImageList = dataImageList;
        notifyDataSetChanged();
    }

    @Override
    public PhotoFolderAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建一个View，将其作为view holder
        View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_photofolder_item_view, parent, false);

        return new PhotoFolderAdapter.SimpleViewHolder(view, mPhotoItemWidth);
    }

    @Override
    public void onBindViewHolder(PhotoFolderAdapter.SimpleViewHolder holder, final int position) {

        Log.v("onBindViewHolder", "" + position);

        holder.mIvImage.setVisibility(View.VISIBLE);

        final GalleryUtil.BucketInfo info = mDataImageList.get(position);

        //刷新被选中图片
        if (position == mCurrentPosition) {
            // Uses the pressed state as the highlight; the else branch clears it on holders
            // recycled from the current row.
            holder.itemView.setPressed(true);
        } else {
            holder.itemView.setPressed(false);
        }

        final String thumbPath = info.thumb_data;
        String folderName = info.bucket_display_name;

        holder.mTvFolderName.setText(folderName);
        holder.mTvPhotoNum.setText("" +info.count);

        // Loads the thumbnail file at 120 by 120 pixels with a center crop, and the animation is
        // turned off.
        Glide.with(mContext).load(Uri.fromFile(new File(thumbPath)))
                .apply(new RequestOptions().override(120, 120).centerCrop().placeholder(mDrawableHolder)
                .dontAnimate()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Fallback when Glide fails: a direct 120×120 decode. Returning true stops
                // Glide from applying its own failure handling afterwards, so this bitmap stays.
                Bitmap bt = BitmapUtils.decodeFile(thumbPath, 120, 120);
                holder.mIvImage.setImageBitmap(bt);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
                // Returning false lets Glide put the loaded drawable into the view as usual.
                return false;
            }
        }).into(holder.mIvImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time. Nothing is notified here, so the highlight
                // moves only when rows are rebound.
                mCurrentPosition = position;
                EventBus.getDefault().post(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataImageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a recycled holder is only
        // reused at the position it was created for.
        return position;
    }
}
