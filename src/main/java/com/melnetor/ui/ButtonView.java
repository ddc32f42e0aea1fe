/*
 * Compound button that inflates an icon and a label, fills them from XML attributes, adds a press
 * effect and restyles the label when selected. Attributes are read in every constructor but
 * applied only in onFinishInflate, which runs for XML-inflated views.
 */
package com.melnetor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melnetor.common.R;
import com.melnetor.util.ViewClickEffect;

public class ButtonView extends RelativeLayout {
    private ImageView iconView;
    private TextView nameView;
    private String text;
    private Drawable iconDrawable;

    /**
     * A view created from code never gets onFinishInflate, so the press effect is attached here;
     * with null attrs no text or icon is read.
     */
    public ButtonView(Context context) {
        super(context);
        initAttributes(context, null);
        ViewClickEffect.attach(this, 0.4f, 0.85f);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * The TypedArray is recycled before inflating; inflating with this as root attaches the
     * layout's children, so the lookups below find them.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonView);
        text = a.getString(R.styleable.ButtonView_ButtonView_text);
        iconDrawable = a.getDrawable(R.styleable.ButtonView_ButtonView_src);
        a.recycle();

        inflate(getContext(), R.layout.layout_button_view, this);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (iconView != null && iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        }
        if (nameView != null && !TextUtils.isEmpty(text)) {
            nameView.setText(text);
        }
        // Attached here for the XML constructors, which do not attach it themselves.
        ViewClickEffect.attach(this, 0.4f, 0.85f);
    }

    /**
     * When false, setSelected always applies the unselected color and leaves the typeface as it
     * is.
     */
    private boolean changeTextColor = true;
    public void setNeedChangeTextColor(boolean changeTextColor){
        this.changeTextColor = changeTextColor;
    }

    /**
     * The icon follows the state even when label styling is off; selected gives a bold label in
     * the highlight color, unselected a normal one.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (iconView != null) {
            iconView.setSelected(selected);
        }
        if (nameView == null) {
            return;
        }
        if(!changeTextColor){
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.selfie_color_4F4E52));
            return;
        }
        if (selected) {
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.selfie_color_8C42FF));
            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.selfie_color_4F4E52));
            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }
}
