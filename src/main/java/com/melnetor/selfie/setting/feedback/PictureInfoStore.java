/*
 * Stores two image paths, an image and its source image, in the "PictureInfo" preferences through
 * a single lazily created instance. Setting an empty or null path removes the key, and the getters
 * return an empty string when a key is absent.
 */
package com.melnetor.selfie.setting.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PictureInfoStore {

	private static PictureInfoStore instance;
	/**
	 * Static and set once, from the first context passed in; contexts passed later are not used.
	 */
	private static SharedPreferences prefs;
	
	private PictureInfoStore(Context context){
		if(prefs == null){
			prefs = context.getSharedPreferences("PictureInfo", Context.MODE_PRIVATE);
		}
	}
	
	public static PictureInfoStore getInstance(Context context){
		if(instance == null){
			instance = new PictureInfoStore(context);
		}
		return instance;
	}
	
	public void setImagePath(String imgPath){
		if(TextUtils.isEmpty(imgPath)){
			prefs.edit().remove("image").apply();
		}else{
			prefs.edit().putString("image", imgPath).apply();
		}
	}
	
	public void setSourceImagePath(String sourceImgPath){
		if(TextUtils.isEmpty(sourceImgPath)){
			prefs.edit().remove("source_image").apply();
		}else{
			prefs.edit().putString("source_image", sourceImgPath).apply();
		}
	}
	
	public String getImagePath(){
		return prefs.getString("image", "");
	}
	
	public String getSourceImagePath(){
		return prefs.getString("source_image", "");
	}
}
