package com.melnetor.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the templates, stickers and downloads. */
public class FileUtils {

    /** The root of the shared storage, where DCIM and the old resource folders lie. */
    public static String getExternalDirPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getStorageRoot(Context context) {
        return getExternalDirPath(context);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Makes the folder; true when it exists afterwards. */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void ensureDirectory(String path) {
        createDirectory(path);
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean deleteFileIfExists(String path) {
        return path != null && new File(path).exists() && new File(path).delete();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** Copies src to dst; false when it fails. */
    public static boolean copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the folder's whole tree into dst. */
    public static void copyDirectory(String src, String dst) throws IOException {
        File from = new File(src);
        File to = new File(dst);
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("cannot make " + dst);
            }
            String[] names = from.list();
            if (names != null) {
                for (String name : names) {
                    copyDirectory(new File(from, name).getPath(), new File(to, name).getPath());
                }
            }
        } else {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                copy(in, out);
            }
        }
    }

    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            IoUtils.closeQuietly(closeable);
        }
    }

    /**
     * The text of a file (an absolute path) or of an asset (any other path), or null when it can't
     * be read. memCache: the content is read whole into memory either way.
     */
    public static String readTextFile(Context context, String path, boolean memCache) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            if (path.startsWith("/")) {
                if (!new File(path).isFile()) {
                    return null;
                }
                in = new FileInputStream(path);
            } else {
                in = context.getAssets().open(path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
