/*
 * A RelativeLayout that holds a FilterSurface and sizes and places it to match the image's aspect
 * ratio inside the view. Most methods pass straight through to the surface and call requestRender.
 * updateLayout runs when the view size or image changes. It works out the surface rectangle, sets
 * it as margins and size, then posts the layout request and the listener callbacks to the view's
 * handler.
 */
package com.melnetor.filter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;

import com.melnetor.util.BitmapUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.IoUtils;
import com.cydelor.watermark.Watermark;

public class FilterView extends RelativeLayout {

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initSurface();
	}
	
	public FilterView(Context context) {
		super(context);
		this.context = context;
		initSurface();
	}

	private Context context = null;
	protected FilterSurface surface = null;
	private int lastWidth = 0;
	private int lastHeight = 0;
	private OnLayoutDoneListener layoutListener;
	private boolean scaleToFit = false;
	private OnDisplayRectDoneListener previewRectListener;

	public interface OnLayoutDoneListener{
		public void onLayoutDone(int frameWidth, int frameHeight);
	}

    public interface OnDisplayRectDoneListener{
        public void onDisplayRectDone(RectF rectF);
    }
	
	public void setPreviewDisplayRectDoneListener(OnDisplayRectDoneListener listener) {
		this.previewRectListener = listener;
	}

	public void setOnImageLayoutDoneListener(OnLayoutDoneListener listener) {
		this.layoutListener = listener;
	}
	
	private void initSurface() {
    	// Starts at 0x0; updateLayout sets the real size once both the image and the view have a
    	// size.
    	surface = new FilterSurface(context);
    	LayoutParams lp = new LayoutParams(0, 0);
    	addView(surface, lp);
    	surface.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touch events unhandled, so they pass on to other
				// listeners.
				return false;
			}
    		
		});
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayout();
	}
	
    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }
	private void updateLayout() {
		int iWidth = surface.getImageWidth();
		int iHeight = surface.getImageHeight();
		// Returns early until both an image size and a view size exist; the next setImage or size
		// change tries again.
		if (iWidth == 0 || iHeight == 0)
			return;
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0)
			return;
		
		// After this step rect holds the image's width and height as displayed. A 3000x4000 image
		// at rotation 0 gives a 3000-wide, 4000-tall rect, and at rotation 90 a 4000-wide,
		// 3000-tall rect.
		if ((surface.getImageRotation() % 180) == 0) {
			int tmp = iHeight;
			iHeight = iWidth;
			iWidth = tmp;
		}
		
		final RectF rect = new RectF(0, 0, iHeight, iWidth);
		// For portrait or square images with scaleToFit, the surface fills the view width. h is
		// its height at that width. If the leftover space is under 46 dp the surface is placed at
		// the top; otherwise it is placed at the bottom. Example: view 1080x1920, rect 3000x4000
		// gives h = 1440 and offset 480.
		if (scaleToFit && (iHeight <= iWidth)) {
            int h = (int) (width * iWidth / iHeight);
            int offset = height - h;
            if (offset < DensityUtil.dpToPx(context, 46.0f))
                rect.set(0, 0, width, height - offset);
            else
                rect.set(0, offset, width, height);


            if (iHeight == iWidth) {
                // A square image is moved up by a sixth of the view width.
                rect.offset(0, -width/6);
            }

            if (previewRectListener != null) {
                previewRectListener.onDisplayRectDone(rect);
            }
		} else {
            final RectF viewRect = new RectF(0, 0, width, height);
            final Matrix m = new Matrix();
            // Otherwise the image is fitted and centred: a 4000x3000 rect in a 1080x1920 view
            // becomes 1080x810 with its top at 555.
            m.setRectToRect(rect, viewRect, Matrix.ScaleToFit.CENTER);
            m.mapRect(rect);
		}

		LayoutParams lp = (LayoutParams) surface.getLayoutParams();
		lp.leftMargin = (int) rect.left;
		lp.topMargin = (int) rect.top;
		lp.width = (int) rect.width();
		lp.height = (int) rect.height();
        // Posted so the listener runs after this layout pass, and only when the rect has a
        // positive size.
        if (layoutListener != null && rect.width() > 0 && rect.height() > 0) {
			getHandler().post(new Runnable() {				
				@Override
				public void run() {
					layoutListener.onLayoutDone((int) rect.width(), (int) rect.height());
				}
			});
        }
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				surface.requestLayout();
			}
		});
	}
	
	public boolean setImageUri(Uri uri) {
		String mimeType = null;
		// file URIs get the MIME type from the path extension; other URIs ask the ContentResolver.
		if (uri.toString().startsWith("file")) {
			String ext = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		} else {
			ContentResolver cr = getContext().getContentResolver();
			mimeType = cr.getType(uri);
		}
		byte[] bytes = null;
		// JPEG bytes are used as read. Other formats are decoded through BitmapUtil.decode with
		// 1024, 1024 and re-encoded as JPEG, because the surface works on JPEG bytes. Returns
		// false when no bytes came back.
		if ("image/jpeg".equalsIgnoreCase(mimeType)) {
			bytes = IoUtils.readBytes(context, uri);
		} else {
			Bitmap bmp = BitmapUtil.decode(uri, getContext(), 1024, 1024);
			bytes = BitmapUtil.toBytes(bmp,  Bitmap.CompressFormat.JPEG);
		}
		boolean res = false;
		if (bytes != null) {
			setImage(bytes);
			res = true;
		}
		return res;
	}
	
	public void setImage(byte[] bytes) {
		surface.setImage(bytes);
		// updateLayout runs after surface.setImage, because it reads the image size that call has
		// just updated.
		updateLayout();
		surface.requestRender();
	}
	
	public void setImage(Bitmap bmp) {
		byte[] bytes = BitmapUtil.toBytes(bmp,  Bitmap.CompressFormat.JPEG);
		setImage(bytes);
	}
	
	public void setImage(byte[] bytes, int width, int height) {
		surface.setImage(bytes, width, height);
		// For camera frames, layout is worked out again only when the frame size differs from the
		// previous one.
		if (width != lastWidth || height != lastHeight) {
			lastWidth = width;
			lastHeight = height;
			updateLayout();
		}
		surface.requestRender();
	}
	
    public void setOverlay(byte[] bytes, int width, int height) {
    	surface.setOverlay(bytes, width, height);
    }
    
	public void setRotation(int rotation, boolean mirrored) {
		surface.setRotation(rotation, mirrored);
	}

	public int getImageRotation() {
		return surface.getImageRotation();
	}
	
	public int getImageWidth() {
		return surface.getImageWidth();
	}

	public int getImageHeight() {
		return surface.getImageHeight();
	}
	
	public void setCorection(int correction) {
		surface.setCorection(correction);
	}
	
	public void setFilter(FilterItem filter) {
		// This overload always uses filter angle 0.
		surface.setFilter(filter, 0);
		surface.requestRender();
	}
	
    public void setFilter(FilterItem filter, int filterAngle) {
        surface.setFilter(filter, filterAngle);
        surface.requestRender();
    }

    public FilterItem getFilter() {
		return surface.getFilter();
	}
	
	public void setStrength(float strength) {
		surface.setStrength(strength);
		surface.requestRender();
	}
	
	public float getStrength() {
		return surface.getStrength();
	}
	
	public void setVignette(float level) {
		surface.setVignette(level);
		surface.requestRender();
	}
	
	public float getVignette() {
		return surface.getVignette();
	}
	
	public void setBlur(float level) {
		surface.setBlur(level);
		surface.requestRender();
	}

	public float getBlur() {
		return surface.getBlur();
	}

	public void setBrightness(float level) {
		surface.setBrightness(level);
		surface.requestRender();
	}

	public float getBrightness() {
		return surface.getBrightness();
	}

	public void setBeauty(float level) {
		surface.setBeauty(level);
		surface.requestRender();
	}
	
	public boolean isMirrored() {
		return surface.isMirrored();
	}

	public float getBeauty() {
		return surface.getBeauty();
	}
	
	public void setParticles(float[] data) {
		surface.setParticles(data);
		surface.requestRender();
	}
	
	public float[] getParticles() {
		return surface.getParticles();
	}
	
	public void pauseEffects() {
		surface.pauseEffects();
	}
	
	public void resumeEffects() {
		surface.resumeEffects();
	}
	
	public void pause() {
		surface.onPause();
	}
	
	public void resume() {
		surface.onResume();
	}
	
	public Point saveImage(String path, Watermark wm) {
		return saveImage(null, path, wm);
	}
	
	public Point saveImage(byte[] data, String path, Watermark wm) {
		return surface.saveImage(data, path, wm);
	}

	public boolean isModified() {
		return surface.isModified();
	}
	
	public void setModified(boolean flag) {
		surface.setModified(flag);
	}
	
	public void markModified(int operation) {
		surface.markModified();
	}
}
