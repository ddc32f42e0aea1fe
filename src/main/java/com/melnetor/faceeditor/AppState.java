/*
 * Holds process-wide state in one lazily created instance: context, screen size, feature flag,
 * update response and the current editor. The static block loads the native libraries and builds
 * resourceDir under external storage before any of it is used.
 */
package com.melnetor.faceeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ixtanex.hz.selfportrait.editor.EditorActivity;
import com.umeng.update.UpdateResponse;

public class AppState {
	public Context context = null;
	public static final String resourceDir;
	
	public int screenWidth = 0;
	public int screenHeight = 0;
	public boolean featureEnabled = false;
	private SharedPreferences prefs = null;
	private String cacheKey = null;
	private int cacheIndex = -1;
	
	private static AppState instance = null;
	public UpdateResponse updateResponse = null;
	public EditorActivity editorActivity = null;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static AppState getInstance() {
		if (instance == null)
			instance = new AppState();
		return instance;
	}
	
	static {
		System.loadLibrary("FacialOutline");
		System.loadLibrary("makeupengine");
		resourceDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HerCamera/.res";
	}

	private AppState() {
	}
	
}
