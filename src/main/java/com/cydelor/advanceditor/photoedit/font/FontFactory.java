/*
 * Builds the list of fonts shown to the user. Custom font names from the resource-order category
 * come first, each loaded as a FileFont from ResourceUtil.fontDir. They are followed by every
 * asset entry under "font" that is not a loose .ttf or .otf file. Asset names are listed once and
 * cached in a static array that all calls share.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontFactory {
    private static String[] fontNames;

    private static void loadFontNames() {
        // The listing is kept once it succeeds. An IOException leaves fontNames null, so the next
        // call tries again.
        if (fontNames == null) {
            try {
                fontNames = EditConfig.getInstance().context.getResources().getAssets().list("font");
            } catch (IOException e) {
            }
        }
    }

    public static List<FontItem> createFontList(Context context) {
        loadFontNames();
        List<FontItem> items = new ArrayList<>();
        // With no asset listing, the method returns an empty list and skips custom fonts as well.
        if (fontNames == null) {
            return items;
        }

        String[] customNames = ResourceOrderUtil.getCategoryResourceNames(12);
        if (customNames != null && customNames.length != 0) {
            for (String fontName : customNames) {
                // Skips empty names and names ending with the first asset entry's name. For
                // example, with fontNames[0] "bold", both "bold" and "xbold" are skipped.
                if (!TextUtils.isEmpty(fontName) && !isBundledName(fontName)) {
                    FontItem item = createFont(context, false, fontName);
                    items.add(item);
                }
            }
        }
        if (fontNames.length > 0) {
            for (String name : fontNames) {
                // Loose font files directly under "font" are skipped, so only folder entries
                // become AssetFont items.
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    continue;
                }
                FontItem item = createFont(context, true, name);
                items.add(item);
            }
        }
        return items;
    }

    public static FontItem createFont(Context context, boolean isAsset, String name) {
        if (isAsset) {
            // The asset path becomes "font/<name>", and AssetFont appends "/typeface.ttf" to it.
            return new AssetFont(context, "font" + File.separator + name, name);
        }
        // This is plain concatenation, so fontDir must already end with a separator.
        return new FileFont(context, ResourceUtil.fontDir + name, name);
    }

    private static boolean isBundledName(String fileName) {
        if (fontNames.length > 0) {
            return fileName.endsWith(fontNames[0]);
        }
        return false;
    }
}
