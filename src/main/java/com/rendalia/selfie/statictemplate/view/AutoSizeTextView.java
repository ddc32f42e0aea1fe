/*
 * Shrinks a TextView's font one pixel at a time whenever its text changes, until the text fits on
 * one line within the maximum width less horizontal padding. It never goes below a floor read from
 * the min_size styled attribute. Each pass restarts from the size captured on the first pass, so
 * shorter text can grow back.
 */
package com.rendalia.selfie.statictemplate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.rendalia.selfie.statictemplate.R;

public class AutoSizeTextView extends TextView {

    private TextPaint paint;
    private int minTextSize = 0;

    /**
     * Text size captured on the first adjustment that has non-empty text and usable width; 0 means
     * it has not been captured yet.
     */
    private float originalTextSize;

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(context, attrs);
    }

    public AutoSizeTextView(Context context) {
        this(context, null);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readStyleAttributes(context, attrs);
    }

    private void readStyleAttributes(Context context, AttributeSet attributeSet) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.AutoSizeTextView);
        minTextSize = array.getDimensionPixelSize(R.styleable.AutoSizeTextView_min_size, 0);
        array.recycle();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        adjustTextSize();
    }

    private void adjustTextSize() {
        String text = getText().toString();
        int mTextViewWidth = getMaxWidth() - getPaddingLeft() - getPaddingRight();
        if (mTextViewWidth <= 0 || TextUtils.isEmpty(text)) {
            return;
        }
        if (paint == null) {
            // A copy of the view's paint, so trial sizes used while measuring don't change what
            // the view draws.
            paint = new TextPaint(getPaint());
        }
        if (originalTextSize == 0) {
            originalTextSize = this.getTextSize();
        }
        float textSize = originalTextSize;
        // measure from the original size, not the size left over from the previous text
        paint.setTextSize(textSize);

        // Example: at 40px the text measures 300px against 240px of room, so the loop tries 39, 38
        // and so on, stopping near 32px because width scales about linearly with size. If
        // minTextSize is reached first, that size is used even though the text still overflows.
        while (paint.measureText(text) > mTextViewWidth) {
            if (textSize <= minTextSize) {
                textSize = minTextSize;
                break;
            }
            textSize -= 1;
            paint.setTextSize(textSize);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
