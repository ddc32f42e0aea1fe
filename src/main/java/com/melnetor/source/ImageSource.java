/*
 * Loads images and text from a directory named by dirPath, taken from the file system for absolute
 * paths and otherwise from the app's assets. Every read goes through openStream, which subclasses
 * override to transform the raw bytes. decodeScaled, decodeSampled and readText each build dirPath
 * + "/" + name and close their own streams. getThumbnail decodes thumb.jpg at screen density and
 * holds it only weakly, so it is decoded again once the bitmap has been collected. Equality and
 * hashing depend only on dirPath.
 */
package com.melnetor.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnetor.util.IoUtils;
import com.melnetor.util.Trace;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class ImageSource {

    public String dirPath = null;
    protected Context context = null;
    /**
     * Weak so the thumbnail can be reclaimed; a cleared reference makes getThumbnail decode again.
     */
    protected WeakReference<Bitmap> cachedThumbnail = null;

    public ImageSource(Context context, String dirPath) {
        this.context = context;
        this.dirPath = dirPath;
    }

    public Bitmap getThumbnail() {
        Trace.begin("getThumbnail");
        if (cachedThumbnail == null || cachedThumbnail.get() == null) {
            Bitmap thumbnail = decodeScaled("thumb.jpg");
            if (thumbnail != null) {
                cachedThumbnail = new WeakReference<>(thumbnail);
            }
        }
        Trace.end("getThumbnail");
        // Returns null when decoding failed and nothing was cached before.
        return cachedThumbnail != null && cachedThumbnail.get() != null ? cachedThumbnail.get() : null;
    }

    /**
     * Passed as inSampleSize by decodeSampled; 1 keeps full resolution, while 2 would decode at
     * half width and height.
     */
    public int getSampleSize() {
        return 1;
    }

    protected InputStream openStream(String path) {
        InputStream in = null;
        // An absolute path is tried on disk first. If that open fails, or the path is relative,
        // the same string is looked up as an asset name.
        if (path.startsWith("/")) {
            try {
                in = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (in == null) {
            try {
                in = context.getAssets().open(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null when neither source could be opened; callers must check.
        return in;
    }

    public Bitmap decodeScaled(String name) {
        String path = dirPath + "/" + name;
        Bitmap bmp = null;
        InputStream in = null;
        try {
            in = openStream(path);
            if (in != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Source images are treated as 320 dpi and resized to the screen density. For
                // example, a 200 px wide image decodes 300 px wide on a 480 dpi screen.
                opts.inScaled = true;
                opts.inDensity = 320;
                opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                bmp = BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (Exception e) {
            // decode failure leaves the current result
        } finally {
            IoUtils.closeQuietly(in);
        }
        return bmp;
    }

    public Bitmap decodeSampled(String name) {
        String path = dirPath + "/" + name;
        Bitmap bmp = null;
        InputStream in = null;
        try {
            in = openStream(path);
            if (in != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // No density scaling here, only subsampling by getSampleSize.
                opts.inSampleSize = getSampleSize();
                bmp = BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (Exception e) {
            // decode failure leaves the current result
        } finally {
            IoUtils.closeQuietly(in);
        }
        return bmp;
    }

    protected String readText(String name) {
        String configFilePath = dirPath + "/" + name;
        String text = null;
        InputStream is = null;
        InputStreamReader reader = null;
        try {
            is = openStream(configFilePath);
            // A null stream from openStream makes this constructor throw; the catch logs it and
            // the method returns null.
            reader = new InputStreamReader(is);
            char[] buf = new char[512];
            int r = 0;
            StringBuilder builder = new StringBuilder();
            // Reads 512-char chunks until read returns -1; an empty file gives an empty string,
            // not null.
            while ((r = reader.read(buf)) > 0) {
                builder.append(buf, 0, r);
            }
            text = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(is);
        }
        return text;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is always equal. Otherwise both must be ImageSource objects with an
        // equal non-null dirPath, so subclasses with the same path compare equal and two null-path
        // sources do not.
        boolean isEqual = true;
        if (this != o) {
            if (o == null) {
                isEqual = false;
            } else if (!(o instanceof ImageSource)) {
                isEqual = false;
            } else {
                if (dirPath != null) {
                    isEqual = dirPath.equals(((ImageSource) o).dirPath);
                } else {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    @Override
    public String toString() {
        // Keeps the last path segment with its leading slash, e.g. "/a/b/flower" gives "/flower".
        return dirPath == null ? "null" : dirPath.substring(Math.max(0, dirPath.lastIndexOf('/')));
    }

    public String getDirPath() {
        return dirPath;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null dirPath hashes to 0.
        return dirPath == null ? 0 : dirPath.hashCode();
    }

    public Context getContext() {
        return context;
    }
}
