/*
 * Describes one collage template by parsing the config.json under its root. The config yields cell
 * rectangles, cover and mask file names, cover rectangles and a map of full covers. Parsing
 * happens on the first getter call through ensureLoaded, which picks either the versioned object
 * format or the legacy array format. The cover, mask and full-cover loaders then decode the named
 * files from the same root with sampled decoding. The class also maps its root to a name relative
 * to the downloaded collage folder or the collage assets, and builds a thumbnail drawable whose
 * selected state has a gradient frame.
 */
package com.cydelor.assets;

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

public class CollageLayout extends AssetBase {

    /**
     * Read from config.json; it stays 0.0 until a config has been parsed.
     */
    private double aspectRatio = 0.0;
    private RectF[] cells = null;
    private String[] covers = null;
    private String[] masks = null;
    /**
     * Where covers are drawn. This is a copy of cells unless a legacy config supplies coversrect.
     */
    private RectF[] coverRects = null;
    private String[] coverNames = null;
    /**
     * Keyed by cover file name, and created only when covers_full is a non-empty object.
     */
    private Map<String, RectF> fullCovers = null;
    /**
     * Cleared only by a legacy config with coversrect, which means covers use their own rects
     * instead of the cells.
     */
    private boolean usesCells = true;

    public CollageLayout(Context context, String path) {
        super(context, path);
    }

    public double getAspectRatio() {
        ensureLoaded();
        return aspectRatio;
    }

    public int getCellCount() {
        ensureLoaded();
        // -1 signals that no config could be parsed, as distinct from a template with zero cells.
        if(cells == null) return -1;
        return cells.length;
    }

    public RectF[] getCells() {
        ensureLoaded();
        return cells;
    }

    public boolean isAnimated() {
        return false;
    }

    public RectF[] getCoverRects() {
        ensureLoaded();
        return coverRects;
    }

    public Map<String,RectF> getFullCovers() {
        ensureLoaded();
        return fullCovers;
    }

    public boolean hasCovers() {
        ensureLoaded();
        return covers != null;
    }

    public boolean isUsingCells() {
        // Reads the flag without triggering parsing, so it reports true until a getter has loaded
        // the config.
        return usesCells;
    }

    public Bitmap[] loadCoverBitmaps() {
        // Uses covers as already parsed and does not load the config itself, so a getter such as
        // hasCovers must run first.
        if(covers == null) return null;

        Bitmap[] bitmaps = new Bitmap[covers.length];
        for(int i=0; i<bitmaps.length; ++i) {
            // Reuses an earlier bitmap with the same file name. For covers a.png, b.png, a.png
            // only two files are decoded, and slots 0 and 2 share one Bitmap.
            for(int j=0; j<i; ++j) {
                if(covers[i].equals(covers[j]))
                    bitmaps[i] = bitmaps[j];
            }

            if(bitmaps[i] == null) {
                bitmaps[i] = loadCover(i);
            }
        }

        return bitmaps;
    }

    public Bitmap loadCover(int i) {
        ensureLoaded();
        if(covers == null) return null;
        // An empty name marks a cell without a cover. The index i must be within the cell count.
        if(covers[i].isEmpty()) return null;

        return loadSampledBitmap(path + "/" + covers[i]);
    }

    public Bitmap loadFullCover(String coverName) {
        ensureLoaded();
        if(fullCovers == null) return null;
        // The name is not checked against the map's keys; once full covers exist, any file under
        // the root can be loaded.
        if(TextUtils.isEmpty(coverName)) return null;
        return loadSampledBitmap(path + "/" + coverName);
    }

    public Bitmap loadMask(int i) {
        ensureLoaded();
        if(masks == null) return null;
        // Legacy configs never set masks, so this is always null for them.
        if(TextUtils.isEmpty(masks[i])) return null;
        return loadSampledBitmap(path + "/" + masks[i]);
    }

    /**
     * Synchronized so that concurrent getters parse only once. A non-null cells marks a finished
     * parse; a missing file or a JSON error leaves it null, so the next call tries again.
     */
    private synchronized void ensureLoaded() {
        if (path == null)
            return;

        if (cells != null)
            return;

        String jsonText = readText("config.json");
        if (jsonText == null)
            return;

        try {
            JSONObject json = new JSONObject(jsonText);

            // The presence of a version key alone selects the object-per-cell format.
            if (json.has("version")) {
                parseVersionedConfig(json);
            } else {
                parseLegacyConfig(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cells = null;
            coverRects = null;
            covers = null;
            masks = null;
            return;
        }
    }

    private void parseVersionedConfig(JSONObject json) throws JSONException {
        if (json == null)
            return;

        aspectRatio = json.getDouble("aspect_ratio");

        JSONArray cellsarray = json.getJSONArray("cells");
        int cellcount = cellsarray.length();

        cells = new RectF[cellcount];
        coverRects = new RectF[cellcount];
        covers = new String[cellcount];
        masks = new String[cellcount];
        usesCells = true;

        // Each cell object carries its edges, a required covers name and an optional mask.
        // getString throws when covers is absent, which ends the parse.
        for (int i=0; i<cellcount; i++) {
            JSONObject cellObj = cellsarray.getJSONObject(i);
            cells[i] = new RectF();
            cells[i].left = (float) cellObj.getDouble("left");
            cells[i].top = (float) cellObj.getDouble("top");
            cells[i].right = (float) cellObj.getDouble("right");
            cells[i].bottom = (float) cellObj.getDouble("bottom");

            coverRects[i] = new RectF();
            coverRects[i].set(cells[i].left, cells[i].top, cells[i].right, cells[i].bottom);

            covers[i] = cellObj.getString("covers");

            // Cells without a mask keep null, which loadMask treats as having no mask.
            if (cellObj.has("mask"))
                masks[i] = cellObj.getString("mask");
        }

        if (json.has("covers_full")) {
            JSONObject coversObj = json.getJSONObject("covers_full");

            if (coversObj.length() > 0) {
                // Each entry maps a cover file name to an object with left, top, right and bottom.
                fullCovers = new HashMap<String, RectF>();
                Iterator<String> iter = coversObj.keys();
                if (iter != null) {
                    while(iter.hasNext()) {
                        String key = iter.next();

                        JSONObject rect = coversObj.getJSONObject(key);
                        float left = (float) rect.getDouble("left");
                        float top = (float) rect.getDouble("top");
                        float right = (float) rect.getDouble("right");
                        float bottom = (float) rect.getDouble("bottom");

                        fullCovers.put(key, new RectF(left, top, right, bottom));
                    }
                }
            }
        }
    }

    private void parseLegacyConfig(JSONObject json) throws JSONException {
        if (json == null)
            return;

        aspectRatio = json.getDouble("aspect_ratio");

        JSONArray cellsarray = json.getJSONArray("cells");
        int cellcount = cellsarray.length();
        cells = new RectF[cellcount];
        coverRects = new RectF[cellcount];
        usesCells = true;

        for (int i=0; i<cellcount; i++) {
            // Legacy cells are four-number arrays in the order left, top, right, bottom.
            JSONArray values = cellsarray.getJSONArray(i);
            cells[i] = new RectF();
            cells[i].left = (float) values.getDouble(0);
            cells[i].top = (float) values.getDouble(1);
            cells[i].right = (float) values.getDouble(2);
            cells[i].bottom = (float) values.getDouble(3);

            coverRects[i] = new RectF();
            // Copies the values rather than sharing the RectF, so overwriting coverRects below
            // leaves cells unchanged.
            coverRects[i].set(cells[i].left, cells[i].top, cells[i].right, cells[i].bottom);
        }

        if (json.has("covers")) {
            JSONArray coversarray = json.getJSONArray("covers");
            // The covers array is read by cell index and must have at least as many entries as
            // there are cells.
            covers = new String[cellcount];

            for (int i=0; i<cellcount; i++) {
                covers[i] = coversarray.getString(i);
            }
        }

        if (json.has("coversrect")) {
            JSONArray coversrectarray = json.getJSONArray("coversrect");

            for (int i=0; i<cellcount; i++) {
                JSONArray coverrect = coversrectarray.getJSONArray(i);
                // Overwrites the copies made from the cells, which is why usesCells becomes false.
                coverRects[i].left = (float) coverrect.getDouble(0);
                coverRects[i].top = (float) coverrect.getDouble(1);
                coverRects[i].right = (float) coverrect.getDouble(2);
                coverRects[i].bottom = (float) coverrect.getDouble(3);
            }

            usesCells = false;
        }

        if (json.has("covers_full")) {
            JSONObject coversObj = json.getJSONObject("covers_full");

            if (coversObj.length() > 0) {
                fullCovers = new HashMap<String, RectF>();
                Iterator<String> iter = coversObj.keys();
                if (iter != null) {
                    while(iter.hasNext()) {
                        String key = iter.next();

                        JSONObject rect = coversObj.getJSONObject(key);
                        float left = (float) rect.getDouble("left");
                        float top = (float) rect.getDouble("top");
                        float right = (float) rect.getDouble("right");
                        float bottom = (float) rect.getDouble("bottom");

                        fullCovers.put(key, new RectF(left, top, right, bottom));
                    }
                }
            }
        }
    }

    public boolean isMissing() {
        if(path == null) return true;
        // Asset paths always count as present. A file path counts as present if its directory or
        // its thumb.png exists.
        if(!path.startsWith("/")) return false;

        if (new File(path).exists()) return false;
        if (new File(path+"/thumb.png").exists()) return false;

        return true;
    }

    public String getRelativePath() {
        String prefix = context.getFilesDir().getAbsolutePath() + "/new_collage_list/";
        String relpath = path;
        if (relpath.startsWith(prefix)) {
            // Paths outside the downloaded collage folder are returned unchanged.
            relpath = relpath.substring(prefix.length());
        }
        return relpath;
    }

    public String getRelativeName() {
        if (path == null)
            return null;

        String prefix = context.getFilesDir().getAbsolutePath() + "/new_collage_list/";
        if (path.startsWith(prefix)) {
            try {
                return path.substring(prefix.length(), path.length());
            } catch (Exception e) {
                return null;
            }
        }

        // Built-in templates are named relative to the collage asset folder, so collage/abc gives
        // abc; any other root yields null.
        prefix = "collage/";
        if (path.startsWith(prefix)) {
            try {
                return path.substring(prefix.length(), path.length());
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    @Override
    public StateListDrawable createStateDrawable() {
        Bitmap bmpNor = loadBitmap("thumb.png");

        if(bmpNor == null) bmpNor = loadBitmap("thumb.jpg");

        // Same state layout as the base class, but the selected copy gets the gradient frame from
        // addBorder below.
        Bitmap bmpSel = addBorder(bmpNor);

        StateListDrawable state = new StateListDrawable();
        state.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), bmpSel));
        state.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(context.getResources(), bmpSel));
        state.addState(new int[0], new BitmapDrawable(context.getResources(), bmpNor));
        return state;
    }

    @Override
    public Bitmap addBorder(Bitmap bmp){
        if(bmp == null || bmp.isRecycled())return bmp;
        int width = bmp.getWidth(), height = bmp.getHeight();

        int btdp = 3;
        int bts = DensityUtil.dp2px(context, btdp);

        Bitmap exBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(exBmp);
        canvas.drawBitmap(bmp, 0, 0, null);

        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        
        // The gradient runs diagonally from the top-left corner to the bottom-right corner.
        bgPaint.setShader(new LinearGradient(0, 0, width, height, Color.parseColor("#ff6d5a"),
                Color.parseColor("#fd5ec5"), Shader.TileMode.MIRROR));
        // paint the gradient only on the border frame outside the inner rect
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        // The second clip removes the inner rectangle, so the fill covers only a frame bts wide.
        // With bts of 6 on a 100 px square, the untouched centre runs from 6 to 94.
        canvas.clipRect(bts, bts, width-bts, height-bts, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, width, height, bgPaint);
        canvas.restore();
        return exBmp;
    }
}
