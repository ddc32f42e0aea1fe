/*
 * Shows text with a non-breaking space after every character except the last, and scales each
 * space with ScaleXSpan to set the gap between letters. The text as given is kept in letterText,
 * and applySpacing hands a spaced, spanned copy to setSpannableText. The spacing comes from the
 * textSpacing attribute or from setSpacing, and each change redraws the text at once.
 */
package com.cydelor.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cydelor.common.ui.R;

/**
 * 为所有元素设置文本之间的间隔
 * Set space For all {@link CharSequence} .
 */
public class LetterSpacingTextView extends TextView {

    /**
     * Each gap is scaled by (spacing + 1) / 10: 0 gives a tenth of a normal space, and 9 gives a
     * full one.
     */
    private float spacing = 0;
    private CharSequence letterText;

    public LetterSpacingTextView(Context context) {
        this(context, null);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * letterText has no initializer, so text stored by setText while the TextView constructor runs
     * is kept; readAttributes then re-spaces it.
     */
    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public float getSpacing() {
        return spacing;
    }

    public void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.LetterSpacingTextView);
        // If the letterText attribute is set, spacing is applied to it at once. Otherwise
        // spacing is applied to the text already set through the usual text attribute, if any.
        if (typedArray.hasValue(R.styleable.LetterSpacingTextView_letterText)) {
            letterText = typedArray.getString(R.styleable.LetterSpacingTextView_letterText);
        }
        setSpacing(typedArray.getFloat(R.styleable.LetterSpacingTextView_textSpacing, 0));
        typedArray.recycle();
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.letterText = text;
        // Null is passed on to TextView; any other text is shown only through applySpacing.
        if (text == null) {
            super.setText(text, type);
        }
        applySpacing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public CharSequence getOriginalText() {
        return letterText;
    }

    private void applySpacing() {
        if (letterText == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // Example: "abc" becomes a, space, b, space, c, with spaces at indices 1 and 3; only chars
        // are copied, so spans in the original text are not kept.
        for (int i = 0; i < letterText.length(); i++) {
            builder.append(letterText.charAt(i));
            if ((i + 1) < letterText.length()) {
                builder.append("\u00A0"); // Hard space,non_breaking space.
            }
        }

        SpannableString finalText = new SpannableString(builder.toString());
        int finalTextLength = builder.toString().length();

        // separator
        if (finalTextLength > 1) {
            // The odd indices are exactly the inserted spaces, since each character is followed by
            // one.
            for (int i = 1; i < builder.toString().length(); i += 2) {// spacing字间距
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        setSpannableText(finalText, BufferType.SPANNABLE);
    }


    protected void setSpannableText(SpannableString finalText, BufferType category) {
        // Calls the TextView setter directly, because the overridden setText would replace
        // letterText with the spaced string and run applySpacing again.
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
