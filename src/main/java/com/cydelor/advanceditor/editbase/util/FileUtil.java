package com.cydelor.advanceditor.editbase.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads whole text files.
 */
public class FileUtil {
    /** The file's text in UTF-8, or null when it can't be read. */
    public static String readFileContent(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
