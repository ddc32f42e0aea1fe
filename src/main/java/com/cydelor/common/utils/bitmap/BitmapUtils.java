/*
 * Decodes images from files, byte arrays, content URIs, input streams and HTTP or HTTPS URLs into
 * Bitmaps, and also compresses, saves, rotates and scales them. Most decode paths run in the same
 * order: a bounds-only pass (inJustDecodeBounds) reads the image size, computeSampleSize or
 * setSampleSize picks an inSampleSize from the requested limits, a second pass decodes the pixels,
 * an EXIF orientation matrix is applied through transformBitmap, and non-ARGB_8888 results are
 * copied to ARGB_8888. Every method is static and the class keeps no state. Each bounds pass
 * consumes its source, so streams are reset and URIs are opened again before the pixel pass.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cydelor.common.utils.ExifUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.UrlUtils;
import com.cydelor.common.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class BitmapUtils {
    /**
     * Delegates to decodeStreamSampledInternal, which has already sampled, converted and scaled
     * the result; unlike the file, byte-array and URI entry points, no EXIF orientation is applied
     * here.
     */
    public static Bitmap decodeStreamSampled(InputStream is, int maxWidth, int maxHeight) {
        Bitmap decodeBitmap = decodeStreamSampledInternal(is, maxWidth, maxHeight);

        if (decodeBitmap == null) {
            return decodeBitmap;
        }

        // Returns the bitmap as is when it is already ARGB_8888; otherwise a mutable ARGB_8888
        // copy replaces it and the original is recycled, so the caller never receives a recycled
        // bitmap.
        if (decodeBitmap.getConfig() != Config.ARGB_8888) {
            Bitmap newBitmap = decodeBitmap.copy(Config.ARGB_8888, true);
            decodeBitmap.recycle();
            return newBitmap;
        }

        return decodeBitmap;
    }

    /**
     * Reads the URI through the ContentResolver with a pixel budget of maxWidth * maxHeight, then
     * rotates or flips the result by the orientation matrix ExifUtils derives from the same URI.
     */
    public static Bitmap decodeUri(Uri uri, Context context, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }
        Bitmap decodeBitmap = decodeUriSampled(uri, context, maxWidth, maxHeight);

        if (decodeBitmap != null) {
            // transformBitmap builds a new bitmap from the matrix and does not recycle the sampled
            // one.
            Matrix matrix = ExifUtils.getOrientationMatrix(uri, context);
            decodeBitmap = transformBitmap(decodeBitmap, matrix);
        }

        if (decodeBitmap == null) {
            return decodeBitmap;
        }

        if (decodeBitmap.getConfig() != Config.ARGB_8888) {
            Bitmap newBitmap = decodeBitmap.copy(Config.ARGB_8888, true);
            decodeBitmap.recycle();
            return newBitmap;
        }

        return decodeBitmap;
    }

    /**
     * The byte array is decoded twice, once for bounds and once for pixels; a null array throws a
     * NullPointerException at data.length inside getBoundsFromBytes.
     */
    public static Bitmap decodeByteArray(byte[] data, int maxWidth, int maxHeight) {
        Bitmap decodeBitmap = decodeByteArraySampled(data, maxWidth, maxHeight);

        if (decodeBitmap != null) {
            Matrix matrix = ExifUtils.getOrientationMatrix(data);
            decodeBitmap = transformBitmap(decodeBitmap, matrix);
        }

        if (decodeBitmap == null) {
            return decodeBitmap;
        }

        if (decodeBitmap.getConfig() != Config.ARGB_8888) {
            Bitmap newBitmap = decodeBitmap.copy(Config.ARGB_8888, true);
            decodeBitmap.recycle();
            return newBitmap;
        }

        return decodeBitmap;
    }

    /**
     * Same sequence as decodeByteArray, but the bounds, the pixels and the EXIF orientation are
     * all read from the file path.
     */
    public static Bitmap decodeFile(String filePath, int maxWidth, int maxHeight) {
        Bitmap decodeBitmap = decodeFileSampled(filePath, maxWidth, maxHeight);

        if (decodeBitmap != null) {
            Matrix matrix = ExifUtils.getOrientationMatrix(filePath);
            decodeBitmap = transformBitmap(decodeBitmap, matrix);
        }

        if (decodeBitmap == null) {
            return decodeBitmap;
        }

        if (decodeBitmap.getConfig() != Config.ARGB_8888) {
            Bitmap newBitmap = decodeBitmap.copy(Config.ARGB_8888, true);
            decodeBitmap.recycle();
            return newBitmap;
        }

        return decodeBitmap;
    }

    /**
     * Only the header is parsed, so no pixel memory is allocated; left and top stay 0, so width()
     * and height() of the returned Rect equal the image dimensions.
     */
    public static Rect getBoundsFromBytes(byte[] data) {
        Rect frame = new Rect();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, option);
        frame.right = option.outWidth;
        frame.bottom = option.outHeight;
        return frame;
    }

    /**
     * get bitmap size ,include width and height
     *
     */
    public static Rect getBoundsFromFile(String filePath) {
        Rect frame = new Rect();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, option);
        frame.right = option.outWidth;
        frame.bottom = option.outHeight;
        return frame;
    }

    /**
     * 等比压缩bitmap
     */
    public static Bitmap decodeFileSampled(String filePath, int maxWidth, int maxHeight) {
        Rect bounds = BitmapUtils.getBoundsFromFile(filePath);
        // The budget is in pixels, not per side: a 4000x3000 file with a 1000x1000 limit gives
        // 12,000,000 against 1,000,000, and computeSampleSize returns 4 (12,000,000 / 4 / 4 =
        // 750,000).
        int sampleSize = computeSampleSize(bounds.width() * bounds.height(), maxWidth * maxHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Config.ARGB_8888;

        // Returns null when the path is missing or is not a decodable image, and that null passes
        // straight through the checks below.
        Bitmap decodeBitmap = BitmapFactory.decodeFile(filePath, options);

        if (decodeBitmap == null) {
            return decodeBitmap;
        }

        if (decodeBitmap.getConfig() != Config.ARGB_8888) {
            Bitmap newBitmap = decodeBitmap.copy(Config.ARGB_8888, true);
            decodeBitmap.recycle();
            return newBitmap;
        }

        return decodeBitmap;
    }

    /**
     * 按options解码bitmap
     */
    public static Bitmap decodeFileWithOptions(String filePath, Options options) {
        Bitmap decodeBitmap = null;

        // A null options object means a full-size decode with the platform defaults, with no
        // sampling.
        if (options == null) {
            decodeBitmap = BitmapFactory.decodeFile(filePath);
        } else {
            decodeBitmap = BitmapFactory.decodeFile(filePath, options);
        }

        if (decodeBitmap == null) {
            return decodeBitmap;
        }

        if (decodeBitmap.getConfig() != Config.ARGB_8888) {
            Bitmap newBitmap = decodeBitmap.copy(Config.ARGB_8888, true);
            decodeBitmap.recycle();
            decodeBitmap = newBitmap;
        }

        return decodeBitmap;
    }

    /**
     * 从网络获取图片转成Bitmap
     */
    public static Bitmap decodeSource(String imgUrl) {
        return decodeSourceWithOptions(imgUrl, null);
    }

    /**
     * decode source by options
     */
    public static Bitmap decodeSourceWithOptions(String imgUrl, Options options) {
        if (StringUtils.isEmpty(imgUrl)) {
            return null;
        }

        Bitmap bitmap = null;
        // Only the URLs that UrlUtils.isHttps accepts take the HttpsURLConnection path; every
        // other string goes through the plain HttpURLConnection path.
        if (UrlUtils.isHttps(imgUrl)) {
            bitmap = decodeHttpsBitmap(imgUrl, options);
        } else {
            bitmap = decodeHttpBitmap(imgUrl, options);
        }
        return bitmap;
    }

    /**
     * Downloads the whole response body into memory, then decodes it. It returns null on a non-2xx
     * status, a short body, a malformed URL or an IOException.
     */
    private static Bitmap decodeHttpsBitmap(String imgUrl, Options opt) {
        Bitmap mBitmap = null;
        HttpsURLConnection conn = null;
        InputStream mInputStream = null;
        try {
            Logger.log("BitmapUtils", "decodeBitmapHttps :" + imgUrl);
            URL mUrl = new URL(imgUrl);
            // FirebasePerfUrlConnection.instrument wraps the connection so that Firebase
            // Performance records the request; the cast relies on the wrapper keeping the HTTPS
            // connection type.
            conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(mUrl.openConnection());
            //设置读取图片的时间
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setInstanceFollowRedirects(true);
            //连接到服务器，读取图片
            conn.connect();
            int responseCode = conn.getResponseCode();
            Logger.logFormat("BitmapUtils", "ResponseCode = %d", responseCode);
            // 请求成功
            if (responseCode / 100 != 2) {
                return null;
            }
            mInputStream = conn.getInputStream();
            int length = conn.getContentLength();
            byte[] buffer = new byte[2 * 1024];
            int len = -1;
            int receiveBytes = 0;
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            while ((len = mInputStream.read(buffer)) != -1) {
                byteStream.write(buffer, 0, len);
                receiveBytes += len;
            }
            // getContentLength is -1 when the server sends no length, so this check rejects only a
            // body shorter than a declared length, such as a connection cut off mid-transfer.
            if (receiveBytes < length) {
                return null;
            }
            byte[] mBitmapByte = byteStream.toByteArray();
            if (opt == null) {
                opt = new Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(mBitmapByte, 0, mBitmapByte.length, opt);
                // Without caller options, the image is sampled down to about 1024 * 1024 pixels: a
                // 4000x3000 image tries 2 (3,000,000 pixels) and 3 (1,333,333), then stops at 4
                // (750,000).
                opt.inSampleSize = computeSampleSize(opt.outHeight * opt.outWidth, 1024 * 1024);
                opt.inJustDecodeBounds = false;
            }
            // Caller-supplied options are used as given, so a caller that leaves
            // inJustDecodeBounds set gets null. Unlike the local decode paths, the network result
            // is not converted to ARGB_8888.
            mBitmap = BitmapFactory.decodeByteArray(mBitmapByte, 0, mBitmapByte.length, opt);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mBitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
            mBitmap = null;
        } finally {
            // 关流
            if (mInputStream != null) {
                // The finally block also runs on the early null returns above, so the stream is
                // closed and the connection is released on every exit.
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return mBitmap;
    }

    /**
     * Mirrors decodeHttpsBitmap step for step with a plain HttpURLConnection, including the 2xx
     * check, the length check and the default budget of 1024 * 1024 pixels.
     */
    private static Bitmap decodeHttpBitmap(String imgUrl, Options opt) {
        Bitmap mBitmap = null;
        HttpURLConnection conn = null;
        InputStream mInputStream = null;
        try {
            Logger.log("BitmapUtils", "decodeBitmapHttp :" + imgUrl);
            URL mUrl = new URL(imgUrl);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(mUrl.openConnection());
            //设置读取图片的时间
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setInstanceFollowRedirects(true);
            //连接到服务器，读取图片
            conn.connect();
            int responseCode = conn.getResponseCode();
            Logger.logFormat("BitmapUtils", "ResponseCode = %d", responseCode);
            // 请求成功
            if (responseCode / 100 != 2) {
                return null;
            }
            mInputStream = conn.getInputStream();
            int length = conn.getContentLength();
            byte[] buffer = new byte[2 * 1024];
            int len = -1;
            int receiveBytes = 0;
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            while ((len = mInputStream.read(buffer)) != -1) {
                byteStream.write(buffer, 0, len);
                receiveBytes += len;
            }
            if (receiveBytes < length) {
                return null;
            }
            byte[] mBitmapByte = byteStream.toByteArray();
            if (opt == null) {
                opt = new Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(mBitmapByte, 0, mBitmapByte.length, opt);
                opt.inSampleSize = computeSampleSize(opt.outHeight * opt.outWidth, 1024 * 1024);
                opt.inJustDecodeBounds = false;
            }
            mBitmap = BitmapFactory.decodeByteArray(mBitmapByte, 0, mBitmapByte.length, opt);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mBitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
            mBitmap = null;
        } finally {
            // 关流
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }

        }
        return mBitmap;
    }

    /**
     * Quality 100 is the highest setting for lossy formats; PNG ignores the quality value. Any
     * exception, including a null bitmap, yields null instead of a partial array.
     */
    public static byte[] compressToBytes(Bitmap bitmap, CompressFormat format) {
        byte[] imageData = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(format, 100, outputStream);
            imageData = outputStream.toByteArray();
            outputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imageData;
    }

    // create new image
    public static boolean saveJpeg(Bitmap bitmap, String path) {
        // Overwrites any existing file at the path with quality-90 JPEG data, and returns true
        // only when compress, flush and close all finish without an exception.
        boolean result = false;
        File picFile = new File(path);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(picFile);
            // The stream is also closed in finally if compress or flush throws.
            bitmap.compress(CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    // This second close only matters when an exception skipped the close inside
                    // the try; closing an already closed FileOutputStream has no effect.
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Rotates about the bitmap's centre. createBitmap with a rotation matrix sizes the result to
     * the rotated bounds, so turning a 400x300 bitmap by 90 degrees gives 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        if (angle == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

        Bitmap result;
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // When memory runs out, the original is returned unrotated, so the caller cannot tell
            // from the result whether the rotation happened.
            return bitmap;
        }

        // The input is recycled only when a new bitmap was produced, so after a successful
        // rotation the caller must use only the returned bitmap.
        if (bitmap != result) {
            bitmap.recycle();
            bitmap = result;
        }
        return bitmap;
    }

    /**
     * Filtering (true) smooths pixels when the matrix scales or rotates; the source is left for
     * the caller to recycle or keep.
     */
    private static Bitmap transformBitmap(Bitmap source, Matrix transform) {
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), transform, true);
    }

    private static Bitmap scaleToFit(Bitmap source, int maxWidth, int maxHeight) {
        if (source == null) {
            return source;
        }

        float widthScale = (float) maxWidth / (float) source.getWidth();
        float heightScale = (float) maxHeight / (float) source.getHeight();
        // The scale is the larger of the fit with the box as given and the fit with the box turned
        // 90 degrees, so either orientation counts as fitting. For a 2000x1000 source and a
        // 1000x800 box, the fits are 0.5 and 0.4, so the scale is 0.5 and the result is 1000x500.
        float scale = Math.max(Math.min(widthScale, heightScale),
                Math.min((float) maxHeight / (float) source.getWidth(), (float) maxWidth / (float) source.getHeight()));

        // Only shrinks: a scale of 1 or more leaves the source untouched and unrecycled.
        if (scale < 1.0F) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap scaled = transformBitmap(source, matrix);
            source.recycle();
            source = scaled;
        }
        return source;
    }

    /**
     * A missing URI is logged and yields an empty 0x0 Rect, which makes computeSampleSize return 1
     * in decodeUriSampled; the pixel open then fails again and that method returns null.
     */
    private static Rect getBoundsFromUri(Uri imgUri, Context context) {
        Rect rect = new Rect();
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(imgUri);
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, option);
            rect.right = option.outWidth;
            rect.bottom = option.outHeight;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                }
            }
        }
        return rect;
    }

    /**
     * Consumes the stream while reading the header, so the caller must reset it before decoding
     * pixels.
     */
    private static Rect getBoundsFromStream(InputStream stream) {
        Rect frame = new Rect();

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, option);
        frame.right = option.outWidth;
        frame.bottom = option.outHeight;

        return frame;
    }

    /**
     * Errors are logged instead of thrown: a missing URI or an OutOfMemoryError during decoding
     * yields null.
     */
    private static Bitmap decodeUriSampled(Uri uri, Context context, int maxWidth, int maxHeight) {
        Bitmap decodeBitmap = null;
        InputStream stream = null;
        try {
            Rect bounds = BitmapUtils.getBoundsFromUri(uri, context);
            int sampleSize = computeSampleSize(bounds.width() * bounds.height(), maxWidth * maxHeight);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Config.ARGB_8888;
            // A fresh stream is opened because getBoundsFromUri has already read and closed the
            // first one.
            stream = context.getContentResolver().openInputStream(uri);
            decodeBitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (FileNotFoundException e) {
            Logger.logError("BitmapUtils", "FileNotFoundException: " + uri);
        } catch (OutOfMemoryError err) {
            Logger.logError("BitmapUtils", "OutOfMemoryError: " + uri);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        if (decodeBitmap == null) {
            return decodeBitmap;
        }

        if (decodeBitmap.getConfig() != Config.ARGB_8888) {
            Bitmap newBitmap = decodeBitmap.copy(Config.ARGB_8888, true);
            decodeBitmap.recycle();
            return newBitmap;
        }

        return decodeBitmap;
    }

    /**
     * Reads the stream twice, once for bounds and once for pixels; the stream is marked before the
     * bounds pass and reset after it, buffered first when it cannot be reset itself.
     */
    private static Bitmap decodeStreamSampledInternal(InputStream is, int maxWidth, int maxHeight) {
        is = is.markSupported() ? is : new BufferedInputStream(is);
        // A read limit of Integer.MAX_VALUE lets the buffer hold however many bytes the header
        // parse reads, so the reset can always return to the start.
        is.mark(Integer.MAX_VALUE);
        Rect bounds = getBoundsFromStream(is);
        try {
            is.reset();
        } catch (IOException e) {
            return null;
        }

        // Integer ratios are computed against the box as given and against it turned 90 degrees,
        // and the smaller one wins. For 4000x3000 with a 1000x800 box, minRatio is max(4, 3) = 4
        // and maxRatio is max(5, 3) = 5, so the sample size is 4.
        int minRatio = Math.max(bounds.width() / maxWidth, bounds.height() / maxHeight);
        int maxRatio = Math.max(bounds.width() / maxHeight, bounds.height() / maxWidth);

        int sampleSize = Math.min(minRatio, maxRatio);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // An image smaller than the box gives ratios of 0, so the sample size is clamped to 1.
        options.inSampleSize = Math.max(sampleSize, 1);
        options.inPreferredConfig = Config.ARGB_8888;

        Bitmap decodeBitmap = BitmapFactory.decodeStream(is, null, options);

        if (decodeBitmap == null) {
            return decodeBitmap;
        }

        if (decodeBitmap.getConfig() != Config.ARGB_8888) {
            Bitmap newBitmap = decodeBitmap.copy(Config.ARGB_8888, true);
            decodeBitmap.recycle();
            decodeBitmap = newBitmap;
        }

        // Sampling only divides by whole steps, so scaleToFit finishes the job: the 1000x750
        // result of the example above already fits at scale 1 and is returned unchanged.
        return scaleToFit(decodeBitmap, maxWidth, maxHeight);
    }

    /**
     * Returns the smallest n for which size / n / n is no more than maxSize, and 1 when size is
     * already within maxSize. BitmapFactory rounds a non-power-of-two inSampleSize down, so 3
     * decodes as 2.
     */
    private static int computeSampleSize(int size, int maxSize) {
        int sampleSize = 1;
        int scaledSize = size;
        // the original size is divided by the square of the sample size each step
        while (scaledSize > maxSize) {
            ++sampleSize;
            scaledSize = size / sampleSize / sampleSize;
        }
        return sampleSize;
    }

    private static Bitmap decodeByteArraySampled(byte[] data, int maxWidth, int maxHeight) {
        Rect bounds = BitmapUtils.getBoundsFromBytes(data);
        int sampleSize = computeSampleSize(bounds.width() * bounds.height(), maxWidth * maxHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Config.ARGB_8888;

        Bitmap decodeBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        if (decodeBitmap == null) {
            return decodeBitmap;
        }

        if (decodeBitmap.getConfig() != Config.ARGB_8888) {
            Bitmap newBitmap = decodeBitmap.copy(Config.ARGB_8888, true);
            decodeBitmap.recycle();
            return newBitmap;
        }

        return decodeBitmap;
    }

    /**
     * Decodes into RGB_565, two bytes per pixel with no alpha, and never converts the result to
     * ARGB_8888, unlike the other file decoders.
     */
    private static Bitmap decodeFileScaled(String filePath, int maxWidth, int maxHeight, boolean stretch) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, option);
        setSampleSize(option, maxWidth, maxHeight, stretch);
        option.inJustDecodeBounds = false;
        option.inPreferredConfig = Config.RGB_565;

        return BitmapFactory.decodeFile(filePath, option);
    }

    private static Bitmap decodeByteArrayScaled(byte[] imgBuffer, int maxWidth, int maxHeight, boolean stretch) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length, option);
        setSampleSize(option, maxWidth, maxHeight, stretch);
        option.inJustDecodeBounds = false;
        option.inPreferredConfig = Config.RGB_565;

        return BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length, option);
    }

    /**
     * Compares the long side with the long side of the box and the short side with the short side,
     * so orientation does not matter. For 3000x1000 and a 1000x800 box, the ratios are 3 and 1.25.
     * Stretch takes the larger ratio (sample 3); otherwise the smaller one is used, which rounds
     * to 1.
     */
    private static void setSampleSize(Options option, int maxWidth, int maxHeight, boolean stretch) {
        float widthRatio = (float) Math.max(option.outWidth, option.outHeight) / (float) Math.max(maxWidth, maxHeight);
        float heightRatio = (float) Math.min(option.outWidth, option.outHeight) / (float) Math.min(maxWidth, maxHeight);

        // If either side already fits, the image is decoded at full resolution.
        if (widthRatio <= 1.0F || heightRatio <= 1.0F) {
            option.inSampleSize = 1;
        } else {
            if (stretch) {
                option.inSampleSize = widthRatio > heightRatio ? Math.round(widthRatio) : Math.round(heightRatio);
            } else {
                option.inSampleSize = widthRatio < heightRatio ? Math.round(widthRatio) : Math.round(heightRatio);
            }
        }
    }

    /**
     * Prefers the EXIF thumbnail embedded in the file, so when one exists the result is that small
     * preview rather than the full image. Only a file without a thumbnail, or without readable
     * EXIF, is decoded from its pixels.
     */
    public static Bitmap decodeFileWithExif(String filePath, int maxWidth, int maxHeight, boolean stretch) {
        if (filePath == null) {
            return null;
        }

        ExifInterface temp = null;
        try {
            temp = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] thumbnailData = (temp == null ? null : temp.getThumbnail());

        Bitmap decodeBitmap = (thumbnailData == null ? decodeFileScaled(filePath, maxWidth, maxHeight, stretch)
                : decodeByteArrayScaled(thumbnailData, maxWidth, maxHeight, stretch));
        if (decodeBitmap == null) {
            return null;
        }

        // The orientation comes from the same ExifInterface that supplied the thumbnail, which is
        // null when the EXIF read failed.
        Matrix matrix = ExifUtils.getOrientationMatrix(temp);
        decodeBitmap = transformBitmap(decodeBitmap, matrix);
        return decodeBitmap;
    }

    /**
     * Any failure, including the ClassCastException thrown when the icon drawable is not a
     * BitmapDrawable, is printed and turned into null.
     */
    public static Bitmap getAppIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            BitmapDrawable iconDrawable = (BitmapDrawable) pm.getApplicationIcon(info);
            return iconDrawable.getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
