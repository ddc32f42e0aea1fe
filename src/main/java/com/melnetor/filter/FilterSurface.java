/*
 * A GLSurfaceView that shows a JPEG or a camera frame through a FrameRenderer, with a filter,
 * strength, soften, vignette, brightness and beauty applied. Setters keep values on the calling
 * thread; work that touches GL is passed to the GL thread with queueEvent, and onDrawFrame pushes
 * all current values to the renderer before each render. The renderer is built in onSurfaceCreated
 * and released in onPause, so the image bytes and particles are kept here and replayed when a new
 * renderer is built. saveImage and renderBitmap block the caller on frameLock until the GL thread
 * finishes.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.ScanRunnable;
import com.melnetor.util.Trace;
import com.cydelor.watermark.Watermark;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FilterSurface extends GLSurfaceView implements GLSurfaceView.Renderer {

	private FrameRenderer renderer = null;
	protected byte[] imageData = null;
	private FilterItem filter = null;
	private int filterAngle = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private boolean mirrored = false;
	private int imageRotation = 0;
	private int correction = 0;
	private float strength = 1.0f;
	private float vignette = 0.0f; //soften
	private float brightness = 0.5f;
	private float blur = 0.0f; //vignette
	private float beauty = 0.0f;
	private Watermark watermark = null;
	private float[] particles = null;
	/**
	 * Set by any setting change, cleared after a save or renderBitmap; callers read it to see if
	 * there are unsaved edits.
	 */
	protected boolean modified = false;
	/**
	 * Monitor shared by the blocking calls: the GL-thread job calls notify and the calling thread
	 * waits.
	 */
	protected Object frameLock = new Object();
	
	Handler mainHandler = new Handler();
	
	public FilterSurface(Context context) {
		super(context);
		initView();
	}
	
	public FilterSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		// Requests an OpenGL ES 2 context with an RGBA 8888 surface and a 16-bit depth buffer, and
		// draws only when requestRender is called.
		setEGLContextClientVersion(2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		} else {
			setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 16, 0));
		}
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
	
	public void setBeauty(float level) {
		if (level != beauty) {
			modified = true;
		}
		beauty = level;
		// setScale runs on the GL thread; the image is then decoded again because beauty is
		// applied to the bitmap on the CPU in setImage.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					renderer.setScale(beauty);
				}
			}

		});
		if (imageData != null) {
			setImage(imageData);
		}
	}
	
	public float getBeauty() {
		return beauty;
	}
	
    public synchronized void setImage(byte[] bytes) {
    	// Compared by reference, so passing the same array again does not mark the surface
    	// modified.
    	if (bytes != imageData) {
    		modified = true;
    	}
    	this.imageData = bytes;
    	updateImageSize();
    	if (renderer != null) {
    		// Decoding and beautifying happen on the calling thread; only the finished bitmap goes
    		// to the GL thread. Without a renderer only the size is updated, and onSurfaceCreated
    		// decodes imageData later.
    		final Bitmap bmp = loadBitmap(true);
            if (beauty > 0.01f)
                BeautyUtil.beautifyBitmap(bmp, (int) (beauty * 100));
    		queueEvent(new Runnable() {
				@Override
				public void run() {
					if (renderer != null) {
						renderer.setBitmap(bmp);
					}
				}
			});
    	}
	}
    
    /**
     * Path for raw camera frames: the size is taken as given, not decoded, and any exception from
     * setYuvFrame is swallowed so one bad frame is skipped.
     */
    public synchronized void setImage(final byte[] bytes, final int width, final int height) {
    	imageWidth = width;
    	imageHeight = height;
        if (beauty > 0.01f) {
            Trace.begin("kvr beautifyNv21");
            BeautyUtil.beautifyFrame(bytes, width, height, (int) (beauty * 100));
            Trace.end("kvr beautifyNv21");
        }
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					try {
						renderer.setYuvFrame(bytes, width, height);
					} catch (Exception e) {
						// frame rejected by the renderer; skip it
					}
				}
			}
		});
	}
    
    public void setOverlay(final byte[] bytes, final int width, final int height) {
    	queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					renderer.setOverlay(bytes, width, height);
				}
			}
		});
    }
    
    protected void updateImageSize() {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	// Reads only the header bounds, then swaps them for a 90 or 270 degree EXIF rotation: a
    	// 4000x3000 JPEG with rotation 90 gives 3000x4000.
    	BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    	int degree = ExifUtil.getRotation(imageData);
    	if ((degree % 180) == 0) {
    		imageWidth = options.outWidth;
    		imageHeight = options.outHeight;
    	} else {
    		imageWidth = options.outHeight;
    		imageHeight = options.outWidth;
    	}
    }
    
    protected Bitmap loadBitmap(boolean sampling) {
        // Waits for ScanRunnable to finish before decoding.
        ScanRunnable.getInstance().waitForFinish();

        int maxWidth = (int) Math.min(1080, getWidth());
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inSampleSize = 1;
    	if (sampling) {
    		options.inJustDecodeBounds = true;
    		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            // Picks the sample size from the header width: with outWidth 4000 and maxWidth 1080 it
            // is 4000 / 1080 = 3.
            options.inSampleSize = options.outWidth / maxWidth;
        	options.inJustDecodeBounds = false;
    	}
        Bitmap result = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        int degree = ExifUtil.getRotation(imageData);
        if (result != null && degree != 0) {
        	result = BitmapUtil.rotate(result, degree);
        }
        if (sampling && result != null) {
            int targetWidth = (int) Math.min(result.getWidth(), maxWidth);
            // Redraws into a new ARGB_8888 bitmap when the view is wider than the target or the
            // width is odd, so the result width is always even. Example: 1001x1500 gives
            // targetHeight 1001*1500/1001 = 1500, then width 1000.
            if (getWidth() > targetWidth || result.getWidth() % 2 != 0) {
                int targetHeight = targetWidth * result.getHeight() / result.getWidth();
                targetWidth = (targetWidth/2) * 2;
                Bitmap scaled = Bitmap.createBitmap(targetWidth, targetHeight,
                        Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(scaled);
                canvas.drawBitmap(result, null, new Rect(0, 0, targetWidth, targetHeight), null);
                result.recycle();
                result = scaled;
            }
        }
        return result;
    }
    
	public void setRotation(int rotation, boolean mirrored) {
		imageRotation = rotation;
		this.mirrored = mirrored;
	}
	
	public boolean isMirrored() {
		return mirrored;
	}
	
	public int getImageRotation() {
		return imageRotation;
	}
	
	public void setCorection(int correction) {
		this.correction = correction;
	}
	
	public void setFilter(final FilterItem filter, int filterAngle) {
		this.filterAngle = filterAngle;
		if (filter != null && !filter.equals(this.filter))
			modified = true;
		// Strength is reset to 1.0 on every filter change, even when the filter is unchanged.
		setStrength(1.0f);
		this.filter = filter;
		if (renderer != null) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
                    // Reads filterAngle when the job runs, so the latest angle wins; 450 becomes
                    // 90.
                    int finalRotate = FilterSurface.this.filterAngle % 360;
                    Log.d("tomwest", "final rotate:" + finalRotate);
					// Only queued when a renderer exists; otherwise onSurfaceCreated applies the
					// stored filter and angle.
					renderer.setFilter(filter, finalRotate);
				}
			});
		}
	}
	
	public FilterItem getFilter() {
		return filter;
	}
	
	public void setStrength(float strength) {
		// Like the other effect setters, this only stores the value; onDrawFrame hands it to the
		// renderer on the next frame.
		if (strength != this.strength) {

			modified = true;
		}
		this.strength = strength;
	}
	
	public float getStrength() {
		return strength;
	}
	
	public void setVignette(float level) {
		modified = true;
		this.vignette = level;
	}
	
	public float getVignette() {
		return vignette;
	}
	
	public void setBlur(float level) {
		modified = true;
		this.blur = level;
	}
	
	public float getBlur() {
		return blur;
	}
	
	public void setBrightness(float level) {
		modified = true;
		this.brightness = level;
	}
	
	public float getBrightness() {
		return brightness;
	}
	
	public void setWarterMark(Watermark wm) {
		watermark = wm;
		if (renderer != null) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					renderer.setWatermark(watermark);
				}
			});
		}
	}
	
	/**
	 * Blocks until the GL thread has read pixels into bmp. Calling it on the GL thread would wait
	 * forever, because the queued job can then never run.
	 */
	public void renderBitmap(final Bitmap bmp) {
		final boolean[] done = new boolean[1];
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					if (renderer != null) {
						renderer.readPixelsToBitmap(bmp);
					}
				} finally {
					synchronized (frameLock) {
						done[0] = true;
						frameLock.notifyAll();
					}
				}
			}
			
		});
		try {
			synchronized(frameLock) {
				while (!done[0]) {
					frameLock.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		modified = false;
	}
	
	/**
	 * Renders the saved image with a separate FrameRenderer, so the on-screen renderer keeps its
	 * state. It copies the current settings, passes rotation 0 with the current mirroring, writes
	 * to path, and returns the Point from readPixelsToFile. If data is null, the displayed
	 * imageData is used.
	 */
	public synchronized Point saveImage(final byte[] data, final String path, Watermark wm) {
        BeautyUtil.beautifyUnInit();
        BeautyUtil.beautifySetIsEditor(true);
        final Point r = new Point();
    	final Watermark watermark = wm;
		final boolean[] done = new boolean[1];
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
				if (renderer != null) {
					byte[] bytes = data == null ? imageData : data;
					FrameRenderer renderer2 = new FrameRenderer(getContext());
					renderer2.setScale(beauty);
					renderer2.setImageBytes(bytes);
					renderer2.setRotation(0, mirrored);
					renderer2.setFilter(filter, filterAngle);
					renderer2.setFilterMatrix(getParticles());
					renderer2.setIntensity(strength);
					// vignette feeds the soften level and blur feeds the vignette level, the same
					// mapping onDrawFrame uses.
					renderer2.setSoftenLevel(vignette);
					renderer2.setVignetteLevel(blur);
					renderer2.setBalance(brightness);
					renderer2.setWatermark(watermark);
					renderer2.render();
					Point r2 = renderer2.readPixelsToFile(path, null);
					r.x = r2.x;
					r.y = r2.y;
					renderer2.release();
				}
				} finally {
					synchronized (frameLock) {
						done[0] = true;
						frameLock.notifyAll();
					}
				}
			}
			
		});
		try {
			synchronized(frameLock) {
				while (!done[0]) {
					frameLock.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		modified = false;
        return r;
	}

	public int getImageWidth() {
		return imageWidth;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}

	public boolean isModified() {
		return modified;
	}
	
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	public void markModified() {
		modified = true;
	}

	/**
	 * Before the renderer exists the matrix is kept and applied once in onSurfaceCreated; after
	 * that it goes straight to the renderer. getParticles returns null while there is no renderer.
	 */
	public void setParticles(float[] data) {
		if (renderer == null) {
			particles = data;
		} else {
			renderer.setFilterMatrix(data);
		}
	}
	
	public float[] getParticles() {
		return renderer == null ? null : renderer.getFilterMatrix();
	}
	
	public void pauseEffects() {
		if (renderer != null) {
			renderer.initFilter();
		}
	}
	
	public void resumeEffects() {
		if (renderer != null) {
			renderer.releaseFilter();
		}
	}

	
	@Override
	public void onPause() {
		// The release is queued before super.onPause, so it runs on the GL thread while the
		// context still exists. renderer is set to null so the next onSurfaceCreated builds a new
		// one and reloads imageData.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					particles = renderer.getFilterMatrix();
					renderer.release();
				}
				renderer = null;
			}
		});
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (renderer != null) {
			Trace.begin("kvr process");
			// All settings are pushed every frame, so setters need only store fields and request a
			// render.
			renderer.setRotation(imageRotation, mirrored);
			renderer.setIntensity(strength);
   	        renderer.setSoftenLevel(vignette);
			renderer.setVignetteLevel(blur);
			renderer.setBalance(brightness);
			renderer.setScale(beauty);
			renderer.render();
			Trace.end("kvr process");
			Trace.begin("kvr draw");
			// The processed frame is drawn over the whole view, whatever the image size.
			GLES20.glViewport(0, 0, getWidth(), getHeight());
			renderer.drawToScreen();
			Trace.end("kvr draw");
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Replays the state kept while there was no renderer: bitmap, filter, particles (cleared
		// once used) and watermark.
		if (renderer == null) {
	    	renderer = new FrameRenderer(getContext());
	    	if (imageData != null) {
	    		Bitmap bmp = loadBitmap(true);
	    		renderer.setBitmap(bmp);
	    	}
	    	renderer.setFilter(this.filter, this.filterAngle);
	    	if (particles != null) {
	    		renderer.setFilterMatrix(particles);
	    		particles = null;
	    	}
    		renderer.setWatermark(watermark);
    		requestRender();
            // setBeauty runs on the main thread so the image is decoded again with the beauty
            // level and setScale is queued for the new renderer.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setBeauty(beauty);
                    requestRender();
                }
            });
		}
	}
	
}
