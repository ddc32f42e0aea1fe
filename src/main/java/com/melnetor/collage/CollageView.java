/*
 * Draws a collage template on screen and renders it to a JPEG. Cell rectangles are in units where
 * the collage is 1 high and aspectRatio wide; multiplying by scale gives collage pixels, and
 * matrix fits those pixels into the view. Callers set the template with setCollage, then the cell
 * bitmaps with setImages, which derives scale from the first cell, and onDraw draws nothing until
 * both are set. Taps are mapped back through the inverse matrix to select a cell, and a watermark
 * can fade in through a handler loop that onDraw drives.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.AppHelper2;
import com.melnetor.util.BitmapUtils;
import com.melnetor.util.DensityUtil;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;

public class CollageView extends View {

	private CollageTemplate collage = null;
	private Bitmap []images = null;
	private Matrix matrix = null;
	private Paint gridPaint = null;
	private int gridStyle;
	private int selectedIndex = -1;
	private Paint maskPaint = null;
	private Bitmap retakeBitmap = null;
	
	private Paint bitmapPaint = null;
	private PaintFlagsDrawFilter drawFilter = null;
	
	private Watermark watermark = null;
	
	private Paint retakeTextPaint = null;
	private String retakeText = null;
	private Paint backgroundPaint = null;
	
	// cellRects will be scaled by scale and aspectRatio
	private RectF[] cellRects = null;
	private Bitmap []coverImages = null;
	/**
	 * Collage pixels per template unit, set in setImages. For example, a first image 600 px wide
	 * in a cell 0.5 wide gives 1200, so the saved image is 1200 px tall and aspectRatio * 1200
	 * wide.
	 */
	private float scale = 0;
	private float aspectRatio = 1;
	
	// watermark fade effect
	private int fadeAlpha = 0;
	/**
	 * Alpha rises by this step every fadeDelay ms. From 0 it reaches 240 after ten steps and
	 * clamps at 255 on the eleventh, about 550 ms in all.
	 */
	private final int fadeStep = 24;
	private final int fadeDelay = 50;
	private boolean fading = false;
	/**
	 * Guards the fading flag and the resets of fadeAlpha; fadeRunnable changes fadeAlpha without
	 * taking it.
	 */
	private Object lock = new Object();
	
	public CollageView(Context context) {
		super(context);
		initPaints();
	}

	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	private void initPaints() {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		// The filter clears no flags and turns on anti-aliasing and bitmap filtering once it is
		// installed on a canvas; covers and the watermark are drawn with it.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Clearing matrix makes the next onDraw refit the view to the new aspect ratio. cellRects is
	 * the template's own array and must not be modified. Cover bitmaps are decoded here, and
	 * repeated cover names share one bitmap.
	 */
	public synchronized void setCollage(CollageTemplate collage) {
		this.collage = collage;
		matrix = null;
		selectedIndex = -1;
		cellRects = collage.getCellRects();
		coverImages = collage.loadCoverBitmaps();
		aspectRatio = (float)collage.getAspectRatio();
		
		postInvalidate();
	}
	
	public CollageTemplate getCollage() {
		return collage;
	}
	
	/**
	 * Needs setCollage first, because scale comes from cellRects[0]. newImages must hold at least
	 * one bitmap per cell, since drawCollage indexes it by cell. This does not invalidate, so new
	 * images appear on the next draw.
	 */
	public synchronized void setImages(Bitmap []newImages) {
		images = newImages;
		matrix = null;
		
		scale = newImages[0].getWidth() / cellRects[0].width();
	}
	
	public void setGridStyle(int newGridStyle) {
		gridStyle = newGridStyle;
		postInvalidate();
	}
	
	/**
	 * Restarts the fade from alpha 0, whereas setWaterMark swaps the watermark without touching
	 * fadeAlpha.
	 */
	public void showWatermark(Watermark newWatermark) {
		watermark = newWatermark;
		startFadeIn();
	}

	private void startFadeIn() {
		synchronized (lock) {
			fading = true;
			fadeAlpha = 0;
			postInvalidate();
		}
	}

	/**
	 * Runs at the end of each onDraw. Each posted fadeRunnable raises alpha and invalidates, which
	 * draws again and posts the next step, until stopFade clears fading.
	 */
	private void scheduleFadeStep() {
		synchronized (lock) {
			if (!fading) {
				return;
			}
		}

		if (fadeAlpha < 254) {
			getHandler().postDelayed(fadeRunnable, fadeDelay);
		}
	}
	
	private void stopFade() {
		synchronized (lock) {
			// 255 keeps scheduleFadeStep from posting further steps
			fading = false;
			fadeAlpha = 255;
		}
	}
	
	/**
	 * Passing the same instance again skips the redraw; a new watermark is drawn at whatever alpha
	 * the fade last reached.
	 */
	public void setWaterMark(Watermark newWaterMark) {
		if (newWaterMark == watermark) {
			return;
		}
		
		watermark = newWaterMark;
		postInvalidate();
	}
	
	/**
	 * Leaves matrix null while the view has no width; onDraw then draws in unmapped collage pixels
	 * and retries the fit on the next frame.
	 */
	private void updateMatrix() {
		if (getWidth() == 0) {
			return;
		}
		
		final int PADDING = DensityUtil.dpToPx(getContext(), 5);
		final RectF FIT_RECT = new RectF(0, PADDING, getWidth(), getHeight() - PADDING);
		
		RectF contentRect = getContentRect();
		matrix = new Matrix();
		
		// CENTER keeps the aspect ratio. A 1200 x 1200 collage in a 1080 x 1500 view with 15 px
		// padding fits into 1080 x 1470, so it is scaled by 0.9 to 1080 x 1080 and centred
		// vertically.
		matrix.setRectToRect(contentRect, FIT_RECT, Matrix.ScaleToFit.CENTER);
	}
	
	private RectF getContentRect() {
		return new RectF(0, 0, aspectRatio * scale, scale);
	}
	
	/**
	 * matrix is null when saving, so the same code then draws at native collage pixels.
	 */
	private void drawCollage(Canvas canvas, Matrix matrix) {
		canvas.save();
		
		if (matrix != null) {
			canvas.concat(matrix);
		}
		
		// The background is drawn through the concatenated matrix, but the cells are mapped by
		// hand below so that each can become an integer Rect before drawing.
		drawBackground(canvas);
		
		canvas.restore();
		
		for (int i=0; i<cellRects.length; i++) {
			Bitmap bitmap = images[i];
			RectF cellRect = cellRects[i];
			RectF dstRect = new RectF(cellRect);
			dstRect.left *= scale;
			dstRect.top *= scale;
			dstRect.right *= scale;
			dstRect.bottom *= scale;
			if (matrix != null) {
				matrix.mapRect(dstRect);
			}
			
			Rect dstRectInt = AppHelper2.toRect(dstRect);
			if (bitmap != null && !bitmap.isRecycled()) {
				// A null source stretches the whole bitmap into the cell, and recycled bitmaps are
				// skipped.
				canvas.drawBitmap(bitmap, null, dstRectInt, null);
			}
			
			// Covers go over the cell photo. The grid is drawn after the loop, so its lines sit on
			// top of both.
			if (coverImages != null && coverImages[i] != null) {
				canvas.setDrawFilter(drawFilter);
				canvas.drawBitmap(coverImages[i], null, dstRectInt, null);
			}
		}
		
		// grid style 0 draws no grid
		if (gridStyle != 0) {
			canvas.save();
			if (matrix != null) {
				canvas.concat(matrix);
			}
			
			drawGrid(canvas, gridStyle);
			
			canvas.restore();
		}
	}

	private void drawBackground(Canvas canvas) {
		float width = aspectRatio * scale;
		int right = (int)width;
		int bottom = (int)scale;
		canvas.drawRect(0, 0, right, bottom, backgroundPaint);
	}
	
	/**
	 * Line width comes from the collage pixel width and is made odd. At 1200 px, style 1 gives 9
	 * and style 2 gives 15; any other style gives 24, which is bumped to 25.
	 */
	private void drawGrid(Canvas canvas, int gridStyle) {
		float scaledWidth = aspectRatio * scale;
		int imageWidth = (int)scaledWidth;
		int imageHeight = (int)scale;

		int lineWidth;
		if (gridStyle == 1) {
			lineWidth = imageWidth / 128;
		} else if (gridStyle == 2) {
			lineWidth = imageWidth / 80;
		} else {
			lineWidth = imageWidth / 50;
		}

		if (lineWidth % 2 == 0) {
			lineWidth++;
		}

		if (gridPaint == null) {
			gridPaint = new Paint();
		}
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStrokeWidth(lineWidth);

		for (RectF cell : cellRects) {
			float cellLeft = cell.left * scale;
			float cellRight = cell.right * scale;
			float cellTop = cell.top * scale;
			float cellBottom = cell.bottom * scale;

			// Edges on the collage border are pulled in by half the line width so the whole stroke
			// stays inside; with width 9, a top edge at 0 is drawn at y 4. An inner edge shared by
			// two cells is drawn once for each cell.
			int lineHalf = lineWidth / 2;
			float leftForDraw = Math.max(cellLeft, lineHalf);
			float topForDraw = Math.max(cellTop, lineHalf);
			float rightForDraw = Math.min(cellRight, imageWidth - lineHalf);
			float bottomForDraw = Math.min(cellBottom, imageHeight - lineHalf);

			canvas.drawLine(cellLeft, topForDraw, cellRight, topForDraw, gridPaint);
			canvas.drawLine(cellLeft, bottomForDraw, cellRight, bottomForDraw, gridPaint);
			canvas.drawLine(leftForDraw, cellTop, leftForDraw, cellBottom, gridPaint);
			canvas.drawLine(rightForDraw, cellTop, rightForDraw, cellBottom, gridPaint);
		}
	}

	/**
	 * Decodes the watermark resource on every call. Its position is computed in collage pixels
	 * from the truncated scale and the aspect ratio, then mapped through matrix like the cells.
	 */
	private void drawWatermark(Canvas canvas, Watermark watermark, Matrix matrix, int alpha) {
		Bitmap watermarkBitmap = BitmapFactory.decodeResource(getContext().getResources(), watermark.mImageResId);
		canvas.setDrawFilter(drawFilter);
		
		RectF watermarkRect = WatermarkUtil.getCollageWatermarkPosition(
				(int)scale, aspectRatio, watermark, getContext().getResources());
		if (matrix != null) {
			matrix.mapRect(watermarkRect);
		}

		Paint paint = new Paint();
		paint.setAlpha(alpha);
		paint.setAntiAlias(true);

		canvas.drawBitmap(watermarkBitmap, null, watermarkRect, paint);
	}
	
	/**
	 * Used when saving, so it draws at full opacity with no matrix. stopFade also sets the
	 * on-screen alpha to 255, so saving ends any running fade.
	 */
	private void drawWatermarkFull(Canvas canvas, Watermark watermark) {
		stopFade();
		drawWatermark(canvas, watermark, null, 255);
	}
	
	public void saveImage(String imagePath) {
		saveImageWithWatermark(imagePath, watermark);
	}
	
	/**
	 * Output has the collage's native pixel size, not the view size. If the allocation fails,
	 * nothing is saved, so the caller finds no file.
	 */
	public void saveImageWithWatermark(String imagePath, Watermark watermark) {
		Bitmap outputBitmap = null;
		int outputWidth = (int)(aspectRatio * scale);
		int outputHeight = (int)(scale);
		while (outputBitmap == null) {
			try {
				outputBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				return;
			}
		}
		
		Canvas canvas = new Canvas(outputBitmap);
		// The saved image is drawn without matrix and without the retake overlay, so no selection
		// marker appears in it.
		drawCollage(canvas, null);
		
		if (watermark != null) {
			drawWatermarkFull(canvas, watermark);
		}
		
		BitmapUtils.saveBitmapAsJpeg(outputBitmap, imagePath);
	}

	Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the view's handler. The clamp and stopFade end the loop, and the last
			// postInvalidate draws the full-alpha frame.
			fadeAlpha += fadeStep;
			if (fadeAlpha > 255) {
				fadeAlpha = 255;
				stopFade();
			}
			
			postInvalidate();
		}
	};
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Forces updateMatrix to refit on the next draw.
		matrix = null;
		
		if (layoutParamsListener != null) {
			// Posted so the listener runs after the current layout pass; it receives scale
			// truncated to an int.
			getHandler().post(new Runnable() {
				public void run() {
					layoutParamsListener.onLayoutParamsDone((int)scale, aspectRatio);
				}
			});
		}
	}
	
	@Override
	public synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (collage == null) {
			return;
		}
		
		if (images == null) {
			return;
		}
		if (matrix == null) {
			updateMatrix();
		}
		drawCollage(canvas, matrix);

		if (watermark != null) {
			drawWatermark(canvas, watermark, matrix, fadeAlpha);
		}
		
		if (selectedIndex > -1) {
			drawRetakeOverlay(canvas, selectedIndex);
		}

		scheduleFadeStep();
	}
	
	/**
	 * A first tap on a cell selects it and shows the overlay, and a second tap on the same cell
	 * calls onCellSelected. Setting -1 calls onCellCleared even when nothing was selected.
	 */
	public void setSelectedIndex(int index) {
		if (index == -1 && clickListener != null) {
			clickListener.onCellCleared();
		}
		
		if (selectedIndex == index && index > -1 && clickListener != null) {
			clickListener.onCellSelected(CollageView.this, index);
		}
		
		selectedIndex = index;
		
		// The retake icon is decoded on the first selection, before drawRetakeOverlay needs it.
		if (retakeBitmap == null) {
			retakeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.collage_btn_retake);
		}
		
		postInvalidate();
	}

	private void drawRetakeOverlay(Canvas canvas, int index) {
		RectF cellRect = cellRects[index];
		RectF drawRect = new RectF(cellRect);
		drawRect.left *= scale;
		drawRect.right *= scale;
		drawRect.top *= scale;
		drawRect.bottom *= scale;
		// Unlike drawCollage, this maps through matrix without a null check.
		matrix.mapRect(drawRect);

		int strokeWidth = DensityUtil.dpToPx(getContext(), 3);
		int textHeight = DensityUtil.dpToPx(getContext(), 40);

		// Inset by half the stroke so the border lies inside the cell. The integer division drops
		// the half pixel, so a 3 px stroke insets by 1.
		float rectLeft = drawRect.left + strokeWidth / 2;
		float rectTop = drawRect.top + strokeWidth / 2;
		float rectRight = drawRect.right - strokeWidth / 2;
		float rectBottom = drawRect.bottom - strokeWidth / 2;

		if (maskPaint == null) {
			maskPaint = new Paint();
			maskPaint.setStrokeWidth(strokeWidth);
			maskPaint.setColor(Color.parseColor("#90FF3C5F"));
		}

		if (retakeTextPaint == null) {
			int retakeTextSize = DensityUtil.dpToPx(getContext(), 16);
			retakeTextPaint = new Paint();
			retakeTextPaint.setColor(Color.WHITE);
			retakeTextPaint.setTextSize(retakeTextSize);
		}

		maskPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, maskPaint);

		maskPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectLeft, rectBottom - textHeight, rectRight, rectBottom, maskPaint);
		
		if (retakeText == null) {
			retakeText = getContext().getString(R.string.collage_cell_retake);
		}
		
		Rect textRect = new Rect();
		retakeTextPaint.getTextBounds(retakeText, 0, retakeText.length(), textRect);

		// Centres the icon and text together. With a 500 px cell at left 1, a 60 px icon and 100
		// px text, textX = 1 + 250 - 40 - 50 = 161; the icon spans 161 to 221 and the text starts
		// at 221.
		float textX = rectLeft + drawRect.width() / 2 - retakeBitmap.getWidth() / 3 * 2 - textRect.width() / 2;
		float textY = rectBottom - textHeight / 2;
		canvas.drawBitmap(retakeBitmap, textX, textY - retakeBitmap.getHeight() / 2, null);
		canvas.drawText(retakeText, textX + retakeBitmap.getWidth(), textY + textRect.height() / 2, retakeTextPaint);
	}
	
	private float[] touchPoint = new float[2];
	private float downX = 0;
	private float downY = 0;

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// Multi-touch events are declined so they are not taken as a cell tap.
		if (event.getPointerCount() > 1) {
			return false;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (matrix == null) {
				break;
			}
			
			// A movement of 20 dp or more along either axis counts as a swipe.
			final int clickThreshold = DensityUtil.dpToPx(getContext(), 20);
			if (Math.abs(downX - event.getX()) >= clickThreshold
					|| Math.abs(downY - event.getY()) >= clickThreshold) {
				// swipe/fling, keep the current selection
				break;
			}
			
			touchPoint[0] = event.getX();
			touchPoint[1] = event.getY();
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			// Maps the tap back into collage pixels, the same space as cellRects times scale.
			inverse.mapPoints(touchPoint);
			int x = (int)touchPoint[0];
			int y = (int)touchPoint[1];
			if (x < 0 || y < 0) {
				setSelectedIndex(-1);
				return true;
			}

			boolean selected = false;
			// Searched from the last cell down, so where cells overlap the one drawn last, on top,
			// wins. A point past the right or bottom edge matches no cell and clears the
			// selection.
			for (int i=cellRects.length-1; i>-1; i--) {
				RectF cellRect = cellRects[i];
				float left = cellRect.left * scale;
				float right = cellRect.right * scale;
				float top = cellRect.top * scale;
				float bottom = cellRect.bottom * scale;
				
				RectF rectForCell = new RectF(left, top, right, bottom);
				if (rectForCell.contains(x, y)) {
					setSelectedIndex(i);
					selected = true;
					break;
				}
			}

			if (!selected) {
				setSelectedIndex(-1);
			}
			
			return true;
		}
		// Move and other actions are consumed too, so the view keeps receiving the gesture until
		// UP.
		return true;
	}
	
	public interface OnCollageClickListener {
		void onCellSelected(CollageView collageView, int index);
		void onCellCleared();
	}
	
	private OnCollageClickListener clickListener = null;
	public void setOnCollageClickListener(OnCollageClickListener listener) {
		clickListener = listener;
	}
	
	public interface OnLayoutParamsDoneListener {
		void onLayoutParamsDone(int scale, float aspectRatio);
	}
	
	private OnLayoutParamsDoneListener layoutParamsListener = null;
	
	public void setOnLayoutParamsDoneListener(OnLayoutParamsDoneListener onLayoutParamsDoneListener) {
		layoutParamsListener = onLayoutParamsDoneListener;
	}
}
