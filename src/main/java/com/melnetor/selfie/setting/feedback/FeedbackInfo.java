/*
 * Collects device details for a feedback report once, at construction: screen size, the first CPU
 * line, memory lines, external storage, language and country code. It also carries the email,
 * description and image paths the activity sets before sending. The GPU name is filled in later by
 * a renderer attached to a GLSurfaceView in the activity's layout, so the constructor needs that
 * layout already set and the activity must forward pause and resume to the view. Separate static
 * helpers read the app version and record in preferences which version the app was updated from.
 */
package com.melnetor.selfie.setting.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.melnetor.selfie.R;
import com.melnetor.selfie.AppConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FeedbackInfo {
	
	private static final String TAG = "FeedbackInfo";
	
	public final String brand = Build.BRAND;
	public final String model = Build.MODEL;
	public final String osVersion = Build.VERSION.RELEASE;
	public final String screenSize;
	public final String cpuName;
	public final String memInfo;
	public final String availableStorage;
	public final String totalStorage;
	public final String language;
	public final String channel;

	private GLSurfaceView glView;
	private String description;
	private String email;
	private List<String> imagePaths;
	
	/**
	 * Static, so all instances share it and it holds the last renderer name seen; it stays null
	 * until the first GL surface has been created.
	 */
	private static String gpuInfo;
	
	/**
	 * Any exception from these steps propagates, and the activity then keeps its FeedbackInfo
	 * null.
	 */
	public FeedbackInfo(Activity activity) throws Exception {
		screenSize = readScreenSize(activity);
		cpuName = readCpuName();
		initGlRenderer(activity);
		memInfo = readMemInfo();
		availableStorage = getAvailableStorage(activity.getApplicationContext());
		totalStorage = getTotalStorage(activity.getApplicationContext());
		language = Locale.getDefault().getLanguage();
		channel = AppConfig.getInstance().getCountryCode();
		// The version values are only logged here and are not kept in any field.
		Log.i(TAG,"getAppVersion:"+getAppVersion(activity.getApplicationContext()));
		Log.i(TAG,"getUpdateFromVersion:"+getUpdateVersion(activity.getApplicationContext()));
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	void setImagePaths(List<String> paths) {
		this.imagePaths = paths;
	}
	
	public List<String> getImagePaths() {
		return imagePaths;
	}
	
	// first two lines of /proc/meminfo (total and free memory)
	private String readMemInfo() {
		String memTotal = null;
		String memFree = null;
		String v = "/proc/meminfo";
		FileReader localFileReader;
		try {
			localFileReader = new FileReader(v);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			memTotal = localBufferedReader.readLine();
			memFree = localBufferedReader.readLine();
			localBufferedReader.close();
		} catch (IOException e) {
		}
		// If the file cannot be read both parts stay null and the result is the text "null null".
		Log.i(TAG, memTotal + " " + memFree);
		return memTotal + " " + memFree;
	}
	
	private String readScreenSize(Activity activity) {

		String items = activity.getWindowManager().getDefaultDisplay().getWidth()
				+ "*" + activity.getWindowManager().getDefaultDisplay().getHeight();
		
		Log.i(TAG, "获得手机屏幕宽高："+items);

		return items;
	}

	private String readCpuName() {

		String cpuName = null;
		String v = "/proc/cpuinfo";
		FileReader localFileReader;
		try {
			localFileReader = new FileReader(v);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			// Only the first line of /proc/cpuinfo is kept; a read failure leaves the value null.
			cpuName = localBufferedReader.readLine();
			localBufferedReader.close();
		} catch (IOException e) {

		}
		Log.i(TAG, "mCpuName:" + cpuName);
		return cpuName;
	}

	private void initGlRenderer(Activity activity) {
		glView = activity.findViewById(R.id.gl_view);
		GLSurfaceView.Renderer mGlRender = new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				// Runs on the GL thread when the surface is created, after the constructor has
				// returned, so getDeviceInfo called before then includes "null" for the GPU.
				Log.i(TAG, "GpuInfo:" + gl.glGetString(GL10.GL_RENDERER));
				gpuInfo = gl.glGetString(GL10.GL_RENDERER);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {

			}

			@Override
			public void onDrawFrame(GL10 gl) {

			}
		};
		glView.setRenderer(mGlRender);
	}

	private String getAvailableStorage(Context aContext) {
		String isSdCardExist = Environment.getExternalStorageState();
		String memTotal = null;
		
		if (isSdCardExist.equals(Environment.MEDIA_MOUNTED)) {
			String str1 = Environment.getExternalStorageDirectory().toString();
			StatFs localStatFs1 = new StatFs(str1);
			localStatFs1.restat(str1);
			// Free space is the available block count times the block size, for example 1000
			// blocks of 4096 bytes give 4,096,000 bytes before formatting; an unmounted card
			// leaves the result null.
			long totalcount = localStatFs1.getAvailableBlocks();
			long totalBlocks = localStatFs1.getBlockSize();
			long totalAvailable = totalcount * totalBlocks;
			memTotal = Formatter.formatFileSize(aContext, totalAvailable);
		}
		
		return memTotal;
	}
	
	private String getTotalStorage(Context aContext) {
		String isSdCardExist = Environment.getExternalStorageState(); 
		String memTotal = null;
		
		if (isSdCardExist.equals(Environment.MEDIA_MOUNTED)) {
			String str1 = Environment.getExternalStorageDirectory().toString();
			StatFs localStatFs1 = new StatFs(str1);
			localStatFs1.restat(str1);
			
			// Same computation as getAvailableStorage, but with the total block count instead of
			// the available one.
			long totalcount = localStatFs1.getBlockCount();
			long totalBlocks = localStatFs1.getBlockSize();
			long totalAvailable = totalcount * totalBlocks;
			memTotal = Formatter.formatFileSize(aContext, totalAvailable);
		}
		
		return memTotal;
	}
	
	public static String getAppVersion(Context context) {
		String version = null;   
        PackageManager packageManager = context.getPackageManager();  
        PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
        version = packageInfo.versionName;  
        return version;  
	}
	
	public String getUpdateVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences("FeedbackInfo", Context.MODE_PRIVATE);
		return sp.getString("updateVersion", null);
	}
	
	/**
	 * Records a version change by moving the stored version to updateVersion. For example, a
	 * stored "1.0" with "1.1" installed leaves currentVersion "1.1" and updateVersion "1.0"; on
	 * first run the old value is null, so updateVersion ends up with no value and getUpdateVersion
	 * returns null.
	 */
	public static void updateVersionRecord(Context context) {
		SharedPreferences sp = context.getSharedPreferences("FeedbackInfo", Context.MODE_PRIVATE);
		String currentV = getAppVersion(context);
		String preCurr = sp.getString("currentVersion", null);
		// Nothing is written when the version is unchanged, so repeated calls keep the recorded
		// previous version.
		if(currentV.equals(preCurr)) {
			return;
		}
		sp.edit().putString("currentVersion", currentV).apply();
		sp.edit().putString("updateVersion", preCurr).apply();
	}
	
	void pauseGl(){
		if(glView != null) {
			glView.onPause();
		}
	}
	
	void resumeGl(){
		if(glView != null) {
			glView.onResume();
		}
	}

	public String getDeviceInfo() {	
		// Values are joined with no separator, and any null part appears as the text "null".
		return screenSize+ cpuName + gpuInfo + memInfo + totalStorage + availableStorage;
	}
}
