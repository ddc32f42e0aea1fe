package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.Logger;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads emoji paths from the "collage/emojis" config and hands out random distinct picks.
 */
public class EmojiTemplateLoader extends StreamTemplate {
	
	private String[] emojiPaths;
	
	public EmojiTemplateLoader(Context context) {
		super(context, "collage/emojis");
		
		emojiPaths = null;
	}
	
	/**
	 * Runs once per instance; synchronized so concurrent callers do not both parse the config.
	 */
	private synchronized void loadConfig() {
		if(emojiPaths != null) 
			return;
		Logger.startTrace("loadConfig");	
		
		String text = readText("config.json");
		try {
			JSONObject json = new JSONObject(text);
			JSONArray emojis = json.getJSONArray("list");
			int count = emojis.length();
			String[] paths = new String[count];
			for(int i = 0; i < count; i++) {
				String filename = emojis.getString(i);
				// Entries are relative to the template folder, so "a.png" becomes
				// "collage/emojis/a.png".
				paths[i] = path + "/" + filename; 
			}
			emojiPaths = paths;
			
		} catch (JSONException e) {
			e.printStackTrace();
			emojiPaths = new String[0];
		}
		
		
		Logger.stopTrace("loadConfig");		
	}
	
	public String[] pickRandom(int count) {
		loadConfig();
		
		String[] res = new String[count];
		Random rand = new Random(System.currentTimeMillis());	
		int i = 0;
		// Loops until count distinct paths are found, so count must not exceed the number of
		// configured emojis. An empty list, as after a parse error, leaves every pick null.
		while(i < count && emojiPaths.length > 0) {
			float r = rand.nextFloat();
		
			// nextFloat is below 1, so the index stays within 0..length-1.
			String path = emojiPaths[(int) (r * emojiPaths.length)];
			
			// skip paths that were already picked
			boolean found = false;
			for(int j = 0; j < count; j++) {
				if(res[j]!=null && path.equals(res[j])) {
					found = true;
					break;
				}
			}
			if(!found) {
				res[i++] = path;
			}
		}
		return res;
	}	
}
