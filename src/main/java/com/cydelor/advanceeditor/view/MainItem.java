/*
 * Builds an editor toolbar button from an inflated layout holding an icon, a label, a divider
 * line, a corner tag and two dots, and lets callers toggle each part. Both constructors inflate
 * first, so every later setter finds its views already looked up. setTypeTag shrinks or restores
 * the shared corner-tag view, and restoreNewIconSize relies on the size saved at inflation.
 */
package com.cydelor.advanceeditor.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceeditor.R;

public class MainItem extends FrameLayout {
    protected ImageView lineView = null;
    protected ImageView imageView = null;
    protected ImageView newIconView = null;//新素材标识
    protected TextView textView = null;
    protected ImageView usedDotView = null;//使用过的红点
    protected View newDotView = null;//新功能的红点
    protected int imageRes = 0;
    /**
     * Inflated size of the corner tag, read once in initView before any resize, so
     * restoreNewIconSize can undo the square shrink.
     */
    private int newIconWidth;
    private int newIconHeight;

    public MainItem(Context context) {
        super(context);
        initView();
    }

    public MainItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initView must run before the attributes are applied, because setImage and setText write
        // into the views it looks up.
        initView();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Item);

        // A missing attribute yields 0, and setText then hides the label.
        int imgRes = ta.getResourceId(R.styleable.Item_image, 0);
        int textRes = ta.getResourceId(R.styleable.Item_text, 0);
        setImage(imgRes);
        setText(textRes);

        ta.recycle();
    }

    private void initView() {
        inflate(getContext(), R.layout.editor_item_main, this);
        imageView = findViewById(R.id.editor_main_btn_image);
        textView = findViewById(R.id.editor_main_btn_text);
        newIconView = findViewById(R.id.editor_image_new_icon);
        newIconWidth = newIconView.getLayoutParams().width;
        newIconHeight = newIconView.getLayoutParams().height;
        lineView = findViewById(R.id.main_line_iv);
        usedDotView = findViewById(R.id.editor_used_dot);
        newDotView = findViewById(R.id.editor_new_dot);
    }

    public void setImage(int imgRes) {
        imageRes = imgRes;
        imageView.setImageResource(imgRes);
    }

    public void setDotColor(int dotRes) {
        usedDotView.setImageResource(dotRes);
    }

    public void showLine() {
        lineView.setVisibility(VISIBLE);
    }

    public void hideLine() {
        lineView.setVisibility(GONE);
    }

    public void setImagePressed(boolean pressed) {
        // Both states are set so a drawable selector keyed on either activated or pressed shows
        // the highlight.
        imageView.setActivated(pressed);
        imageView.setPressed(pressed);
    }

    public void setText(int textRes) {
        // Resource id 0 means no text, so the label is removed from the layout rather than left
        // empty.
        if (textRes != 0) {
            textView.setText(textRes);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
    }

    public void setText(String text) {
        // text must not be null, since isEmpty is called on it; an empty string hides the label
        // just as id 0 does.
        if (!text.isEmpty()) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
    }

    public void setTextColor(ColorStateList colors) {
        // A null list keeps the current colors instead of clearing them.
        if (colors != null) {
            textView.setTextColor(colors);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children get the state too, so their state-dependent drawables and text colors
        // follow the item.
        imageView.setEnabled(enabled);
        textView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setUsedDot(boolean showDot) {
        // INVISIBLE keeps the dot's space, so toggling it never shifts the icon or label.
        usedDotView.setVisibility(showDot ? VISIBLE : INVISIBLE);
    }


    public void setTypeTag(int tag) {
        // Any value other than 1, 2, 4 or 8 matches no case and leaves the tag as it was.
        switch (tag) {
            case 2: // 新素材
                restoreNewIconSize();
                newIconView.setImageResource(R.drawable.edit_tag_new);
                newIconView.setVisibility(VISIBLE);
                break;
            case 8: // 付费素材
                restoreNewIconSize();
                newIconView.setImageResource(R.drawable.edit_tag_pro);
                newIconView.setVisibility(VISIBLE);
                break;
            case 4: // 更新素材
                // The 8dp resize is undone by the new and pro cases, which restore the inflated
                // size.
                ViewGroup.LayoutParams params = newIconView.getLayoutParams();
                // Width and height get the same pixel value, so the tag becomes square.
                params.width = params.height = DensityUtil.dpToPx(getContext(), 8F);
                newIconView.setLayoutParams(params);
                newIconView.setImageResource(R.drawable.shape_red_dot);
                newIconView.setVisibility(VISIBLE);
                break;
            case 1: // 无标签
                newIconView.setVisibility(GONE);
                break;
        }
    }

    private void restoreNewIconSize() {
        ViewGroup.LayoutParams params = newIconView.getLayoutParams();
        params.width = newIconWidth;
        params.height = newIconHeight;
        // setLayoutParams is called again, not just the fields changed, so the view lays itself
        // out at the restored size.
        newIconView.setLayoutParams(params);
    }

    public void showNewDot() {
        // Guarded so the call does nothing when the layout has no view under that id.
        if (newDotView != null) {
            newDotView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNewDot() {
        if (newDotView != null) {
            newDotView.setVisibility(View.GONE);
        }
    }
}
