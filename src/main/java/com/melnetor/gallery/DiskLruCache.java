/*
 * Maps each key to a file name and writes bitmaps as JPEG at quality 90. After every successful
 * write, it trims the folder by deleting the files with the oldest modification times. get
 * refreshes a file's time, so thumbnails that are read count as recently used.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Thumbnails kept as JPEG files in one folder, one file per key. When the folder grows past its
 * size, the least recently used files are deleted first.
 */
public class DiskLruCache {

    private final File dir;
    private final long maxSize;

    private DiskLruCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    /** The cache in dir, or null when the folder can't be made. */
    public static DiskLruCache openCache(Context context, File dir, long maxSize) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new DiskLruCache(dir, maxSize);
    }

    public static File getDiskCacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        // Without this touch, a thumbnail that is read often but was written long ago would be
        // among the first deleted.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getPath());
    }

    public void put(String key, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write skips the trim.
            return;
        }
        trim();
    }

    private File fileFor(String key) {
        // The file name is the key's hash in hex plus the key's length; for example, key "ab"
        // hashes to 3105, which gives "c21_2.jpg".
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length() + ".jpg");
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes files oldest first until the total fits. For example, with maxSize 100 and files
        // of 60 (oldest), 50 and 30 bytes, the total is 140; only the 60-byte file goes, and 80
        // remain.
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
