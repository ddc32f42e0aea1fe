/*
 * Compound view that shows an icon, a label and a hidden "new" badge. The icon and label can be
 * set in layout XML through the Item styleable attributes or later in code.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.faceeditor.R;

public class MainItem extends FrameLayout {

	public MainItem(Context context) {
		super(context);
		initViews();
	}

	public MainItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		// A missing attribute yields resource id 0, which is still passed to setImage but not to setText.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Item);
		int image = a.getResourceId(R.styleable.Item_image, 0);
		int text = a.getResourceId(R.styleable.Item_text, 0);
		this.setImage(image);
		if (text != 0) {
			this.setText(text);
		}
		// The TypedArray must be recycled once its values have been read.
		a.recycle();
	}

	/**
	 * These initializers run after super() and before the constructor body, so they do not
	 * overwrite the views set by initViews.
	 */
	protected ImageView iconView = null;
	protected ImageView newIcon = null;
	protected TextView labelView = null;
	protected int imageResId = 0;

	private void initViews() {
		inflate(getContext(), R.layout.editor_item_main, this);
		iconView = this.findViewById(R.id.editor_main_btn_image);
		labelView = this.findViewById(R.id.editor_main_btn_text);
		newIcon = this.findViewById(R.id.editor_image_new_icon);
	}

	public void setImage(int resId) {
		// Stores the last icon resource so subclasses can read it later.
		imageResId = resId;
		iconView.setImageResource(resId);
	}

	public void setText(int resId) {
		labelView.setText(resId);
	}
	
	public void setNewImageVisible() {
		// Only shows the badge; nothing here hides it again.
		newIcon.setVisibility(View.VISIBLE);
	}
}
