/*
 * Holds one ring entry's screen point, angle value and visibility; the point starts at (−1, −1)
 * and the model's layout rewrites it in place.
 */
package com.cydelor.beautyedit.widget.slider;

import android.graphics.Point;

/**
 *  SliderView 滑屏组件
 */
public class SliderItem {

	
	protected Point screenPoint;
	
	protected double value;
	
	protected boolean visible; //是否在显示范围内
	
	public SliderItem() {	
		screenPoint = new Point(-1,-1);		
		value = 0.0;
		visible = false;
	}

	/**
	 * Returns the live point, not a copy.
	 */
	public Point getScreenPoint() {	
		return screenPoint;
	}
	
	public double getValue() {	
		return value;
	}
	
	public double setValue(double value) {	
		this.value = value;
		return this.value;
	}

	public boolean setVisible(boolean visible) {	
		this.visible = visible;
		return this.visible;
	}
}
