package com.pelnefen.game.base.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** Plain file reads, writes and deletes for the game SDK. */
public class FileIoUtil {

    public static String readString(File file) {
        if (file == null || !file.isFile()) return "";
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
            return new String(data, 0, off, "utf-8");
        } catch (IOException e) {
            return "";
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static boolean writeFile(File file, String text, String charset) {
        return writeFile(file, text, charset, false);
    }

    public static boolean writeFile(File file, String text, String charset, boolean append) {
        if (file == null || text == null) return false;
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file, append);
            out.write(text.getBytes(Charset.forName(charset)));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static boolean delete(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) for (File child : children) delete(child.getPath());
        }
        return file.delete();
    }

    public static String toFileUrl(String path) {
        return Uri.fromFile(new File(path)).toString();
    }
}
