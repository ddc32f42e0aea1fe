package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import java.util.Objects;

/**
 * Editor item that draws one bitmap through the item's matrix; width and height come from the
 * bitmap itself.
 */
public class BitmapWidget extends EditorItem {

  /**
   * 位图数据
   */
  private Bitmap bitmap = null;
  /**
   * 绘制位图
   */
  protected Paint paint = null;

  /**
   * 克隆对象
   *
   * @return 对象
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return duplicate();
  }

  /**
   * 拷贝对象
   *
   * @return 对象
   */
  @Override
  public EditorItem copy() {
    return duplicate();
  }

  /**
   * 构造方法
   *
   * @param context 上下文
   * @param bmp Bitmap
   */
  public BitmapWidget(Context context, Bitmap bmp) {
    super(context);
    // A null bitmap fails here at construction, so every later method may use the bitmap without a
    // null check.
    this.bitmap = Objects.requireNonNull(bmp);
    // 初始化位图画笔
    paint = new Paint();
    paint.setAntiAlias(true);
  }

  /**
   * 绘图方法
   *
   * @param canvas 画布
   */
  @Override
  public void draw(Canvas canvas) {
    // 取消当前画布之前的裁剪坐标
    canvas.save();
    // 重新设置裁剪区域
    RectF rc = this.getViewRect();
    if (rc != null) {
      // With no view rect the bitmap is drawn unclipped.
      canvas.clipRect(rc);
    }
    // 设置画布属性, 反锯齿
    PaintFlagsDrawFilter pdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    canvas.setDrawFilter(pdf);
    // 绘制位图
    canvas.drawBitmap(bitmap, this.getMatrix(), paint);
    canvas.restore();
  }

  @Override
  public void setTextSize(float size) {
    // 不处理
  }

  @Override
  public void setFlip(boolean originX, boolean originY) {
    int w = this.bitmap.getWidth();
    int h = this.bitmap.getHeight();
    Matrix m = new Matrix();
    float sx = originY ? -1 : 1;//判断x轴翻转
    float sy = originX ? -1 : 1;//判断y轴翻转
    // The flags are crossed: originY mirrors horizontally and originX vertically. Scaling about
    // the center keeps the mirrored image inside the same w by h area; for a 200x100 bitmap the
    // pivot is (100, 50).
    m.postScale(sx, sy, w / (float) 2, h / (float) 2);
    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    canvas.drawBitmap(this.bitmap, m, null);
    Bitmap old = this.bitmap;
    this.bitmap = bmp;
    // The old bitmap is recycled only after the new one is assigned, so draw never sees a recycled
    // bitmap.
    old.recycle();
  }

  /**
   * 获取文字宽度
   *
   * @return 文字宽度像素值
   */
  @Override
  public int getTextWidth() {
    return this.getWidth();
  }

  /**
   * 获取文字高度
   *
   * @return 文字高度像素值
   */
  @Override
  public int getTextHeight() {
    return this.getHeight();
  }

  /**
   * 获取宽度
   *
   * @return 宽度像素值
   */
  @Override
  public int getWidth() {
    return bitmap.getWidth();
  }

  /**
   * 获取高度
   *
   * @return 高度像素值
   */
  @Override
  public int getHeight() {
    return bitmap.getHeight();
  }

  /**
   * 克隆对象
   *
   * @return 克隆后的对象
   */
  public BitmapWidget duplicate() {
    // The copy gets its own bitmap, so a later setFlip on either one recycles only its own bitmap.
    BitmapWidget obj = new BitmapWidget(this.getContext(), this.bitmap.copy(this.bitmap.getConfig(), true));
    // Copies the transform state onto the new item after construction, so the copy starts at the
    // same position, scale and rotation.
    this.copyStateTo(this, obj);
    return obj;
  }

  @Override
  public Bitmap toBitmap() {
    return bitmap;
  }
}
