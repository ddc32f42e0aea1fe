/*
 * Image view holding a settable OnBannerListener, an interface with no methods that nothing here
 * invokes.
 */
package com.zalteto.single;

import androidx.appcompat.widget.AppCompatImageView;

public class SgBannerView extends AppCompatImageView {
	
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

	protected SgBannerView() {
		super(null);
	}
}
