/*
 * Shader configuration for a frame effect plus layout settings: a fit mode, a scale type that
 * defaults to fit_center, and an active flag that FrameFilter.setWatermark reads to choose between
 * rebuilding its effects and only refreshing the scale type.
 */
package com.melnetor.frame;

import android.content.Context;

import com.melnetor.shader.ShaderConfig;

import org.json.JSONArray;

public class Frame extends ShaderConfig {
	
	private int fitMode = 1;
	private String scaleType = "fit_center";
	private boolean active = false;

	public Frame(Context context, String assets) {
		super(context, assets);
	}

	public Frame(Context context, String vs, String fs, JSONArray cs) {
		// Passes no asset path and fills the inherited shader fields directly.
		super(context, null);
		
		vertexShader = vs;
		fragmentShader = fs;
		uniforms = cs;
	}

	public int getFitMode() {
		return fitMode;
	}

	public void setFitMode(int fitMode) {
		this.fitMode = fitMode;
	}

	public void setScaleType(String scaleType) {
		this.scaleType = scaleType;
	}
	
	public String getScaleType() {
		return scaleType;
	}

	public void activate() {
		active = true;
	}
	
	public void deactivate() {
		active = false;
	}
	
	public boolean isActive() {
		return active;
	}
}
