/*
 * AssetItem for one stamp whose image is the file stamp.png inside its path. Both its text form
 * and its equality come from path alone.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 
 * An Stamp is an asset item with stamp.png
 *
 */
public class Stamp extends AssetItem {
    
    public Stamp(Context context, String name) {
        super(context, name);
    }

    /**
     * Get the stamp bitmap
     * @return
     */
    public Bitmap getStampBitmap() {
        return loadBitmap("stamp.png");
    }
    
    @Override
    public String toString() {
        return path;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof Stamp)) {
            return false;
        }
        Stamp s = (Stamp) o;
        // Two Stamp objects built from the same path are equal, whichever group created them.
        return path.equals(s.path);
    }
    
}
