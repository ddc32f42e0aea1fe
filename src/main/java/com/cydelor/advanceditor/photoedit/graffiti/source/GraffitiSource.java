/*
 * Common base for graffiti packs. It holds the application context, name and path, plus the type
 * and item list parsed from the pack's config. Subclasses decide how that config and the bitmaps
 * are read.
 */
package com.cydelor.advanceditor.photoedit.graffiti.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;

/**
 * Abstraction of source of graffiti bitmaps.
 */
public abstract class GraffitiSource {
    Context context;
    String name;
    /**
     * Stays -1 until a config is parsed successfully.
     */
    int type = -1;
    String path;
    boolean loaded = false;
    boolean local = false;
    JSONArray items;

    public GraffitiSource(Context context, String path) {
        this.context = context.getApplicationContext();
        this.path = path;
        // loadConfig runs before the subclass constructor body, so it can rely on context and path
        // but not on name or subclass field initializers.
        loadConfig();
    }

    public abstract String getName();

    public final int getType() {
        return type;
    }

    protected abstract void loadConfig();

    /**
     * Load bitmaps from source.
     *
     * @return Bitmap array, maybe null.
     */
    public abstract Bitmap[] loadBitmaps();

    public final boolean isLoaded() {
        return loaded;
    }

    @Override
    public final String toString() {
        return name;
    }

    @Override
    public final boolean equals(Object object) {
        // Sources match any object whose toString equals this name, a plain String included. An
        // empty or null name never matches.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String objectStr = object.toString();
        return name.equals(objectStr);
    }

    public boolean isLocal() {
        return local;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return path + File.separator + "thumb.png";
    }
}
