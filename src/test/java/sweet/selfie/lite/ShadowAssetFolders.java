package sweet.selfie.lite;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The host's asset manager, registered in robolectric.properties for the tests and the start
 * command: Robolectric lists every file path below a folder, Android its direct children (files
 * and folders, sorted).
 */
@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] paths = ShadowArscAssetManager14.nativeList(ptr, path);
        if (paths == null) return null;
        TreeSet<String> children = new TreeSet<>();
        for (String p : paths) children.add(p.contains("/") ? p.substring(0, p.indexOf('/')) : p);
        return children.toArray(new String[0]);
    }
}
