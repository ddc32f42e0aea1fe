/*
 * Lays out a collage from a template as an array of ImageTransformer cells, one per template cell,
 * with decorative region images drawn over them. setTemplate sizes the cells and creates the
 * gesture detector, and setRegion then maps the template's normalized 0..1 rectangles into the
 * fitted view region. handleTouch updates selectedIndex, dragIndex and dragging, then feeds the
 * event to the GestureDetector, whose callbacks move or scale the selected cell. Dropping a
 * dragged cell on another cell swaps their states. drawContent renders the shared state, and the
 * listener receives selection, change and swap notifications.
 */
package com.cydelor.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cydelor.collage2.CollageTemplate;

import java.util.Map;

public class CollageView2 {

	public interface CollageListener {
		void onCellSelected(int position);

		void onDragStart();

		void onSelectionChanged(boolean _selected, RectF _rect);

		void onChanged(boolean _changed);

		void onCellsSwapped(int _src, int _dst);

		float toPixels(float _px);
	}

	private ImageTransformer[] cells = null;
	private Bitmap[] bitmaps = null;
	private CollageTemplate template = null;
	private int selectedIndex = -1; // current selected cell index
	/**
	 * Cell where the current gesture first landed. It stays fixed until ACTION_UP or ACTION_CANCEL
	 * and is the source cell of a drag swap.
	 */
	private int dragIndex = -1; // current dragged cell index.
	private RectF region = new RectF();
	private Paint paint = null;
	/**
	 * Set by a long press or by the pointer leaving its starting cell. While true, transforms are
	 * passed a drag flag and release swaps cells.
	 */
	private boolean dragging = false;
	private RegionImage[] regionImages = null;
	private GestureDetector gestureDetector = null;
	private CollageListener listener = null; // listener of Collage

	/**
	 * Slot 0 is 0, and slots 1..3 get toPixels(2.5), toPixels(5.0) and toPixels(7.5) in
	 * setListener. displayIndex picks the value passed to drawScaled.
	 */
	private float scaleValues[] = new float[4];

	private float borderWidth = 10.0f;

	/**
	 * Pointer offset from downPoint. It is reset on each down and used to draw the dragged cell
	 * following the finger.
	 */
	private PointF dragOffset = new PointF();

	/**
	 * These callbacks run inside handleTouch after its own switch, so selectedIndex already
	 * reflects the current event.
	 */
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public void onLongPress(MotionEvent e) {
			dragging = true;
			if (listener != null) {
				listener.onDragStart();
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			try {
				if (listener != null) {
					if ((selectedIndex != -1) && (cells != null)) {
						listener.onSelectionChanged(cells[selectedIndex].isSelected(), cells[selectedIndex].getDisplayRect());
					} else {
						listener.onSelectionChanged(false, null);
					}
				}
			} catch (Exception ex) {
			}
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			try {
				e1.getPointerCount();
				int pc2 = e2.getPointerCount();

				if (selectedIndex != -1 && cells != null) {
					if (pc2 == 1) { // move image.
						// GestureDetector reports scroll distance as previous minus current
						// position, so it is negated to move the image with the finger.
						cells[selectedIndex].translate(-dx, -dy, dragging);
					} else if (pc2 == 2) {  // both pointers must be in the same cell.
						// findCellAt checks the selected cell first, so two fingers inside the
						// selected cell both return selectedIndex and the cell scales.
						int index1 = findCellAt(e2.getX(0), e2.getY(0));
						int index2 = findCellAt(e2.getX(1), e2.getY(1));
						if (index1 == index2) {  // scale.
							cells[selectedIndex].handleScale(e2, dragging);
						}
					}
				}
				if (listener != null) {
					// Any scroll hides the selection UI and marks the collage as changed.
					listener.onSelectionChanged(false, null);
					listener.onChanged(true);
				}
			} catch (Exception ex) {
			}

			return super.onScroll(e1, e2, dx, dy);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			try {
				if ((selectedIndex != -1) && (cells != null)) {  // begin transform.
					cells[selectedIndex].beginTransform(e.getX(), e.getY());
					if (listener != null) {
						listener.onSelectionChanged(false, null);
					}
				}
				dragOffset.set(0, 0);

				// Baseline for dragOffset, computed in ACTION_MOVE.
				downPoint.set(e.getX(), e.getY()); // for dragging.
			} catch (Exception ex) {
			}
			return super.onDown(e);
		}

	};

	private PointF downPoint = new PointF();
	/**
	 * Values of 4 or more skip drawScaled in drawContent.
	 */
	private int displayIndex = 0; // index into scaleValues.

	public void setListener(CollageListener _listener) {
		listener = _listener;
		if (listener != null) {
			scaleValues[0] = 0.0f;
			for (int i = 1; i < 4; i++) {
				scaleValues[i] = listener.toPixels(2.5f * i);
			}

			// Replaces the 10px default border with a density-based width.
			borderWidth = listener.toPixels(3.0f);
		}
	}

	/**
	 * clears the selection and compares the template with the current one.
	 * @param t
	 * @return 1 if the template has the same id as the current one, 2 otherwise, 3 on error.
	 */
	public int checkTemplate(CollageTemplate t) {
		// Returns 2 when no template is set yet, even if t is null. A null t with a current
		// template throws and yields 3.
		try {
			if ((cells != null) && (selectedIndex < cells.length) && (selectedIndex >= 0)) {
				cells[selectedIndex].finishTouch(true);
			}
			selectedIndex = -1;
			dragIndex = -1;

			if (this.template != null) {
				if (t.getId().equals(this.template.getId())) {
					return 1;
				} else {
					return 2;
				}
			}
			return 2;
		} catch (Exception e) {
			return 3;
		}
	}

	/**
	 * get the border of current selected cell.
	 * 
	 * @return border, 0 on error.
	 */
	public int getSelectedBorder() {
		try {
			// Any failure yields 0, for example no selection (index -1) or no cells.
			int border = cells[selectedIndex].getBorder();
			return border;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * get region of collage.
	 */
	public RectF getRegion() {
		return region;
	}

	/**
	 * fit in selected cell.
	 */
	public void fitSelectedCell() {
		if (selectedIndex != -1) {
			cells[selectedIndex].fitIn();
		}
	}

	/**
	 * set template and resize cells to its cell count.
	 * @param t
	 */
	public void setTemplate(CollageTemplate t) {
		// Existing cells are kept when the count matches. Otherwise states are copied index by
		// index, so going from 4 to 3 cells keeps the first three states.
		int count = 0;
		template = t;
		count = t.getCellCount();
		if ((cells == null) || ((cells != null) && (cells.length != count))) {
			ImageTransformer[] newCells = new ImageTransformer[count];
			for (int i = 0; i < count; i++) {
				newCells[i] = new ImageTransformer();
				if ((cells != null) && (i < cells.length)) {
					newCells[i].setState(cells[i].getState());
				}
			}
			cells = newCells;
		}

		// A new detector is created on every call. handleTouch needs one, and without it the
		// exception is swallowed there.
		gestureDetector = new GestureDetector(gestureListener);
	}

	/**
	 * fits the template into the given region and lays out cells and region images.
	 * @param region
	 */
	public void setRegion(RectF region) {
		// Fits a width:1 rectangle centered in region. For example, aspect 1.5 in a 300x300 region
		// at the origin scales by 200 to give (0,50,300,250).
		float srcW = (float) template.getAspectRatio();
		float srcH = 1.0f;
		Matrix matrix = new Matrix();
		RectF src6 = new RectF(0, 0, srcW, srcH);

		matrix.setRectToRect(src6, region, Matrix.ScaleToFit.CENTER);
		matrix.mapRect(src6);
		Log.d("jorin", "setRegion = " + src6);

		this.region.set(src6);

		float w = src6.width();
		float h = src6.height();

		RectF[] rects = template.getCellRects();
		// Template bitmaps load only while null, so after release the next call reloads them.
		if (bitmaps == null) {
			bitmaps = template.getBitmaps();
		}

		// init regionImage
		if (regionImages == null) {
			Map<String, RectF> imageRegionMaps = template.getImageRegions();

			if (imageRegionMaps != null) {
				// Slot order follows the map's key iteration order.
				regionImages = new RegionImage[imageRegionMaps.size()];

				if (imageRegionMaps != null) {
					int index = 0;
					for (String key : imageRegionMaps.keySet()) {
						RectF loadRegion = new RectF(imageRegionMaps.get(key));
						// Normalized coordinates become view pixels truncated to int. In the
						// example above, a left of 0.5 maps to 0 + 0.5*300 = 150.
						loadRegion.left = (int) (src6.left + loadRegion.left * w);
						loadRegion.right = (int) (src6.left + loadRegion.right * w);
						loadRegion.top = (int) (src6.top + loadRegion.top * h);
						loadRegion.bottom = (int) (src6.top + loadRegion.bottom * h);

						regionImages[index] = new RegionImage();
						regionImages[index].bitmap = template.getImage(key);
						regionImages[index].rect = loadRegion;
						index++;
					}
				}
			}
		}

		// Cells are rebuilt here if the template's rect count differs from the current cell count.
		if (cells == null || (cells != null && rects.length != cells.length)) {
			ImageTransformer[] newCells = new ImageTransformer[rects.length];
			for (int i = 0; i < rects.length; i++) {
				newCells[i] = new ImageTransformer();
				if ((cells != null) && (cells[i] != null)) {
					newCells[i].setState(cells[i].getState());
				}
			}
			cells = newCells;
		}

		RectF[] fitRects = template.getFitRects();

		// initializes regions and bitmaps to cells.
		boolean isGrid = template.isGrid();

		for (int i = 0; i < rects.length; i++) {
			RectF crop = new RectF(rects[i]);
			crop.left = (int) (src6.left + crop.left * w);
			crop.right = (int) (src6.left + crop.right * w);
			crop.top = (int) (src6.top + crop.top * h);
			crop.bottom = (int) (src6.top + crop.bottom * h);
			cells[i].setShape(template.getCellShape(i));
			cells[i].setCropRect(crop);

			// Grid templates fit images to the crop rect itself. Other templates use a separate
			// fit rect mapped the same way.
			if (isGrid) {
				cells[i].setFitRect(crop);
			} else {
				RectF fit = new RectF(fitRects[i]);
				fit.left = (int) (src6.left + fit.left * w);
				fit.right = (int) (src6.left + fit.right * w);
				fit.top = (int) (src6.top + fit.top * h);
				fit.bottom = (int) (src6.top + fit.bottom * h);
				cells[i].setFitRect(fit);
			}

			if (bitmaps != null) {
				cells[i].setBitmap(bitmaps[i]);
			}
		}
	}

	/**
	 * set image at index.
	 * @param image
	 * @param index  image index.
	 * @param fitIn
	 */
	public void setImage(Bitmap image, int index, boolean fitIn) {
		cells[index].setImage(image, fitIn);
	}

	/**
	 * set images to cells.
	 * 
	 * @param bitmaps
	 */
	public void setImages(Bitmap[] bitmaps) {
		if (bitmaps == null)
			return;
		// Bitmaps are reused cyclically. With 4 cells and 2 bitmaps, cells get bitmaps 0, 1, 0, 1,
		// each cell being reset first.
		for (int i = 0; i < cells.length; i++) {
			cells[i].reset();
			cells[i].loadBitmap(bitmaps[i % bitmaps.length]);
		}
	}

	/**
	 * draw background and cells to canvas.
	 * 
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		drawContent(canvas, false);
	}

	/**
	 * Drawing order is background, then each cell's image, overlay and scaled layer, then region
	 * images on top, then borders, then the dragged cell last so it floats above everything. hide
	 * suppresses only the borders.
	 */
	public void drawContent(Canvas canvas, boolean hide) {
		if (cells == null)
			return;

		if (paint == null) {
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
		}

		canvas.drawRect(region, paint);

		for (ImageTransformer cell : cells) {
			cell.drawImage(canvas); // draw image.
			cell.drawOverlay(canvas);

			if (scaleValues != null && scaleValues.length > displayIndex) {
				cell.drawScaled(canvas, scaleValues[displayIndex], region);
			}
		}

		try {
			if (regionImages != null && regionImages.length > 0) {
				for (RegionImage regionImage : regionImages) {
					canvas.drawBitmap(regionImage.bitmap, null, regionImage.rect, null);
				}
			}
		} catch (NullPointerException e) {
			Log.d("jorin", "Collage draw(Canvas, boolean) err=" + e.toString());
		} catch (Exception e) {

		}

		if (!hide) {
			for (ImageTransformer cell : cells) {
				cell.drawBorder(canvas, borderWidth);
			}
		}

		// draw image of dragIndex.
		if (dragging && dragIndex != -1) {
			cells[dragIndex].drawDragged(canvas, dragOffset.x, dragOffset.y);
		}
	}

	/**
	 * find index of cell which contains point (x,y)
	 * 
	 * @param x
	 * @param y
	 * @return -1 if (x,y) not in any cell.
	 */
	private int findCellAt(float x, float y) {
		// The selected cell wins where cells overlap. Otherwise the lowest-indexed cell containing
		// the point is returned.
		int index = -1;

		// check selectedIndex first.
		if (selectedIndex != -1) {
			if (selectedIndex == -1 || cells[selectedIndex].contains(x, y)) {
				return selectedIndex;
			}
		}

		for (int i = 0; i < cells.length; i++) {
			if (cells[i].contains(x, y)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * touch event for image transform.
	 * 
	 * @param event
	 * @return index of the selected cell, -1 if none.
	 */
	public int handleTouch(MotionEvent event) {
		try {
			float x = event.getX();
			float y = event.getY();

			if (cells != null) {
				// Selection is recomputed on every event, including moves, so selectedIndex
				// follows the pointer while dragIndex stays on the starting cell.
				selectedIndex = findCellAt(x, y);
				if (selectedIndex != -1 && dragIndex == -1) {
					dragIndex = selectedIndex; // click image, not drag.
				}
			}

			if (listener != null) {
				listener.onCellSelected(selectedIndex);
			}

			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			
			case MotionEvent.ACTION_MOVE:
				dragOffset.set(x - downPoint.x, y - downPoint.y);

				if (dragging && selectedIndex != -1 && cells != null) {
					cells[selectedIndex].onDragOver();
				}

				beginDrag();
				break;
			case MotionEvent.ACTION_UP:
				if (selectedIndex != -1 && cells != null) {
					cells[selectedIndex].finishTouch(dragging);
					cells[selectedIndex].attachListener(listener);
				}

				//swap cells if dragged.
				if (dragging && dragIndex != selectedIndex && selectedIndex != -1 && dragIndex != -1) {
					ImageTransformer.TransformState state;
					state = cells[dragIndex].getState();
					cells[dragIndex].setState(cells[selectedIndex].getState());
					cells[selectedIndex].setState(state);

					if (listener != null) {
						listener.onCellsSwapped(selectedIndex, dragIndex);
						listener.onChanged(true);
					}
				}
				dragging = false;
				dragIndex = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				dragIndex = -1;
				break;
			}

			// Runs after the switch above, so a swap or reset already applied on this release is
			// visible to the gesture callbacks.
			gestureDetector.onTouchEvent(event);
		} catch (Exception e) {
		}

		// If an exception is thrown before the assignment, the previous selection is returned.
		return selectedIndex;
	}

	// starts dragging once the pointer has left the dragged cell.
	private void beginDrag() {
		// Also triggers when the pointer is outside every cell, since selectedIndex is then -1.
		if (dragIndex != selectedIndex && dragIndex != -1) {
			cells[dragIndex].attachListener(listener);
			dragging = true;
		}
	}

	/**
	 * apply an action to the selected cell.
	 * 
	 * @param index
	 */
	public boolean performSelectedAction(int index) {
		if (selectedIndex != -1) {
			return cells[selectedIndex].performAction(index);
		}
		return false;
	}

	public void setDisplayIndex(int index) {
		displayIndex = index;
	}

	/**
	 * Recycles only the template and region-image bitmaps, not the cells' images. Nulling the
	 * arrays makes setRegion rebuild them.
	 */
	public void release() {
		if(bitmaps!=null && bitmaps.length >0){
			for (int i = 0; i < bitmaps.length; i++) {
				if(bitmaps[i]!=null && !bitmaps[i].isRecycled()){
					bitmaps[i].recycle();
					bitmaps[i] = null;
				}
			}
			bitmaps = null;
		}
		
		if (regionImages != null && regionImages.length > 0) {
			for (int i = 0; i < regionImages.length; i++) {
				if(regionImages[i].bitmap!=null&&!regionImages[i].bitmap.isRecycled()){
					regionImages[i].bitmap.recycle();
					regionImages[i].bitmap = null;
				}
				regionImages[i] = null;
			}
			
			regionImages = null;
		}
	}

	class RegionImage {
		Bitmap bitmap = null;
		RectF rect = null;
	}
	
	public int getWidth(){
		// Width is truncated toward zero.
		return (int)region.width();
	}
	
	public int getHeight(){
		return (int)region.height();
	}
	
	public Rect getRegionRect(){
		return new Rect((int)region.left, (int)region.top, (int)region.right, (int)region.bottom);
	}

	public void deselect() {
		try {
			if ((selectedIndex != -1) && (cells != null)) {
				// Unlike checkTemplate, this leaves selectedIndex and dragIndex unchanged.
				cells[selectedIndex].finishTouch(true);
			}
			if (listener != null) {
				listener.onSelectionChanged(false, null);
			}
		} catch (Exception e) {
		}
	}

}
