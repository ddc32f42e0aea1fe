/*
 * Horizontal row of dot images marking the current page. setLength and both setSelected calls
 * clear the row and rebuild one square ImageView per item, sized Dimen.dp7 with Dimen.dp3 margins.
 * The selected index shows selectedResId and every other index shows unselectedResId. The selected
 * index wraps by modulo the length and is 0 when the length is 0.
 */
package com.melnetor.homepage.topbanner.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetor.selfie.R;
import com.melnetor.util.Dimen;

public class ViewPagerIndicator extends LinearLayout {
	private Context context;
	private int length = 0;
	private int selected = 0;
	/**
	 * Both defaults name the same drawable, so the selected dot looks like the others until the
	 * three-argument setSelected supplies ids.
	 */
	private int selectedResId = R.drawable.shape_view_pager_rect_indicator_unselected;
	private int unselectedResId = R.drawable.shape_view_pager_rect_indicator_unselected;
	public ViewPagerIndicator(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	public void initView()
	{
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	public void setLength(int length)
	{
		removeAllViews();
		this.length = length;
		this.selected = 0;
		updateItems();
	}

	public void setSelected(int selected)
	{ 
		removeAllViews();	
		// For example, length 5 and selected 7 give 2. A negative input stays negative after % and
		// then matches no dot.
		this.selected = length == 0 ? 0 : (selected % length);	
		updateItems();
	}
	
	
	public void setSelected(int selected,int selectedId,int unselectedId)
	{ 
		removeAllViews();	
		this.selectedResId = selectedId;
		this.unselectedResId = unselectedId;
		this.selected = length == 0 ? 0 : selected % length;	
		updateItems();
	}
	
	public void updateItems()
	{
		int w = Dimen.dp7;
		int m = Dimen.dp3;
		for(int i = 0;i < length; i ++)
		{
			ImageView img = new ImageView(context);
			LayoutParams params = new LayoutParams(w,w);
			params.setMargins(m, m, m, m);
			img.setLayoutParams(params);
			if(i == selected)
            {
            	img.setImageDrawable(getResources().getDrawable(selectedResId));
            }
            else
            {
            	img.setImageDrawable(getResources().getDrawable(unselectedResId));
            }
			addView(img);
		}
	}
	
	public float getDistance()
	{
		// Spacing between neighbouring dots. It needs at least two children; with fewer,
		// getChildAt returns null and this throws.
		return getChildAt(1).getX()-getChildAt(0).getX();
	}
	
	public int getSelected()
	{
		return selected;
	}

	public int getSum(){
		return length;
	}
}
