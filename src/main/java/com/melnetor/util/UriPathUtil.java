package com.melnetor.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

/** File paths behind content Uris that the media store does not resolve. */
public class UriPathUtil {

    /**
     * The path of an external-storage document ("primary:dir/name") or of the app's own provider's
     * Uri (BaseActivity hands file Uris on as these; roots as in res/xml/file_paths.xml), or null
     * for any other Uri.
     */
    public static String getPath(Context context, Uri uri) {
        if ((context.getPackageName() + ".provider").equals(uri.getAuthority()) && uri.getPathSegments().size() > 1) {
            String root = uri.getPathSegments().get(0);
            File dir = "external".equals(root) ? Environment.getExternalStorageDirectory()
                    : "files".equals(root) ? context.getFilesDir() : "cache".equals(root) ? context.getCacheDir() : null;
            return dir == null ? null : new File(dir, uri.getPath().substring(root.length() + 2)).getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            if (parts.length > 1 && "primary".equalsIgnoreCase(parts[0])) {
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
        }
        return null;
    }
}
