/* Reads and writes the ad SDK's cache files as UTF-8 text; a missing file reads as null. */
package com.cydelor.ad.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    public static String readStringFromFile(String path) {
        // A null path, or one that names a directory or nothing, reads as null without an
        // exception.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeStringToFile(String content, String path) {
        // A null content or path writes nothing, so any earlier file stays as it was.
        if (content == null || path == null) {
            return;
        }
        // FileOutputStream truncates an existing file, so each write replaces the whole text.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads to the end of the stream but does not close it, so the caller keeps ownership.
     */
    public static String readStream(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        // The bytes are decoded only after the whole stream is read, so a UTF-8 character split
        // across two 4096-byte reads still decodes whole.
        return bytes.toString("UTF-8");
    }
}
