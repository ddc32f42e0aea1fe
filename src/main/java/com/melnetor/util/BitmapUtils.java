/*
 * Stateless helpers around Bitmap. The decoders read the image header first and pick a
 * power-of-two inSampleSize through sampleSize, so large files load near the requested size
 * instead of at full resolution. The loading, saving and downloading helpers report failure by
 * returning null or false.
 */
package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Bitmap decoding at a bounded size, saving, a cheap blur, and downloads of image bytes. */
public class BitmapUtils {

    public static boolean isUsable(Bitmap bitmap) {
        // A recycled bitmap has no pixels left to draw or compress, so it counts as unusable, just
        // like null.
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (isUsable(bitmap)) {
            bitmap.recycle();
        }
    }

    /** The image's size as read from the file's header, or an empty Rect. */
    public static Rect readFileBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An unreadable or non-image file leaves outWidth and outHeight at -1; clamping them to 0
        // gives the empty Rect.
        return new Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /** Decodes the file with the largest power-of-two subsampling that keeps it at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        Rect bounds = readFileBounds(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With 0 x 0 bounds the sample stays 1, and decodeFile then returns null for the same
        // unreadable file.
        options.inSampleSize = sampleSize(bounds.width(), bounds.height(), reqWidth, reqHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadFileBitmap(String path, int reqWidth, int reqHeight) {
        return decodeSampledFile(path, reqWidth, reqHeight);
    }

    public static Bitmap loadUriBitmap(Uri uri, Context context, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes the first one, so the
            // pixel pass needs a fresh stream from the resolver.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample while one more halving still leaves both sides at or above the
            // request. Example: 4000 x 3000 with a request of 1000 x 750 goes 1, 2, 4; at 8 the
            // width of 500 falls short, so 4 is used and decodes to 1000 x 750. A request of 0 or
            // less keeps 1, which is full size.
            while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        return sample;
    }

    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String path) {
        if (!isUsable(bitmap) || path == null) {
            return false;
        }
        File parent = new File(path).getParentFile();
        // Missing parent folders are created first; if that fails, opening the stream throws and
        // the method returns false.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A blurred copy: scaled down by the radius, then back up with filtering. */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        if (!isUsable(bitmap)) {
            return null;
        }
        int r = Math.max(radius, 1);
        // Each side is divided by the radius, down to at least 1 pixel, with filtering; a radius
        // below 1 acts as 1 and keeps the size. Example: 1000 x 800 with radius 10 shrinks to 100
        // x 80 and stretches back to 1000 x 800.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(bitmap.getWidth() / r, 1),
                Math.max(bitmap.getHeight() / r, 1), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        // createScaledBitmap can return its source when the size is unchanged, so the intermediate
        // is recycled only when it is neither the caller's bitmap nor the result.
        if (small != blurred && small != bitmap) {
            small.recycle();
        }
        return blurred;
    }

    /** The body of an http(s) GET, or null when it fails. */
    public static byte[] downloadBytes(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
