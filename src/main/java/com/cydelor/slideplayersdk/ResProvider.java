/*
 * Reads resources either from absolute file paths or, for any path not starting with "/", from the
 * app's assets, using a context stored once by setContext. openInputStream is the shared entry
 * point: it picks file or asset and, when asked, inverts every byte in memory. decodeBitmap,
 * decodeFilterMap and decodeString read through it and close the stream themselves. Text from
 * .json resources has a leading BOM stripped and, when it seems to contain comments, is reparsed
 * with org.json. getFinalPath and getFinalImagePath copy resources into the app's files directory
 * and return the new absolute path.
 */
package com.cydelor.slideplayersdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.util.HashUtil;
import com.cydelor.slideplayersdk.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br> ClassName:   ResProvider
 * <br> Description: 提供assets和绝对路径下资源的读取功能
 */

@Deprecated
class ResProvider {
    private static final String TAG = "ResProvider";
    /**
     * Shared by all methods and set by setContext; getFinalPath is the only method that checks it
     * for null.
     */
    private static Context mContext;

    @Deprecated
    static void setContext(Context ctx) {
        // Keeps the application context rather than the given one, so the static field does not
        // hold on to an Activity; ctx must not be null.
        mContext = ctx.getApplicationContext();
    }

    @Deprecated
    static Context getContext() {
        return mContext;
    }

    @Deprecated
    static boolean checkFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Repeated slashes are collapsed first, so for example "//sdcard/x" is treated as the
        // absolute "/sdcard/x".
        path = optFilePath(path);

        boolean isExist = false;
        // A leading "/" means a file-system path; anything else is looked up as an asset, where a
        // successful open is the only existence test.
        if (path.startsWith("/")) {
            File f = new File(path);
            isExist = f.exists();
        } else {
            AssetManager am = mContext.getAssets();
            InputStream in = null;
            //标记是否在assets目录
            try {
                // Set before open so it stays true only if open returns without throwing; the
                // catch resets it.
                isExist = true;
                in = am.open(path);
            } catch (IOException e) {
                isExist = false;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException exc) {
                        exc.printStackTrace();
                    }
                }
            }
        }
        return isExist;
    }

    @Deprecated
    static Bitmap decodeBitmap(String path) {
        return decodeBitmap(path, false);
    }

    @Deprecated
    static Bitmap decodeBitmap(String path, boolean encrypt)  {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        path = optFilePath(path);
        Logger.log(TAG, "decodeBitmap, path:" + path);
        // A trailing slash names a directory, which cannot be decoded, so null is returned before
        // any stream is opened.
        if (path != null && path.endsWith("/")) {
            return null;
        }

        // The stream is closed here once decoding has finished.
        InputStream in = openInputStream(mContext,path,encrypt);
        // openInputStream returns null for an empty path, a missing file or an asset that cannot
        // be opened.
        if(in == null){
            return null;
        }

        // Full resolution with no subsampling and 32-bit ARGB are requested; decodeStream returns
        // null if the data is not an image.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    @Deprecated
    static String decodeFilterMap() {
        // The path has no leading slash, so it is always read from assets, and always with byte
        // inversion on.
        final String path = "filter/filtermap.json";
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String jsonStr = null;

        InputStream is = null;
        try {
            is = openInputStream(mContext,path,true);
            if (is != null) {
                StringBuilder sb = new StringBuilder();
                InputStreamReader isr = new InputStreamReader(is);
                char[] buf = new char[1024];
                // Reads 1024 chars at a time until read returns -1 at end of stream, using
                // InputStreamReader's default charset.
                for (int len = 0; (len = isr.read(buf)) > 0; ) {
                    sb.append(buf, 0, len);
                }
                jsonStr = removeHeadBOM(sb.toString());
                if(!TextUtils.isEmpty(jsonStr)&& (jsonStr.contains("//")||jsonStr.contains("/*"))){
                    jsonStr = removeJsonComment(jsonStr);
                }
                // The logged length is the character count before BOM and comment removal.
                Logger.log(TAG, "json length: " + sb.length() + " str: " + jsonStr);
                return jsonStr;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonStr;
    }

    @Deprecated
    static String decodeString(String path,boolean isEncrypt){
        if(TextUtils.isEmpty(path)){
            return null;
        }

        String targetPath = optFilePath(path);

        String jsonStr = null;
        InputStream is = null;
        try {
            is = openInputStream(mContext,targetPath,isEncrypt);
            if (is != null) {
                StringBuilder sb = new StringBuilder();
                InputStreamReader isr = new InputStreamReader(is);
                char[] buf = new char[1024];
                for (int len = 0;( len = isr.read(buf))>0;) {
                    sb.append(buf, 0, len);
                }
                jsonStr = sb.toString();

                // Only paths ending in .json get BOM stripping and comment removal; other text is
                // returned exactly as read.
                if(targetPath.endsWith(".json")){
                    jsonStr = removeHeadBOM(jsonStr);
                    if(!TextUtils.isEmpty(jsonStr)&& (jsonStr.contains("//")||jsonStr.contains("/*"))){
                        jsonStr = removeJsonComment(jsonStr);
                    }
                }

                Logger.log(TAG, "json length: " + sb.length() + " str: " + jsonStr);
                return jsonStr;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the stream could not be opened or reading threw, so the result here is
        // null.
        return jsonStr;
    }

    /**
     * Returns a stream the caller must close. Absolute paths must exist as files; other paths are
     * opened from the context's assets. With isEncrypt the whole resource is buffered in memory,
     * and because XOR with 0xFF undoes itself, the same step both encodes and decodes (0x3C
     * becomes 0xC3 and back). Exceptions are logged, not thrown, and a failed open yields null.
     */
    @Deprecated
    static InputStream openInputStream(Context context, String filePath,boolean isEncrypt){
        if(TextUtils.isEmpty(filePath)){
            return null;
        }

        InputStream inputStream = null;
        try {
            if(filePath.startsWith("/")){
                //ref arbitrary file path
                File file = new File(filePath);
                // A missing file returns null directly instead of throwing FileNotFoundException.
                if (!file.exists()) {
                    return null;
                }
                inputStream = new FileInputStream(filePath);
            }else {
                //ref assets path
                inputStream = context.getAssets().open(filePath);
            }

            if (inputStream != null) {
                if (isEncrypt) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        for (int i = 0; i < len; ++i) {
                            buffer[i] ^= 0xFF; // invert every bit of the byte
                        }
                        byteArrayOutputStream.write(buffer, 0, len);
                    }
                    // The original file or asset stream is closed and replaced here.
                    inputStream.close();
                    inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(TAG,e);
        }
        return inputStream;
    }

    /**
     * Strips one leading U+FEFF (65279), the byte order mark; null or empty input yields null, and
     * text without a BOM is returned unchanged.
     */
    private static String removeHeadBOM(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        char bom = str.charAt(0);
        if (bom == 65279) {
            return str.substring(1);
        }
        return str;
    }

    /**
     * Parses the text with org.json and returns its serialised form, so only what the parser keeps
     * survives and the original formatting is lost; null is returned if parsing fails.
     */
    private static String removeJsonComment(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        String result = null;
        try {
            // Anything that does not start with "{" after leading whitespace is parsed as an
            // array.
            if (jsonStr.trim().startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                result = jsonObject.toString();
            } else {
                JSONArray jsonArray = new JSONArray(jsonStr);
                result = jsonArray.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each "///" becomes "/" and then each "//" becomes "/", so "a////b" goes to "a//b" and then
     * to "a/b"; null or empty input is returned as is.
     */
    private static String optFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        //remove duplicate '/'
        String temp = path.replaceAll("///", "/").replaceAll("//", "/");

        return temp;
    }

    /**
     * Treats null, whitespace-only text and the text "null" in any letter case as empty.
     */
    private static boolean isEmpty(String src) {
        return src == null || "".equalsIgnoreCase(src.trim()) || "null".equalsIgnoreCase(src.trim());
    }

    /**
     * Maps an asset path to a copy in the files directory, named by HashUtil.md5 of the path plus
     * the text from its last "." onward; for example "img/a.png" maps to <filesDir>/<hash>.png. An
     * existing copy is reused without reading the asset again. The input comes back unchanged when
     * the context is unset, isEmpty holds, the path is absolute, or anything throws, which
     * includes a path with no "." because substring then receives index -1.
     */
    static String getFinalPath(String path) {
        if (mContext == null || isEmpty(path)) {
            return path;
        }

        if (path.startsWith("/")) {
            return path;
        }

        try {
            String dstPath = mContext.getFilesDir().getAbsolutePath() + "/"+ HashUtil.md5(path)+
                    path.substring(path.lastIndexOf("."),path.length());

            if (new File(dstPath).exists()) {
                return dstPath;
            }

            AssetManager assetManager = mContext.getAssets();
            InputStream is = assetManager.open(path);
            StreamUtil.writeStreamToFile(is, dstPath);
            return dstPath;
        } catch (Throwable e) {
            Log.e(TAG, "getFinalPath: ", e);
            return path;
        }
    }

    /**
     * Synchronized on the class. Copies a file or asset into a fresh temp file and returns that
     * path; a null imagePath throws inside the try, so null is returned.
     */
    static synchronized  String getFinalImagePath(String imagePath,int packageW,int packageH,int maxSize) {
        String path = imagePath;
        InputStream is = null;
        try {
            // Same file-or-asset split as openInputStream, but without byte inversion.
            if (imagePath.startsWith("/")) {
                is = new FileInputStream(imagePath);
            } else {
                is = mContext.getAssets().open(imagePath);
            }

            // The name is based on milliseconds, and each call writes a new file that is never
            // deleted. On failure, including a failed copy, the original path is returned.
            String tempPath = mContext.getFilesDir().getAbsolutePath() + "/" + "temp_" + System.currentTimeMillis() + ".png";

            if (StreamUtil.writeStreamToFile(is, tempPath)) {
                path = tempPath;
            }
        } catch (Exception e) {
            Log.e(TAG, "getFinalIamgePath: ", e);
        }

        return path;
    }

}
