/*
 * Base saver that keeps a file path and a saving flag for subclasses to use. Its save, cancel and
 * finish hooks do nothing here, so a subclass such as VideoSaver has to supply the saving work.
 */
package com.melnetor.selfie.editor.save;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;

public class MediaSaver {
	String path = null;
	
    boolean saving = false;

    public interface SaveCallback{
        void onSaved(String path);
    }
    
	public void setPath(String path){
		this.path = path;
	}
	
	/**
	 * Deletes the file at the path given to setPath. A null or empty path, or a file that does not
	 * exist, is skipped.
	 */
	public void deleteFile(){
		if(!TextUtils.isEmpty(path)){
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * Saves the file, refreshes the gallery and returns the saved path.
	 * @param path source file path to save
	 * @param activity used for the ui thread callback
	 * @param callback receives the saved path, or null on failure
	 */
    public void save(final String path, Activity activity, SaveCallback callback) {
    	
    }

    public void cancel() {
    	
    }

    public void onSaveFinished(){}

    public void onSaveFailed(){}
}
