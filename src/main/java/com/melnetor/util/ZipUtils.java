/*
 * Extracts a zip file into a directory and reports progress as a percentage of the compressed file
 * read. Any failure is logged and returned as false rather than thrown.
 */
package com.melnetor.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static interface ProgressCallback {
        void onProgress(int percent);
    }

    public static boolean unzip(Context context, String file, String dirPath, ProgressCallback callback) throws java.io.IOException {
        try {
            File dir = new File(dirPath);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            FileInputStream fileInputStream = new FileInputStream(file);
            ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
            ZipEntry entry_in = null;
            // available() is the compressed file size, so progress is the compressed bytes read
            // from the file.
            int total = fileInputStream.available();
            long dest = 0;
            try {
                while ((entry_in = zipInputStream.getNextEntry()) != null) {
                    // dirPath must end with a separator. Without one, "out" plus "a.txt" gives
                    // "outa.txt", which fails the check below, so every entry is skipped.
                    String out_file = dirPath + entry_in.getName();
                    // skip entries that would be written outside the target directory
                    if (!new File(out_file).getCanonicalPath().startsWith(new File(dirPath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (entry_in.isDirectory()) {
                        dir = new File(out_file);
                        if (!dir.isDirectory()) {
                            dir.mkdirs();
                        }
                    } else {
                        // Existing files are truncated and overwritten; a missing parent folder is
                        // made first.
                        new File(out_file).getParentFile().mkdirs();
                        FileOutputStream outputStream = new FileOutputStream(out_file, false);
                        try {
                        byte[] buffer = new byte[4096];
                        int count = 0;
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            dest += count;
                            if (total > 0 && callback != null) {
                                // The channel position counts compressed bytes pulled from the
                                // file, so the percentage can run ahead of the bytes written; for
                                // example, 512 bytes read of a 1024-byte file gives 50.
                                callback.onProgress((int)(fileInputStream.getChannel().position() * 100 / total));
                            }
                            outputStream.write(buffer, 0, count);
                        }
                        // Closes the current entry before the next getNextEntry; the output stream
                        // is closed in finally even if writing fails.
                        zipInputStream.closeEntry();
                        } finally {
                            outputStream.close();
                        }
                    }

                }
            } finally {
                zipInputStream.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("ZipUtil", "Unzip exception", e);
            return false;
        }
    }
}
