package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.cydelor.common.ui.view.StrokeTextView;

/**
 * 带描边的文字
 */
public class StrokeTextItem extends TextItem {

    /**
     * Kept as the source of the stroke paint and of getText(). The view's text is updated in
     * updateText.
     */
    private StrokeTextView strokeTextView; // 描边文本视图
    private TextPaint strokePaint;

    public StrokeTextItem(Context context, String text) {
        super(context, text);
        setupViews(context, text);// 视图参数调整
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    /**
     * 默认设置(白色文字，粗体)
     *
     * @param context 上下文
     * @param text    文本内容
     */
    private void setupViews(Context context, String text) {
        // Text
        strokeTextView = new StrokeTextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        strokeTextView.setLayoutParams(params);
        strokeTextView.setTypeface(Typeface.DEFAULT_BOLD);
        strokeTextView.setTextColor(context.getResources().getColor(android.R.color.white));
        strokeTextView.setText(text);
        strokeTextView.setSpacing(lineSpacing);

        // stroke
        strokePaint = strokeTextView.getPaint();
        strokePaint.setAntiAlias(true); // 抗锯齿
        strokePaint.setStyle(Paint.Style.STROKE); // 空心风格
        strokePaint.setFakeBoldText(true); // 笔粗
        strokePaint.setDither(true); // 抖动（图片抗拒齿和抖动）

        // text
        int textColor = paint.getColor(); // 切换前保存初始颜色
        // The fill paint is cloned from the stroke paint so it has the same bold and typeface.
        // Only the style and colour differ.
        paint = new TextPaint(strokePaint);
        paint.setStyle(Paint.Style.FILL); // 实心风格
        paint.setColor(textColor);
    }

    /**
     * 设置边界颜色
     *
     * @param color 描边颜色
     */
    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
    }

    @Override
    protected void updateText(String text, float oldWidth, float oldHeight) {
        strokeTextView.setText(text);
        super.updateText(text, oldWidth, oldHeight);
    }

    @Override
    protected void applyTextSize(float size) {
        // Text size goes on both paints so the fill and the outline stay the same size.
        super.applyTextSize(size);
        strokePaint.setTextSize(size);
    }

    @Override
    public void setTypeface(Typeface font) {
        // The old size is measured first; both paints then take the font before the resize, so it
        // measures with the new metrics and the item stays centred.
        float oldWidth = this.getWidth();
        float oldHeight = this.getHeight();
        strokePaint.setTypeface(font);
        paint.setTypeface(font);
        shift((oldWidth - this.getWidth()) / 2, (oldHeight - this.getHeight()) / 2);
        setViewRect(getViewRect());
    }

    @Override
    public TextItem duplicate() {
        // The new item copies the current text and paints. Stroke colour and width come from the
        // copied paint, not from the view defaults.
        StrokeTextItem item = new StrokeTextItem(this.getContext(), getText().toString());
        item.strokePaint = new TextPaint(strokePaint);
        item.paint = new TextPaint(paint);
        item.dirty = dirty;
        item.sizeFixed = sizeFixed;
        copyStateTo(this, item);
        return item;
    }

    @Override
    protected TextPaint getPaint() {
        // Measuring uses the stroke paint, so width and height follow the outline paint.
        return strokePaint;
    }

    @Override
    public CharSequence getText() {
        return strokeTextView.getText();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        RectF rect = getViewRect();
        if (rect != null) {
            canvas.clipRect(rect);
        }

        canvas.concat(getMatrix());

      strokePaint.setStyle(Paint.Style.STROKE);
      // The stroke size is resynced to the fill size on each draw, in case the two have drifted
      // apart.
      strokePaint.setTextSize(paint.getTextSize());
      // The computed width is set on a copy, so the stroke paint keeps its own width between draws.
      TextPaint drawStrokePaint = new TextPaint(strokePaint);
      drawStrokePaint.setStrokeWidth(computeStrokeWidth(strokePaint.getTextSize(), strokePaint.getStrokeWidth()));
      DynamicLayout strokeLayout = new DynamicLayout(getText(), drawStrokePaint, getWidth(),
          Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
      StaticLayout textLayout = new StaticLayout(getText(), paint, getWidth(),
          Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
      float dy = (getHeight() - (getHeight() / lineSpacing)) / 2;
      canvas.translate(0, dy);

      strokeLayout.draw(canvas); // stroke
      textLayout.draw(canvas); // text

      if (rect != null) {
          canvas.translate(-rect.width()/2.0F, -rect.height()/2.0F + dy);
      }
      canvas.restore();
    }

  /**
   * Computes the width of the text stroke. When no width is set, it starts from an eighth
   * of the text size; the value is then brought into the range [4, 5) and scaled to the screen.
   *
   * @param textSize     The size of the text.
   * @param strokeWidth The current width of the stroke.
   * @return The computed width of the stroke.
   */
  private float computeStrokeWidth(float textSize, float strokeWidth) {
    // Example: with no width set and text size 60, the start is 7.5, which steps down to 3.5 and
    // back up to 4.5. A start that is a whole number always ends at exactly 4.
    strokeWidth = strokeWidth > 0 ? strokeWidth : textSize / 8.0F;
    while(strokeWidth > 4.0f){
      strokeWidth -= 1.0f;
    }
    while(strokeWidth < 4.0f){
      strokeWidth += 1.0f;
    }
    return scaleToScreen(strokeWidth);
  }

  private float scaleToScreen(float value) {
    final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    // Scaled against a 720x1080 reference, using whichever axis is smaller. Example: a 1080x1920
    // screen gives min(1.5, 1.78) = 1.5.
    final float scale = Math.min(dm.widthPixels / 720f, dm.heightPixels / 1080f);
    return Math.round(value * scale);
  }
}
