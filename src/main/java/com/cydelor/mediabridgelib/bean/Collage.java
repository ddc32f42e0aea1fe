/*
 * Describes a collage layout read lazily from config.json under its root: cell rectangles in two
 * coordinate forms, an overall aspect ratio and optional per-cell cover image names, plus icon and
 * thumbnail bitmaps. The ratio, cell, cover, emoji and isLock getters first call the synchronized
 * loadConfig. It parses once and then returns early while mCells is set. A missing file or bad
 * JSON leaves mCells null, so the next such getter tries again. createCovers builds bitmaps from
 * the parsed names and shares one Bitmap among cells that name the same file.
 */
package com.cydelor.mediabridgelib.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.cydelor.crypto.DecryptingFileInputSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collage extends DecryptingFileInputSource {
	private static final String CONFIG_FILE = "config.json";
	protected static final String ICON_WHITE = "icon_white.png";
	protected static final String ICON_BLACK = "icon_black.png";
	public static final int LOCK_TYPE_NONE = 0x0000;
	public static final int LOCK_TYPE_FB = 0x0001;

	public Collage(Context context, String root) {
		super(context, root);
	}

	/**
	 * Stays 1 when config.json has no aspect_ratio key or cannot be read.
	 */
	private double mAspectRatio = 1;
	/**
	 * Also serves as the loaded marker: loadConfig returns early once this is non-null.
	 */
	private RectF[] mCells = null;
	private RectF[] mCellsWithOutAspect = null;
	private String[] mCovers = null;
	private String[] mEmojis = null;

	public int lockType = LOCK_TYPE_NONE;

	private static boolean isFacebookUnlock = false;

	static void openFacebookLock() {
		isFacebookUnlock = true;
	}

	public double getAspectRatio() {
		loadConfig();
		return mAspectRatio;
	}

	/**
	 * Uses the aspect-scaled cell: with aspect 1.5 and cell entry [0, 0, 0.5, 1] the stored width
	 * is 0.75 and the height is 1, giving 0.75; -1 means not loaded or index out of range.
	 */
	public double getAspectRatio(int index) {
		loadConfig();
		if (mCells == null)
			return -1;
		if (index < 0 || index >= mCells.length)
			return -1;
		return mCells[index].width() / mCells[index].height();
	}

	public int getCellsCount() {
		loadConfig();
		if (mCells == null)
			return -1;
		return mCells.length;
	}

	public RectF[] getCells() {
		loadConfig();
		return mCells;
	}
	public RectF[] getCellsWithOutAspect() {
		loadConfig();
		return mCellsWithOutAspect;
	}

	/**
	 * Reads mCovers without loading the config, so it reports false until some loading getter such
	 * as getCells has run.
	 */
	public boolean hasMask() {
		return mCovers != null;
	}

	public Bitmap[] createCovers() {
		loadConfig();
		if (mCovers == null)
			return null;
		Bitmap[] bitmaps = new Bitmap[mCovers.length];
		// Cells whose cover name matches an earlier cell reuse that cell's Bitmap object instead
		// of decoding the file again; an empty name still yields null for every such cell.
		for (int i = 0; i < mCovers.length; ++i) {
			for (int j = 0; j < i; ++j) {
				if (mCovers[i].equals(mCovers[j])) {
					bitmaps[i] = bitmaps[j];
				}
			}
			if (bitmaps[i] == null)
				bitmaps[i] = createCellCover(i);
		}
		return bitmaps;
	}

	/**
	 * cellIndex is not range-checked and must lie in 0..count-1; an empty cover name means the
	 * cell has no cover and gives null.
	 */
	public Bitmap createCellCover(int cellIndex) {
		loadConfig();
		if (mCovers == null)
			return null;
		if (mCovers[cellIndex].isEmpty())
			return null;
		return createBitmap(mRoot + "/" + mCovers[cellIndex]);
	}

	public Bitmap createCellThumb(int cellIndex) {
		// Needs no config: the file name comes from the index alone, e.g. index 2 reads cell2.png.
		return createBitmapScaledByDPI("cell" + cellIndex + ".png");
	}

	public String[]	getEmojis() {
		loadConfig();
		return mEmojis;
	}

	public boolean isLock() {
		loadConfig();
		return lockType != LOCK_TYPE_NONE;
	}

	public int getLockType() {
		return lockType;
	}

	synchronized private void loadConfig() {
		if (mRoot == null)
			return;

		if (mCells != null)
			return;

		String jsonString = loadStringFile(Collage.CONFIG_FILE);
		if (jsonString == null)
			return;

		try {
			JSONObject js = new JSONObject(jsonString);
			mAspectRatio = js.optDouble("aspect_ratio", 1);
			JSONArray cells = js.getJSONArray("cells");
			int count = cells.length();
			mCells = new RectF[count];
			mCellsWithOutAspect = new RectF[count];
			// Each cell entry is [left, top, right, bottom]; with aspect 1.5, [0.2, 0, 0.6, 1]
			// becomes left 0.3 and right 0.9 in mCells, while mCellsWithOutAspect keeps 0.2 and
			// 0.6.
			for (int i = 0; i < count; ++i) {
				JSONArray rect = cells.getJSONArray(i);
				mCells[i] = new RectF();
				// left and right are relative to width. Push them into aspect ratio range.
				mCells[i].left = (float)(rect.getDouble(0) * mAspectRatio);
				mCells[i].top = (float)rect.getDouble(1);
				mCells[i].right = (float)(rect.getDouble(2) * mAspectRatio);
				mCells[i].bottom = (float)rect.getDouble(3);

				mCellsWithOutAspect[i] = new RectF();
				mCellsWithOutAspect[i].left = (float)(rect.getDouble(0));
				mCellsWithOutAspect[i].top = (float)rect.getDouble(1);
				mCellsWithOutAspect[i].right = (float)(rect.getDouble(2));
				mCellsWithOutAspect[i].bottom = (float)rect.getDouble(3);
			}

			if (js.has("covers")) {
				JSONArray covers = js.getJSONArray("covers");
				// Sized to the cell count: a covers array shorter than cells throws and resets
				// everything, and extra entries are ignored.
				mCovers = new String[count];
				for (int j = 0; j < count; j++) {
					mCovers[j] = covers.getString(j);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Clearing the arrays undoes a partial parse so the next getter re-reads the file;
			// mAspectRatio keeps any value already parsed.
			mCells = null;
			mCellsWithOutAspect = null;
			mCovers = null;
		}
	}

	public Bitmap getIcon(boolean isTop) {
		if (isTop) {
			return createBitmapScaledByDPI(ICON_WHITE);
		} else {
			return createBitmapScaledByDPI(ICON_BLACK);
		}
	}

	@Override
	public StateListDrawable getStateListThumbnail() {
		// Generate StateListDrawable for thumbnail about selected.
		Bitmap bmThumb = createBitmapScaledByDPI("thumb.png");
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the empty catch-all set must
		// be added last; all three states show the same thumbnail.
		states.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(mContext.getResources(),
				bmThumb));
		states.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(mContext.getResources(),
				bmThumb));
		states.addState(new int[] {}, new BitmapDrawable(mContext.getResources(), bmThumb));
		return states;
	}

}
