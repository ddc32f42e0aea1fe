/*
 * Wraps a typeface read from a typeface.ttf file inside a given directory, together with a display
 * name. That name is used as-is for getFontName, for toString, and for equality against another
 * object's string form.
 */
package com.rendalia.selfie.statictemplate.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.rendalia.selfie.mv.utils.reshelper.font.TypefaceProvider;

import java.io.File;

public class FileFont implements TypefaceProvider {
    private  String directory = null ;
    private Typeface typeface;
    private String name ;
    private boolean enabled = false;

    public FileFont(Context context, String directory,String fontName){
        this.directory = directory;
        // If loading throws, typeface stays null; FontAdapter then treats the entry as not yet
        // available and shows its progress bar.
        try{
            this.typeface = Typeface.createFromFile(directory+File.separator+"typeface.ttf");
        }catch (RuntimeException e){
            e.printStackTrace();
        }

        this.name = fontName;

    }
    @Override
    public Typeface getTypeface() {
        return this.typeface;
    }

    @Override
    public String getFontName() {
        return this.name;
    }

    @Override
    public String toString(){
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if(TextUtils.isEmpty(name)){
            return false;
        }
        return name.equals(obj.toString());
    }
}
