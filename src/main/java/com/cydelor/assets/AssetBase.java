/*
 * Loads the files of one resource whose root is either an absolute file path or a path inside the
 * app's assets. Subpaths are joined to that root, opened through openStream, and decoded as
 * density-scaled bitmaps, as sampled bitmaps or as text. Every loader returns null rather than
 * throwing when a file can't be read. Thumbnails become state drawables that use a bordered copy
 * for the pressed and selected states. Two assets are equal exactly when their paths are equal.
 */
package com.cydelor.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.melnetor.util.IoUtils;
import com.melnetor.util.DensityUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class AssetBase {
    public String path = null;
    protected Context context = null;
    protected WeakReference<Bitmap> cachedBitmap = null;

    public AssetBase(Context ctx, String path){
        this.context = ctx;
        this.path = path;
    }

    public StateListDrawable createStateDrawable() {
        Bitmap bmpNor = loadBitmap("thumb.png");

        if(bmpNor == null) bmpNor = loadBitmap("thumb.jpg");

        Bitmap bmpSel = addBorder(bmpNor);

        StateListDrawable state = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the pressed and selected entries
        // must come before the empty state set, which matches everything.
        state.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), bmpSel));
        state.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(context.getResources(), bmpSel));
        state.addState(new int[0], new BitmapDrawable(context.getResources(), bmpNor));
        return state;
    }

    public Bitmap addBorder(Bitmap bmp){
        // A missing or recycled thumbnail is returned unchanged.
        if(bmp == null || bmp.isRecycled())return bmp;
        int width = bmp.getWidth(), height = bmp.getHeight();

        int btdp = 3;
        Bitmap exBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(exBmp);
        canvas.drawBitmap(bmp, 0, 0, null);

        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(Color.parseColor("#ff3c5e"));
        int bts = DensityUtil.dp2px(context, btdp);
        bgPaint.setStrokeWidth(bts);
        // The stroke is centred on the rectangle's edge, so insetting by half its width keeps it
        // inside the bitmap. A 6 px stroke on a 100 px thumb is drawn on a rect from 3 to 97 and
        // covers pixels 0 to 6 on each side.
        int nHalfBtWidth = bts/2;
        canvas.drawRect(nHalfBtWidth, nHalfBtWidth, width-nHalfBtWidth, height-nHalfBtWidth, bgPaint);
        return exBmp;
    }

    protected InputStream openStream(String subpath) {

        // An absolute path is opened as a file first; if that file is missing, the same path is
        // tried in the assets.
        if (subpath.startsWith("/")) {
            try {
                return new FileInputStream(subpath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        InputStream is = null;
        try {
        	// Without a context the result stays null.
        	if(context!=null){
        		AssetManager am = context.getAssets();
            	is = am.open(subpath);
        	}
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return is;
    }

    public Bitmap loadBitmap(String subpath) {
        String fpath = path + "/" + subpath;
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            is = openStream(fpath);
            if (is != null) {
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	// Decodes as if the image were made for 320 dpi and scales it to the screen
            	// density, so a 100 px image comes out 150 px wide on a 480 dpi screen.
            	options.inScaled = true;
            	options.inDensity = 320;
            	options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                bitmap = BitmapFactory.decodeStream(is, null, options);
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * The path is used as given, not joined to the asset root, and no density scaling is applied.
     * Only the sample size shrinks the result.
     */
    public Bitmap loadSampledBitmap(String fullPath){
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            is = openStream(fullPath);
            if (is != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                int sampleSize = getSampleSize();
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeStream(is, null, options);
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(is);
        }
        return bitmap;
    }

    protected String readText(String subpath)
    {
        String fpath = path + "/" + subpath;
        InputStream is = null;
        InputStreamReader isr = null;
        String text = null;
        try {
            is = this.openStream(fpath);
            // A null stream makes this throw, and the catch turns that into a null result.
            isr = new InputStreamReader(is);
            char[] buffer = new char[512];
            int len = 0;
            StringBuilder sb = new StringBuilder();
            while ((len = isr.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }
            text = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(isr);
            IoUtils.closeQuietly(is);
        }
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null) return false;
        if(!(o instanceof AssetBase)) return false;
        // An asset with a null path equals only itself, which matches hashCode returning 0 for a
        // null path.
        return path!= null && path.equals(((AssetBase)o).path);
    }

    @Override
    public String toString() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    /**
     * Returning 1 decodes at full size; a value of 2 would halve each dimension.
     */
    public int getSampleSize(){
        return 1;
    }
}
