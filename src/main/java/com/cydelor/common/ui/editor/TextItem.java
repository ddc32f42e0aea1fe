/*
 * Renders text as an editor item whose width is the longest line and whose height is the line
 * count times the line height, both multiplied by lineSpacing. Each call that changes size
 * (applyTextSize, setText, setTypeface) measures before and after, then shifts the matrix by half
 * the difference to keep the item centred. setViewRect first runs autoSize, then the base class
 * maps the matrix and rebuilds bounds. draw and toBitmap lay the text out centred in a
 * StaticLayout of the measured width.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * 显示文字内容类
 */
public class TextItem extends EditorItem {

  /**
   * Fill paint used for drawing; it is also the measuring paint unless getPaint is overridden, as
   * StrokeTextItem does.
   */
  protected TextPaint paint; // 画笔抗锯齿

  /**
   * Multiplies both measured width and height, leaving a margin around the text; draw and toBitmap
   * move down by half of the extra height.
   */
  protected float lineSpacing = 1.2f;// 文字缩放（默认1.2倍）

  /**
   * Set by setTextSize; while true, autoSize leaves the font size alone.
   */
  protected boolean sizeFixed; // 调整大小标识符（默认false）
  protected boolean dirty; // 更新文字标识符（默认false）
  private CharSequence text = ""; // 更新文本
  private CharSequence placeholder = "";

  public TextItem(Context context, String text) {
    super(context);
    this.text = text;
    paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.parseColor("#ffffff"));
    paint.setAntiAlias(true); // 是否抗锯齿
    paint.setStyle(Paint.Style.FILL); // 设置风格为实线风格
    paint.setDither(true); // 抖动（图片抗拒齿和抖动）
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return duplicate();
  }

  /**
   * 大小变化
   *
   * @param newViewRect 给定的图片大小
   */
  @Override
  public void setViewRect(RectF newViewRect) {
    // autoSize must run first so the base class builds bounds from the new text size.
    autoSize(newViewRect);
    super.setViewRect(newViewRect);
  }

  /**
   * auto adjust the text size to fit the view width
   *
   * @param newViewRect the editor window size
   */
  protected void autoSize(RectF newViewRect) {
    // Empty text, or text of only line breaks, has width 0 and would make the growth loop below
    // never end.
    if (TextUtils.isEmpty(text) || sizeFixed || text.toString().split("\\n").length == 0) {
      return;
    }

    final float viewWidth = newViewRect.width();
    if (viewWidth == 0) {
      return;
    }

    // Example: a 720-wide view gives minWidth 432 and a starting size of 40, which grows by 4 per
    // step until getWidth reaches 432.
    final float minWidth = viewWidth * 0.6f;
    final float minFontSize = viewWidth / 18;
    applyTextSize(minFontSize);

    // 直到文字宽度达到显示区域宽度的60%时终止循环
    while (this.getWidth() < minWidth) {
      applyTextSize(paint.getTextSize() + 4);
    }
  }

  /**
   * Called in {@link #setTextSize} or {@link #autoSize}. 在{@link #setTextSize}或{@link #autoSize}中调用.
   */
  protected void applyTextSize(float size) {
    float oldWidth = this.getWidth();
    float oldHeight = this.getHeight();
    paint.setTextSize(size);
    // Example: if the width grows from 100 to 140, the item shifts by -20, so its centre stays
    // where it was.
    shift((oldWidth - this.getWidth()) / 2, (oldHeight - this.getHeight()) / 2);
  }

  @Override
  public void setTextSize(float textSize) {
    if (textSize > 0) {
      applyTextSize(textSize);
      // Only positive sizes are taken; once one is set, later setViewRect calls no longer
      // auto-size.
      sizeFixed = true;
    }
  }

  @Override
  public void setText(String text) {
    // The size is measured with the old text before it is replaced, so updateText can work out the
    // centring shift.
    float oldWidth = this.getWidth();
    float oldHeight = this.getHeight();
    this.text = text;
    updateText(text, oldWidth, oldHeight);
  }

  /**
   * 更新文字大小，保持画布处于“中间”位置
   * @param text 要更新的文本
   * @param oldWidth 当前Item的宽度
   * @param oldHeight 当前Item的高度
   */
  protected void updateText(String text, float oldWidth, float oldHeight) {
    shift((oldWidth - this.getWidth()) / 2, (oldHeight - this.getHeight()) / 2);
    // Re-applying the current view rect reruns autoSize for the new text and rebuilds bounds;
    // mapping a rect onto itself gives an identity matrix.
    setViewRect(getViewRect());
    dirty = false;
  }

  @Override
  public CharSequence getText() {
    return text;
  }

  @Override
  public void setTextColor(int textColor) {
    paint.setColor(textColor);
  }

  @Override
  public void setTypeface(Typeface font) {
    float oldWidth = this.getWidth();
    float oldHeight = this.getHeight();
    paint.setTypeface(font);
    shift((oldWidth - this.getWidth()) / 2, (oldHeight - this.getHeight()) / 2);
    setViewRect(getViewRect());
  }

  @Override
  public int getWidth() {
    return measureWidth(getPaint());
  }

  public int measureWidth(Paint paint) {
    return (int) (lineSpacing * measureMaxLineWidth(paint));
  }

  @Override
  public int getHeight() {
    return (int) (lineSpacing * getTextHeight());
  }

  @Override
  public int getTextWidth() {
    return measureMaxLineWidth(getPaint());
  }

  /**
   * 测量文字宽度，支持多行
   *
   * @param paint 测量的画笔
   */
  public int measureMaxLineWidth(Paint paint) {
    if (TextUtils.isEmpty(text)) {
      return 0;
    }
    int textWidth = 0;
    String[] lines = text.toString().split("\\n");
    for (String line : lines) {
      int lineWidth = (int) paint.measureText(line);
      if (lineWidth > textWidth) {
        textWidth = lineWidth;
      }
    }
    return textWidth;
  }

  /**
   * Example: two lines with descent minus ascent of 50 give 100, and getHeight gives 120 at
   * lineSpacing 1.2; split drops trailing empty lines, so they are not counted.
   */
  @Override
  public int getTextHeight() {
    // 获取多行数量与每行高度的乘积
    return TextUtils.isEmpty(text)
        ? 0
        : text.toString().split("\\n").length
            * (getPaint().getFontMetricsInt().descent - getPaint().getFontMetricsInt().ascent);
  }

  protected TextPaint getPaint() {
    return paint;
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.save();
    RectF rect = getViewRect();
    if (rect != null) {
      canvas.clipRect(rect);
    }
    canvas.concat(getMatrix());
    drawUnderlay(canvas);
    StaticLayout staticLayout =
        new StaticLayout(
            text,
            paint,
            getWidth(),
            Layout.Alignment.ALIGN_CENTER,
            1.0f,
            0f,
            false);
    // Centres the text vertically in the padded height: a height of 120 at lineSpacing 1.2 gives
    // dy = (120 - 100) / 2 = 10.
    float dy = (getHeight() - (getHeight() / lineSpacing)) / 2.0f;
    canvas.translate(0, dy);
    staticLayout.draw(canvas);

    if (rect != null) {
      canvas.translate(-rect.width() / 2.0F, -rect.height() / 2.0F + dy);
    }
    canvas.restore();
  }

  /**
   * 复制
   *
   * @return 返回一个新的对象并复制其状态.
   */
  public TextItem duplicate() {
    // The constructor creates a new paint, so size, colour and typeface are copied over;
    // copyStateTo then copies the matrix, pivot, view rect and bounds.
    TextItem item = new TextItem(this.getContext(), text.toString());
    item.paint.setTextSize(paint.getTextSize());
    item.paint.setColor(paint.getColor());
    item.paint.setTypeface(paint.getTypeface());
    item.sizeFixed = sizeFixed;
    item.dirty = dirty;
    copyStateTo(this, item);
    return item;
  }

  @Override
  public EditorItem copy() {
    return duplicate();
  }

  // 输出位图时绘制文字下方的底层内容
  protected void drawUnderlayToBitmap(Canvas canvas) {}

  // 绘制文字下方的底层内容
  protected void drawUnderlay(Canvas canvas) {}

  /**
   * 文字转bitmap位图
   *
   * @return 返回位图
   */
  @Override
  public Bitmap toBitmap() {
    // Drawn without the matrix or clip, at the item's own size; empty text gives a size of 0 by 0,
    // which Bitmap.createBitmap does not accept.
    Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawUnderlayToBitmap(canvas);
    final StaticLayout staticLayout =
        new StaticLayout(
            text,
            paint,
            getWidth(),
            Layout.Alignment.ALIGN_CENTER,
            1.0f,
            0f,
            false);
    float dy = (getHeight() - (getHeight() / lineSpacing)) / 2;
    canvas.translate(0, dy);
    staticLayout.draw(canvas);
    return bitmap;
  }

  /**
   * Overrides the base version, which throws, so a flip request on text does nothing.
   */
  @Override
  public void setFlip(boolean isHorizontal, boolean isVertical) {}
}
