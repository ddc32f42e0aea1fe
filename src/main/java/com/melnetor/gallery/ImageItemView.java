/*
 * A FrameLayout cell for one gallery image. It inflates a layout with a source image view and a
 * selection overlay image view, and the overlay drawable can come from the imagesel attribute or
 * from setSelectImage. Bitmap loading for the source view is handed to GalleryUtil.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.gallery.R;

/**
 * 描述：单个图片item view <br/>
 */
public class ImageItemView extends FrameLayout {
	private ImageView mIvSrc = null;
	private ImageView mIvSel = null;
	
	public ImageItemView(Context context) {
		super(context);
		initControls();
	}
	
	public ImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();

		//Get the attributes specified in attrs.xml using the name we included
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageItemView);

		// Without the imagesel attribute the default selector drawable is used. Only this
		// constructor reads attributes, so the other two set no overlay drawable here.
		int resId = typedArray.getResourceId(R.styleable.ImageItemView_imagesel, R.drawable.gallery_glimage_item_selector);
		setSelectImage(resId);
		typedArray.recycle();
	}
	
	public ImageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControls();
	}

	public void setSelectImage(int drawable) {
		mIvSel.setImageResource(drawable);
	}
	
	/*
	 * inflate xml layout and init control
	 */
	private void initControls() {
		inflate(getContext(), R.layout.gallery_imageitem_view, this);
		mIvSrc = findViewById(R.id.imageview);
		mIvSel = findViewById(R.id.imageview_sel);
	}
	
	public void loadBmp(String path, Bitmap bmpDefault) {
		// Passes the path, the source image view and the fallback bitmap to GalleryUtil, which
		// does the loading.
		GalleryUtil.getInstance(getContext()).loadBitmap(path, mIvSrc, bmpDefault);
	}
}
