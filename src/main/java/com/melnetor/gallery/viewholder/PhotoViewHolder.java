package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.gallery.R;

/**
 * A square cell of the photo grid (layout gallery_photo_view): the photo, its browse, delete,
 * checked and preset marks, the video badge with its duration, and the camera tile the cell shows
 * in its place. The adapters bind it.
 */
public class PhotoViewHolder extends BaseViewHolder {
    public final CardView mPhotoCardView;
    public final PhotoView photoView;
    public final ImageView ivBrowse;
    public final ImageView mIvDelIcon;
    public final View mCheckedView;
    public final TextView mTvPreset;
    public final View mVideoLayout;
    public final TextView mTvDuration;
    public final View mRlCameraLayout;

    public PhotoViewHolder(View itemView, int itemWidth, Activity activity) {
        super(itemView, activity);
        mPhotoCardView = itemView.findViewById(R.id.cv_photo);
        photoView = itemView.findViewById(R.id.iv_photo);
        ivBrowse = itemView.findViewById(R.id.iv_browse);
        mIvDelIcon = itemView.findViewById(R.id.iv_del_icon);
        mCheckedView = itemView.findViewById(R.id.view_checked);
        mTvPreset = itemView.findViewById(R.id.tv_preset);
        mVideoLayout = itemView.findViewById(R.id.layout_video);
        mTvDuration = itemView.findViewById(R.id.tv_duration);
        mRlCameraLayout = itemView.findViewById(R.id.rl_layout_go_to_camera);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemWidth;
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBindViewHolder(PhotoInfo data, int position) {
    }
}
