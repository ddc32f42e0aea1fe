/*
 * Stream helpers for copying to a file, opening a file or asset with optional byte inversion,
 * reading text, and closing quietly. openStream reads from the file system for paths starting with
 * "/" and from the app's assets otherwise. readString and writeStreamToFile both close the stream
 * they are given, so callers must not reuse it afterwards.
 */
package com.cydelor.slideplayersdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtil {

    /**
     * 将流写入到文件
     *
     * @param in       InputStream
     * @param fileName 要写入的文件名称
     * @return 写入的结果, true 为全部写入, false 为写入失败
     */
    public static boolean writeStreamToFile(InputStream in, String fileName) {
        // Stays false unless every byte was written and flushed.
        boolean result = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The input is closed here too, so this call consumes the stream it is given.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        return result;
    }

    /**
     * @param context 上下文
     * @param path 文件或 Asset 资源路径
     * @param opmode 为 1 时每个字节取反解码
     * @return 输入流
     */
    public static InputStream openStream(Context context, String path, int opmode) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        InputStream inputStream = null;
        try {
            if (path.startsWith("/")) {
                // A missing absolute file returns null rather than throwing.
                if (!new File(path).exists()) {
                    return null;
                }
                inputStream = new FileInputStream(path);
            } else {
                inputStream = context.getAssets().open(path);
            }
            // Inverts every byte by XOR with 0xff, so 0x41 becomes 0xBE; the whole source is read
            // into memory first.
            if (opmode == 1) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int enclen;
                byte[] encbuf = new byte[1024];
                while ((enclen = inputStream.read(encbuf)) != -1) {
                    for (int i = 0; i < enclen; ++i) {
                        encbuf[i] ^= 0xff;
                    }
                    outputStream.write(encbuf, 0, enclen);
                }
                // The source is closed and replaced by an in-memory stream over the inverted
                // bytes.
                closeQuietly(inputStream);
                inputStream =
                        new ByteArrayInputStream(outputStream.toByteArray());
                outputStream.close();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The caller owns the returned stream and should close it, for example with closeStream.
        return inputStream;
    }

    /**
     * 关闭输入流
     *
     * @param in 要关闭的输入流
     */
    public static void closeStream(InputStream in) {
        closeQuietly(in);
    }

    /**
     * Null is ignored, and close failures are only printed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从Stream中读出字符串
     *
     * @param in 要读取的输入流
     * @return String
     */
    public static String readString(InputStream in) {
        if (in == null) {
            return null;
        }
        StringBuilder sb = null;
        try {
            sb = new StringBuilder();
            // Decodes with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            char[] buff = new char[1024];
            int len;
            while ((len = inputStreamReader.read(buff)) > 0) {
                sb.append(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException returns null, and the finally block still closes the stream; empty
            // input yields an empty string instead.
            return null;
        } finally {
            closeStream(in);
        }
        return sb.toString();
    }

}
