/*
 * Draws editable text as a movable, transformable display item. The content size is measured from
 * the paint and the newline-separated lines. render lays the text out centred within that size
 * under the item's display matrix. Changing the text or the typeface recomputes the bounds and
 * shifts the item by half the size change, so it stays centred where it was. copy, clone and
 * duplicate all build a new widget with the same text, paint size, colour and typeface.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cydelor.common.ui.editor.Display2;

public class TextWidget extends Display2 {
    /**
     * 文字内容
     */
    private String text = null;
    /**
     * 文本画笔
     */
    private TextPaint paint = null;
    /**
     * 行间距
     */
    private float lineSpacing = 1.2f;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    @Override
    public Display2 duplicate() {
        return this.copy();
    }

    public TextWidget(Context context, String text) {
        super(context);
        this.text = text;
        this.paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void updateBounds(RectF matchRect) {
        super.updateBounds(matchRect);
    }

    /**
     * 设置文字内容
     */
    @Override
    public void setText(String text) {
        // The old size is kept so the move below can recentre the item. Text growing from 100 to
        // 160 wide moves by (100 - 160) / 2 = -30, which spreads the growth evenly on both sides.
        float oldw = getContentWidth();
        float oldh = getContentHeight();

        this.text = text;
        super.updateBounds(getDisplayRect());

        move((oldw - getContentWidth()) / 2, (oldh - getContentHeight()) / 2);
    }

    /**
     * 设置文字颜色
     */
    @Override
    public void setTextColor(int color) {
        // Unlike setText and setTypeface, this does not update the bounds or recentre the item.
        paint.setColor(color);
    }

    /**
     * 设置文字大小
     */
    @Override
    public void setTextSize(float textSize) {
        // Changes the measured size but does not update the bounds or recentre the item.
        paint.setTextSize(textSize);
    }

    /**
     * 设置文字字体
     */
    @Override
    public void setTypeface(Typeface tf) {
        float oldw = getContentWidth();
        float oldh = getContentHeight();

        paint.setTypeface(tf);
        updateBounds(getDisplayRect());

        move((oldw - getContentWidth()) / 2, (oldh - getContentHeight()) / 2);
    }

    @Override
    public int getContentWidth() {
        // Null or empty text measures 0 by 0.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        int width = 0;
        // The width is the widest line times lineSpacing, so a widest line of 200 px gives 240.
        String[] lines = text.split("\\n");
        for (String line : lines) {
            int lineWidth = (int) paint.measureText(line);
            if (lineWidth > width) {
                width = lineWidth;
            }
        }

        return (int) (width * lineSpacing);
    }

    @Override
    public int getContentHeight() {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        String[] lines = text.split("\\n");
        // The height is lines times 1.2 times (descent - ascent), so three lines with a 50 px font
        // height give 180. split drops trailing empty strings, so "a\n" counts as one line.
        return (int) (lines.length * lineSpacing * (paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent));
    }

    @Override
    public int getIntrinsicWidth() {
        return getContentWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return getContentHeight();
    }
    /**
     * 渲染文字
     */
    @Override
    public void render(Canvas matrix) {
        // save and restore undo the clip and the matrix changes for whatever is drawn afterwards.
        matrix.save();

        RectF rect = getDisplayRect();
        if (rect != null) {
            matrix.clipRect(rect);
        }

        matrix.concat(getDisplayMatrix());

        // The wrapping width is the widest line scaled by 1.2, which leaves room for each line,
        // and lines are centred within that width.
        StaticLayout layout = new StaticLayout(this.text, this.paint, getContentWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // Moves the text down by half the extra height that line spacing adds. At a height of 180,
        // 180 - 180/1.2 = 30, so the offset is 15.
        float offset = (getContentHeight() - getContentHeight() / lineSpacing) / 2;//最佳
        matrix.translate(0.0f, offset);
        layout.draw(matrix);

        if (rect != null) {
            matrix.translate(-rect.width() / 2.0f, -rect.height() / 2.0f + offset);
        }
        matrix.restore();
    }

    public TextWidget copy() {
        TextWidget sticker = new TextWidget(getContext(), this.text);
        // The new widget has its own paint; only the size, colour and typeface are copied, and
        // other paint settings keep their defaults.
        sticker.paint.setTextSize(this.paint.getTextSize());
        sticker.paint.setColor(this.paint.getColor());
        sticker.paint.setTypeface(this.paint.getTypeface());

        copyAttributes(this, sticker);
        return sticker;
    }
}
