/*
 * Extracts each zip entry under a destination folder, creating folders as needed and skipping
 * entries that resolve outside it. Progress is reported as the percentage of the compressed file
 * read so far. Any exception is logged and gives false, and files written before the failure stay
 * on disk.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip工具类
 */
public class ZipUtils {
    /**
     * 解压ZIP文件
     *
     * @param context
     * @param zipPath 文件所在的路径
     * @param dstPath 要解压到的目录
     */
    public static boolean unzip(Context context, String zipPath, String dstPath,
                                ProgressListener progressListener) throws IOException {
        try {
            // 记得dst路径添加一个分隔符
            File destination = new File(dstPath);
            if (!destination.isDirectory()) {
                destination.mkdirs();
            }
            // The canonical path resolves ".." and links, so an entry "../x.txt" under
            // "/data/out/" resolves to "/data/x.txt" and fails the check.
            String dstCanonical = new File(dstPath).getCanonicalPath();
            FileInputStream fInput = new FileInputStream(zipPath);
            ZipInputStream zipInput = new ZipInputStream(fInput);
            ZipEntry zipEntry;
            String zipName;
            long transferCount = 0;
            // available() on a file stream is used as the total size for progress. It is
            // compressed bytes, so progress is measured by the compressed bytes read from the file.
            int zipSize = fInput.available();

            try {
                while ((zipEntry = zipInput.getNextEntry()) != null) {
                    zipName = zipEntry.getName();
                    // This is plain string joining, so "/data/out" plus "a.png" gives
                    // "/data/outa.png", which fails the check below and is skipped.
                    zipName = dstPath + zipName;
                    // 跳过解压到目标目录之外的条目
                    if (!new File(zipName).getCanonicalPath().startsWith(dstCanonical + File.separator)) {
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        destination = new File(zipName);
                        if (!destination.isDirectory()) {
                            destination.mkdirs();
                        }
                        continue;
                    }
                    // Parent folders are created here, so an entry whose folder came later or not
                    // at all can still be written.
                    destination = new File(zipName).getParentFile();
                    if (destination != null && !destination.isDirectory()) {
                        destination.mkdirs();
                    }
                    // Opening with false truncates an existing file, so a re-run overwrites
                    // earlier output.
                    FileOutputStream fout = new FileOutputStream(zipName, false);
                    try {

                    byte[] bytes = new byte[4096];
                    int length = -1;
                    while ((length = zipInput.read(bytes)) != -1) {
                        transferCount += length;
                        if (zipSize > 0 && progressListener != null) {
                            // The position is in the compressed file, so 5,000 of 20,000 bytes
                            // gives 25. It is reported after each read of up to 4,096 bytes.
                            progressListener.onProgress((int) ((fInput.getChannel().position() * 100) / zipSize));
                        }
                        fout.write(bytes, 0, length);
                    }

                    //关闭流
                    zipInput.closeEntry();
                    } finally {
                        fout.close();
                    }
                }
            } finally {
                // Closing the zip stream also closes the file stream under it.
                zipInput.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("ZipUtil", "Unzip exception", e);
        }
        return false;
    }

    /**
     * Called synchronously on the thread running unzip, with values computed from the file
     * position.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
