/*
 * Shared base for camera-screen modes: it captures the activity, the settings singleton and a
 * camera manager built from the application context, inflates a common layout, and exposes its
 * button, list, overlay and watermark views as protected fields. Its back, hide and
 * activity-result hooks default to doing nothing.
 */
package com.melnetor.selfie.mode;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.selfie.SelfieSettings;
import com.melnetor.selfie.camera.CameraManager;
import com.cydelor.watermark.WatermarkListView;

import sweet.selfie.lite.R;

public class BaseMode {
	protected Activity activity;
	protected SelfieSettings settings;
	protected CameraManager cameraManager;

	protected View rootView;
	protected ImageView takePicView;
	protected ImageView captureOverlayView;
	protected RelativeLayout topBtnLayout;
	protected RelativeLayout topListLayout;
	protected RelativeLayout bottomLeftBtnLayout;
	protected RelativeLayout bottomRightBtnLayout;
	protected RelativeLayout bottomListLayout;
	protected WatermarkListView watermarkList;
	protected ImageView watermarkView;

	public BaseMode(Activity activity){
		this.activity = activity;
		this.settings = SelfieSettings.getInstance();
		this.cameraManager = CameraManager.getInstance(activity.getApplicationContext());

		// inflate views
		initViews();
	}

	/**
	 * Runs from the constructor, so every view field is set before any subclass constructor body
	 * runs; inflating with a null parent leaves the root unattached until a caller adds
	 * getRootView() to a container.
	 */
	private void initViews() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_base,null);
		takePicView = (ImageView) rootView.findViewById(R.id.takePic);
		captureOverlayView = (ImageView) rootView.findViewById(R.id.capture_overlay);
		topBtnLayout = (RelativeLayout) rootView.findViewById(R.id.top_btn_rl);
		topListLayout = (RelativeLayout) rootView.findViewById(R.id.top_list_rl);
		bottomLeftBtnLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_left_btn_rl);
		bottomRightBtnLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_right_btn_rl);
		bottomListLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_list_rl);
		watermarkView = (ImageView) rootView.findViewById(R.id.iv_watermark);
	}

	public 	View getRootView() {
		return rootView;
	}

	/**
	 * 是否拦截返回按键
	 */
	public boolean shouldInterceptBack() {
		// Returning false lets the back key take its normal course.
		return false;
	}

	/**
	 * 界面被隐藏
	 */
	public void onHide() {
	}


	/**
	 * Returns false, meaning the result is not consumed here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
