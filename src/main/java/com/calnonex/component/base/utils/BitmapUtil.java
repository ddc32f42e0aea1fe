/*
 * Bitmap helpers that write images to disk, render views into bitmaps, scale, mask and decode
 * images. Loading goes through openResourceStream, which reads an absolute path from the file
 * system or a relative name from the app assets and can undo a byte-inversion encoding in memory
 * first. The scaling helpers build new bitmaps with a Matrix. scaleBitmap recycles its source, and
 * fitIntoCanvas recycles its scaled intermediate, so callers must not reuse those bitmaps
 * afterwards. No state is shared between methods.
 */
package com.calnonex.component.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.cydelor.common.utils.Logger;
import com.cydelor.imagetool.BitmapTool;
import com.cydelor.imagetool.MaskTool;
import com.calnonex.component.base.ComponentFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    /**
     * Returns the absolute path on success and null when the bitmap is null, recycled or fails to
     * compress. The two sibling savers return an empty string in those cases instead. The parent
     * directory is created first so the FileOutputStream can open.
     */
    public static String saveJpeg(Bitmap bm, String outPath) throws IOException {
        if(bm != null && !bm.isRecycled()) {
            File outfile = new File(outPath);
            VibeFileUtil.createDirectory(outfile.getParent());
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outfile))) {
                boolean compressed = bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                return compressed?outfile.getAbsolutePath():null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same flow as saveJpeg but at JPEG quality 90, and it reports failure as an empty string
     * rather than null.
     */
    public static String saveJpegHighQuality(Bitmap bm, String outPath) throws IOException {
        if(bm != null && !bm.isRecycled()) {
            File outfile = new File(outPath);
            VibeFileUtil.createDirectory(outfile.getParent());
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outfile))) {
                boolean compressed = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                return compressed?outfile.getAbsolutePath():"";
            }
        } else {
            return "";
        }
    }

    public static String savePng(Bitmap bm, String outPath) throws IOException {
        if(bm != null && !bm.isRecycled()) {
            File outfile = new File(outPath);
            VibeFileUtil.createDirectory(outfile.getParent());
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outfile))) {
                // PNG is lossless, so Android ignores the quality value of 90 here.
                boolean compressed = bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                return compressed?outfile.getAbsolutePath():"";
            }
        } else {
            return "";
        }
    }

    /**
     * Uses the measured size, so the view must have been measured. A zero width or height returns
     * null rather than letting createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        if(w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if(bitmap == null) {
                return null;
            } else {
                Canvas canvas = new Canvas(bitmap);
                // Clears the new bitmap to fully transparent so areas the view does not paint stay
                // see-through.
                canvas.drawColor(0);
                view.draw(canvas);
                return bitmap;
            }
        } else {
            return null;
        }
    }

    /**
     * Letterboxes the image: it is scaled to fit inside maxWidth by maxHeight and centered on a
     * transparent canvas of exactly that size. For example, 400x200 into 100x100 scales by 0.25 to
     * 100x50 and is drawn at offset (0, 25).
     */
    public static Bitmap fitIntoCanvas(Bitmap bitmap, int maxWidth, int maxHeight) {
        if(bitmap != null && maxWidth > 0 && maxHeight > 0) {
            Bitmap result = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            bitmap = scaleToFit(bitmap, (float)maxWidth, (float)maxHeight);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(0);
            canvas.drawBitmap(bitmap, ((float)maxWidth - (float)bitmap.getWidth()) / 2.0F, ((float)maxHeight - (float)bitmap.getHeight()) / 2.0F, new Paint());
            // Only the result canvas is returned, so the scaled intermediate is released here.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Keeps the aspect ratio by taking the smaller of the two factors, and it can enlarge as well
     * as shrink. For example, 50x100 into 200x200 gives min(4, 2) = 2, or 100x200. There is no
     * null check, and filtering is enabled for smoother output.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, float maxWidth, float maxHeight) {
        float scaleW = maxWidth / (float)bitmap.getWidth();
        float scaleH = maxHeight / (float)bitmap.getHeight();
        float scale = Math.min(scaleW, scaleH);
        Matrix localMatrix = new Matrix();
        localMatrix.postScale(scale, scale);
        Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), localMatrix, true);
        return newbitmap;
    }

    /**
     * Decodes a mutable bitmap whose size is scaled for screens below density 3. Any exception is
     * logged and null is returned, and the stream is always closed.
     */
    public static Bitmap loadBitmap(Context mContext, String path, boolean is_encrypted) {
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            is = VibeFileUtil.openStreamBuffered(mContext, path, is_encrypted);
            if(is != null) {
                float density = Resources.getSystem().getDisplayMetrics().density;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inDensity = 480;
                // The target density is 480 times min(1, density / 3). On a density-2.0 screen
                // that gives 320, so a 900px-wide image decodes at 600px; at density 3 or more
                // there is no scaling.
                options.inTargetDensity = (int)(480.0F * (density >= 3.0F?1.0F:density / 3.0F));
                options.inMutable = true;
                bitmap = BitmapFactory.decodeStream(is, (Rect)null, options);
            }
        } catch (Exception e) {
            Logger.d("BitmapUtil", e.toString());
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap srcBitmap, int dstWidth, int dstHeight) {
        if(srcBitmap == null) {
            return null;
        } else {
            // For a 400x200 source and a 100x50 target, both factors are 0.25.
            int srcHeight = srcBitmap.getHeight();
            int srcWidth = srcBitmap.getWidth();
            Matrix matrix = new Matrix();
            float scaleY = (float)dstHeight / (float)srcHeight;
            float scaleX = (float)dstWidth / (float)srcWidth;
            matrix.postScale(scaleX, scaleY);
            // Stretches independently on each axis, so the aspect ratio is not preserved, and
            // filtering is off.
            Bitmap dstbmp = Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth, srcHeight, matrix, false);
            // The source is recycled, so the caller must not use srcBitmap after this call.
            if(!srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }

            return dstbmp;
        }
    }

    /**
     * Null arrays and null or recycled entries are skipped. Live bitmaps are handed to the shared
     * bitmap pool rather than recycled directly.
     */
    public static void recycleBitmaps(Bitmap... bitmaps) {
        if(bitmaps == null) {
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()){
                ComponentFactory.getIns().getBitmapPool().release(bitmap);
            }
        }
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Returns true for an empty path, a missing file, or a file whose header gives no positive
     * size.
     */
    public static boolean isInvalidImage(String path) {
        if(!TextUtils.isEmpty(path) && (new File(path)).exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the header is read, so no pixel memory is allocated. A file that cannot be
            // decoded leaves outWidth or outHeight non-positive.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            return opts.outWidth <= 0 || opts.outHeight <= 0;
        } else {
            return true;
        }
    }

    /**
     * 获取mask 图片的透明部分
     */
    public static Rect getMaskBounds(Bitmap bitmap) {
        // The alpha plane has one byte per pixel; MaskTool then computes the region of interest
        // from it using the bitmap's width and height.
        byte[] rgba = BitmapTool.toRgbaBytes(bitmap);
        byte[] alpha = new byte[ bitmap.getWidth() * bitmap.getHeight() ];
        extractAlphaChannel(rgba, alpha);

        return MaskTool.getRoiArea(alpha, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Assumes the RGBA array holds 4 bytes per pixel with alpha last. Pixel t reads index 4t + 3,
     * so pixel 2 reads byte 11.
     */
    private static void extractAlphaChannel(byte[] rgba, byte[] alpha){
        for (int t = 0, mt = alpha.length, alphaIndex = 0; t < mt; t++) {
            alphaIndex = (t << 2) + 3;
            alpha[t] = rgba[alphaIndex];
        }
    }

    /**
     * Returns a new bitmap the size of bitmap. If the mask is null or either input is recycled,
     * that bitmap stays fully transparent.
     */
    public static Bitmap applyMask(Bitmap bitmap, Bitmap mask){
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap lCbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lCanvas = new Canvas(lCbitmap);
        // The filter sets anti-aliasing and bitmap filtering on every draw to this canvas.
        lCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if(mask != null && !bitmap.isRecycled() && !mask.isRecycled()) {
            lCanvas.drawBitmap(bitmap, 0, 0, p);
            // DST_IN keeps the already drawn pixels scaled by the mask's alpha, so transparent
            // mask areas cut the image away. The mask is drawn unscaled at the origin.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            lCanvas.drawBitmap(mask, 0, 0, p);
        }

        return lCbitmap;
    }

    /**
     * Same check as isBitmapValid, but it logs which of the two conditions failed.
     */
    public static boolean isBitmapValidWithLog(Bitmap bitmap) {
        if (bitmap == null) {
            Logger.log("edit_param", "Method: isBitmapValid bitmap is null");
            return false;
        }
        if (bitmap.isRecycled()) {
            Logger.log("edit_param", "Method: isBitmapValid bitmap is recycled");
            return false;
        }
        return true;
    }

    /**
     * Uses the laid-out width and height, which must both be positive because createBitmap rejects
     * zero sizes. No background is cleared first.
     */
    public static Bitmap captureViewLayout(View panelLayout) {
        Bitmap bitmap = Bitmap.createBitmap(panelLayout.getWidth(), panelLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        panelLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Forces ARGB_8888 decoding. The stream is closed in finally whether decoding succeeds or
     * throws, and decodeStream returns null for undecodable data.
     */
    public static Bitmap loadBitmapArgb(Context context, String asset_name, boolean is_encrypted) {
        if(TextUtils.isEmpty(asset_name)) {
            return null;
        } else {
            InputStream ins = openResourceStream(context, asset_name, is_encrypted);
            if(ins == null) {
                return null;
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    return BitmapFactory.decodeStream(ins, (Rect)null, options);
                } finally {
                    try {
                        ins.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A name starting with "/" is treated as a file-system path, and any other name as an asset
     * path. The caller owns the returned stream and must close it.
     */
    public static InputStream openResourceStream(Context context, String asset_name, boolean is_encrypted) {
        if(TextUtils.isEmpty(asset_name)) {
            return null;
        } else {
            Object ins = null;

            try {
                if(asset_name.startsWith("/")) {
                    File file = new File(asset_name);
                    if(!file.exists()) {
                        // A missing file returns null without throwing.
                        return null;
                    }

                    ins = new FileInputStream(asset_name);
                } else {
                    ins = context.getAssets().open(asset_name);
                }

                if(is_encrypted) {
                    // encrypted resources are stored with every byte inverted
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];

                    int readed;
                    while((readed = ((InputStream)ins).read(buffer)) != -1) {
                        for(int i = 0; i < readed; ++i) {
                            // XOR with -1 flips all eight bits, turning each byte back into its
                            // original value.
                            buffer[i] ^= -1;
                        }

                        out.write(buffer, 0, readed);
                    }

                    // The whole decoded file is held in memory; the raw stream is closed once it
                    // is replaced.
                    ByteArrayInputStream newIns = new ByteArrayInputStream(out.toByteArray());
                    out.close();
                    InputStream rawIns = (InputStream)ins;
                    ins = newIns;
                    rawIns.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.logError("ResProvider", e);
            }

            return (InputStream)ins;
        }
    }
}
