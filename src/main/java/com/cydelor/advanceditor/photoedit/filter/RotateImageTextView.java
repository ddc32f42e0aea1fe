/*
 * A frame holding an icon and a text label from the inflated layout; its rotation is applied in
 * the opposite direction, and setters change the label's text and size and the icon's visibility.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.advanceditor.photoedit.R;

/**
 * 可旋转的Target
 */
public class RotateImageTextView extends FrameLayout {

    private ImageView imageView = null;
    private TextView textView = null;

    public RotateImageTextView(Context context) {
        super(context);
        initViews();
    }

    public RotateImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 90 becomes 270, and 0 becomes 0 after the modulo.
     */
    @Override
    public void setRotation(float rotation) {
        /**设置可以旋转方向*/
        super.setRotation((360.0f - rotation) % 360);
    }

    /**
     * Both constructors call this, so the view fields are set before any setter runs; the layout
     * is attached to this frame.
     */
    private void initViews() {
        inflate(getContext(), R.layout.adedit_layout_rotateimagetext, this);
        imageView = findViewById(R.id.imageview);
        textView = findViewById(R.id.textview);
    }

    public void setTextSizeAndTxt(float textSize, String txt) {
        textView.setText(txt);
        // Size is read as dp, not sp, so the user's font scale does not change it.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
    }

    public void setLightIconVisible(boolean visiable) {
        imageView.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }
}
