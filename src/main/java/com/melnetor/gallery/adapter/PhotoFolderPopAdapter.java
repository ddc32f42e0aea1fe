/*
 * Shows photo folders (buckets) in a RecyclerView. Each row has a square cover thumbnail, the
 * folder name and its photo count. The caller supplies the bucket list and the thumbnail side
 * length, and updateData swaps in a new list and redraws all rows. Each bind loads the cover with
 * Glide, falling back to decoding the file directly when Glide fails. Tapping a row records its
 * position as current and posts that row's BucketInfo on the default EventBus; the current
 * position drives the pressed highlight on later binds.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.roundimgaeview.RoundedImageView;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoFolderPopAdapter extends RecyclerView.Adapter<PhotoFolderPopAdapter.SimpleViewHolder>
{
	private Context mContext = null;
	private List<GalleryUtil.BucketInfo> mDataImageList = new ArrayList();
	private int mPhotoItemWidth = 0;
	/**
	 * Loaded once in the constructor and shared as the placeholder for every row's cover.
	 */
	private Drawable mDrawableHolder = null;

	/**
	 * Position of the last tapped row; starting at 0 means the first row shows as pressed until
	 * another row is tapped.
	 */
	private int mCurrentPosition = 0;

	public PhotoFolderPopAdapter(Context context, List<GalleryUtil.BucketInfo> dataList, int itemWidth)
	{
		this.mContext = context;
		this.mDataImageList = dataList;
		this.mPhotoItemWidth = itemWidth;
		this.mDrawableHolder = context.getResources().getDrawable(R.drawable.gallery_image_loding_cover2);
	}

	public void updateData(List<GalleryUtil.BucketInfo> dataImageList)
	{
		// Keeps the given list itself, so later edits to it by the caller show only after a notify
		// call.
		mDataImageList = dataImageList;
		notifyDataSetChanged();
	}

	public static class SimpleViewHolder extends RecyclerView.ViewHolder
	{

		public RoundedImageView mIvImage = null;
		public TextView mTvFolderName = null;
		public TextView mTvPhotoNum = null;

		public SimpleViewHolder(View view, int itemWidth)
		{
			super(view);

			mIvImage = view.findViewById(R.id.iv_data);
			mTvFolderName = view.findViewById(R.id.tv_foldername);
			mTvPhotoNum = view.findViewById(R.id.tv_photonum);

			// Forces the cover view to a square of itemWidth pixels, which relies on the inflated
			// view already having layout params.
			ViewGroup.LayoutParams ivParams = mIvImage.getLayoutParams();
			ivParams.height = itemWidth;
			ivParams.width = itemWidth;
			mIvImage.setLayoutParams(ivParams);


		}
	}

	@Override
	public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_photofolder_pop_item_view, viewGroup, false);

		SimpleViewHolder holder = new SimpleViewHolder(view, mPhotoItemWidth);


		return holder;

	}

	@Override
	public void onBindViewHolder(final SimpleViewHolder holder, final int position)
	{
		Log.v("onBindViewHolder", "" + position);
		holder.mIvImage.setVisibility(View.VISIBLE);

		final GalleryUtil.BucketInfo info = mDataImageList.get(position);
		// A tap changes mCurrentPosition without notifying the adapter, so the highlight moves
		// only when rows are next bound.
		if (position == mCurrentPosition)
		{
			holder.itemView.setPressed(true);
		} else
		{
			holder.itemView.setPressed(false);
		}
		final String thumbPath = info.thumb_data;
		holder.mTvFolderName.setText(info.bucket_display_name);
		holder.mTvPhotoNum.setText(info.count + "");

		Glide.with(mContext)
                .load(Uri.fromFile(new File(thumbPath)))
                .apply(new RequestOptions().override(120, 120).centerCrop().placeholder(mDrawableHolder).dontAnimate())
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // fall back to decoding the cover file directly
                        Bitmap bitmap = BitmapUtils.decodeFile(thumbPath, 120, 120);
                        holder.mIvImage.setImageBitmap(bitmap);
						// Returning true marks the failure as handled, so Glide leaves the target
						// alone and the decoded bitmap stays.
						return true;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						// Returning false lets Glide put the loaded drawable into the view as
						// usual.
						return false;
					}
				})
		.into(holder.mIvImage);

		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCurrentPosition = position;
                EventBus.getDefault().post(info);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return mDataImageList.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Makes every position its own view type, so a holder is only recycled back into the same
		// position.
		return position;
	}
}
