package com.lanrovo.component.cloudalgo.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrovo.compoent.cloudalgo.common.CloudAlgoFilter;

import java.util.HashMap;

/** Cloud algorithm requests on CloudFilter: a plain style, or a named algorithm with its parameters. */
public class CloudAlgoFilters {

    public static CloudAlgoFilter createStyleFilter(Context context, Bitmap bitmap, String style) {
        return () -> CloudFilter.applyFilter(context, bitmap, style, null);
    }

    public static CloudAlgoFilter createFilter(Context context, Bitmap bitmap, String algorithm, HashMap<String, String> params) {
        return () -> CloudFilter.applyFilter(context, bitmap, algorithm, params, null);
    }

    /** As createFilter; needCheckFace false skips the local face check before the upload. */
    public static CloudAlgoFilter createFilterWithFlag(Context context, Bitmap bitmap, String algorithm, HashMap<String, String> params, boolean needCheckFace) {
        return () -> CloudFilter.applyFilter(context, bitmap, algorithm, params, needCheckFace, null);
    }
}
