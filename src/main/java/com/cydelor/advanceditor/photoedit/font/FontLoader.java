/*
 * Builds the list of selectable fonts from two sources: downloaded item folders and the folders
 * under the app's font assets. The asset folder names are listed once and cached in a static
 * field. The first asset name also decides which downloaded folder is skipped. Downloaded fonts
 * come first in the returned list, followed by the built-in ones.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.base.ItemLoader;
import com.cydelor.advanceditor.filter.config.FilterConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontLoader {

    private static String[] fontDirNames;

    private static void loadFontNames() {
        if (fontDirNames == null) {
            try {
                // On IOException the names stay null, so the next call tries again. The listing
                // uses the context held by EditorConfig, not the context passed to loadFonts.
                fontDirNames = EditorConfig.getInstance().context.getResources().getAssets().list("font");
            } catch (IOException ioe) {
            }
        }
    }

    public static List<Font> loadFonts(Context context) {
        loadFontNames();

        List<Font> fonts = new ArrayList<Font>();
        // If the asset listing failed, the result is an empty list, and downloaded fonts are left
        // out as well.
        if (fontDirNames != null) {
            // 读取下载目录下的
            String[] downloadFontDirs = ItemLoader.getItemDirs(12);
            if (downloadFontDirs != null && downloadFontDirs.length != 0) {
                for (String downloadFontDir : downloadFontDirs) {
                    // Skips a downloaded folder whose name ends with the first asset name. For
                    // example, with assets [a, b], a downloaded entry x/a is dropped.
                    if (!isExcludedFont(downloadFontDir)) {
                        fonts.add(createFont(context, false, downloadFontDir));
                    }
                }
            }

            // 读取內置目录下的
            if (fontDirNames.length > 0) {
                for (String assetName : fontDirNames) {
                    fonts.add(createFont(context, true, assetName));
                }
            }
        }
        return fonts;
    }
    public static Font createFont(Context context, boolean fromAssets, String fontName) {
        Font font;
        if (fromAssets) {
            font = new AssetFont(context, "font" + File.separator + fontName, fontName);
        } else {
            // The name is joined directly to FilterConfig.resourcePath with no separator added,
            // while asset fonts use font/ plus the name.
            font = new FileFont(context, FilterConfig.resourcePath + fontName, fontName);
        }

        return font;
    }

    private static boolean isExcludedFont(String fontDirName) {
        if (fontDirNames.length > 0) {
            return fontDirName.endsWith(fontDirNames[0]);
        }

        return false;
    }
}
