/*
 * Graffiti pack downloaded into ResourceUtil.graffitiDir under its name, with the same config.json
 * layout as the asset packs: a type code and a graffiti list whose src entries name image files
 * beside it. The config is parsed during base construction, and images are decoded from files only
 * when loadBitmaps is called.
 */
package com.cydelor.advanceditor.photoedit.graffiti.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.advanceditor.editbase.util.FileUtil;
import com.cydelor.advanceditor.editbase.util.FileUtils;
import com.cydelor.advanceditor.editbase.util.ResourceUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class DownloadedGraffiti extends GraffitiSource {
    public DownloadedGraffiti(Context context, String name) {
        // This path has no trailing separator, so every file name is joined with File.separator.
        super(context, ResourceUtil.graffitiDir + name);
        this.name = name;
        Log.v("shop", "DownloadedGraffiti:" + this.name);
        local = true;
    }

    @Override
    protected void loadConfig() {
        String str = FileUtil.readFileContent(path + File.separator + "config.json");
        // An empty config leaves type at -1 and items null, which later makes loadBitmaps return
        // null.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(str);
            type = object.getInt("type");
            items = object.getJSONArray("graffiti");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly((Closeable) null);
            FileUtils.closeQuietly((Closeable) null);
        }
    }

    @Override
    public Bitmap[] loadBitmaps() {
        try {
            int len = items.length();
            Bitmap[] bitmapArray = new Bitmap[len];
            for (int i = 0; i < len; ++i) {
                JSONObject object = items.getJSONObject(i);
                // Entries are decoded in list order. A missing file throws and turns the whole
                // result into null, while an undecodable image leaves a null slot.
                FileInputStream in = new FileInputStream(path + File.separator + object.getString("src"));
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
}
