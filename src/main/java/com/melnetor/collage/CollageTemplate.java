package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageTemplate extends StreamTemplate {
	private static boolean fbLockDisabled = false;
	
	private double aspectRatio = 0;
	private RectF []cellRects = null;
	private String []coverNames = null;
	private EmojiTemplateLoader emojiGenerator = null;
	private String []cellImageNames = null;

	public int shareLock = 0;
	
	public CollageTemplate(Context context, String templateBasePath) {
		super(context, templateBasePath);
	}

	/**
	 * Static, so after this call every template loaded later ignores fb_share_lock. Templates that
	 * already hold the lock keep it until refreshTemplates clears it.
	 */
	static void disableFbShareLock() {
		fbLockDisabled = true;
	}
	
	/**
	 * Returns 0 if the config is missing or unreadable.
	 */
	public double getAspectRatio() {
		loadConfig();
		return aspectRatio;
	}
	
	/**
	 * get cell aspect ratio
	 * @param index index of cell, beginning with 0
	 * @return aspectRatio > 0 on success, -1 for failure (cell does not exist)
	 */
	public double getCellAspectRatio(int index) {
		loadConfig();
		
		if (cellRects == null) {
			return -1;
		}
		
		if (index >= 0 && index < cellRects.length) {
			RectF cell = cellRects[index];
			return cell.width() / cell.height();
		}
		
		return -1;
	}
	
	public int getCellCount() {
		loadConfig();
		if (cellRects == null) {
			return -1;
		} else {
			return cellRects.length;
		}
	}
	
	/**
	 * get cell rectangles as a reference.
	 * BE CAREFUL NOT TO MODIFY ANY ELEMENT OF THIS ARRAY, it will make unpredictable behavior.
	 */
	public RectF[] getCellRects() {
		// Can be null when config.json is missing or invalid.
		loadConfig();
		return cellRects;
	}
	
	public boolean hasCovers() {
		loadConfig();
		return coverNames != null;
	}
	
	/**
	 * Returns one entry per cell, and cells that name the same cover share a single Bitmap, so
	 * recycling one affects all of them. Empty names give null.
	 */
	public Bitmap[] loadCoverBitmaps() {
		loadConfig();
		if (coverNames == null) {
			return null;
		}

		Bitmap []covers = new Bitmap[coverNames.length];
		for (int i=0; i<coverNames.length; i++) {
			
			// avoid loading same bitmaps multiple times
			for (int j=0; j<i; j++) {
				if (coverNames[i].equals(coverNames[j])) {
					covers[i] = covers[j];
				}
			}
			
			if (covers[i] == null) {
				covers[i] = loadCoverBitmap(i);
			}
		}
		
		return covers;
	}
	
	public Bitmap loadCoverBitmap(int index) {
		loadConfig();
		
		if (coverNames == null) {
			return null;
		} else if (coverNames[index].isEmpty()) {
			return null;
		} else {
			return loadSampledBitmap(path + "/" + coverNames[index]);
		}
	}
	
	public Bitmap loadCellBitmap(int index) {
		return loadBitmap("cell" + index + ".png");
	}
	
	public Bitmap loadGeneratedCellBitmap(int index) {
		loadConfig();
		
		if (emojiGenerator == null) {
			return null;
		}
		if (cellImageNames == null) {
			generateCellImageNames();
		}
		// Generated names are full paths, unlike cover names, which are relative to the template
		// path.
		return loadSampledBitmap(cellImageNames[index]);
	}
	
	public String[] getCellImageNames() {
		loadConfig();
		return cellImageNames;
	}
	
	/**
	 * a collage template can be set to generate emoji patterns automatically
	 */
	public void generateCellImageNames() {
		loadConfig();
		if (emojiGenerator == null) {
			return;
		}
		
		cellImageNames = emojiGenerator.pickRandom(getCellCount());
	}
	
	public boolean isShareLocked() {
		loadConfig();
		return shareLock != 0;
	}

	public int getShareLock() {
		return shareLock;
	}
	
	/**
	 * Parses only once, and cellRects being non-null marks success. A parse that throws midway
	 * clears cellRects and coverNames, so it tries again on the next call; aspectRatio may stay set.
	 */
	private synchronized void loadConfig() {
		if (path == null) {
			return;
		}
		if (cellRects != null) {
			return;
		}
		
		String jsonString = readText("config.json");
		if (jsonString == null) {
			return;
		}
		
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			aspectRatio = jsonObj.getDouble("aspect_ratio");

			// load cells
			JSONArray jsonArray = jsonObj.getJSONArray("cells");
			int cellCount = jsonArray.length();
			cellRects = new RectF[cellCount];
			for (int i=0; i<cellCount; i++) {
				JSONArray rectJson = jsonArray.getJSONArray(i);
				
				cellRects[i] = new RectF();
				// Config x coordinates are fractions of the width, so multiplying by the aspect
				// ratio puts both axes in height units, where the height is 1.
				cellRects[i].left = (float)(rectJson.getDouble(0) * aspectRatio);
				cellRects[i].top = (float)(rectJson.getDouble(1));
				cellRects[i].right = (float)(rectJson.getDouble(2) * aspectRatio);
				cellRects[i].bottom = (float)(rectJson.getDouble(3));
			}
			
			// load covers
			if (jsonObj.has("covers")) {
				JSONArray coverJson = jsonObj.getJSONArray("covers");
				coverNames = new String[cellCount];
				// Expects exactly one cover entry per cell; a shorter array throws JSONException.
				for (int i=0; i<cellCount; i++) {
					coverNames[i] = coverJson.getString(i);
				}
			}
			
			if (jsonObj.has("emoji") && jsonObj.getBoolean("emoji")) {
				emojiGenerator = new EmojiTemplateLoader(context);
			}
			
			if (jsonObj.has("fb_share_lock") && !fbLockDisabled) {
				// Can only set the lock, never clear it; a false value leaves shareLock as it was.
				shareLock = jsonObj.getBoolean("fb_share_lock") ? 1 : shareLock;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cellRects = null;
			coverNames = null;
		}
	}
}
