package com.cydelor.slideplayersdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * get file cache dir.
     * @param context context
     *
     * @param pathName pathName
     * @return string of cache path
     */
    public static String getAssetPath(Context context, String pathName) {
        // Paths not starting with "/" are treated as asset names and copied once under
        // filesDir/AssetResCopy. A file that already exists is reused as is; a failed copy is
        // deleted, so the next call copies again.
        if (isRelativePath(pathName)) {
            String assetPath = context.getFilesDir() + "/AssetResCopy/" + pathName;
            File file = new File(assetPath);
            if (!file.exists()) {
                Logger.info("FileUtil", "copy asset file [" + pathName + "] to cache dir:[" + assetPath + "]");
                // The path is returned even if copying failed.
                if (!copyAssetToFile(context, pathName, assetPath)) {
                    file.delete();
                }
            }
            return assetPath;
        }
        return pathName;
    }

    /**
     * check if is relative path eg:path/fps/...
     * @param path path
     * @return boolean if relative path
     */
    public static boolean isRelativePath(String path) {
        // Throws on null; an empty path counts as relative.
        return !path.startsWith("/");
    }

    /**
     * copy file in AssetManager to cache path.
     * @param context context
     * @param assetPath assetPath
     * @param filePath filePath
     * @return boolean is copySuccess
     */
    public static boolean copyAssetToFile(Context context, String assetPath, String filePath) {
        if (TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(filePath)) {
            return false;
        }

        BufferedOutputStream bos = null;
        InputStream inputStream = null;
        try {
            // The asset is opened first, so a missing asset fails before any existing output file
            // is deleted.
            inputStream = context.getAssets().open(assetPath);

            File outFile = new File(filePath);
            // getParent is null for a bare file name, and the File constructor then throws into
            // the catch below.
            File parentFile = new File(outFile.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // Deleting before creating truncates old content, so a shorter asset leaves no stale
            // tail.
            if (outFile.exists()) {
                outFile.delete();
            }
            outFile.createNewFile();

            int readSize = -1;
            byte[] data = new byte[4096];
            bos = new BufferedOutputStream(new FileOutputStream(outFile));
            while ((readSize = inputStream.read(data)) != -1) {
                bos.write(data, 0, readSize);
            }
            bos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }
}
