/*
 * Describes one collage layout stored in a directory, either a relative asset path or an absolute
 * path on device storage, and reads its config.json on first use. Every public getter calls the
 * synchronized loadConfig first, which picks the versioned or legacy parser by the presence of a
 * "version" key and fills the cell, cover, mask and full-cover fields. The load methods then turn
 * the parsed file names into bitmaps relative to the same path. The class also supplies the
 * thumbnail drawable, adding a gradient border for the pressed and selected states.
 */
package com.cydelor.collage2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.melnetor.util.DensityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageTemplate extends AssetStreamLoader {

    /**
     * Cell geometry and cover data parsed from config.json; all stay at these defaults until
     * loadConfig succeeds.
     */
    private double aspectRatio = 0.0;
    private RectF[] cells = null;
    private String[] covers = null;
    private String[] masks = null;
    /**
     * Starts as a copy of each cell; the legacy "coversrect" key can replace it with separate
     * rectangles.
     */
    private RectF[] cellRects = null;
    private String[] coverNames = null;
    private Map<String, RectF> fullCovers = null;
    /**
     * False only when legacy "coversrect" rectangles replaced the copies in cellRects.
     */
    private boolean useCellRects = true;

    public CollageTemplate(Context context, String path) {
        super(context, path);
    }

    public double getAspectRatio() {
        loadConfig();
        return aspectRatio;
    }

    /**
     * Returns -1 when the config could not be read or parsed, so -1 is distinguishable from a
     * layout with zero cells.
     */
    public int getCellCount() {
        loadConfig();
        if (cells == null) {
            return -1;
        } else {
            return cells.length;
        }
    }

    public RectF[] getCells() {
        loadConfig();
        return cells;
    }

    /**
     * Get cell rect
     */
    public RectF[] getCellRects() {
        loadConfig();
        return cellRects;
    }

    public Map<String, RectF> getFullCovers() {
        loadConfig();
        return fullCovers;
    }

    public boolean hasCovers() {
        loadConfig();
        return covers != null;
    }

    /**
     * Does not trigger loadConfig, so it reports true until some other getter has loaded the
     * config.
     */
    public boolean isUseCellRects() {
        return useCellRects;
    }

    public boolean isPremium(){
        return false;
    }

    /**
     * Equal cover names share one Bitmap: for covers ["a.png","b.png","a.png"], index 2 reuses the
     * bitmap from index 0 instead of decoding again.
     */
    public Bitmap[] loadCovers() {
        loadConfig();
        if (covers == null)
            return null;
        Bitmap[] bitmaps = new Bitmap[covers.length];
        for (int i = 0; i < covers.length; i++) {
            for (int j = 0; j < i; j++) {
                if (covers[i].equals(covers[j])) {
                    bitmaps[i] = bitmaps[j];
                }
            }
            // Still null when no earlier name matched, or when the match was itself null because
            // its name was empty; loadCover then returns null again.
            if (bitmaps[i] == null) {
                bitmaps[i] = loadCover(i);
            }
        }
        return bitmaps;
    }

    /**
     * An empty name means the cell has no cover and gives null; the index must be within the cell
     * count.
     */
    public Bitmap loadCover(int i) {
        loadConfig();
        if (covers == null)
            return null;
        if (covers[i].isEmpty())
            return null;
        return loadSampledBitmap(path + "/" + covers[i]);
    }

    /**
     * The fullCovers map only gates the call; the file is loaded by the given name and is not
     * looked up in the map.
     */
    public Bitmap loadFullCover(String name) {
        loadConfig();
        if (fullCovers == null)
            return null;
        if (TextUtils.isEmpty(name))
            return null;
        return loadSampledBitmap(path + "/" + name);
    }

    /**
     * Legacy configs never set masks, so this always returns null for them; in versioned configs a
     * cell without a "mask" key leaves a null entry.
     */
    public Bitmap loadMask(int i) {
        loadConfig();
        if (masks == null)
            return null;
        if (TextUtils.isEmpty(masks[i]))
            return null;
        return loadSampledBitmap(path + "/" + masks[i]);
    }

    /**
     * cells is the loaded flag. It is set early in both parsers, so a parse that throws midway
     * clears it with the rest of the partial result, and the next call tries again.
     */
    private synchronized void loadConfig() {
        if (path == null)
            return;
        if (cells != null)
            return;

        // A config that cannot be read leaves cells null, so the next getter call retries the
        // read.
        String json = readText("config.json");
        if (json == null)
            return;
        try {
            JSONObject root = new JSONObject(json);
            if (root.has("version")) { // new version
                parseVersionedConfig(root);
            } else {
                parseLegacyConfig(root);
            }
        } catch (JSONException e) {
            // Any parse failure resets every parsed field to its default, so getters never expose
            // a half-filled layout.
            e.printStackTrace();
            aspectRatio = 0.0;
            cells = null;
            cellRects = null;
            covers = null;
            masks = null;
            fullCovers = null;
            useCellRects = true;
        }
    }

    private void parseVersionedConfig(JSONObject root) throws JSONException {
        if (root == null)
            return;
        // "aspect_ratio", "cells" and each cell's edges and "covers" are required; a missing key
        // throws and resets the whole config.
        aspectRatio = root.getDouble("aspect_ratio");
        JSONArray jsonCells = root.getJSONArray("cells");
        int cellCount = jsonCells.length();
        cells = new RectF[cellCount];
        cellRects = new RectF[cellCount];
        covers = new String[cellCount];
        masks = new String[cellCount];
        useCellRects = true;

        for (int i = 0; i < cellCount; i++) {
            JSONObject jsonCell = jsonCells.getJSONObject(i);
            cells[i] = new RectF();
            cells[i].left = (float) jsonCell.getDouble("left");
            cells[i].top = (float) jsonCell.getDouble("top");
            cells[i].right = (float) jsonCell.getDouble("right");
            cells[i].bottom = (float) jsonCell.getDouble("bottom");
            cellRects[i] = new RectF();
            cellRects[i].set(cells[i].left, cells[i].top, cells[i].right, cells[i].bottom);
            covers[i] = jsonCell.getString("covers");
            // Mask is optional per cell.
            if (jsonCell.has("mask")) {
                masks[i] = jsonCell.getString("mask");
            }
        }

        // Each key of "covers_full" maps a file name to its rectangle; an empty object leaves
        // fullCovers null, which makes loadFullCover return null.
        if (root.has("covers_full")) {
            JSONObject jsonFullCovers = root.getJSONObject("covers_full");
            if (jsonFullCovers.length() > 0) {
                fullCovers = new HashMap<String, RectF>();
                Iterator key = jsonFullCovers.keys();
                if (key != null) {
                    while (key.hasNext()) {
                        String keyStr = (String) key.next();
                        JSONObject value = jsonFullCovers.getJSONObject(keyStr);
                        float left = (float) value.getDouble("left");
                        float top = (float) value.getDouble("top");
                        float right = (float) value.getDouble("right");
                        float bottom = (float) value.getDouble("bottom");
                        RectF full = new RectF(left, top, right, bottom);
                        fullCovers.put(keyStr, full);
                    }
                }
            }
        }
    }

    /**
     * Legacy cells are four-number arrays in left, top, right, bottom order, and covers form a
     * separate array indexed like the cells.
     */
    private void parseLegacyConfig(JSONObject root) throws JSONException {
        if (root == null)
            return;
        aspectRatio = root.getDouble("aspect_ratio");
        JSONArray jsonCells = root.getJSONArray("cells");
        int cellCount = jsonCells.length();
        cells = new RectF[cellCount];
        cellRects = new RectF[cellCount];
        useCellRects = true;

        for (int i = 0; i < cellCount; i++) {
            JSONArray jsonCell = jsonCells.getJSONArray(i);
            cells[i] = new RectF();
            cells[i].left = (float) jsonCell.getDouble(0);
            cells[i].top = (float) jsonCell.getDouble(1);
            cells[i].right = (float) jsonCell.getDouble(2);
            cells[i].bottom = (float) jsonCell.getDouble(3);
            cellRects[i] = new RectF();
            cellRects[i].set(cells[i].left, cells[i].top, cells[i].right, cells[i].bottom);
        }

        if (root.has("covers")) {
            JSONArray jsonCovers = root.getJSONArray("covers");
            // If "covers" has fewer entries than there are cells, getString throws and the whole
            // config is reset.
            covers = new String[cellCount];
            for (int i = 0; i < cellCount; i++) {
                covers[i] = jsonCovers.getString(i);
            }
        }

        // separate cover rects replace the cell rects
        if (root.has("coversrect")) {
            JSONArray jsonCoversrect = root.getJSONArray("coversrect");
            // "coversrect" must likewise hold at least one rectangle per cell.
            for (int i = 0; i < cellCount; i++) {
                JSONArray edge = jsonCoversrect.getJSONArray(i);
                cellRects[i].left = (float) edge.getDouble(0);
                cellRects[i].top = (float) edge.getDouble(1);
                cellRects[i].right = (float) edge.getDouble(2);
                cellRects[i].bottom = (float) edge.getDouble(3);
            }
            useCellRects = false;
        }

        if (root.has("covers_full")) {
            JSONObject coversFull = root.getJSONObject("covers_full");
            if (coversFull.length() > 0) {
                fullCovers = new HashMap<String, RectF>();
                Iterator key = coversFull.keys();
                if (key != null) {
                    while (key.hasNext()) {
                        String keyStr = (String) key.next();
                        JSONObject value = coversFull.getJSONObject(keyStr);
                        float left = (float) value.getDouble("left");
                        float top = (float) value.getDouble("top");
                        float right = (float) value.getDouble("right");
                        float bottom = (float) value.getDouble("bottom");
                        RectF full = new RectF(left, top, right, bottom);
                        fullCovers.put(keyStr, full);
                    }
                }
            }
        }
    }

    /**
     * Relative paths point inside the app's assets and are never reported missing; an absolute
     * path counts as missing only when neither the directory nor its thumb.png exists.
     */
    public boolean isMissing() {
        if (path == null) {
            return true;
        }
        if (path.startsWith("/")) { // absolute path on device storage
            if (!new File(path).exists() && !(new File(path + "/thumb.png").exists())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips the download directory prefix, so a downloaded template gives its folder name, while
     * any other path is returned unchanged.
     */
    public String getRelativePath() {
        String defaultLoc = context.getFilesDir().getAbsolutePath() + "/new_collage_list/";
        if (path.startsWith(defaultLoc)) {
            return path.substring(defaultLoc.length());
        }
        return path;
    }

    public String getCollageId() {
        if (path == null) {
            return null;
        }
        String defaultLoc = context.getFilesDir().getAbsolutePath() + "/new_collage_list/";
        if (path.startsWith(defaultLoc)) {
            try {
                return path.substring(defaultLoc.length(), path.length());
            } catch (Exception e) {
                return null;
            }
        } else if (path.startsWith("collage/")) {
            try {
                // "collage/" is 8 characters, so "collage/f_2_25" gives "f_2_25".
                return path.substring(8, path.length());
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public StateListDrawable createStateDrawable() {
        // Falls back to thumb.jpg when thumb.png cannot be loaded; if both fail, the drawables are
        // built around a null bitmap.
        Bitmap bitmap = loadBitmap("thumb.png");
        if (bitmap == null) {
            bitmap = loadBitmap("thumb.jpg");
        }
        Bitmap borderMap = addBorder(bitmap);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), borderMap));
        drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(context.getResources(), borderMap));
        // StateListDrawable uses the first state set that matches, so the empty catch-all set must
        // be added after the pressed and selected ones.
        drawable.addState(new int[]{}, new BitmapDrawable(context.getResources(), bitmap));
        return drawable;
    }

    /**
     * Returns a new bitmap and leaves the source untouched; a null or recycled input is returned
     * as is.
     */
    @Override
    public Bitmap addBorder(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // The border is 3dp converted to pixels, e.g. 6 px on a 2x density screen.
        int border = DensityUtil.dpToPx(context, 3.0f);
        Bitmap border_bmp = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(border_bmp);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        Shader mShader = new LinearGradient(0,
                0,
                srcWidth,
                srcHeight,
                Color.parseColor("#ff6d5a"),
                Color.parseColor("#fd5ec5"), Shader.TileMode.MIRROR);
        paint.setShader(mShader);
        canvas.save();
        canvas.clipRect(0, 0, srcWidth, srcHeight);
        // Clipping to the full rectangle minus the inset one leaves only the frame: with a 100x100
        // bitmap and a 6 px border, the region 6..94 is excluded, so drawRect paints a 6 px
        // gradient ring.
        canvas.clipRect(border, border, srcWidth - border, srcHeight - border, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, srcWidth, srcHeight, paint);
        canvas.restore();
        return border_bmp;
    }
}
