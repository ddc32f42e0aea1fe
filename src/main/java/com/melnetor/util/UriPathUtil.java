package com.melnetor.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/** File paths behind content Uris that the media store does not resolve. */
public class UriPathUtil {

    /** The path of an external-storage document ("primary:dir/name"), or null for any other Uri. */
    public static String getPath(Context context, Uri uri) {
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
