/*
 * Opens a resource as a stream, reading absolute paths from the file system and other paths from
 * the app's assets. Because the flag set in the constructor is on, it then inverts every byte of
 * the whole content in memory and returns it as a fresh byte-array stream. A missing file or a
 * failed read gives null rather than an exception.
 */
package com.cydelor.advanceditor.photoedit.util;

import android.content.Context;

import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 读取资源封装工具类
 *
 */
public class ResReadUtil {
    private static final String TAG = "ResReadUtil";

    private Context mContext;
    private boolean isJiami;

    /**
     * 初始化ResReadUtil
     *
     * @param context context
     */
    public ResReadUtil(Context context) {
        // With this flag on, openFileInputStream buffers and decodes every stream; no shown code
        // turns it off.
        isJiami = true;
        mContext = context;
    }

    /**
     * 打开资源
     *
     * @param file 文件路径
     * @return 字节流
     */
    public InputStream open(String file) {
        return openFileInputStream(file);
    }

    /**
     * 打开文件输入流: 以"/"开头的路径从文件系统读取, 否则从assets读取
     *
     * @param file 文件路径
     * @return InputStream
     */
    protected InputStream openFileInputStream(String file) {
        InputStream is = null;
        // A leading slash selects the file system, and any relative path is resolved against
        // assets.
        if (file.startsWith("/")) { // data/data 路径
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                LogUtil.logError(TAG, "Warning: /data/data Can not find file: " + file);
            }
        } else { //assets路径
            try {
                is = mContext.getAssets().open(file);
            } catch (IOException e1) {
                LogUtil.logError(TAG, "Warning: Assets Can not find file: " + file);
            }
        }

        if (isJiami) {
            // A missing file leaves is null, so null is returned without decoding.
            if (is == null) {
                return null;
            }
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            try {
                // A read failure partway through yields null, as a missing file does.
                decrypt(is, bao);
            } catch (IOException ex) {
                ex.printStackTrace();
                CommonUtil.closeSilently(bao);
                CommonUtil.closeSilently(is);
                return null;
            }
            // Both streams are closed before returning; closing a ByteArrayOutputStream keeps its
            // bytes, so toByteArray still returns the full decoded content.
            CommonUtil.closeSilently(bao);
            CommonUtil.closeSilently(is);
            return new ByteArrayInputStream(bao.toByteArray());
        }
        return is;
    }

    /**
     * 解码
     *
     * @param fis    文件输入流
     * @param output 文件输出流
     * @throws IOException IO异常
     */
    private void decrypt(InputStream fis, OutputStream output) throws IOException {
        crypt(fis, output);
    }

    /**
     * 加密
     *
     * @param input  输入流
     * @param output 输出流
     * @throws IOException IO异常
     */
    private static void crypt(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int n;
        while ((n = input.read(buffer)) != -1) {
            for (int i = 0; i < n; i++) {
                // XOR with all ones flips every bit, e.g. 0x0F becomes 0xF0, so running the same
                // routine twice restores the data.
                buffer[i] = (byte) (buffer[i] ^ 0xFFFFFFFF);
            }
            // Only the n bytes actually read are written, so a short final read copies no stale
            // buffer bytes.
            output.write(buffer, 0, n);
        }
    }


}
