/*
 * Draws one category tab as a frame holding a centred bold title, a thin bar along the bottom
 * shown only while selected, and a small dot in the top-right corner. Selection state is passed on
 * to the title so its colour selector and weight follow it. The owner supplies a preference key,
 * and each real change in the dot's visibility is then stored under that key.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetor.util.DensityUtil;
import com.melnetor.util.SharedPrefsUtil;
import com.cydelor.shop.R;

public class ShopCategoryButton extends FrameLayout {

	private TextView titleView = null;
	private View indicatorView = null;
	
	private View redDotView = null;
	/**
	 * Preference key prefix; while it is null, dot changes are not persisted.
	 */
	String newTagKey = null;
	String newTagSpName = null;

	public ShopCategoryButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public ShopCategoryButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShopCategoryButton(Context context) {
		super(context);
		initViews();
	}
	
	@SuppressWarnings("deprecation")
	private void initViews() {
		titleView = new TextView(getContext());
		indicatorView = new View(getContext());
		// The colour comes from a selector resource, so it changes with the title's selected state
		// set in setSelected.
		titleView.setTextColor(getResources().getColorStateList(R.color.color_shop_category_txt_selector));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		indicatorView.setBackgroundColor(Color.parseColor("#404040"));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(titleView, lp);
		// Indicator bar is 70.5dp by 2dp, pinned to the bottom centre and hidden until the tab is
		// selected.
		lp = new FrameLayout.LayoutParams(DensityUtil.dp2px(getContext(), 70.5f), DensityUtil.dp2px(getContext(), 2));
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		addView(indicatorView, lp);
		indicatorView.setVisibility(View.GONE);
		
		redDotView = new View(getContext());
		redDotView.setBackgroundResource(R.drawable.shape_red_dot);
		// 8dp dot inset 8dp from the top and right edges, hidden until updateNewTag(true).
		lp = new FrameLayout.LayoutParams(DensityUtil.dp2px(getContext(), 8), DensityUtil.dp2px(getContext(), 8));
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		lp.topMargin = lp.rightMargin = DensityUtil.dp2px(getContext(), 8);
		addView(redDotView, lp);
		redDotView.setVisibility(View.GONE);
	}
	
	public void setText(int resId) {
		if (titleView != null) {
			titleView.setText(resId);
		}
	}
	
	public void setText(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		if (indicatorView != null) {
			indicatorView.setVisibility(selected?View.VISIBLE:View.GONE);
		}
		if (titleView != null) {
			titleView.setSelected(selected);
		}
		// Bold when selected and normal otherwise, replacing the bold set at creation.
		titleView.setTypeface(Typeface.defaultFromStyle(selected? Typeface.BOLD:Typeface.NORMAL));
	}

	public void updateNewTag(boolean showRedDot) {
		// Compares against the current visibility so the preference is written only on a real
		// change; e.g. with key "k", a visible dot and showRedDot false, "k_enable" is stored as
		// false.
		boolean oldState = redDotView.getVisibility() == View.VISIBLE;
		if (showRedDot != oldState && newTagKey != null) {
			SharedPrefsUtil.putValue(getContext(), newTagKey + "_enable", showRedDot);
		}
		redDotView.setVisibility(showRedDot? View.VISIBLE:View.GONE);
	}
	
	/**
	 * Must run before updateNewTag for that call to persist anything.
	 */
	public void setNewTagSp(String key, String spName) {
		this.newTagSpName = spName;
		this.newTagKey = key;
	}
	
	public void checkNewTagRead() {
		if (redDotView.getVisibility() == View.VISIBLE && newTagKey != null) {
		}
	}
}
