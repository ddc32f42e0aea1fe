/*
 * Writes a bitmap's raw pixel bytes to an app-private file named by the key prefix plus the int
 * key, and on get rebuilds a bitmap of the same size and config from that file. Width, height and
 * config live only in in-memory sparse arrays. So get works only for keys put through this same
 * instance since its last clear, even when the file exists. put and get each borrow a static
 * buffer that all instances share, taking it with getAndSet so a concurrent caller that finds it
 * taken allocates its own. clear drops both buffers, deletes every private file starting with the
 * prefix and empties the metadata.
 */
package com.cydelor.advanceditor.editbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.util.FileUtils;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.common.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stores bitmaps as raw pixel files in the app's private storage, keyed by an int.
 */
public class BitmapDiskCache {


    /**
     * File names are this prefix followed by the decimal key, e.g. "EditorHistory" and key 12 give
     * "EditorHistory12". clear deletes every private file starting with the prefix, so caches
     * whose prefixes start alike would delete each other's files.
     */
    private final String keyPrefix;
    private final Context context;

    /**
     * Holds null while borrowed, so a second thread allocates a fresh buffer instead of writing
     * into the same one.
     */
    private static final AtomicReference<ByteBuffer> reusableBuffer = new AtomicReference<>();
    private static final AtomicReference<byte[]> reusableBytes = new AtomicReference<>();

    public BitmapDiskCache(Context context, String keyPrefix) {
        this.context = context;
        this.keyPrefix = keyPrefix;
    }

    /**
     * A key never put reads back as 0 or null, which get treats as not cached.
     */
    private final SparseIntArray widths = new SparseIntArray();
    private final SparseIntArray heights = new SparseIntArray();
    private final SparseArray<Bitmap.Config> configs = new SparseArray<>();


    public void put(int key, Bitmap bitmap) {
        putWithFormat(key, bitmap, Bitmap.CompressFormat.JPEG);
    }

    public void putWithFormat(int key, Bitmap bitmap, Bitmap.CompressFormat format) {
        String name = fileName(key);
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(name, Context.MODE_PRIVATE);

            widths.put(key, bitmap.getWidth());
            heights.put(key, bitmap.getHeight());
            configs.put(key, bitmap.getConfig());

            // Row bytes times height is the whole pixel payload, including any row padding; e.g. a
            // 100x50 ARGB_8888 bitmap with 400-byte rows gives 20000 bytes.
            int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
            ByteBuffer byteBuffer = reusableBuffer.getAndSet(null);
            if (byteBuffer == null) {
                byteBuffer = ByteBuffer.allocate(byteCount);
            } else if (byteBuffer.capacity() < byteCount) {
                byteBuffer = ByteBuffer.allocate(byteCount);
            } else {
                Logger.debug("BitmapDiskCache", "Set Re-used!");
                // copyPixelsToBuffer writes from the current position, so a reused buffer must be
                // rewound to 0.
                byteBuffer.position(0);
            }
            bitmap.copyPixelsToBuffer(byteBuffer);
            // Only the first byteCount bytes are written, so leftover bytes in a larger reused
            // buffer never reach the file.
            fos.write(byteBuffer.array(), 0, byteCount);
            reusableBuffer.set(byteBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                FileUtils.closeQuietly(fos);
            }
        }
    }

    public Bitmap get(int key) {
        Bitmap bmp = null;

        int width = widths.get(key);
        int height = heights.get(key);
        Bitmap.Config config = configs.get(key);
        if (width == 0 || height == 0 || config == null) {
            return null;
        }

        FileInputStream fis = null;
        String name = fileName(key);
        try {
            fis = context.openFileInput(name);
            // The file's available byte count serves as its size, both to size the array and as
            // the buffer limit below.
            int available = fis.available();

            byte[] bytes = reusableBytes.getAndSet(null);
            if (bytes == null) {
                bytes = new byte[available];
            } else if (bytes.length < available) {
                bytes = new byte[available];
            } else {
                Logger.debug("BitmapDiskCache", "Get Re-used!");
            }
            fis.read(bytes);

            bmp = BitmapPool.BitmapFactoryUtil.createBitmap(widths.get(key), heights.get(key), configs.get(key));
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            Logger.debug("BitmapDiskCache", "Get limit =" + byteBuffer.limit() + ", available=" + available);
            // A reused array may be longer than this file, so the limit keeps the copy to the
            // bytes just read.
            byteBuffer.limit(available);
            bmp.copyPixelsFromBuffer(byteBuffer);

            reusableBytes.set(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or copying makes get return null.
            bmp = null;
        } finally {
            if (fis != null) {
                FileUtils.closeQuietly(fis);
            }
        }
        return bmp;
    }

    public void clear() {
        if (context == null) {
            return;
        }
        // The shared buffers are dropped first so that none of them outlives a clear.
        reusableBuffer.set(null);
        reusableBytes.set(null);
        for (String file : context.fileList()) {
            if (isCacheFile(file)) {
                LogUtil.logError("BitmapDiskCache", "Clear deleting cache: " + file);
                if (!context.deleteFile(file)) {
                    LogUtil.logError("BitmapDiskCache", "Clear delete failed: " + file);
                }
            }
        }
        widths.clear();
        heights.clear();
        configs.clear();
    }

    private String fileName(int key) {
        return keyPrefix + key;
    }

    private boolean isCacheFile(String name) {
        return !TextUtils.isEmpty(name) && name.startsWith(keyPrefix);
    }
}
