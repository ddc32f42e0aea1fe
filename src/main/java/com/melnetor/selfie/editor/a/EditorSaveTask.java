/*
 * Base editor save task that holds an output file path and can delete it; prepare, save, cancel
 * and release do nothing here, and VideoSaveTask overrides save.
 */
package com.melnetor.selfie.editor.a;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;

public class EditorSaveTask {

    String filePath = null;
    /**
     * Set to true by VideoSaveTask when a save starts.
     */
    boolean saved = false;

    public void setFilePath(String path)
    {
        filePath = path;
    }

    public void prepare() {}

    public void save(String srcPath, final Activity activity, final OnSaveListener listener) {}

    public void cancel() {}

    public void deleteFile()
    {
        // Nothing is deleted for an empty path or a missing file, and the result of delete is
        // ignored.
        if (!TextUtils.isEmpty(filePath)) {
            File saveFile = new File(filePath);
            if (saveFile.exists()) {
                saveFile.delete();
            }
        }
    }

    public void release() {}

    public interface OnSaveListener {
        void onSaved(String outputPath);
    }
}
