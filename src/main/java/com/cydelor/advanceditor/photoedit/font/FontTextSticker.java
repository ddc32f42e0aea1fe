/*
 * Draws multi-line text as an editor item whose size is measured from the text and paint. Width is
 * the widest line and height is line count times line height, both scaled by lineSpacing. setText
 * and setTypeface shift the item by half the size change. draw lays the text out centred with
 * StaticLayout under the item's matrix. copy and clone build a new sticker carrying the paint
 * settings and base state.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cydelor.common.ui.editor.EditorItem;

/**
 * 文字bounds随内容自适应，修改文字或字体时保持中心位置不变
 */
public class FontTextSticker extends EditorItem {
    private String text = null;
    private TextPaint paint = null;
    // the line spacing
    private float lineSpacing = 1.2f;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy2();
    }

    @Override
    public EditorItem copy() {
        return copy2();
    }

    public FontTextSticker(Context context, String text) {
        super(context);
        this.text = text;
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void setViewRect(RectF viewRect) {
        super.setViewRect(viewRect);
    }

    @Override
    public void setText(String text) {
        // Captures the size before the change; half of the difference is used as the shift. For
        // example, a width going from 200 to 260 gives an x translation of -30.
        float oldWidth = this.getWidth();
        float oldHeight = this.getHeight();
        this.text = text;
        // Passes the current view rect back to the base class before the new size is read.
        super.setViewRect(getViewRect());
        float newWidth = this.getWidth();
        float newHeight = this.getHeight();
        this.translate((oldWidth - newWidth) / 2.0f, (oldHeight - newHeight) / 2.0f);
    }

    @Override
    public void setTextColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setTextSize(float textSize) {
        // Size and colour changes do not shift the item, unlike setText and setTypeface.
        paint.setTextSize(textSize);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        float oldWidth = this.getWidth();
        float oldHeight = this.getHeight();
        paint.setTypeface(typeface);
        // Goes through this class's setViewRect, which only delegates to the base class.
        setViewRect(getViewRect());
        float newWidth = this.getWidth();
        float newHeight = this.getHeight();
        this.translate((oldWidth - newWidth) / 2.0f, (oldHeight - newHeight) / 2.0f);

    }

    @Override
    public int getWidth() {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        int width = 0;
        // Splits on newlines, and trailing empty lines are dropped by split. For example,
        // "ab\ncdef" measures "cdef" as the widest line.
        String[] lines = text.split("\\n");

        for (String line : lines) {
            int textWidth = (int) paint.measureText(line);
            if (textWidth > width) {
                width = textWidth;
            }
        }
        // Truncates to int after scaling. For example, a widest line of 100 px gives 120.
        return (int) (lineSpacing * width);
    }

    @Override
    public int getHeight() {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        String[] lines = text.split("\\n");
        // Line height is descent minus ascent, where ascent is negative. For example, 3 lines at
        // 40 px give (int)(1.2 * 3 * 40) = 144.
        int lineHeight = paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent;

        return (int) (lineSpacing * lines.length * lineHeight);
    }

    @Override
    public int getTextWidth() {
        return getWidth();
    }

    @Override
    public int getTextHeight() {
        return getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        RectF viewRect = getViewRect();
        if (viewRect != null) {// 画布和图片不一样大的时候，图片就占不满画布，会超出图片
            canvas.clipRect(viewRect);
        }
        canvas.concat(getMatrix());

        // The layout width equals the padded width, so centred lines sit inside it. A spacing
        // multiplier of 1.0 adds no extra space between lines.
        StaticLayout textLayout =
                new StaticLayout(text, paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        // Shifts the text down by half the vertical padding. getHeight()/lineSpacing is float
        // division, so a height of 144 gives (144 - 120) / 2 = 12.
        float offsetY = (getHeight() - getHeight() / lineSpacing) / 2.0f;
        canvas.translate(0, offsetY);

        textLayout.draw(canvas);
        if (viewRect != null) {
            canvas.translate(-viewRect.width() / 2f, -viewRect.height() / 2f + offsetY);
        }
        canvas.restore();
    }

    public FontTextSticker copy2() {
        // The copy gets this paint's size, colour and typeface, and copyStateTo carries over the
        // base item's state. lineSpacing keeps its default of 1.2.
        FontTextSticker copy = new FontTextSticker(getContext(), text);
        copy.paint.setTextSize(this.paint.getTextSize());
        copy.paint.setColor(this.paint.getColor());
        copy.paint.setTypeface(this.paint.getTypeface());
        copyStateTo(this, copy);
        return copy;
    }

}
