/*
 * Turns touch events on a view into a pan, pinch-zoom and rotate matrix, and animates double-tap
 * zoom and end-of-gesture corrections. onTouch ignores input while MatrixAnimator runs. It tracks
 * whether a gesture began with ACTION_DOWN and sends one-finger events to handleSingleTouch and
 * two-finger events to handleMultiTouch. Both edit the shared matrix directly, using PointPair
 * snapshots of the previous and current finger positions. Releases call correctBounds, whose
 * target is reached by animating that same matrix object.
 */
package com.cydelor.ui.scaledview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.ui.transform.MatrixAnimator;
import com.cydelor.ui.transform.MatrixRefreshListener;
import com.cydelor.ui.transform.PointPair;

public class TouchController implements View.OnTouchListener
{
    /**
     * Static and shared by every instance: the 50 dp default is converted to pixels once, on the
     * first construction.
     */
    private static int touchSlop = 50;
    private static boolean densityPending = true;

    private Matrix matrix = null;
    private RectF contentRect = null;
    private PointPair lastPoints = new PointPair();
    private PointPair currentPoints = new PointPair();
    private boolean dragging = false;
    private boolean touchActive = false;
    private float minScale = 0.2f;
    private float maxScale = 3f;
    /**
     * Product of the pinch ratios and the toggle zoom, used for clamping; rotation and panning
     * leave it unchanged.
     */
    private float currentScale = 1f;
    private boolean dragEnabled;
   	private boolean zoomEnabled;
    private boolean translateEnabled;
    private boolean scaleEnabled;
    private boolean rotateEnabled;
    private boolean autoCorrect;
    private MatrixAnimator animator = null;
    private View targetView = null;
    private Handler handler = new Handler();
    private long lastDownTime;
    private float downX;
    private float downY;
    private MatrixRefreshListener refreshListener = null;
    private View.OnTouchListener externalTouchListener = null;

    private Runnable longPressTask = new Runnable()
    {
        @Override
        public void run()
        {
            onLongPress();
        }
    };

    public TouchController(View view)
    {
        matrix = new Matrix();
        animator = new MatrixAnimator();
        targetView = view;
        targetView.setOnTouchListener(this);

        if (densityPending)
        {
        	touchSlop = DisplayUtil.dpToPx(view.getContext(), touchSlop);
        	densityPending = false;
        }

        setDragAndZoomEnabled(true, true);
        setTransformEnabled(true, true, true);
        setAutoCorrect(true);
    }

	@SuppressWarnings("unused")
	public void setRefreshListener(MatrixRefreshListener refreshListener)
	{
		// Replacing the listener drops the default one, so the target view is no longer
		// invalidated unless the new listener does it.
		this.refreshListener = refreshListener;
	}

    public void setDragAndZoomEnabled(boolean dragEnabled, boolean zoomEnabled)
    {
        this.dragEnabled = dragEnabled;
        this.zoomEnabled = zoomEnabled;

    }

    /**
     * Enable translation, scaling and rotation of the view transform.
     */
    public void setTransformEnabled(boolean translate, boolean scale, boolean rotate){
    	this.translateEnabled = translate;
    	this.scaleEnabled = scale;
    	this.rotateEnabled = rotate;
    }

	/**
	 * Automatically correct the view transform when touch ended.
	 */
	public void setAutoCorrect(boolean autoCorrect)
	{
		this.autoCorrect = autoCorrect;
	}

    public void setContentRect(RectF contentRect)
    {
    	this.contentRect = contentRect;
    }

    public Matrix getMatrix()
    {
        return matrix;
    }

    public void setExternalTouchListener(View.OnTouchListener externalTouchListener)
    {
        if (externalTouchListener == this)
        {
            return;
        }
        this.externalTouchListener = externalTouchListener;
    }

    public void setMaxScale(float factor)
    {
        maxScale = factor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
		if (null != externalTouchListener)
		{
			// The external listener sees every event first, and its return value is ignored.
			externalTouchListener.onTouch(v, event);
		}
		boolean isAnimating = animator.isAnimating();
		// While an animation runs, events are swallowed and touchActive is cleared, so the rest of
		// that gesture is not consumed until a new ACTION_DOWN.
		if (isAnimating)
		{
			touchActive = false;
			return true;
		}

		boolean consumeEvent = updateTouchState(event);

		// A count of 0 sends events outside an active gesture to the default branch; three or more
		// fingers also land there.
		switch (consumeEvent ? event.getPointerCount() : 0)
		{
			case 1:
			{
				if (!dragEnabled)
				{
					consumeEvent = false;
					break;
				}

				if (MotionEvent.ACTION_DOWN == event.getAction())
				{
					dragging = true;
				}
				else if (!dragging)
				{
					consumeEvent = false;
					break;
				}
				consumeEvent = handleSingleTouch(event);
				break;
			}
			case 2:
			{
				if (!zoomEnabled)
				{
					consumeEvent = false;
					break;
				}

				// Clearing dragging means the finger left after a pinch cannot pan until a fresh
				// ACTION_DOWN.
				if (dragging)
				{
					dragging = false;
				}
				consumeEvent = handleMultiTouch(event);
				break;
			}
			default:
			{
				consumeEvent = false;
				break;
			}
		}

		// consumeEvent only decides whether a refresh is sent; onTouch returns true in every case.
		if (consumeEvent)
		{
			getRefreshListener().onRefresh(matrix);
		}

		return true;
	}

	private boolean updateTouchState(MotionEvent evt)
	{
		// A gesture is active from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. The action is
		// compared unmasked, so pointer down and up events keep the current state.
		boolean consume = touchActive;
		switch (evt.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				consume = touchActive = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchActive = false;
				break;
		}
		return consume;
	}

	private boolean handleSingleTouch(MotionEvent evt)
	{
		boolean consume = true;
		switch (evt.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Double tap: a down within 300 ms of the last recorded down, and within touchSlop
				// of it on both axes, toggles the zoom and cancels the task posted by the first
				// release.
				if (evt.getDownTime() - this.lastDownTime < 300
						&& Math.abs(this.downX - evt.getX(0)) < touchSlop && Math.abs(this.downY - evt.getY(0)) < touchSlop)
				{
					handler.removeCallbacks(longPressTask);
					consume = toggleZoom();
				}
				else
				{
					this.lastDownTime = evt.getDownTime();
					this.downX = evt.getX(0);
					this.downY = evt.getY(0);
					lastPoints.setPoints(downX, downY, downX, downY);
				}
				break;
			case MotionEvent.ACTION_MOVE:
			{
				float x = evt.getX(0);
				float y = evt.getY(0);
				// The one finger is stored as both points, so the midpoint delta equals its
				// movement: (100,100) then (110,95) pans by (10,-5).
				currentPoints.setPoints(x, y, x, y);

				if (translateEnabled)
				{
					float translateX = currentPoints.centerDeltaX(lastPoints);
					float translateY = currentPoints.centerDeltaY(lastPoints);
					matrix.postTranslate(translateX, translateY);
				}

				lastPoints.setPoints(currentPoints);
			}
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				if (autoCorrect)
				{
					correctBounds();
				}
				// A release under 300 ms that stayed within touchSlop posts longPressTask after
				// 300 ms.
				if (evt.getEventTime() - evt.getDownTime() < 300 && Math.abs(this.downX - evt.getX(0)) < touchSlop
						&& Math.abs(this.downY - evt.getY(0)) < touchSlop)
				{
					handler.postDelayed(longPressTask, 300);
				}
			}
			break;
			default:
				consume = false;
				break;
		}

		return consume;
	}

	private boolean handleMultiTouch(MotionEvent evt)
	{
		boolean consume = true;
		// ACTION_MASK strips the pointer index bits so pointer events match for any finger; only
		// pointers 0 and 1 are tracked.
		switch (evt.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				lastPoints.setPoints(evt.getX(0), evt.getY(0), evt.getX(1), evt.getY(1));
				break;
			case MotionEvent.ACTION_MOVE:
				currentPoints.setPoints(evt.getX(0), evt.getY(0), evt.getX(1), evt.getY(1));

				if (translateEnabled)
				{
					float deltaX = currentPoints.centerDeltaX(lastPoints);
					float deltaY = currentPoints.centerDeltaY(lastPoints);
					matrix.postTranslate(deltaX, deltaY);
				}

				if (scaleEnabled)
				{
					// Scaling is about the current midpoint, and any excess past the range is
					// undone by a second post-scale. Example: currentScale 2.8 and ratio 1.2 give
					// 3.36, so an extra 3 / 3.36 ≈ 0.893 brings it back to 3.
					float ratio = currentPoints.lengthRatio(lastPoints);
					matrix.postScale(ratio, ratio, currentPoints.centerX(), currentPoints.centerY());
					currentScale *= ratio;
					System.out.println("xyz scale=" + ratio + " mScale=" + currentScale);
					if (currentScale > maxScale)
					{
						ratio = maxScale / currentScale;
						matrix.postScale(ratio, ratio, currentPoints.centerX(), currentPoints.centerY());
						currentScale = maxScale;
					}
					if (currentScale < minScale)
					{
						ratio = minScale / currentScale;
						matrix.postScale(ratio, ratio, currentPoints.centerX(), currentPoints.centerY());
						currentScale = minScale;
					}
				}

				if (rotateEnabled)
				{
					// angleDelta lies in [0, 360), so a small turn the other way arrives as, for
					// example, 340, which postRotate treats like -20.
					float angleDelta = currentPoints.angleDelta(lastPoints);
					matrix.postRotate(angleDelta, currentPoints.centerX(), currentPoints.centerY());
				}

				lastPoints.setPoints(currentPoints);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (autoCorrect)
				{
					correctBounds();
				}
				break;
			default:
				break;
		}

		return consume;
	}

	private boolean toggleZoom()
    {
        // Zooms to maxScale about the view center only from identity; any other state, even a pan
        // alone, animates back to identity.
        if (matrix.isIdentity())
        {
            Matrix newMatrix = new Matrix(matrix);
            newMatrix.setScale(maxScale, maxScale, targetView.getWidth() / 2.0f, targetView.getHeight() / 2.0f);
            applyMatrix(newMatrix);
            currentScale = maxScale;
        } else
        {
            resetTransform();
        }
        return true;
    }

    private void correctBounds()
    {
        // A scale below 1, which a pinch can reach down to minScale, is undone on release.
        if (currentScale < 1.0f)
        {
            resetTransform();
        }
        else
        {
            float viewWidth = targetView.getWidth();
            float viewHeight = targetView.getHeight();

            RectF contentRect = new RectF(0, 0, viewWidth, viewHeight);
            if (null != this.contentRect)
            {
            	contentRect.set(this.contentRect);
            }

            // Maps the content rect, or the whole view when none is set, to where it now sits on
            // screen.
            matrix.mapRect(contentRect);
            float contentLeft = contentRect.left;
            float contentTop = contentRect.top;
            float contentRight = contentRect.right;
            float contentBottom = contentRect.bottom;

            float transX = 0;
            float transY = 0;

            // Only a rect hanging off one side is moved. Wider content closes its trailing gap,
            // and narrower content is pushed back inside. Example: with a view width of 1000,
            // content at [-300, 900] is wider, so transX = 100 gives [-200, 1000].
            if (contentLeft > 0 && contentRight > viewWidth)
            {
                if (viewWidth < contentRight - contentLeft)
                {
                    transX = -contentLeft;
                }
                else
                {
                    transX = viewWidth - contentRight;
                }
            }
            else if (contentLeft < 0 && contentRight < viewWidth)
            {
                if (viewWidth < contentRight - contentLeft)
                {
                    transX = viewWidth - contentRight;
                }
                else
                {
                    transX = -contentLeft;
                }
            }

            if (contentTop > 0 && contentBottom > viewHeight)
            {
                if (viewHeight < contentBottom - contentTop)
                {
                    transY = -contentTop;
                }
                else
                {
                    transY = viewHeight - contentBottom;
                }
            }
            else if (contentTop < 0 && contentBottom < viewHeight)
            {
                if (viewHeight < contentBottom - contentTop)
                {
                    transY = viewHeight - contentBottom;
                }
                else
                {
                    transY = -contentTop;
                }
            }

            if (Math.abs(transX) > 0 || Math.abs(transY) > 0)
            {
                Matrix newMatrix = new Matrix(matrix);
                newMatrix.postTranslate(transX, transY);
                applyMatrix(newMatrix);
            }
        }
    }

    public void resetTransform()
    {
        Matrix newMatrix = new Matrix();
        applyMatrix(newMatrix);
        currentScale = 1.0f;
    }

    /**
     * Replaces the matrix object without animation or refresh; a reference taken earlier from
     * getMatrix keeps the old transform.
     */
    public void resetTransformImmediately(){
		matrix = new Matrix();
		currentScale = 1.0f;
	}

    private void applyMatrix(Matrix newMatrix)
    {
        // The animator writes into this.matrix itself, so the matrix changes frame by frame and
        // each frame calls the refresh listener.
        animator.animateTo(matrix, newMatrix, getRefreshListener());
    }

    private MatrixRefreshListener getRefreshListener()
    {
        // The default listener invalidates the target view; in ScaledTextureView that rebuilds the
        // transform.
        if (null == refreshListener)
        {
            refreshListener = new MatrixRefreshListener()
            {

                @Override
                public void onRefresh(Matrix matrix)
                {
                    targetView.invalidate();
                }

            };
        }
        return refreshListener;
    }

    private boolean onLongPress()
    {
    	return false;
	}
}
