/*
 * Image view that only stores an OnBannerListener; the interface declares no methods and the view
 * never calls it.
 */
package com.zalteto.single;

import androidx.appcompat.widget.AppCompatImageView;

public class GameCenterView extends AppCompatImageView {
	
	// 监听接口
	public interface OnBannerListener {
	}
	public OnBannerListener listener;
	/**
	 * 监听
	 */
	public void setOnBannerListener(OnBannerListener listener) {
		this.listener = listener;
	}

	protected GameCenterView() {
		super(null);
	}
}
