/*
 * Reads one makeup template from a folder that is either an absolute file path or an asset path,
 * chosen by a leading slash in openStream. Every file, including string.json and images, goes
 * through openStream, which by default passes the bytes through the reader's decoding into memory
 * before callers see them. Names come lazily from string.json, loaded once into stringTable and
 * shared by both name getters. Equality compares default names, so it only holds after
 * getDefaultName has run on this instance.
 */
package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.beautyedit.util.LocalizedStringReader;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class MakeupTemplate {
    protected String path;
    protected Context context;

    // Template display name
    protected String defaultName;
    protected String localizedName;
    /**
     * Built on first use by whichever name getter runs first; later calls reuse it.
     */
    protected LocalizedStringReader stringTable = null;
    private AssetStreamReader reader = null;

    /**
     * When true, openStream returns an in-memory copy of the decoded bytes instead of the raw
     * stream.
     */
    protected boolean xorEnabled = true;

    public MakeupTemplate(Context context, String path) {
        this.context = context;
        this.path = path;
        reader = new AssetStreamReader(context);
    }

    public String getDefaultName() {
        if (defaultName == null) {
            if (stringTable == null) {
                stringTable = new LocalizedStringReader(this.context, openStream(this.path + File.separator + "string.json"));
            }
            defaultName = stringTable.getText();
        }
        return defaultName;
    }

    public String getLocalizedName() {
        if (localizedName == null) {
            if (stringTable == null) {
                stringTable = new LocalizedStringReader(this.context, openStream(this.path + File.separator + "string.json"));
            }
            // An empty result falls through to the default name below, so callers still get a name
            // whenever string.json has one.
            localizedName = stringTable.getFallbackText();
        }
        if (TextUtils.isEmpty(localizedName)) {
            return getDefaultName();
        } else {
            return localizedName;
        }
    }

    public String getPath() {
        return path;
    }

    public Bitmap getIcon() {
        return decodeBitmap("");
    }

    public Bitmap decodeBitmap(String file) {

        // Stays null when the file can't be opened or decoding fails, because exceptions and
        // OutOfMemoryError are swallowed.
        Bitmap bitmap = null;
        String fileName = this.path + File.separator + file;
        InputStream is = null;
        try {
            is = openStream(fileName);

            if (is != null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // The file is treated as 320 dpi art and scaled to the screen's density: on a 480
                // dpi screen a 100-pixel-wide image decodes 150 pixels wide.
                opt.inScaled = true;
                opt.inDensity = 320;
                opt.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

                bitmap = BitmapFactory.decodeStream(is, null, opt);
            }

        } catch (Exception | OutOfMemoryError ignored) {} finally {
            CommonUtil.closeSilently(is);
        }

        return bitmap;
    }

    protected InputStream openStream(String file) {
        InputStream inputStream = null;
        // A leading slash means a file on disk; anything else is looked up in the app's assets. A
        // missing file is logged and leaves inputStream null.
        if (file.startsWith("/")) {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                LogUtil.logError("LocalTemplate", "Warning: /data/data Can not find file: " + file);
            }

        } else {
            try {
                AssetManager assets = context.getAssets();
                inputStream = assets.open(file);
            } catch (IOException e) {
                LogUtil.logError("LocalTemplate", "Warning: Assets Can not find file: " + file);
            }
        }

        if (xorEnabled) {
            // With decoding on, a missing file gives null here; with it off, the null or raw
            // stream is returned as is.
            if (inputStream == null) return null;

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            try {
                // The whole file is read into memory; if reading fails midway, whatever was copied
                // so far becomes the stream.
                reader.copyDecoded(inputStream, buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }

            CommonUtil.closeSilently(buffer);
            CommonUtil.closeSilently(inputStream);

            // Callers get an in-memory stream over the copied bytes rather than the file or asset
            // stream.
            inputStream = new ByteArrayInputStream(buffer.toByteArray());
        }

        return inputStream;
    }

    public boolean isValidTemplate() {
        String[] innerFiles;

        // A valid template must hold material_pack.json, string.json and more than five entries in
        // all, so a folder of exactly five files fails.
        if (path.startsWith("/")) {
            File folder = new File(path);
            innerFiles = folder.list();

            /* Check required files */
            File file1 = new File(path, "material_pack.json");
            File file2 = new File(path, "string.json");

            return file1.exists()
                    && file2.exists()
                    && innerFiles != null && innerFiles.length > 5;

        } else {
            try {
                AssetManager assets = context.getAssets();
                innerFiles = assets.list(path);
                if (innerFiles != null && innerFiles.length > 5) {
                    List<String> files = Arrays.asList(innerFiles);

                    return files.contains("material_pack.json")
                            && files.contains("string.json");
                } else {
                    return false;
                }
            } catch (IOException e) {
                // An asset path that can't be listed counts as invalid.
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof MakeupTemplate)) return false;

        // An instance whose default name has not been loaded is never equal to another one, even
        // one with the same path.
        return (defaultName != null && defaultName.equals(((MakeupTemplate) obj).defaultName));
    }
}
