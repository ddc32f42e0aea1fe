/*
 * Shows texture content fitted inside the view and lets the user pan, pinch and double-tap it
 * through a TouchController that owns the touch matrix. Setting the texture size, or a change in
 * the view's size, builds a fit matrix that letterboxes the content while keeping its aspect
 * ratio. Every invalidate() then combines that fit matrix with the current touch matrix and passes
 * the result to setTransform. normalizePoints works the other way, turning view coordinates back
 * into fractions of the content rectangle.
 */
package com.cydelor.ui.scaledview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class ScaledTextureView extends TextureView
{

	private TouchController touchController = null;
	private int textureWidth = 0;
	private int textureHeight = 0;
	private boolean ignoreFit = false;
	private RectF contentRect = null;
	private Matrix fitMatrix = null;
	private Matrix transformMatrix = null;

	public ScaledTextureView(Context context)
	{
		super(context);
		initTouchController();
	}

	public ScaledTextureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initTouchController();
	}

	/**
	 * Set whether the view can be dragged and zoomed by user.
	 * @param enable whether single-finger dragging is enabled
	 * @param enableZoom whether two-finger zooming is enabled
	 */
	public void setDragAndZoomEnabled(boolean enable, boolean enableZoom)
	{
		touchController.setDragAndZoomEnabled(enable, enableZoom);
	}

	/**
	 * Set the content size of texture. Automatic fit to size of view will be made internal.
	 */
	public void setTextureSize(int textureWidth, int textureHeight){
		setTextureSize(textureWidth, textureHeight, false);
	}

	/**
	 * Set the content size of texture. Automatic fit to size of view will be made internal.
	 * @param ignoreFit Set to true if you prefer to make the fit yourself.
	 */
	@Deprecated
	public void setTextureSize(int textureWidth, int textureHeight, boolean ignoreFit)
	{
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		this.ignoreFit = ignoreFit;
		updateFitMatrix();
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener listener)
	{
		// The TouchController constructor registers itself here while touchController is still
		// null, so that call reaches the platform. Any later listener is handed to the controller,
		// which passes each event to it first.
		if (null != touchController && listener != touchController)
		{
			touchController.setExternalTouchListener(listener);
		}
		else
		{
			super.setOnTouchListener(listener);
		}
	}

	public Matrix getTouchMatrix(){
		return touchController.getMatrix();
	}

	public void setMaxScaleFactor(float factor){
		touchController.setMaxScale(factor);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		updateFitMatrix();
	}

	@Override
	public void invalidate()
	{
		Matrix touchMatrix = touchController.getMatrix();
		if (null == fitMatrix || true == ignoreFit)
		{
			transformMatrix = touchMatrix;
		}
		else
		{
			// The fit is applied first and the touch second. A fresh matrix is needed while
			// transformMatrix still points at the touch matrix, because set(fitMatrix) would
			// otherwise overwrite the controller's state.
			if (null == transformMatrix || transformMatrix == touchMatrix)
			{
				transformMatrix = new Matrix();
			}
			transformMatrix.set(fitMatrix);
			transformMatrix.postConcat(touchMatrix);
		}
		setTransform(transformMatrix);
		super.invalidate();
	}

	private void updateFitMatrix(){
		// The texture size and the laid-out view size must both be non-zero, so a call made before
		// layout leaves fitMatrix unset until onSizeChanged repeats it.
		if (0 != textureWidth && 0 != textureHeight)
		{
			int windowWidth = getWidth();
			int windowHeight = getHeight();
			if (0 != windowHeight && 0 != windowWidth)
			{
				Matrix tmpMatrix = new Matrix();
				RectF from = new RectF(0, 0, textureWidth, textureHeight);
				RectF to = new RectF(0, 0, windowWidth, windowHeight);
				// Example: a 1920x1080 texture in a 1000x1000 view maps to the content rect (0,
				// 218.75, 1000, 781.25). The resulting matrix scales by (1, 0.5625) and shifts
				// down by 218.75.
				tmpMatrix.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);
				tmpMatrix.mapRect(from);
				Matrix newMatrix = new Matrix();
				newMatrix.postScale(from.width() / to.width(), from.height() / to.height());
				newMatrix.postTranslate(from.left, from.top);
				fitMatrix = newMatrix;
				contentRect = from;

				touchController.setContentRect(from);

				invalidate();
			}
		}
	}

	private void initTouchController(){
		touchController = new TouchController(this);
		touchController.setTransformEnabled(true, true, false);
	}

	/**
	 * Expects interleaved x,y pairs, so the length must be even. Example: with content rect (0,
	 * 218.75, 1000, 781.25) and an identity touch matrix, the point (500, 500) becomes (0.5, 0.5).
	 * Without a content rect the view size is used.
	 */
	public void normalizePoints(float[] points)
	{
		Matrix matrix = new Matrix();
		touchController.getMatrix().invert(matrix);
		matrix.mapPoints(points);

		float sourceWidth = getWidth();
		float sourceHeight = getHeight();
		float sourceLeft = 0;
		float sourceTop = 0;
		if (null != contentRect)
		{
			sourceWidth = contentRect.width();
			sourceHeight = contentRect.height();
			sourceLeft = -contentRect.left;
			sourceTop = -contentRect.top;
		}
		for (int i = 0; i < points.length; i++)
		{
			points[i] = (points[i] + sourceLeft) / sourceWidth;
			i++;
			points[i] = (points[i] + sourceTop) / sourceHeight;
		}
	}
}
