package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.cydelor.common.ui.bean.CtrlTransBean;

/**
 * Base for items drawn through one Matrix that maps item-local space (0,0 to width,height) into
 * view coordinates. The pivot is tracked in view coordinates so that rotate and scale turn about
 * the item's current centre.
 */
public abstract class EditorItem {

  protected CtrlTransBean transBean;
  protected Context context;
  private Matrix matrix = null;
  private float pivotX = 0;
  private float pivotY = 0;
  private RectF bounds = null;
  private RectF viewRect = null;

  /**
   * 通过 {@link EditorItem#copy()} 实现克隆
   *
   * @see EditorItem#copy()
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Subclasses must implement copy(), so clone() never falls back to Object's field copy.
    return copy();
  }

  protected EditorItem(Context context) {
    this.context = context;
    matrix = new Matrix();
  }

  public Context getContext() {
    return context;
  }

  /**
   * Maps the item from the previous view rectangle onto the new one.<br/>
   * 将素材从原显示区域映射到新的显示区域。
   *
   * @param newViewRect the new size to fit in.<br/>
   *                    素材需要填充的显示区域
   */
  public void setViewRect(RectF newViewRect) {
    // An item already laid out keeps its place relative to the view. A move from a 100x100 rect to
    // a 200x200 rect appends a 2x stretch to the existing transform.
    if (hasViewRect()) { // Transform the view rect
      Matrix m = new Matrix();
      // FILL scales x and y separately, so a change in aspect ratio distorts the item.
      m.setRectToRect(this.viewRect, newViewRect, Matrix.ScaleToFit.FILL);
      matrix.postConcat(m);
      float[] pivot = new float[] {pivotX, pivotY};
      m.mapPoints(pivot);
      pivotX = pivot[0];
      pivotY = pivot[1];
    } else {
      // On first layout the pivot is the local centre and the matrix resets, so any earlier
      // translate, rotate or scale is discarded.
      pivotX = getWidth() / 2.0F;
      pivotY = getHeight() / 2.0F;
      matrix = new Matrix();
    }

    // Bounds are rebuilt from the current size on every call. This keeps hit testing in step after
    // the text or font changes.
    viewRect = newViewRect;
    Log.e("ggg", "display.width = " + getWidth() + ".height=" + getHeight());
    bounds = new RectF(0, 0, getWidth(), getHeight());
  }

  /**
   * Moves the item and its pivot point from the current position.<br/>
   * 位移对象，同时移动其中心点
   *
   * @param x X-offset<br/>
   *          x方向的位移
   * @param y Y-offset<br/>
   *          y方向的位移
   */
  public void translate(float x, float y) {
    // The matrix and the pivot move together, so later rotations still turn about the item's
    // visual centre.
    matrix.postTranslate(x, y);
    pivotX += x;
    pivotY += y;
  }

  /**
   * Moves the item from its current position without moving the pivot point.<br/>
   * 位移对象，不改变其中心点
   *
   * @param x X-offset along the "x" axis<br/>
   *          平行于“x”轴方向上的位移矢量
   * @param y Y-offset along the "y" axis.<br/>
   *          平行于“y”轴方向上的位移矢量
   */
  public void shift(float x, float y) {
    // Only the matrix moves. Subclasses use this to recentre after a size change while keeping the
    // pivot.
    matrix.postTranslate(x, y);
  }

  /**
   * Rotates the item around its pivot point by the given delta.<br/>
   * 基于给定角度的旋转
   *
   * @param angle The angle of the rotation in degrees.<br/>
   *              以角度为单位旋转的角
   */
  public void rotate(float angle) {
    matrix.postRotate(angle, pivotX, pivotY);
  }

  /**
   * Scales the item around its pivot point by the given factors.<br/>
   * 基于给定比例参数的缩放
   *
   * @param x Amount of scaling along the "x" axis<br/>
   *          x方向上的缩放参数
   * @param y Amount of scaling along the "y" axis<br/>
   *          y方向上的缩放参数
   */
  public void scale(float x, float y) {
    matrix.postScale(x, y, pivotX, pivotY);
  }

  /**
   * Not supported by default; subclasses may override.<br/>
   * 默认不支持，会抛出运行时异常
   */
  public void setFlip(boolean horizontal, boolean vertical) {
    throw new RuntimeException("Not Supported.");
  }

  /**
   * Throws a runtime exception when called on a {@link TextItem} that does not override it.<br/>
   * 文字对象未重写时会抛出运行时异常
   */
  public void setText(String text) {
    // Only TextItem throws here; for other items these text setters do nothing. A TextItem
    // subclass inherits TextItem's overrides, so only a TextItem that does not override these
    // methods throws.
    if (this instanceof TextItem) {
      throw new RuntimeException("Not Supported.");
    }
  }

  /**
   * Throws a runtime exception when called on a {@link TextItem} that does not override it.<br/>
   * 文字对象未重写时会抛出运行时异常
   */
  public void setTextSize(float textSize) {
    if (this instanceof TextItem) {
      throw new RuntimeException("Not Supported.");
    }
  }

  /**
   * Throws a runtime exception when called on a {@link TextItem} that does not override it.<br/>
   * 文字对象未重写时会抛出运行时异常
   */
  public CharSequence getText() {
    // Items that are not text report an empty string.
    if (this instanceof TextItem) {
      throw new RuntimeException("Not Supported.");
    }
    return "";
  }

  /**
   * Throws a runtime exception when called on a {@link TextItem} that does not override it.<br/>
   * 文字对象未重写时会抛出运行时异常
   */
  public void setTextColor(int color) {
    if (this instanceof TextItem) {
      throw new RuntimeException("Not Supported.");
    }
  }

  /**
   * Throws a runtime exception when called on a {@link TextItem} that does not override it.<br/>
   * 文字对象未重写时会抛出运行时异常
   */
  public void setTypeface(Typeface typeface) {
    if (this instanceof TextItem) {
      throw new RuntimeException("Not Supported.");
    }
  }

  /**
   * Tests whether the given point in the global (display) coordinates is contained inside the item.<br/>
   * 给定的参数点是否在对象中
   *
   * @param x X coordinate of the point to test.<br/>
   *          测试点x坐标
   * @param y Y coordinate of the point to test.<br/>
   *          测试点y坐标
   * @return Whether the point is contained.<br/>
   *          判断测试点是否在对象中
   */
  public boolean containsPoint(float x, float y) {
    // If the matrix is singular, for example after a scale of 0, invert() returns false and leaves
    // invert as identity. The point is then tested untransformed.
    Matrix invert = new Matrix();
    matrix.invert(invert);

    float[] pt = new float[] {x, y};
    invert.mapPoints(pt);

    // Bounds are null until setViewRect has run, so hit testing before layout throws.
    return bounds.contains(pt[0], pt[1]);
  }

  /**
   * Both viewRect and bounds must be non-null on src, because new RectF(null) throws. Copy only
   * items that have been laid out. The rects are copied, so the two items do not share them.
   */
  protected void copyStateTo(EditorItem src, EditorItem dst) {
    dst.matrix.set(src.matrix);
    dst.pivotX = src.pivotX;
    dst.pivotY = src.pivotY;
    dst.viewRect = new RectF(src.viewRect);
    dst.bounds = new RectF(src.bounds);
  }

  /**
   * Creates and returns a copy of item.<br/>
   * 拷贝
   *
   * @return The copied item.<br/>
   *          复制的对象
   */
  public abstract EditorItem copy();

  public abstract void draw(Canvas canvas);

  /**
   * Gets the pivot point of the item.<br/>
   * 获取对象中心x坐标
   */
  public float getPivotX() {
    return pivotX;
  }

  /**
   * Gets the pivot point of the item.<br/>
   * 获取对象中心y坐标
   */
  public float getPivotY() {
    return pivotY;
  }

  /**
   * Gets the size of the current item.<br/>
   * 获取对象宽度
   */
  public abstract int getWidth();

  /**
   * Gets the size of the current item.<br/>
   * 获取对象高度
   */
  public abstract int getHeight();

  /**
   * Gets the string size of the current item.<br/>
   * 获取对象字符串尺寸
   */
  public abstract int getTextWidth();

  /**
   * Gets the string size of the current item.<br/>
   * 获取对象字符串尺寸
   */
  public abstract int getTextHeight();

  public RectF getBounds() {
    return bounds;
  }

  public RectF getViewRect() {
    return viewRect;
  }

  /**
   * This is the live matrix, not a copy, and a caller's changes apply to the item directly.
   */
  public Matrix getMatrix() {
    return matrix;
  }

  public boolean hasViewRect() {
    // A zero-width or zero-height rect counts as absent, because setRectToRect from an empty
    // source would produce no usable mapping.
    return viewRect != null && viewRect.width() != 0 && viewRect.height() != 0;
  }

  /**
   * Converts an item to a bitmap.<br/>
   * 转换为位图
   *
   * @return The bitmap of the current item, or null if not supported.<br/>
   *         当前对象对应的位图，不支持时返回null。
   */
  public Bitmap toBitmap() {
    return null;
  }

  public void setTransBean(CtrlTransBean transBean) {
    this.transBean = transBean;
  }
}
