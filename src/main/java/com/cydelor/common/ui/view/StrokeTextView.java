/*
 * Draws outlined text by keeping a second, private LetterSpacingTextView built from the same
 * attributes. Its paint strokes the glyphs in black, and it is drawn beneath this view's own text.
 * Text, layout params, measuring and layout are all passed on to it so both draw the same glyphs
 * in the same box, and this view reports the outline view's measured size as its own.
 */
package com.cydelor.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends LetterSpacingTextView {
    /**
     * Stays null until initOutline runs after the superclass constructor. The overrides check for
     * null, so calls made before then affect only this view.
     */
    private LetterSpacingTextView outlineView = null;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOutline(context, attrs, defStyle);
    }

    private void initOutline(Context context, AttributeSet attrs, int defStyle) {
        outlineView = new LetterSpacingTextView(context, attrs, defStyle);
        TextPaint tp = outlineView.getPaint();
        // Computed once here from this view's text size: 40px text gives a 5px stroke.
        tp.setStrokeWidth(getTextSize() / 8.0f);
        tp.setStyle(Paint.Style.STROKE);
        // Replaces all paint flags with anti-aliasing alone.
        outlineView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        outlineView.setTypeface(getTypeface());
        outlineView.setTextColor(Color.parseColor("#000000"));
        outlineView.setGravity(getGravity());
        outlineView.setText(getOriginalText());
    }

    /**
     * Returns the outline's live paint, so changes to it alter how the outline draws.
     */
    public TextPaint getOutLinePaint() {
        return outlineView.getPaint();
    }

    @Override
    protected void setSpannableText(SpannableString spannableString, TextView.BufferType type) {
        super.setSpannableText(spannableString, type);
        if (outlineView != null) {
            outlineView.setText(spannableString, type);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (outlineView != null) {
            outlineView.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.e("ggg", "parent measure=" + getMeasuredWidth());
        if (outlineView == null) {
            return;
        }
        CharSequence text = outlineView.getOriginalText();
        if ((text == null || !text.equals(getOriginalText()))) {
            outlineView.setText(getOriginalText());
            invalidate();
        }
        outlineView.measure(widthMeasureSpec, heightMeasureSpec);
        Log.e("ggg", "outline measure=" + outlineView.getMeasuredWidth());
        setMeasuredDimension(outlineView.getMeasuredWidth(), outlineView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (outlineView != null) {
            // Gets the same bounds, so the stroke lines up with the fill text.
            outlineView.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first, so this view's fill text is painted over the stroke.
        if (outlineView != null) {
            outlineView.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
