package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An item whose files live in one folder: an absolute path on disk, or a path in the app's assets
 * (such as "stamps/emojis").
 */
public class AssetItem {
    protected Context context;
    protected String path;

    public AssetItem(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    private InputStream open(String name) throws IOException {
        String file = path + "/" + name;
        return file.startsWith("/") ? new FileInputStream(file) : context.getAssets().open(file);
    }

    /** The folder's file as UTF-8 text, or null when it can't be read. */
    protected String loadText(String name) {
        try (InputStream in = open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** The folder's picture, or null when it can't be read. */
    protected Bitmap loadBitmap(String name) {
        try (InputStream in = open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The folder's thumbnail, thumb.png, or null when it can't be read. */
    public Bitmap getThumbnail() {
        return loadBitmap("thumb.png");
    }
}
