/*
 * Base saver that stores a target path and a busy flag. Its prepare, save, onSuccess and onFailure
 * bodies are empty, so subclasses such as MediaSaver supply the saving.
 */
package com.melnetor.selfie.editor.helper;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;

public class TempFileSaver {

    String path = null;
    boolean busy = false;

    public void prepare() {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void save(String src, final Activity context, final SaveCallback listener) {
    }

    public void onSuccess() {

    }

    public void onFailure() {

    }

    public void deleteFile() {
        // An empty or null path skips deletion, and a missing file is ignored.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static interface SaveCallback {
        public void onResult(String path);
    }
}
