/*
 * Loads thumbnail images and text that live under the base directory in `path`, reading from the
 * file system for absolute paths and from the app's assets otherwise. `loadBitmap` and `readText`
 * join `path + '/' + fileName` and go through `openStream`, while `loadSampledBitmap` passes its
 * argument to `openStream` unchanged. `createStateDrawable` builds on `loadBitmap` and `addBorder`
 * to give a list item a highlighted look when pressed or selected. `equals` and `hashCode` use
 * only `path`, so two loaders with the same path count as the same key in hash-based collections.
 */
package com.cydelor.collage2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.melnetor.pool.ByteArrayPool;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.DensityUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class ThumbnailLoader {
	/**
	 * Base directory for `loadBitmap` and `readText`, the sole input to `equals` and `hashCode`,
	 * and the source of the name `toString` returns.
	 */
	public String path = null;
	protected Context context = null;
	protected WeakReference<Bitmap> cachedBitmap = null;
	
	public ThumbnailLoader(Context context, String path){
		this.context = context;
		this.path = path;
	}
	
	/**
	 * Tries thumb.png first and falls back to thumb.jpg. If both fail, `b1` stays null and
	 * `addBorder` passes that null through. The drawables are then built around null bitmaps.
	 */
	public android.graphics.drawable.StateListDrawable createStateDrawable() {
		Bitmap b1 = loadBitmap("thumb.png");
		if (b1 == null) {
			b1 = loadBitmap("thumb.jpg");
		}
		
		Bitmap b2 = addBorder(b1);
		
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), b2));
		d.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(context.getResources(), b2));
		// The empty state set matches every state, and a `StateListDrawable` picks the first
		// matching entry. That is why this default goes last: added first, it would hide the
		// pressed and selected entries.
		d.addState(new int[]{}, new BitmapDrawable(context.getResources(), b1));
		return d;
	}
	
	/**
	 * Copies the image into a new ARGB_4444 bitmap of the same size and strokes a rectangle just
	 * inside its edges. The source bitmap is never changed. Null or recycled input is returned as
	 * is rather than copied.
	 */
	public Bitmap addBorder(Bitmap image){
		if (image == null || image.isRecycled()){
			return image;
		}
		
		int w = image.getWidth();
		int h = image.getHeight();
		
		Bitmap r = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(r);
		canvas.drawBitmap(image, 0, 0, null);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.parseColor("#ff3c5e"));
		
		int borderWidth = DensityUtil.dpToPx(context , 3);
		p.setStrokeWidth(borderWidth);
		
		// A stroke is centred on its path, so insetting by half its width keeps the whole line
		// inside the bitmap. For example, if `dpToPx` gives 6 px, then `off` is 3 and the stroke
		// covers pixels 0 to 6 from each edge.
		int off = borderWidth / 2;
		canvas.drawRect(off, off, w - off, h - off, p);
		
		return r;
	}
	
	/**
	 * For a path starting with '/', it first tries the file system; if the file is missing, it
	 * falls through and asks the assets for the same path. It returns null when `context` is null
	 * or the asset cannot be opened. The caller must close any stream it gets back.
	 */
	protected InputStream openStream(String path){
		if (path.startsWith("/")){
			try{
				return new FileInputStream(path);
			}
			catch (FileNotFoundException e){
				e.printStackTrace();
			}
		}

		InputStream stream = null;
		try{
			if (context != null){
				stream = context.getAssets().open(path);
			}
		}
		catch (IOException e){
			e.printStackTrace();
		}
		catch (NullPointerException be){
			be.printStackTrace();
		}
		
		return stream;
	}
	
	/**
	 * Tells the decoder the source was made for 320 dpi, so it scales to the device density. For
	 * example, a 100 px wide image decodes to 150 px on a 480 dpi screen. Any exception, including
	 * a null `context`, yields null, and the stream is closed in every case.
	 */
	public Bitmap loadBitmap(String fileName){
		String absoluteFileName = path + '/' + fileName;
		InputStream stream = null;
		
		Bitmap r = null;
		try {
			stream = openStream(absoluteFileName);
			if (stream != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				options.inDensity = 320;
				options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				r = BitmapFactory.decodeStream(stream, null, options);
			}
			
		} catch (Exception e) {
		}finally {
			AppHelper2.closeQuietly(stream);
		}
		
		return r;
	}
	
	/**
	 * Uses `fileName` as the full path, not joined with `path`. It borrows a pooled byte array as
	 * the decoder's scratch buffer. The finally block hands both that array and the stream to
	 * `closeQuietly`, even when decoding throws. On any failure it returns null.
	 */
	public Bitmap loadSampledBitmap(String fileName) {
		InputStream stream = null;
		Bitmap r = null;
		ByteArrayPool.PooledArray temArray = null;
        try {
        	stream = openStream(fileName);
        	if (stream != null){
        		BitmapFactory.Options options = new BitmapFactory.Options();
        		options.inSampleSize = getSampleSize();
        		temArray = ByteArrayPool.obtain();
        		options.inTempStorage = temArray.getArray();
        		r = BitmapFactory.decodeStream(stream, null, options);
        	}
        } catch (Exception e) {
        	
        } finally {
        	AppHelper2.closeQuietly(stream);
        	AppHelper2.closeQuietly(temArray);
        }
        return r;
    }
	
	/**
	 * Default sample size of 1 decodes at full size. A subclass returning 2 would halve each
	 * dimension.
	 */
	public int getSampleSize() {
	    return 1;
    }
	
	/*
	 * Use the path as the key 
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		
		if (o == null)
			return false;
		
		if (!(o instanceof ThumbnailLoader))
			return false;
		
		boolean eq = false;
		// With a null `path`, this loader equals nothing but itself, even another loader whose
		// path is also null.
		if (path != null) 
			eq = path.equals(((ThumbnailLoader)o).path);
		
		return eq;
	}
	
	@Override
	public String toString() {
		// The last path segment without its slash; a path without '/' returns the whole string.
		return path.substring(path.lastIndexOf('/') + 1);
	}
	
	public String getPath() {
	    return path;
	}
	
	@Override
	public int hashCode() {
		// Matches `equals`: a null path hashes to 0, otherwise the hash comes from the path
		// string.
		return (path == null ? 0 : path.hashCode());
	}
	
	/**
	 * Reads the whole file as text, 512 chars at a time, with the platform default charset. If
	 * `openStream` returns null, the `InputStreamReader` constructor throws. That exception is
	 * caught and the method returns null, as it does on any read error.
	 */
	protected String readText(String fileName) {
		String absoluteFilename = path + '/' + fileName;
		InputStream stream = null;
		InputStreamReader reader = null;
		try{
			stream = openStream(absoluteFilename);
			reader = new InputStreamReader(stream);
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[512];
			while(true){
				int size = reader.read(buffer);
				// `read` returns -1 at end of stream, which ends the loop.
				if (size <= 0){
					break;
				}
				sb.append(buffer, 0, size);
				
			}
			return sb.toString();
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			AppHelper2.closeQuietly(reader);
			AppHelper2.closeQuietly(stream);
		}
		return null;
	}
}
