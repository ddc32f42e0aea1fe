/*
 * Decodes images from content URIs, file paths and the network into mutable ARGB_8888 bitmaps that
 * fit a pixel budget. Each decode first reads only the bounds, turns them into an inSampleSize
 * from the requested maximum area and, below Android M, from the screen size, and then decodes the
 * pixels. The Oriented variants then rotate by the EXIF angle. Several helpers recycle the bitmap
 * they are given when they return a new one, so callers must use only the returned bitmap
 * afterwards.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.base.BitmapPool;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapUtils {

    /**
     * Reads width and height with a bounds-only decode, so no pixel memory is allocated. If the
     * URI can't be opened, the Rect stays 0 x 0, and computeSampleSize then returns 1 for any
     * non-negative budget.
     */
    private static Rect readUriBounds(final Uri uri, Context context) {
        Rect bounds = new Rect();

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            bounds.right = options.outWidth;
            bounds.bottom = options.outHeight;
        } catch (FileNotFoundException | IllegalStateException ex) {
            ex.printStackTrace();
        } finally {
            FileUtils.closeQuietly(is);
        }

        return bounds;
    }

    /**
     * Same bounds-only read from a file path. Left and top stay 0, so width() and height() give
     * the image size.
     */
    public static Rect readFileBounds(String path) {
        Rect bounds = new Rect();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        bounds.right = options.outWidth;
        bounds.bottom = options.outHeight;

        return bounds;
    }

    /**
     * The stream is opened twice because the bounds pass consumes and closes its own stream.
     * Returns null when the URI can't be opened or nothing decodes.
     */
    private static Bitmap decodeUriSampled(final Uri uri, Context context, int maxWidth,
                                           int maxHeight) {
        Bitmap bmp = null;
        InputStream is = null;

        try {
            Rect bounds = readUriBounds(uri, context);

            int sampleSize = computeSampleSize(bounds.width() * bounds.height(),
                    maxWidth * maxHeight);
            int screenSampleSize = computeScreenSampleSize(bounds);
            Log.d("BitmapUtils", "SampleSize " + sampleSize + ", " + (screenSampleSize));
            // Decode bitmap with inSampleSize set
            BitmapFactory.Options options = new BitmapFactory.Options();
            // computeScreenSampleSize returns Integer.MIN_VALUE when no screen limit applies, so
            // Math.max keeps the area factor. For example, an area factor of 2 and a screen factor
            // of 3 give 3.
            options.inSampleSize = Math.max(sampleSize, screenSampleSize);
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            is = context.getContentResolver().openInputStream(uri);
            bmp = BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException | IllegalStateException ex) {
            Log.e("BitmapUtils", "FileNotFoundException: " + uri);
        } finally {
            FileUtils.closeQuietly(is);
        }

        // inPreferredConfig is only a preference, so a bitmap decoded in another config is copied
        // to ARGB_8888 and the original is recycled.
        if (bmp != null && bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bmp2 = bmp.copy(Bitmap.Config.ARGB_8888, true);
            bmp.recycle();
            bmp = bmp2;
        }

        return bmp;
    }

    /**
     * Divides the longer side by the matching screen dimension, only below Android M. For example,
     * a 4000 x 3000 image on a 1080 x 1920 screen gives 4000 / 1080 = 3. Division rounds down, and
     * a square image is compared by height.
     */
    private static int computeScreenSampleSize(Rect bounds) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 图片超过屏幕尺寸时按屏幕尺寸计算采样率
            Point screenSize = EditUtilInitializer.getScreenSize(EditConfig.getInstance().context);
            if (bounds.width() > bounds.height()) {
                if (bounds.width() > screenSize.x) {
                    return bounds.width() / screenSize.x;
                }
            } else {
                if (bounds.height() > screenSize.y) {
                    return bounds.height() / screenSize.y;
                }
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Returns the smallest power of two whose square brings the pixel count to at most maxSize.
     * For example, 12,000,000 pixels against 1,000,000 gives 3,000,000 at 2 and 750,000 at 4, so
     * 4. An input already within budget gives 1.
     */
    private static int computeSampleSize(int originSize, int maxSize) {
        int sampleSize = 1;
        int size = originSize;
        // Factor doubles until pixels over factor squared fit, matching the decoder's
        // power-of-two rounding.
        while (size > maxSize) {
            sampleSize *= 2;
            size = originSize / sampleSize / sampleSize;
        }
        return sampleSize;
    }

    public static Bitmap decodeFileSampled(String path, int maxWidth, int maxHeight) {
        Rect bounds = readFileBounds(path);

        int sampleSize = computeSampleSize(bounds.width() * bounds.height(),
                maxWidth * maxHeight);
        int screenSampleSize = computeScreenSampleSize(bounds);
        Log.d("BitmapUtils", "SampleSize " + sampleSize + ", " + (screenSampleSize));
        // Decode bitmap with inSampleSize set
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(sampleSize, screenSampleSize);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;

        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp != null && bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bmp2 = bmp.copy(Bitmap.Config.ARGB_8888, true);
            bmp.recycle();
            bmp = bmp2;
        }

        return bmp;
    }

    /**
     * Ensure a bitmap's size is even. If given bitmap's size is odd, return a new even size bitmap.
     * Otherwise, return the given bitmap itself.
     *
     * @param bitmap
     * @return new even size bitmap or the given bitmap itself
     */
    public static Bitmap makeEvenSize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A side under 2 pixels is returned as is, even if odd, since rounding down would give a
        // zero side.
        if (width < 2 || height < 2) {
            return bitmap;
        }

        if (width % 2 == 1 || height % 2 == 1) {
            // Clearing the lowest bit rounds down to even, so 1081 x 720 becomes 1080 x 720. The
            // last column is dropped, not scaled.
            int width2 = width & ~1;
            int height2 = height & ~1;
            Bitmap newBmp = drawIntoBitmap(bitmap, width2, height2);
            // The input is recycled in both copy branches.
            bitmap.recycle();
            return newBmp;
        } else {
            if (bitmap.isMutable()) {
                return bitmap;
            } else {
                Bitmap newBmp = copyBitmap(bitmap);
                bitmap.recycle();
                return newBmp;
            }
        }
    }

    private static Bitmap copyBitmap(Bitmap bitmap) {
        return drawIntoBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The same Rect serves as source and destination, so the top-left width x height region is
     * copied at 1:1 into a fresh bitmap from BitmapPool. A smaller size crops.
     */
    private static Bitmap drawIntoBitmap(Bitmap bitmap, int width, int height) {
        Rect src = new Rect(0, 0, width, height);
        Bitmap copy = BitmapPool.BitmapFactoryUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(bitmap, src, src, null);
        return copy;
    }

    /**
     * Returns null for a null URI. After rotation it converts to ARGB_8888 again, in case the
     * rotated bitmap has another config.
     */
    public static Bitmap decodeUriOriented(Uri uri, Context context, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }

        Bitmap bmp = decodeUriSampled(uri, context, maxWidth, maxHeight);
        if (bmp != null) {
            int rotDegrees = ExifUtil.getRotationDegreesFromUri(uri, context);
            bmp = rotateBitmap(bmp, rotDegrees);
        }

        if (bmp != null && bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bmp2 = bmp.copy(Bitmap.Config.ARGB_8888, true);
            bmp.recycle();
            bmp = bmp2;
        }

        return bmp;
    }

    public static Bitmap decodeFileOriented(String path, int maxWidth, int maxHeight) {
        Bitmap bmp = decodeFileSampled(path, maxWidth, maxHeight);
        if (bmp != null) {
            int rotDegrees = ExifUtil.getRotationDegreesFromPath(path);
            bmp = rotateBitmap(bmp, rotDegrees);
        }

        if (bmp != null && bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap bmp2 = bmp.copy(Bitmap.Config.ARGB_8888, true);
            bmp.recycle();
            bmp = bmp2;
        }

        return bmp;
    }

    /**
     * Rotates about the centre. createBitmap sizes the result to the rotated bounds, so 90 degrees
     * turns 4000 x 3000 into 3000 x 4000. On OutOfMemoryError the unrotated bitmap is returned.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        try {
            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    m, true);
            if (bitmap != bmp) {
                bitmap.recycle();
                bitmap = bmp;
            }
        } catch (OutOfMemoryError ex) {
        }
        return bitmap;
    }

    /**
     * Reads the whole body into memory. Returns null on a malformed URL, an I/O error, a non-2xx
     * status or a length mismatch. The connection is wrapped by Firebase Performance before use.
     */
    public static byte[] downloadBytes(String uriString) {
        InputStream is = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(uriString);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            // Identity encoding keeps the body uncompressed, so the bytes read can be compared
            // with getContentLength.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            int responseCode = conn.getResponseCode();
            LogUtil.logVerbose("BitmapUtils", "ResponseCode = %d", responseCode);
            // Integer division groups status codes by hundreds, so 304 / 100 = 3 returns null.
            if (responseCode / 100 != 2) {
                return null;
            }

            is = conn.getInputStream();
            int length = conn.getContentLength();
            byte[] buffer = new byte[2048];
            int readSize = 0;
            int read = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((read = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
                readSize += read;
            }
            // A short read gives null; a missing length (-1) takes the whole body.
            boolean matchSize = length < 0 || readSize == length;
            if (!matchSize) {
                return null;
            }
            byte[] bs = bytes.toByteArray();
            return bs;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early null returns.
            FileUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Skips null and already-recycled bitmaps, and prints any exception instead of rethrowing it.
     */
    public static void recycleSafely(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
