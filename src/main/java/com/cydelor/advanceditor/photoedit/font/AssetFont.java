/*
 * Wraps a font stored in the app's assets as a FontItem. The constructor loads
 * "<name>/typeface.ttf" through the asset manager. The folder name alone drives the display name,
 * the thumbnail URI, toString and equality. The ready flag starts false and is protected, so
 * subclasses can reach it.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;

public class AssetFont implements FontItem {
    protected Typeface typeface;
    protected boolean ready = false;
    protected String folderName;

    public AssetFont(Context context, String name, String folderName) {
        typeface = Typeface.createFromAsset(context.getAssets(), name + "/typeface.ttf");
        this.folderName = folderName;
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    public String getFontDir() {
        return "font" + File.separator + folderName;
    }

    @Override
    public String getName() {
        return folderName;
    }

    @Override
    public String getThumbPath() {
        return "file:///android_asset/" + getFontDir() + File.separator + "thumb.png";
    }

    @Override
    public String toString() {
        return folderName;
    }

    @Override
    public boolean equals(Object obj) {
        // An empty or null folder name matches nothing. Otherwise any object whose toString equals
        // the folder name is equal, including another font item or a plain string.
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }
        return folderName.equals(obj.toString());
    }
}
