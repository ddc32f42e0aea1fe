/*
 * Provides bitmap helpers: rotate, center crop, save as JPEG or PNG, and decode a file downsampled
 * to the screen with its EXIF rotation applied. Apart from rotate, failures are logged and turned
 * into null, false or nothing rather than thrown. decodeSampled uses rotate and a shared bitmap
 * pool for reuse.
 */
package com.calnonex.component.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

import androidx.exifinterface.media.ExifInterface;

import com.calnonex.component.base.ComponentFactory;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap rotate(Bitmap src, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // Builds a new filtered bitmap and leaves src as it is, so the caller decides whether to
        // recycle src.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap centerCrop(Bitmap bmp, int destWidth, int destHeight) {
        try {
            Matrix matrix = new Matrix();
            float scaleX = (float) destWidth / bmp.getWidth();
            float scaleY = (float) destHeight / bmp.getHeight();

            Bitmap resultBit;
            // A source wider than the target ratio is scaled to the target height and cropped in
            // x; otherwise it is scaled to the target width and cropped in y. For example,
            // 2000x1000 to 500x500 scales by 0.5 to 1000x500, then takes 500 pixels of width
            // starting at x = 250.
            if ((float) bmp.getWidth() / bmp.getHeight() > (float) destWidth / destHeight) {
                //截取图片，按照高度
                matrix.setScale(scaleY, scaleY);
                Bitmap tmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                resultBit = Bitmap.createBitmap(tmp, (tmp.getWidth() - destWidth) / 2, 0, destWidth, destHeight);
            } else {
                //截取图片，按照宽度
                matrix.setScale(scaleX, scaleX);
                Bitmap tmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                resultBit = Bitmap.createBitmap(tmp, 0, (tmp.getHeight() - destHeight) / 2, destWidth, destHeight);
            }
            return resultBit;
        } catch (Exception e) {
            LogUtils.logException("Blur", e);
            return null;
        }
    }

    /**
     * Writes at quality 95 and returns true once the stream is flushed and closed without an
     * exception.
     */
    public static boolean saveAsJpeg(Bitmap bitmap, String path) {
        try (FileOutputStream fos = new FileOutputStream(path);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
            bos.flush();
            bos.close();
            return true;
        } catch (Exception e) {
            LogUtils.logException("Blur", e);
            return false;
        }
    }

    /**
     * Unlike saveAsJpeg, this reports no result. PNG is lossless, so the quality of 90 is ignored.
     */
    public static void saveAsPng(Bitmap bitmap, String path) {
        try (FileOutputStream fos = new FileOutputStream(path);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            LogUtils.logException("Blur", e);
        }
    }

    /**
     * file to bitmap
     */
    public static Bitmap decodeSampled(Context context, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image size, without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int originW = options.outWidth;
            int originH = options.outHeight;
            options.inSampleSize = 1;
            Point screenSize = ScreenUtils.getScreenSize(context);
            int widthRadio = 1;
            int heightRadio = 1;
            // The longer side is compared with the matching screen side. For example, 4000x3000 on
            // a 1080x1920 screen gives 4000 / 1080 = 3, which the decoder rounds down to the power
            // of two, 2.
            if (originW > originH) {
                // if width > height compare to width
                if (originW > screenSize.x) {
                    widthRadio = originW / screenSize.x;
                }
                options.inSampleSize = widthRadio;
            } else {
                if (originH > screenSize.y) {
                    heightRadio = originH / screenSize.y;
                }
                options.inSampleSize = heightRadio;
            }
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            if (originW != 0 && originH != 0) {
                // The pooled bitmap is requested at the full original size, which is never smaller
                // than the sampled size.
                Bitmap target = ComponentFactory.Companion.getInstance().bitmapPool.obtain(originW, originH, Bitmap.Config.ARGB_8888);
                if (target != null && !target.isRecycled()) {
                    options.inBitmap = target;
                }
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            try {
                ExifInterface exifInter = new ExifInterface(path);
                int rotation = exifInter.getRotationDegrees();
                // A rotated copy replaces the decoded bitmap, which is then recycled. With no
                // rotation, the decoded bitmap is returned as it is.
                if (rotation > 0) {
                    Bitmap rotateBitmap = rotate(bitmap, rotation);
                    bitmap.recycle();
                    return rotateBitmap;
                } else {
                    return bitmap;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return bitmap;
            }
        } catch (Exception e) {
            LogUtils.logException("Blur", e);
        }
        return null;
    }
}
