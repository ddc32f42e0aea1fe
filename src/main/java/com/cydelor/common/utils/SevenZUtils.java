/*
 * Extracts every entry of a 7z archive under a target folder. Any entry whose canonical path falls
 * outside that folder is refused, and the archive can be deleted afterwards. unzipByAsyncTask runs
 * the extraction on a new thread, keeping the source, then posts success or failure to the
 * listener through a main-looper handler.
 */
package com.cydelor.common.utils;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Unpacks 7z archives (resource and sticker packages), with Apache Commons Compress. */
public class SevenZUtils {

    public enum ZipType {
        SEVEN_Z("7z");

        private final String type;

        ZipType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** Unpacks src into the folder dst; returns 0 on success, -1 on failure. */
    public static int extract7z(String src, String dst, boolean keepSource) {
        File out = new File(dst);
        try (SevenZFile archive = new SevenZFile(new File(src))) {
            // The trailing separator stops a sibling folder such as /out2 from passing the prefix
            // check meant for /out.
            String root = out.getCanonicalPath() + File.separator;
            SevenZArchiveEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = archive.getNextEntry()) != null) {
                File file = new File(out, entry.getName());
                // An entry such as ../x resolves outside root, so extraction stops with -1 and
                // files already written stay.
                if (!file.getCanonicalPath().startsWith(root)) {
                    return -1;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(file)) {
                    int n;
                    // read returns the current entry's bytes and ends with -1 at its end; an entry
                    // with no data leaves an empty file.
                    while ((n = archive.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            return -1;
        }
        // The archive is deleted only after a full extraction with no exception.
        if (!keepSource) {
            new File(src).delete();
        }
        return 0;
    }

    /** Unpacks on a background thread and reports to the listener on the main thread, as an AsyncTask does. */
    public static void unzipByAsyncTask(String zipFile, String outDir, ArchiveUtils.UnzipListener listener) {
        // The handler is built on the main looper, so callbacks land on the main thread whatever
        // thread calls this.
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(() -> {
            if (extract7z(zipFile, outDir, true) == 0) {
                main.post(() -> listener.onSuccess(zipFile));
            } else {
                main.post(() -> listener.onFail(zipFile, "7z extract failed"));
            }
        }).start();
    }
}
