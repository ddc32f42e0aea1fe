/*
 * Represents one sticker stored under a root path, which may be a file-system folder or a path
 * inside the app assets; a leading "/" decides which. createStamp and getThumbnail choose between
 * the inherited FileInputSource loaders and a direct file decode. The inherited loaders are used
 * when a thumb.png sits beside the sticker. Two Stamps are equal when their roots match, and
 * StampCategory relies on this to find a stamp's index.
 */
package com.cydelor.advanceditor.editbase.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.crypto.FileInputSource;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class Stamp extends FileInputSource {
	private static final String STAMP_FILE = "stamp.png";

	public Stamp(Context context, String root) {
		super(context, root);
	}

	public Bitmap createStamp() {
		// A relative root is an asset path, so it always goes through the inherited loader.
		if(!mRoot.startsWith("/")){
			return createBitmap(STAMP_FILE);
		}
		// In a file-system folder, an existing thumb.png selects the inherited loader; without it,
		// stamp.png is read as a plain image file.
		File f = new File(mRoot + "/" + "thumb.png");
		if(f.exists()){
			return createBitmap(STAMP_FILE);
		}
		else{
			return createUnEncryptStamp();
		}
	}

	@Override
	public String toString() {
		return mRoot;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null)
			return false;

		if (!(o instanceof Stamp))
			return false;

		return mRoot.equals(((Stamp)o).mRoot);
	}

	private Bitmap createUnEncryptStamp(){
		String path = mRoot + "/" + STAMP_FILE;
		FileInputStream is = null;
		Bitmap bitmap = null;
		try {
			is = new FileInputStream(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The inherited sample size shrinks the decoded image; any failure leaves the result
			// null.
			opts.inSampleSize = getSampleSize();
			bitmap = BitmapFactory.decodeStream(is, null, opts);
		} catch (Exception e) {
		} finally {
			CommonUtil.closeSilently(is);
		}
		return bitmap;
	}

	protected Bitmap createUnEncryptThumb(){
		// Uses stamp.png, not thumb.png, as the thumbnail source.
		String path = mRoot + "/" + STAMP_FILE;
		FileInputStream is = null;
		Bitmap bitmap = null;
		try {
			is = new FileInputStream(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = true;
			// Treats the file as 320 dpi art and scales it to the screen density, so on a 480 dpi
			// device the image is enlarged 1.5 times.
			opts.inDensity = 320;
			opts.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		} finally {
			CommonUtil.closeSilently(is);
		}
		return bitmap;
	}

	@Override
	public Bitmap getThumbnail() {
		if(!mRoot.startsWith("/")){
			return getThumbnailInAssets();
		}
		File f = new File(mRoot + "/" + "thumb.png");
		if(f.exists()){
			return super.getThumbnail();
		}
		else{
			return createUnEncryptThumb();
		}
	}

	public Bitmap getThumbnailInAssets(){
		LogUtil.startTimer("getThumbnail");

		// The thumbnail is held weakly, so it is rebuilt after the garbage collector drops it;
		// thumb.png is tried first and stamp.png is the fallback.
		if (mRefThumb == null || mRefThumb.get() == null) {
			Bitmap bitmap = createBitmapScaledByDPI("thumb.png");
			if (bitmap == null) {
				bitmap = createBitmapScaledByDPI(STAMP_FILE);
			}
			if (bitmap != null) {
				mRefThumb = new WeakReference<Bitmap>(bitmap);
			}
		}

		LogUtil.stopTimer("getThumbnail");

		return mRefThumb != null && mRefThumb.get() != null ? mRefThumb.get() : null;
	}
}
