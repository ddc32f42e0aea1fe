/*
 * Loads images, text and JSON for the render library, either from absolute file paths starting
 * with "/" or from app assets, inverting every byte for inputs flagged as encrypted.
 * openInputStream() is the opener the decoders share. decodeString() and decodeFilterMap() add BOM
 * stripping and JSON re-serialization, while decodeBitmap() keeps each decoded bitmap in a static
 * cache keyed by task id until releaseResourceBitmap() recycles it. setContext() must run first,
 * since asset access and the file copies read the static context.
 */
package com.lanrovo.renderlite;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.lanrovo.renderlite.util.FileUtils;
import com.lanrovo.renderlite.util.HashUtils;
import com.cydelor.common.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Des 提供渲染库的资源
 */
public final class ResProvider {
    private final static String TAG = "ResProvider";
    private static Context mContext;
    /**
     * Each task id holds one single-entry path-to-bitmap map; a new decode for the same id
     * replaces the whole entry, so only the latest bitmap per task is tracked.
     */
    private static Map<Long, Map<String, Bitmap>> mResourceBmpCache = new HashMap<>();

    /**
     * 检查文件是否存在
     *
     * @param path 资源路径
     * @return true表示文件存在，false表示不存在
     */
    public static boolean checkFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Anything not starting with "/" is looked up in assets; opening the asset is the
        // existence test, and an IOException means absent.
        if (path.startsWith("/")) {
            return new File(path).exists();
        } else {
            AssetManager manager = mContext.getAssets();
            InputStream stream = null;
            try {
                stream = manager.open(path);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    public static void setContext(Context mContext) {
        // Keeps the application context so the static field never holds an Activity.
        ResProvider.mContext = mContext.getApplicationContext();
    }

    /**
     * 不加密情况下：
     * file:///android_asset/xxx -->"xxx"
     * /sdcard/xxx --> "/xxx"
     *
     * @param path 图片路径
     * @return bitmap
     */
    public static Bitmap decodeBitmap(String path) {
        // Shorthand for an unencrypted read cached under task id 0.
        return decodeBitmap(path, false, 0);
    }

    public static Bitmap decodeBitmap(String path, boolean isEncrypted, long taskId) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream stream = openInputStream(mContext, path, isEncrypted);
        if (stream == null) {
            return null;
        }
        // Decodes at full size in 32-bit ARGB, so a 1000x1000 image takes about 4 MB.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only successful decodes enter the cache; a null result leaves any earlier entry for this
        // task untouched.
        if (bitmap != null) {
            Map<String, Bitmap> map = new HashMap<>();
            map.put(path, bitmap);

            mResourceBmpCache.put(taskId, map);
        }

        return bitmap;
    }

    public static void releaseResourceBitmap(String path, long taskId) {
        if (mResourceBmpCache.get(taskId) == null) {
            return;
        }
        Bitmap bmp = mResourceBmpCache.get(taskId).get(path);
        // The task's entry is removed only after a live bitmap at that path is recycled; a missing
        // path or an already recycled bitmap leaves the entry in place.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            mResourceBmpCache.remove(taskId);
        }
    }

    public static String decodeFilterMap() {
        if (TextUtils.isEmpty("filter/filtermap.json")) {
            return null;
        }
        InputStream stream = null;
        try {
            // Fixed asset path, always read with byte inversion and always put through BOM and
            // comment handling.
            stream = openInputStream(mContext, "filter/filtermap.json", true);
            if (stream != null) {
                StringBuilder builder = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(stream);
                char[] buffer = new char[1024];
                for (; ; ) {
                    int nRead = reader.read(buffer);
                    if (nRead > 0) {
                        builder.append(buffer, 0, nRead);
                    } else {
                        break;
                    }
                }
                String str = removeHeadBOM(builder.toString());
                if (!TextUtils.isEmpty(str)) {
                    if (str.contains("//") || str.contains("/*")) {
                        str = removeJsonComment(str);
                    }
                }
                Logger.d(TAG, "json length: " + builder.length() + " str: " + str);
                return str;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String decodeString(String path, boolean isEncrypted) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream stream = null;
        try {
            stream = openInputStream(mContext, path, isEncrypted);
            if (stream != null) {
                StringBuilder builder = new StringBuilder();
                // Without a charset the platform default is used; text is read in 1024-char chunks
                // until read() returns no characters.
                InputStreamReader reader = new InputStreamReader(stream);
                char[] buffer = new char[1024];
                int nRead;
                for (; ; ) {
                    nRead = reader.read(buffer);
                    if (nRead > 0) {
                        builder.append(buffer, 0, nRead);
                    } else {
                        break;
                    }
                }
                String str = builder.toString();
                // Only .json paths get BOM stripping and comment removal; if comment removal
                // cannot parse the text, null is returned.
                if (path.endsWith(".json")) {
                    str = removeHeadBOM(str);
                    if (!TextUtils.isEmpty(str)) {
                        if (str.contains("//") || str.contains("/*")) {
                            str = removeJsonComment(str);
                        }
                    }
                }
                Logger.d(TAG, "json length: " + builder.length() + " str: " + str);
                return str;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an empty path, a missing file or an asset that cannot be opened; the caller
     * must close the returned stream.
     */
    public static InputStream openInputStream(Context context, String path, boolean isEncrypted) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        InputStream stream = null;
        try {
            if (path.startsWith("/")) {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                stream = new FileInputStream(path);
            } else {
                stream = context.getAssets().open(path);
            }
            // Each byte is bitwise inverted, e.g. 0x0F becomes 0xF0; the step is its own inverse,
            // and the whole content is buffered in memory.
            if (isEncrypted) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                byte[] buffer = new byte[1024];
                while ((len = stream.read(buffer)) != -1) {
                    for (int i = 0; i < len; i++) {
                        buffer[i] = (byte) ~buffer[i];
                    }
                    bos.write(buffer, 0, len);
                }
                // The original file or asset stream is closed and replaced here.
                stream.close();
                stream = new ByteArrayInputStream(bos.toByteArray());
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, e);
        }

        return stream;
    }

    /**
     * Null or empty input gives null. UTF-8 decoding turns the three BOM bytes into the single
     * char U+FEFF (65279), so one char is dropped.
     */
    private static String removeHeadBOM(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        //0xEF 0xBB 0xBF is BOM Header
        return str.charAt(0) == 65279 ? str.substring(1) : str;
    }

    private static String removeJsonComment(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        try {
            String dest;
            // Input not starting with "{" after leading whitespace is treated as an array.
            if (src.trim().startsWith("{")) {
                JSONObject json = new JSONObject(src);
                dest = json.toString();
            } else {
                JSONArray array = new JSONArray(src);
                dest = array.toString();
            }
            return dest;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Never returns null: a failed decode becomes a 1x1 placeholder, cached under the task id so
     * releaseStickerBitmap() recycles it too.
     */
    public Bitmap decodeStickerBitmap(String path, boolean isEncrypted, long taskId) {
        Bitmap bmp = decodeBitmap(path, isEncrypted, taskId);
        if (bmp == null) {
            Logger.w(TAG, "bitmap null! path : " + path);
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Map<String, Bitmap> map = new HashMap<>();
        map.put(path, bmp);
        mResourceBmpCache.put(taskId, map);
        return bmp;
    }

    public void releaseStickerBitmap(String path, long taskId) {
        releaseResourceBitmap(path, taskId);
    }

    /**
     * Treats null, blank and the text "null" in any case as empty.
     */
    private static boolean isEmpty(String str) {
        return str == null
                || "".equalsIgnoreCase(str.trim())
                || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * Absolute paths, or calls before setContext(), return the input unchanged. An asset path is
     * copied once to the files directory as its MD5 plus its extension, so "a/b.png" gives a name
     * ending in ".png", and later calls reuse that copy. A path without "." makes substring throw,
     * and the catch then returns the input path.
     */
    public static String getFinalPath(String path) {
        if (mContext == null || isEmpty(path)) {
            return path;
        }
        if (path.startsWith("/")) {
            return path;
        } else {
            try {
                String finalPath = mContext.getFilesDir().getAbsolutePath() + "/" + HashUtils
                        .md5(path) + path.substring(path.lastIndexOf("."), path.length());
                File fileX = new File(finalPath);
                if (fileX.exists()) {
                    return finalPath;
                }
                FileUtils.copyToFile(mContext.getAssets().open(path), finalPath);
                return finalPath;
            } catch (Throwable e) {
                Log.e(TAG, "getFinalPath: ", e);
                return path;
            }
        }

    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time, each producing a fresh
     * temp_<millis>.png copy.
     */
    public synchronized static String getFinalImagePath(String path, int width, int height,
                                                        int quality) {
        String finalPath = path;
        try {
            InputStream original;
            if (path.startsWith("/")) {
                original = new FileInputStream(path);
            } else {
                original = mContext.getAssets().open(path);
            }
            // Each call makes a new timestamped file; nothing here deletes them. On failure,
            // including a failed copy, the input path is returned.
            String tempPath = mContext.getFilesDir().getAbsolutePath() + "/temp_" + System
                    .currentTimeMillis() + ".png";
            FileUtils.copyToFile(original, tempPath);
            finalPath = tempPath;
        } catch (Exception e) {
            Log.e(TAG, "getFinalIamgePath: ", e);
        }
        return finalPath;
    }
}
