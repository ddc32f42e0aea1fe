/*
 * Wraps a font kept in a directory on disk as a FontItem. The constructor loads "typeface.ttf"
 * from that directory, and the thumbnail is "thumb.png" beside it. The supplied font name, not the
 * path, serves as the display name, the toString result and the equality key.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;

public class FileFont implements FontItem {
    private Typeface typeface;
    private boolean ready = false;
    private String dirPath = null;
    private String name;

    public FileFont(Context context, String dirPath, String fontName) {
        this.dirPath = dirPath;
        try {
            this.typeface = Typeface.createFromFile(dirPath + File.separator + "typeface.ttf");
            // A RuntimeException from createFromFile, such as for an unreadable file, is caught
            // and logged. That leaves typeface null and ready false, so callers must check isReady
            // before using the typeface.
            this.ready = this.typeface != null;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        this.name = fontName;
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    public String getDirPath() {
        return dirPath;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getThumbPath() {
        return getDirPath() + File.separator + "thumb.png";
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // An empty or null name matches nothing. Otherwise any object whose toString equals the
        // name counts as equal.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.equals(obj.toString());
    }
}
