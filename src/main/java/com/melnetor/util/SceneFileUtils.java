/*
 * Manages per-scene asset folders. It renames a scene directory's single entry to "Scene" and
 * checks whether a scene's "Scene" folder under the app temp path has content. It also locates a
 * scene thumbnail in the app's bundled assets by trying extensions in turn. Errors are printed or
 * reported rather than thrown.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.melnetor.selfie.AppConfig;
import com.melnetor.stat.StatApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SceneFileUtils {

    /**
     * Acts only when the directory holds exactly one entry. Zero or several entries, or a single
     * entry already named "Scene", are left alone. Any exception is printed and sent to the stats
     * API.
     */
    public static final void cleanSceneDir(String sceneDirPath) {
        try {
            if(sceneDirPath==null||"".equals(sceneDirPath)){
                return;
            }

            File sceneDir = new File(sceneDirPath);
            if(sceneDir.exists()){
                File files[] = sceneDir.listFiles();
                // A single entry not named "Scene" is moved to "Scene"
                if(files!=null && files.length==1){
                    if("Scene".equals(files[0].getName())){

                    }else{
                        // If the rename fails, the following delete removes the original entry
                        // instead.
                        files[0].renameTo(new File(sceneDirPath+File.separator+"Scene"));
                        files[0].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StatApi.onFirebaseRecordException(e);
        }
    }

    /**
     * A sceneId of -1 means no scene. The result is true only if <sTempPath>/<sceneId>/Scene
     * exists and lists at least one child; scene 12, for example, checks ".../12/Scene".
     */
    public static boolean hasSceneFiles(int sceneId) {
        if (sceneId == -1)
            return false;

        boolean hasFiles = false;
        String path = AppConfig.getInstance().sTempPath + File.separator + sceneId + File.separator + "Scene";
        File f = new File(path);

        if (f.exists()) {
            String[] children = f.list();

            if (children != null && children.length > 0) {
                hasFiles = true;
            }
        }

        return hasFiles;
    }

    /**
     * Probes assets in the order png, jpg, webp and returns the first that opens. With no context
     * or no match it returns the png path, so callers always get a path and must handle a missing
     * file. For id 7 in "scenes", the first try is "scenes/7_thumb.png".
     */
    public static String findThumbPath(Context context, int sceneId, String sceneDirPath) {
        String thumbPath = sceneDirPath+File.separator+sceneId+"_thumb.png";
        if (context == null) {
            return thumbPath;
        }

        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(thumbPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (is != null) {
            // Each stream is opened only to test that the asset exists and is closed at once.
            closeQuietly(is);
            return thumbPath;
        }

        thumbPath = sceneDirPath+File.separator+sceneId+"_thumb.jpg";
        try {
            is = am.open(thumbPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (is != null) {
            closeQuietly(is);
            return thumbPath;
        }

        thumbPath = sceneDirPath+File.separator+sceneId+"_thumb.webp";
        try {
            is = am.open(thumbPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (is != null) {
            closeQuietly(is);
            return thumbPath;
        }

        return sceneDirPath+File.separator+sceneId+"_thumb.png";
    }

    private static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
