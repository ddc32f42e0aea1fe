/*
 * Wraps a typeface loaded from the app's assets and exposes it through TypefaceProvider, along
 * with its file name without the extension. Equality compares that name with the other object's
 * string form.
 */
package com.rendalia.selfie.statictemplate.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.rendalia.selfie.mv.utils.reshelper.font.TypefaceProvider;

public class AssetFont implements TypefaceProvider {
    protected String name;
    protected String suffix;
    protected Typeface typeface;
    protected boolean enabled = false ;
    public AssetFont(Context context, String typefacePath, String name) {

        typeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
        // A non-empty name must contain a dot, or substring throws; "Roboto.ttf" gives name
        // "Roboto" and suffix ".ttf".
        if(!TextUtils.isEmpty(name)){
            this.name = name.substring(0,name.indexOf("."));
            this.suffix = name.substring(name.indexOf("."));
        }

    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public String getFontName() {
        return this.name;
    }


    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if(TextUtils.isEmpty(name)){
            return false;
        }
        return name.equals(obj.toString());
    }
}
