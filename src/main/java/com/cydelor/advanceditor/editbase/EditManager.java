/*
 * Owns the image being edited. It decodes a source within a size cap and wraps it in an
 * EditBitmap, and it also holds the disk-backed EditHistory and an optional FaceProcessor
 * listener. Every accepted bitmap goes through setBitmapInternal, which lets the listener process
 * it first and then recycles and replaces the previous EditBitmap. release recycles the bitmap,
 * resets and drops the listener and clears the history, after which getHistory returns null.
 */
package com.cydelor.advanceditor.editbase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.a.FaceProcessor;
import com.cydelor.advanceditor.editbase.util.BitmapUtils;
import com.cydelor.advanceditor.editbase.util.DeviceMemory;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.beautyedit.edit.EditBitmap;

/**
 * 
 * 编辑管理类
 * 
 */
public class EditManager {

	/**
	 * These name and strength fields start as the literal string "null", not as a Java null.
	 */
	public String filterName = "null";
	public String stickerName = "null";
	public String beautyName = "null";
	public String makeupName = "null";
	public String frameName = "null";
	public String textName = "null";
	public String effectName = "null";
	public String imageTag = "null";
	public String cropName = "null";
	public String adjustName = "null";
	public String sourceName = "null";
	public String whitenStrength = "null";
	public String trimStrength = "null";
	public String fleckerStrength = "null";
	public String beautyStrength = "null";
	public String strength = "null";
	public String oneKeyLevel = "null";

	public float defaultAlpha = 70f;

    /**
     * Passed to the decoders as both the maximum width and the maximum height; the constructor
     * lowers it on low-memory devices.
     */
    private int maxImageSize = 1600;

    private int editMode = 0;

	private Context context = null;

	private EditBitmap editBitmap = null;

	private FaceProcessor listener = null;

	private EditHistory history;

	private Activity activity = null;

	public EditManager(Context context) {
		this.context = context;
		history = new EditHistory(context);
        // RAM tiers: at most 512 MB gives 1024, at most 1 GB gives 1200, and anything larger keeps
        // 1600.
        if (!DeviceMemory.isRamAbove512Mb()) {
            maxImageSize = 1024;
        } else if (!DeviceMemory.isRamAbove1Gb()) {
            maxImageSize = 1200;
        }
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public EditHistory getHistory() {
		return history;
	}

	public void setListener(FaceProcessor l) {
		listener = l;
	}

	public FaceProcessor getListener() {
		return listener;
	}

	public void notifyReset() {
		if (listener != null) {
			listener.reset();
		}
	}

	@SuppressWarnings("unused")
	public boolean loadFromUri(Uri uri) {
        Bitmap srcBmp = BitmapUtils.decodeUriOriented(uri, context, maxImageSize, maxImageSize);
		return setBitmap(srcBmp);
	}

	public boolean loadFromPath(String path) {
        Bitmap srcBmp = BitmapUtils.decodeFileOriented(path, maxImageSize, maxImageSize);
		return setBitmap(srcBmp);
	}

	public synchronized boolean setBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		// A null bitmap is rejected above with false. An accepted one has its dimensions made even
		// before it is wrapped.
		setBitmapInternal(BitmapUtils.makeEvenSize(bitmap));
        return true;
	}

	public EditBitmap getEditBitmap() {
		return editBitmap;
	}

	public boolean hasBitmap() {
        return editBitmap != null && editBitmap.getBitmap() != null;
    }

	public void reset() {
		// Only the EditBitmap is reset; the history and listener are left as they are.
		finishEdit(true);
	}

	public void release() {
		if (editBitmap != null) {
			editBitmap.recycle();
			editBitmap = null;
		}
		if (listener != null) {
			listener.reset();
			listener = null;
		}
		if (history != null) {
			history.clear();
			history = null;
		}
	}

	private void finishEdit(boolean quit) {
		if (quit && editBitmap != null) {
			editBitmap.reset();
		}
	}

	public void setBitmapInternal(Bitmap bitmap) {
		if (bitmap != null) {
			if (listener != null) {
				// The listener sees the new bitmap before the old EditBitmap is recycled and the
				// new one is created.
				listener.processBitmap(bitmap);
			}
			if (editBitmap != null) {
				editBitmap.recycle();
				editBitmap = null;
			}
			editBitmap = new EditBitmap(bitmap);
		}
	}

	public void setEditMode(int mode) {
		// Setting the mode already in effect does nothing, so no log line is written.
		if (mode == editMode) {
			return;
		}
		editMode = mode;
        LogUtil.logVerbose("EditManager", "setEditMode -----< mode=%d", mode);
	}

	public int getEditMode() {
        return editMode;
    }

	public synchronized void updateBitmap(Bitmap bitmap) {
		// This needs a bitmap to have been set, because editBitmap is null before that and after
		// release.
		editBitmap.setBitmap(bitmap);
	}

	@SuppressWarnings("unused")
	public Bitmap getBitmap(EditEngine engine) {
        // The engine produces the snapshot; the manager's own bitmap is not consulted.
        return engine.createSnapshot();
	}

}
