/*
 * Shows one full-size ImageView per photo in a ViewPager. The bitmap is decoded through
 * GalleryUtil when a page is built and recycled when the page is destroyed. getItemPosition always
 * returns POSITION_NONE, so setPhotos makes the pager drop and rebuild every page from the new
 * list.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

	private List<GalleryUtil.PhotoInfo> photos;

	private Context context;

	private GalleryUtil galleryUtil;

	public PhotoPagerAdapter(List<GalleryUtil.PhotoInfo> photos, Context context) {
		this.photos = photos;
		this.context = context;
		galleryUtil = GalleryUtil.getInstance(context);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.d("View Pager", "destoryItem");
		if (object instanceof ImageView) {
			ImageView view = (ImageView) object;
			Drawable drawable = view.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				Bitmap bitmap = bd.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					// The image is detached first so the view never draws the bitmap after it has
					// been recycled.
					view.setImageBitmap(null);
					bitmap.recycle();
				}
			}
			container.removeView(view);
		}

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d("View Pager", "instantiateItem");
		String filename = this.photos.get(position).path;
		// loadBitmap returns the bitmap directly, so decoding happens on the thread that builds
		// the page.
		Bitmap bitmap = galleryUtil.loadBitmap(filename);
		ImageView imageView = new ImageView(this.context);
		imageView.setImageBitmap(bitmap);
		container.addView(imageView);
		return imageView;
	}

	/**
	 * 返回POSITION_NONE，使notifyDataSetChanged后所有页面重新创建
	 */
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return this.photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the ImageView itself as the page key.
		return view == object;
	}
	
	/**
	 * 设置图片集合并刷新界面
	 */
	public void setPhotos(List<GalleryUtil.PhotoInfo> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}
}
