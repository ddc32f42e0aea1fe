/*
 * Graffiti pack bundled in the app's assets under graffiti/<name>/. The base constructor triggers
 * loadConfig, which reads config.json there into a type code and an array of entries. loadBitmaps
 * later decodes each entry's src image from the same folder. The thumbnail is addressed through
 * the android_asset file URL so a URL-based image loader can open it.
 */
package com.cydelor.advanceditor.photoedit.graffiti.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cydelor.advanceditor.editbase.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AssetsGraffiti extends GraffitiSource {
    public AssetsGraffiti(Context context, String name) {
        // The trailing separator lets loadConfig and loadBitmaps append file names directly.
        super(context, "graffiti" + File.separator + name + File.separator);
        this.name = name;
        Log.v("shop", "AssetsGraffiti:" + this.name);
        local = true;
    }

    @Override
    protected void loadConfig() {
        InputStream in = null;
        InputStreamReader reader = null;
        try {
            in = context.getAssets().open(path + "config.json");
            reader = new InputStreamReader(in);
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[512];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, count);
            }
            JSONObject object = new JSONObject(builder.toString());
            type = object.getInt("type");
            items = object.getJSONArray("graffiti");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(reader);
            FileUtils.closeQuietly(in);
        }
    }

    @Override
    public Bitmap[] loadBitmaps() {
        try {
            // If config loading failed, items is null and the exception is caught below, so null
            // is returned. One unreadable asset likewise discards the whole array.
            int len = items.length();
            Bitmap[] bitmapArray = new Bitmap[len];
            for (int i = 0; i < len; ++i) {
                JSONObject object = items.getJSONObject(i);
                InputStream in = context.getAssets().open(path + object.getString("src"));
                try {
                    bitmapArray[i] = BitmapFactory.decodeStream(in);
                } finally {
                    FileUtils.closeQuietly(in);
                }
            }
            return bitmapArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getThumbnailPath() {
        return "file:///android_asset/" + getPath() + "thumb.png";
    }
}
