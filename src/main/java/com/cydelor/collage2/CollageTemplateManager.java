/*
 * Keeps one shared CollageTemplateLoader rooted at "collage", created on the first request with
 * that call's context, and forwards each request for a cell count to it.
 */
package com.cydelor.collage2;

import android.content.Context;

import java.util.List;

public class CollageTemplateManager {

    private static volatile CollageTemplateLoader sLoader;

    public static List<CollageTemplate> getTemplates(Context context ,int cellCount) {
        if (sLoader == null) {
            sLoader = new CollageTemplateLoader(context, "collage");
        }
        return sLoader.getTemplates(cellCount);
    }
}
