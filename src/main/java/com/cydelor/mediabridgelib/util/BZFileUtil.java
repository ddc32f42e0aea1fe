/*
 * Loads a file or an asset fully into memory and returns it as a stream, unzips an archive on a
 * background thread, and reports free space under the data directory. Both openInputStream
 * variants and openInputStreamWithOutEncrpt read a path starting with "/" from the file system, or
 * any path when no Context is given, and otherwise read it from the app's assets. Either way they
 * copy every byte into a ByteArrayInputStream, so the caller never holds a file handle.
 * unzipByAsyncTask reports progress, failure and success through listener callbacks posted with
 * DisplayUtil.runOnMain.
 */
package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BZFileUtil {
    private static final String TAG = "BZFileUtil";

    /**
     * Passes a null Context, so the path is always resolved against the file system, even when it
     * is relative.
     */
    public static InputStream openInputStream(String path) {
        return openInputStream(path, null);
    }

    public static InputStream openInputStream(final String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            // An absolute path is always read from disk, even when a Context is present, and a
            // null context forces the disk branch for every path.
            if (path.startsWith("/") || context == null) {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                in = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Paths containing "thumb" are copied with a plain 1024-byte read loop; every
                // other path goes through ArchiveUtils.copy into the same buffer.
                if (path.contains("thumb")) {
                    byte[] b = new byte[1024];
                    int length;
                    while ((length = in.read(b)) != -1) {
                        bos.write(b, 0, length);
                    }
                } else {
                    ArchiveUtils.copy(in, bos);
                }
                in.close();
                in = new ByteArrayInputStream(bos.toByteArray());
                bos.close();
            } else {
                in = context.getAssets().open(path);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (path.contains("thumb")) {
                    byte[] b = new byte[1024];
                    int length;
                    while ((length = in.read(b)) != -1) {
                        bos.write(b, 0, length);
                    }
                } else {
                    ArchiveUtils.copy(in, bos);
                }
                in.close();
                in = new ByteArrayInputStream(bos.toByteArray());
                bos.close();
            }
        } catch (Throwable e) {
            // failures are reported as null
            return null;
        } finally {
            // Here in is the ByteArrayInputStream, and closing a ByteArrayInputStream has no
            // effect, so the returned stream can still be read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null for an empty path, a missing file, or any Throwable raised while opening or
        // copying.
        return in;
    }

    /**
     * async unzip
     */
    public static void unzipByAsyncTask(String file, String outPath) {
        // Runs with no completion or progress listener, so the caller gets no signal when
        // extraction ends.
        unzipByAsyncTask(file, outPath, null, null);
    }

    /**
     * async unzip
     */
    public static void unzipByAsyncTask(final String file, String outPath, final ArchiveUtils.UnzipListener unzipListener) {
        unzipByAsyncTask(file, outPath, unzipListener, null);
    }

    /**
     * async unzip
     */
    public static void unzipByAsyncTask(final String file, String outPath,
                                        final ArchiveUtils.UnzipListener unzipListener,
                                        final ArchiveUtils.UnzipProgressListener progressListener) {
        // Entry names are appended to outPath as plain strings, so the separator is needed:
        // without it "out" plus "a.txt" would become "outa.txt" next to the intended directory.
        if (!outPath.endsWith("/")) {
            outPath += "/";
        }
        final String finalOutPath = outPath;
        DisplayUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Logger.d("FileUtils", "unzip : " + file);
                File outDir = new File(finalOutPath);
                // This is true only when this call created the output directory. It is checked
                // only when the zip cannot be opened, and the directory is then deleted.
                boolean needDeleteAfterFailed = false;
                if (!outDir.isDirectory()) {
                    outDir.mkdirs();
                    needDeleteAfterFailed = true;
                }
                InputStream inputStream = null;
                File zipFile = new File(file);
                try {
                    inputStream = new FileInputStream(zipFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (null != unzipListener) {
                        DisplayUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                unzipListener.onFail(file, "file not found");
                            }
                        });
                    }
                    if (needDeleteAfterFailed) {
                        ArchiveUtils.deleteFile(outDir.getPath());
                    }
                    return;
                }
                long fileLength = 0;
                try {
                    // For a FileInputStream this is the number of bytes left to read, here the
                    // size of the compressed archive. It stays 0 if the call throws, and that
                    // turns progress reporting off.
                    fileLength = inputStream.available();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                ZipInputStream zisFileStream = new ZipInputStream(inputStream);
                ZipEntry ze = null;
                try {
                    // The canonical form resolves ".." and symbolic links, so each entry is
                    // checked against the real target location.
                    String outDirPath = outDir.getCanonicalPath();
                    long fileProgress = 0;
                    while ((ze = zisFileStream.getNextEntry()) != null) {
                        String fileName = finalOutPath + ze.getName();
                        // reject entries that would be written outside the output directory
                        String entryPath = new File(fileName).getCanonicalPath();
                        // With outDirPath "/a/out", the entry "../x" resolves to "/a/x" and is
                        // rejected. A sibling such as "/a/outx/y" fails the separator test as
                        // well. The whole unzip then ends through the IOException handler.
                        if (!entryPath.equals(outDirPath) && !entryPath.startsWith(outDirPath + File.separator)) {
                            throw new IOException("zip entry outside target dir: " + ze.getName());
                        }
                        if (ze.isDirectory()) {
                            File realFile = new File(fileName);
                            if (!realFile.isDirectory()) {
                                realFile.mkdirs();
                            }
                        } else {
                            ArchiveUtils.prepareFile(fileName);
                            // Passing false truncates any existing file of the same name instead
                            // of appending to it.
                            FileOutputStream os = new FileOutputStream(fileName, false);
                            try {
                            byte[] intData = new byte[4096];
                            int length;
                            while ((length = zisFileStream.read(intData)) != -1) {
                                // The count covers decompressed bytes across all entries so far,
                                // and it is reported against the compressed file length taken
                                // above.
                                fileProgress += length;
                                // These final copies are what the anonymous Runnable captures,
                                // since fileProgress keeps changing after the post.
                                final Long finalFileLength = fileLength;
                                final long finalFileProgress = fileProgress;
                                if (fileLength > 0 && null != progressListener) {
                                    DisplayUtil.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressListener.onProgress(file, finalFileProgress, finalFileLength);
                                        }
                                    });
                                }
                                os.write(intData, 0, length);
                            }
                            // Closing the entry before the next getNextEntry call moves the stream
                            // past any unread data.
                            zisFileStream.closeEntry();
                            } finally {
                                // Closing in finally releases the output file even when a read or
                                // write fails partway through an entry.
                                os.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (null != unzipListener) {
                        DisplayUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                unzipListener.onFail(file, " IO exception ");
                            }
                        });
                    }
                    // Returning here skips the onSuccess post, and the finally block still closes
                    // the zip stream.
                    return;
                } finally {
                    try {
                        zisFileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Success is posted only after every entry has been written and the stream has
                // closed.
                if (null != unzipListener) {
                    DisplayUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            unzipListener.onSuccess(file);
                        }
                    });
                }
            }
        });
    }

    /**
     * /data folder remaining storage space in MB
     */
    public static long getDataDirLeftSpace() {
        String currentPath = Environment.getDataDirectory().getPath();
        StatFs statFs = new StatFs(currentPath);
        // Block size
        long blockSize = statFs.getBlockSize();
        // Available block count
        long availableBlockCount = statFs.getAvailableBlocks();
        // The product is computed in long before the two divisions. For example, 262144 blocks of
        // 4096 bytes make 1073741824 bytes, which gives 1024 MB. Any partial megabyte is dropped
        // by the integer division.
        long result = availableBlockCount * blockSize / 1024 / 1024;

        Logger.d(TAG, "data dir left space = " + result + "MB");

        return result;
    }

    public static String createTmpPicPath(Context context) {
        // Only a path string is built and no file is created; the millisecond timestamp tells
        // names apart.
        return context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "temp_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Same disk-or-asset choice and null-on-failure behaviour as openInputStream, but every path
     * is copied with the plain 1024-byte loop and ArchiveUtils.copy is never used.
     */
    public static InputStream openInputStreamWithOutEncrpt(final String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            if (path.startsWith("/") || context == null) {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                in = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int length = 0;
                while ((length = in.read(b)) != -1) {
                    bos.write(b, 0, length);
                }
                in.close();
                in = new ByteArrayInputStream(bos.toByteArray());
                bos.close();
            } else {
                in = context.getAssets().open(path);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int length = 0;
                while ((length = in.read(b)) != -1) {
                    bos.write(b, 0, length);
                }
                in.close();
                in = new ByteArrayInputStream(bos.toByteArray());
                bos.close();
            }
        } catch (Throwable e) {
            // failures are reported as null
            return null;
        } finally {
            // As in openInputStream, closing the in-memory stream leaves it readable for the
            // caller.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return in;
    }
}
