/*
 * Extracts a zip archive from a file path or an input stream into a directory, and reads a single
 * entry of an archive as UTF-8 text. The path-based methods only open a FileInputStream and pass
 * it on; the stream methods take over that stream and close it, through the wrapping
 * ZipInputStream, in their finally blocks. Before anything is written, each entry's resolved path
 * is checked against the canonical target directory. Any failure stops the extraction and returns
 * false, and files already written stay on disk.
 */
package com.pelnefen.game.base.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip解压缩工具类
 */
public class ZipUtils {

    /**
     * 解压文件
     *
     * @param srcZipPath 源文件路径
     * @param targetPath 目的文件路径
     * @return true 解压成功, false 解压失败
     */
    public static boolean unzipFile(String srcZipPath, String targetPath) {
        // Empty arguments return false before the file system is touched.
        if (TextUtils.isEmpty(srcZipPath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }

        //读取文件
        try {
            // The stream is not closed here; unzipStream closes it through the ZipInputStream it
            // wraps it in.
            InputStream is = new FileInputStream(srcZipPath);
            return unzipStream(is, targetPath);
        } catch (FileNotFoundException e) {
            Log.e("Leto", "unzip from file exception, " + e.getMessage());
            return false;
        }
    }

    /**
     * 解压文件, API 24 及以上按指定编码解压
     *
     * @param srcZipPath 源文件路径
     * @param targetPath 目的文件路径
     * @param charset    文件名编码
     * @return true 解压成功, false 解压失败
     */
    public static boolean unzipFileWithCharset(String srcZipPath, String targetPath, String charset) {
        if (TextUtils.isEmpty(srcZipPath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }

        //读取文件
        try {
            // As in unzipFile, ownership of this stream passes to unzipStreamWithCharset, which
            // closes it.
            InputStream is = new FileInputStream(srcZipPath);
            return unzipStreamWithCharset(is, targetPath, charset);
        } catch (FileNotFoundException e) {
            Log.e("Leto", "unzip from file exception, " + e.getMessage());
            return false;
        }
    }

    /**
     * 解压文件
     *
     * @param srcIs      待解压的输入流
     * @param targetPath 目的文件路径
     * @return true 解压成功, false 解压失败
     */
    public static boolean unzipStream(InputStream srcIs, String targetPath) {
        if (srcIs == null || TextUtils.isEmpty(targetPath)) {
            return false;
        }

        try {
            // Canonicalising the target lets the prefix check below compare two canonical paths;
            // if it throws, the raw path is kept.
            String canonicalPath = new File(targetPath).getCanonicalPath();
            targetPath = canonicalPath;
        } catch (IOException ignore) {
        }

        //读取文件
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            zis = new ZipInputStream(srcIs);
            ZipEntry zipEntry = zis.getNextEntry();
            // An archive with no entries, or input that yields none, counts as a failed
            // extraction.
            if (zipEntry == null) {
                return false;
            }

            // One 4 KB buffer is reused for every entry.
            byte[] buffer = new byte[4096];
            int length;

            do {
                String name = zipEntry.getName();
                // Entry names may contain ".." segments: with target /data/x and name "../y" the
                // canonical path is /data/y, which does not start with /data/x, so the whole
                // extraction ends with false.
                File extractedFile = new File(targetPath, name);
                //检查路径是否越出目标目录
                final String canonicalPath = extractedFile.getCanonicalPath();
                if (!(canonicalPath + File.separator).startsWith(targetPath + File.separator)) {
                    Log.e("Leto", "unzip check getCanonicalPath exception: " + name);
                    return false;
                }
                //判断是文件还是文件夹
                if (zipEntry.isDirectory()) {
                    // The result of mkdirs is not checked; a directory that could not be made
                    // shows up later when a file inside it fails to open.
                    extractedFile.mkdirs();
                } else {
                    File parentFile = extractedFile.getParentFile();
                    //在上级文件夹不存在时,创建文件夹
                    if (!parentFile.exists()) {
                        // Archives may list a file without first listing its directory, so parents
                        // are created on demand.
                        parentFile.mkdirs();
                    }
                    //创建文件输出流,将读取到的文件写入到指定路径
                    fos = new FileOutputStream(extractedFile);
                    //写文件
                    while ((length = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                    // Closed per entry because the finally block only reaches the last stream
                    // assigned to fos.
                    fos.close();
                }
                zipEntry = zis.getNextEntry();
            } while (zipEntry != null);
            //解压完毕
            return true;
        } catch (Throwable e) {
            Log.e("Leto", "unzip from inputStream exception, " + e.getMessage());
            return false;
        } finally {
            // Closing zis also closes srcIs, so the caller's stream cannot be reused afterwards.
            IoUtils.closeQuietly(zis, fos);
        }
    }

    /**
     * 解压文件, API 24 及以上按指定编码解压
     *
     * @param srcIs      待解压的输入流
     * @param targetPath 目的文件路径
     * @param charset    文件名编码
     * @return true 解压成功, false 解压失败
     */
    public static boolean unzipStreamWithCharset(InputStream srcIs, String targetPath, String charset) {
        if (srcIs == null || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        try {
            String canonicalPath = new File(targetPath).getCanonicalPath();
            targetPath = canonicalPath;
        } catch (IOException ignore) {
        }

        //读取文件
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            // The charset constructor of ZipInputStream exists from API 24; below that, or with no
            // charset, names are decoded as UTF-8. An unknown charset name throws, and the catch
            // below turns that into false.
            if (!TextUtils.isEmpty(charset) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                zis = new ZipInputStream(srcIs, Charset.forName(charset));
            } else {
                zis = new ZipInputStream(srcIs);
            }

            ZipEntry zipEntry = zis.getNextEntry();
            if (zipEntry == null) {
                return false;
            }

            byte[] buffer = new byte[4096];
            int length;

            do {
                String name = zipEntry.getName();
                File extractedFile = new File(targetPath, name);
                //检查路径是否越出目标目录
                final String canonicalPath = extractedFile.getCanonicalPath();
                if (!(canonicalPath + File.separator).startsWith(targetPath + File.separator)) {
                    Log.e("Leto", "unzip check getCanonicalPath exception: " + name);
                    return false;
                }
                //判断是文件还是文件夹
                if (zipEntry.isDirectory()) {
                    extractedFile.mkdirs();
                } else {
                    File parentFile = extractedFile.getParentFile();
                    //在上级文件夹不存在时,创建文件夹
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    //创建文件输出流,将读取到的文件写入到指定路径
                    fos = new FileOutputStream(extractedFile);
                    //写文件
                    while ((length = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                    fos.close();
                }
                zipEntry = zis.getNextEntry();
            } while (zipEntry != null);
            //解压完毕
            return true;
        } catch (Throwable e) {
            Log.e("Leto", "unzip from inputStream exception, " + e.getMessage());
            return false;
        } finally {
            IoUtils.closeQuietly(zis != null ? zis : srcIs, fos);
        }
    }

    /**
     * 读入ZIP格式输入流文件
     *
     * @param zipInputStream 输入流
     * @param path           文件在zip中的路径
     * @return 文件内容，错误时返回 null
     */
    public static String readZipEntryAsString(InputStream zipInputStream, String path) {
        // Stays null for a null stream, an entry that is not found, or an IOException.
        String contents = null;
        if (zipInputStream != null) {
            ZipInputStream zis = null;
            try {
                zis = new ZipInputStream(zipInputStream);
                ZipEntry zipEntry;

                for (zipEntry = zis.getNextEntry(); zipEntry != null; zipEntry = zis.getNextEntry()) {
                    // Names must match exactly; the break means the first matching entry wins.
                    if (zipEntry.getName().equals(path)) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] b = new byte[1024];
                        int length;
                        while ((length = zis.read(b)) > 0) {
                            baos.write(b, 0, length);
                        }
                        zis.closeEntry();
                        // The bytes are decoded as UTF-8; an entry that exists but is empty gives
                        // "", not null.
                        contents = new String(baos.toByteArray(), "utf-8");
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e("Page", String.format("readZipFileAsString for path %s failed: %s", path, e.getLocalizedMessage()));
            } finally {
                // The caller's stream is closed as well, whether or not the entry was found.
                IoUtils.closeQuietly(zis, zipInputStream);
            }
        }
        return contents;
    }

}
